/*
 * Mutable state of one timer: progress as a fraction of its period, period length, wrap-or-clamp
 * flag.
 */
package org.nortavo.livewallpapertulips.common.utils;

public class TimerParams {
    public float timer;
    public float period;
    public boolean rotating;

    public TimerParams(float timer, float period, boolean rotating) {
        this.timer = timer;
        this.period = period;
        this.rotating = rotating;
    }
}

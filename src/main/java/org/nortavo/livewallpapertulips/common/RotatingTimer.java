package org.nortavo.livewallpapertulips.common;

/**
 * Phase 0..1 that advances by elapsed time over a period in milliseconds. A repeating timer wraps
 * to 0 at the end of each period; a one-shot timer stops at exactly 1 until reset.
 */
public class RotatingTimer {
    private float interval;
    private final boolean repeat;
    /**
     * Kept as a double so many small per-frame steps add up without float rounding.
     */
    private double timer = 0;
    private float timerFloat = 0;

    public RotatingTimer(float interval) {
        this(interval, true);
    }

    public RotatingTimer(float interval, boolean repeat) {
        this.interval = interval;
        this.repeat = repeat;
    }

    public float getTimer() {
        return timerFloat;
    }

    public void setTimer(double timer) {
        this.timer = timer;
        timerFloat = (float) timer;
    }

    /**
     * Takes effect from the next iterate; the phase is kept.
     */
    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void reset() {
        setTimer(0);
    }

    /**
     * Advances by the time between the last frame and now.
     */
    public void iterate(long time, long lastFrameTime) {
        timer += (double) (time - lastFrameTime) / interval;
        if (repeat) {
            timer -= Math.floor(timer);
        } else if (timer > 1) {
            timer = 1;
        }
        timerFloat = (float) timer;
    }
}

/*
 * Checks the normalised value of the timer with a period of 1000 ms: a repeating timer wraps past
 * its end, while a one-shot timer holds at 1 until reset.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RotatingTimerTest {

    @Test
    public void repeatingTimerWrapsAtTheEndOfItsPeriod() {
        RotatingTimer timer = new RotatingTimer(1000);
        // This call covers 750 ms of the 1000, which gives 0.75. The next call adds 500 ms, so
        // 1.25 wraps to 0.25.
        timer.iterate(1750, 1000);
        assertEquals(0.75f, timer.getTimer(), 1e-6);
        timer.iterate(2250, 1750);
        assertEquals(0.25f, timer.getTimer(), 1e-6);
    }

    @Test
    public void oneShotTimerStopsAtOneUntilReset() {
        RotatingTimer timer = new RotatingTimer(1000, false);
        // 900 ms and then 400 more would reach 1.3, but the one-shot timer stops at 1. After
        // reset, the next 100 ms give 0.1.
        timer.iterate(1900, 1000);
        timer.iterate(2300, 1900);
        assertEquals(1.0f, timer.getTimer(), 0);
        timer.reset();
        timer.iterate(2400, 2300);
        assertEquals(0.1f, timer.getTimer(), 1e-6);
    }
}

/*
 * Checks how clock hours map to times of day, and that a chosen time of day overrides the clock
 * until Auto is set again.
 */
package org.nortavo.livewallpapertulips.common.dynamictime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DynamicTimeOfDayTest {

    @Test
    public void clockHoursMapToTheirTimeOfDay() {
        // The ranges are half-open: night until 5, dawn from 5 until 8, day until 18, dusk until
        // 21, and then night again through midnight.
        assertEquals(TimeOfDay.Night, DynamicTimeOfDay.forHour(4.99f));
        assertEquals(TimeOfDay.Dawn, DynamicTimeOfDay.forHour(5f));
        assertEquals(TimeOfDay.Dawn, DynamicTimeOfDay.forHour(7.99f));
        assertEquals(TimeOfDay.Day, DynamicTimeOfDay.forHour(8f));
        assertEquals(TimeOfDay.Day, DynamicTimeOfDay.forHour(17.99f));
        assertEquals(TimeOfDay.Dusk, DynamicTimeOfDay.forHour(18f));
        assertEquals(TimeOfDay.Dusk, DynamicTimeOfDay.forHour(20.99f));
        assertEquals(TimeOfDay.Night, DynamicTimeOfDay.forHour(21f));
        assertEquals(TimeOfDay.Night, DynamicTimeOfDay.forHour(0f));
    }

    @Test
    public void aChosenTimeOfDayHoldsUntilAutoGivesTheClockBack() {
        DynamicTimeOfDay time = new DynamicTimeOfDay();
        TimeOfDay fromClock = time.getDynamicTimeOfDay();
        // The test picks whichever time the clock is not giving now, so the override is visible at
        // any hour the test runs.
        TimeOfDay other = fromClock == TimeOfDay.Night ? TimeOfDay.Day : TimeOfDay.Night;

        time.setTimeOfDay(other);
        assertEquals(other, time.getDynamicTimeOfDay());
        // While a chosen time is in force, updateTimeOfDay returns false and the chosen value
        // stays.
        assertFalse(time.updateTimeOfDay());
        assertEquals(other, time.getDynamicTimeOfDay());

        time.setTimeOfDay(TimeOfDay.Auto);
        assertEquals(fromClock, time.getDynamicTimeOfDay());
    }
}

package org.nortavo.livewallpapertulips.common.dynamictime;

import java.util.Calendar;

/**
 * The time of day a scene shows: the user's choice, or with Auto the one the clock gives.
 */
public class DynamicTimeOfDay {
    private TimeOfDay timeOfDay = TimeOfDay.Auto;
    private TimeOfDay dynamicTimeOfDay = forHour(currentHour());

    /**
     * Dawn from 5:00, day from 8:00, dusk from 18:00 and night from 21:00.
     */
    public static TimeOfDay forHour(float hour) {
        if (hour >= 5 && hour < 8) return TimeOfDay.Dawn;
        if (hour >= 8 && hour < 18) return TimeOfDay.Day;
        if (hour >= 18 && hour < 21) return TimeOfDay.Dusk;
        return TimeOfDay.Night;
    }

    /**
     * The hour of the day on the clock, e.g. 13.5 for half past one in the afternoon.
     */
    public static float currentHour() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0f;
    }

    public void setTimeOfDay(TimeOfDay timeOfDay) {
        this.timeOfDay = timeOfDay;
        updateTimeOfDay();
    }

    /**
     * Never Auto.
     */
    public TimeOfDay getDynamicTimeOfDay() {
        return dynamicTimeOfDay;
    }

    /**
     * Resolves the time of day again; true when it differs from before.
     */
    public boolean updateTimeOfDay() {
        TimeOfDay resolved = timeOfDay == TimeOfDay.Auto ? forHour(currentHour()) : timeOfDay;
        boolean changed = resolved != dynamicTimeOfDay;
        dynamicTimeOfDay = resolved;
        return changed;
    }
}

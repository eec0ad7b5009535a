/*
 * Names the selectable times of day and turns lowercase setting strings into them; any unmatched
 * string, including other letter cases, gives Auto.
 */
package org.nortavo.livewallpapertulips.common.dynamictime;

public enum TimeOfDay {
    Auto,
    Night,
    Dawn,
    Day,
    Dusk;

    public static TimeOfDay fromString(String value) {
        if (value.equals("auto")) return Auto;
        if (value.equals("day")) return Day;
        if (value.equals("dusk")) return Dusk;
        if (value.equals("dawn")) return Dawn;
        if (value.equals("night")) return Night;
        return Auto;
    }
}

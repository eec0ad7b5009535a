/*
 * Color filter modes, parsed from lowercase preference strings.
 */
package org.nortavo.livewallpapertulips.common;

public enum ColorMode {
    Normal, Grayscale, Sepia, HighContrast, LowContrast, BlackAndWhite, IsolatedColor, Crosshatch, LimitedColors;

    public static ColorMode fromString(String s) {
        // Any string not listed falls to Normal, because default shares the "normal" branch. A
        // null argument throws NullPointerException, since a String switch calls hashCode.
        switch (s) {
            default:
            case "normal":
                return Normal;
            case "sepia":
                return Sepia;
            case "bw":
                return BlackAndWhite;
            case "grayscale":
                return Grayscale;
            case "highcontrast":
                return HighContrast;
            case "lowcontrast":
                return LowContrast;
            case "isolatedcolor":
                return IsolatedColor;
            case "crosshatch":
                return Crosshatch;
            case "limitedcolors":
                return LimitedColors;
        }
    }
}

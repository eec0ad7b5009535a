package org.nortavo.livewallpapertulips.common;

/**
 * One-dimensional curve through the given values, such as the banking along a camera route.
 */
public class Spline {
    private final double[] values;

    public Spline(double[] values) {
        this.values = values;
    }
}

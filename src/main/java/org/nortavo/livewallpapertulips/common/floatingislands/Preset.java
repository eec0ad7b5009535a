/*
 * Plain data for one lighting setup: colours, light direction, diffuse exponent and cubemap name.
 */
package org.nortavo.livewallpapertulips.common.floatingislands;

public class Preset {
    public float[] colorAmbient;
    public float[] colorSun;
    public float[] cloudsColor;
    public float diffuseExponent;
    public String cubemap;
    public float[] lightDir;
}

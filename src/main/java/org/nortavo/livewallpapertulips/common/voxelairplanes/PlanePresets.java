/*
 * Holds the built-in plane presets as one public, mutable static array, each entry giving a name,
 * a banking factor and its props points. These initializers never assign modelBody or modelGlass,
 * so those fields stay null on the entries until something sets them.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes;

public class PlanePresets {
    /**
     * Each entry uses double-brace initialization: an anonymous PlanePreset subclass whose
     * instance initializer fills the inherited fields. Array index and name differ because there
     * is no "04", so index 3 holds "05" and index 8 holds "10".
     */
    public static PlanePreset[] PLANE_PRESETS = {
            // 01
            new PlanePreset() {{
                name = "01";
                banking = 0.7f;
                // Two-point presets list a mirrored pair that differs only in the sign of the
                // first coordinate; the other two values are shared.
                props = new float[][] {
                        new float[] {  19.0f,  19.0f,   7.5f},
                        new float[] { -19.0f,  19.0f,   7.5f},
                };
            }},
            // 02
            new PlanePreset() {{
                name = "02";
                banking = 1.0f;
                // Single-point presets put their one point at 0.0 on that mirrored coordinate.
                props = new float[][] {
                        new float[] {  0.0f,  31.5f,  12.5f},
                };
            }},
            // 03
            new PlanePreset() {{
                name = "03";
                banking = 0.2f;
                props = new float[][] {
                        new float[] {  21.0f,  29.0f,   8.0f},
                        new float[] { -21.0f,  29.0f,   8.0f},
                };
            }},
            // 05
            new PlanePreset() {{
                name = "05";
                banking = 0.2f;
                props = new float[][] {
                        new float[] {  18.0f,  15.5f,  24.0f},
                        new float[] { -18.0f,  15.5f,  24.0f},
                };
            }},
            // 06
            new PlanePreset() {{
                name = "06";
                banking = 1.0f;
                props = new float[][] {
                        new float[] {  0.0f,  35.5f,   6.0f},
                };
            }},
            // 07
            new PlanePreset() {{
                name = "07";
                banking = 0.2f;
                props = new float[][] {
                        new float[] {  0.0f,  35.5f,  -3.0f},
                };
            }},
            // 08
            new PlanePreset() {{
                name = "08";
                banking = 0.2f;
                props = new float[][] {
                        new float[] {  19.0f,  11.5f,   1.0f},
                        new float[] { -19.0f,  11.5f,   1.0f},
                };
            }},
            // 09
            new PlanePreset() {{
                name = "09";
                // Banking factors across the presets range from 0.1 to 1.0.
                banking = 0.1f;
                props = new float[][] {
                        new float[] {  24.0f,  18.5f,  -1.0f},
                        new float[] { -24.0f,  18.5f,  -1.0f},
                };
            }},
            // 10
            new PlanePreset() {{
                name = "10";
                banking = 0.8f;
                props = new float[][] {
                        new float[] {  21.0f,  12.5f,   0.0f},
                        new float[] { -21.0f,  12.5f,   0.0f},
                };
            }},
    };
}

/*
 * Holds fixed scene tuning as static data: four lighting presets, shared fog, cloud, grass and
 * height values, and a table of camera start and end poses. Every entry is built with double-brace
 * initialization, an anonymous subclass whose instance initializer assigns the public fields, so
 * all values are set when the class is first initialized. The class has no logic of its own. Its
 * arrays are public, so entries are addressed by position, and reordering them changes which entry
 * an index picks.
 */
package org.nortavo.livewallpapertulips.common.floatingislands;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;

public class Presets {
    /**
     * Index order is Sunrise 0, Day 1, Sunset 2, Night 3, which is not the declaration order of
     * TimeOfDay, so a mapping between the two has to be written out and cannot come from
     * ordinal(). Each colour array has four components, and the last is always 1.0.
     */
    public final static Preset[] presets = new Preset[] {
            // Sunrise
            new Preset() {{
                cubemap = "sunrise1";
                // Every preset uses the same light direction {0, 1, 0, 1} and the same diffuse
                // exponent, so the presets differ only in cubemap name and their three colour
                // arrays.
                lightDir = new float[]{0, 1, 0, 1.0f};
                diffuseExponent = 0.025f;
                cloudsColor = new float[]{0.17f, 0.17f, 0.17f, 1.0f};
                colorSun = new float[]{1, 0.654902f, 0.20784314f, 1.0f};
                colorAmbient = new float[] {0.3647059f, 0.31764707f, 0.4392157f, 1.0f};
            }},
            // Day
            new Preset() {{
                cubemap = "day1";
                lightDir = new float[]{0, 1, 0, 1.0f};
                diffuseExponent = 0.025f;
                cloudsColor = new float[]{0.17f, 0.17f, 0.17f, 1.0f};
                // Day is the only preset whose sun colour is plain white; Sunrise and Sunset tint
                // it by lowering the second and third components.
                colorSun = new float[]{1, 1, 1, 1.0f};
                colorAmbient = new float[] {0.23921569f, 0.37254903f, 0.6117647f, 1.0f};
            }},
            // Sunset
            new Preset() {{
                cubemap = "sunset1";
                lightDir = new float[]{0, 1, 0, 1.0f};
                diffuseExponent = 0.025f;
                cloudsColor = new float[] {0.17f, 0.17f, 0.17f, 1.0f};
                colorSun = new float[] {1.0f, 0.78f, 0.2f, 1.0f};
                colorAmbient = new float[] {0.43f, 0.45f, 0.47f, 1.0f};
            }},
            // Night
            new Preset() {{
                cubemap = "night1";
                lightDir = new float[]{0, 1, 0, 1.0f};
                diffuseExponent = 0.025f;
                // Night is the only preset whose clouds are darker than the shared 0.17 grey and
                // whose sun colour is below 1.0 in every channel.
                cloudsColor = new float[] {0.09411765f, 0.10980392f, 0.13333334f, 1.0f};
                colorSun = new float[] {0.17254902f, 0.23529412f, 0.3647059f, 1.0f};
                colorAmbient = new float[] {0.14509805f, 0.16470589f, 0.2f, 1.0f};
            }},
    };

    /**
     * Shared values that no preset overrides; all are final except grassAmount.
     */
    public static final float fogStartDistance = 70;
    public static final float fogDistance = 50;
    public static final float cloudsScale = 0.3f;
    /**
     * Same number as each preset's diffuseExponent field, but the two are not linked: each preset
     * assigns its own literal, so changing one leaves the other as it is.
     */
    public static final float diffuseExponent = 0.025f;
    /**
     * Not final, so any code can reassign it at runtime, and every reader of this static field
     * then sees the new value.
     */
    public static float grassAmount = 1.5f;
    public final static float fogHeightMultiplier = 0.08f;
    public final static float fogHeightOffset = 2.0f;
    public final static float treesHeightOffset = 5.8f;
    public final static float heightOffset = 10.0f;

    /**
     * Thirteen start/end pose pairs, each giving position and rotation as three components. In the
     * first three pairs, start and end share one rotation, so only the position changes along the
     * pair; every later pair changes rotation as well.
     */
    public final static CameraPositionPair[] cameras = new CameraPositionPair[] {
            new CameraPositionPair() {{
                // Each pair's start and end are separate CameraPosition objects with their own
                // Point3D values, so editing one pose never alters the other. speedMultiplier is
                // not set here and keeps whatever default CameraPositionPair gives it.
                start = new CameraPosition() {{
                    position = new Point3D(82.18f, 54.15f, 26.23f);
                    rotation = new Point3D(0.23400004f, 6.2520347f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(60.91f, 53.49f, 26.23f);
                    rotation = new Point3D(0.23400004f, 6.2520347f, 0);
                }};
            }},
            new CameraPositionPair() {{
                // This is the longest shift of the first three pairs: about -64 along the first
                // coordinate and +49 along the second, with the third unchanged.
                start = new CameraPosition() {{
                    position = new Point3D(70.32f, 50.32f, 36.61f);
                    rotation = new Point3D(1.0259994f, 0.6528495f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(6.27f, 99.31f, 36.61f);
                    rotation = new Point3D(1.0259994f, 0.6528495f, 0);
                }};
            }},
            new CameraPositionPair() {{
                // Here it is mostly the third position coordinate that changes, from 6.73 to
                // 43.61, while the first two move by less than 3.
                start = new CameraPosition() {{
                    position = new Point3D(97.45f, 77.99f, 6.73f);
                    rotation = new Point3D(0.06599982f, 4.867175f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(95.05f, 78.37f, 43.61f);
                    rotation = new Point3D(0.06599982f, 4.867175f, 0);
                }};
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(9.64f, 65.04f, 27.23f);
                    rotation = new Point3D(0.29400006f, 1.3248501f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(69.71f, 76.72f, 12.34f);
                    rotation = new Point3D(0.28200004f, 1.5228515f, 0);
                }};
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(52.13f, 141.09f, 52.08f);
                    rotation = new Point3D(0.7139996f, 2.6760063f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(19.7f, 118.6f, 52.08f);
                    // Pairs five and six are the only ones whose end rotation has a nonzero third
                    // component (0.3 here, -0.5 in the next pair), so their end pose also differs
                    // from the start in that component.
                    rotation = new Point3D(0.7679995f, 1.8480008f, 0.3f);
                }};
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(80.18f, 112.59f, 11.07f);
                    rotation = new Point3D(0.13799997f, 4.5911765f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(55.22f, 109.13f, 16.84f);
                    rotation = new Point3D(-0.7199998f, 5.689184f, -0.5f);
                }};
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(78.06f, 97.49f, 28.36f);
                    rotation = new Point3D(0.63600016f, 3.8280134f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(72.67f, 106.5f, 27.71f);
                    rotation = new Point3D(0.5100006f, 4.78202f, 0);
                }};
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(119.14f, 39.51f, 5.60f);
                    rotation = new Point3D(-0.018000213f, 5.3940277f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(138.54f, 63.43f, 5.60f);
                    rotation = new Point3D(-0.030000212f, 5.142026f, 0);
                }};
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(106.29f, 75.28f, 4.16f);
                    rotation = new Point3D(-0.8399993f, 3.7271676f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(121.3f, 79.82f, 4.16f);
                    rotation = new Point3D(-0.19199982f, 4.8191752f, 0);
                }};
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(26.30f, 139.23f, 6.99f);
                    rotation = new Point3D(0.0059999954f, 3.7871685f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(4.86f, 122.21f, 7.56f);
                    rotation = new Point3D(-0.26399997f, 3.853169f, 0);
                }};
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(1.55f, 123.29f, 6.99f);
                    rotation = new Point3D(-0.2100005f, 2.3471646f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(48.49f, 132.40f, 3.54f);
                    rotation = new Point3D(-0.6000007f, 2.8391714f, 0);
                }};
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(17.89f, 148.35f, 6.04f);
                    rotation = new Point3D(0.22199982f, 2.3219967f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(41.69f, 139.78f, 42.29f);
                    rotation = new Point3D(0.18599983f, 3.3719997f, 0);
                }};
            }},
            new CameraPositionPair() {{
                // Last entry. Adding or removing pairs changes cameras.length, and any index used
                // to pick a camera must stay below it.
                start = new CameraPosition() {{
                    position = new Point3D(79.63f, 44.41f, 39.56f);
                    rotation = new Point3D(0.49800053f, 5.39403f, 0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(90.88f, 76.63f, 33.00f);
                    rotation = new Point3D(0.4320004f, 5.262029f, 0);
                }};
            }},
    };
}

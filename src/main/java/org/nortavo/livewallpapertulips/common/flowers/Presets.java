/*
 * Builds the fixed lighting presets and camera paths for the tulip scene as public static arrays
 * and colors, all created once when the class initializes. Each Preset and each CameraPositionPair
 * uses double-brace initialization: an anonymous subclass whose instance initializer assigns the
 * inherited fields, so every array element is an instance of its own anonymous class. Entries have
 * no names, only array positions, so inserting or reordering one shifts every later index. Every
 * field here is public static and not final, so any code can replace an array or color at run
 * time, and all readers then see the new object.
 */
package org.nortavo.livewallpapertulips.common.flowers;

import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;

public class Presets {
    /**
     * These two colors are built from integer components and live outside the Preset objects
     * below, so no preset entry overrides them.
     */
    public static GLColor dustColor      = new GLColor(20, 18, 15);
    public static GLColor firefliesColor = new GLColor(37, 40, 0);

    /**
     * Variants of the two colors above with all three components equal (18 and 32), unlike the
     * mixed components of dustColor and firefliesColor.
     */
    public static GLColor dustColorBw      = new GLColor(18, 18, 18);
    public static GLColor firefliesColorBw = new GLColor(32, 32, 32);

    /**
     * Four presets. All four assign the same set of fields in the same order, so a field added to
     * Preset must be set in each entry here or it keeps whatever value Preset itself gives it.
     * Color fields are float triples within 0 to 1, each paired with a separate brightness scalar.
     */
    public static Preset[] presets = new Preset[] {
            new Preset() {{
                // First preset: the only one with every brightness at 1.0, and the only one with
                // glareExponent 2.5 instead of the 22.5 used by the other three.
                glareColor      = new float[] {0.4117647f, 0.4117647f, 0.1764706f};
                glareBrightness = 0.8f;
                glareExponent   = 2.5f;
                noGlare         = false;

                // This is the same vector in all four presets, and it has unit length: 0.69171447²
                // twice plus 0.20751435² gives 0.4785 + 0.4785 + 0.0431 ≈ 1.0. A replacement
                // direction should be kept at length 1 to match.
                lightDir                     = new float[] {-0.69171447f, -0.69171447f, 0.20751435f};
                lightDiffuse                 = new float[] {1.0f, 1.0f, 1.0f};
                lightDiffuseBrightness       = 1.0f;
                // Grass has its own diffuse and ambient pair, separate from lightDiffuse and
                // lightAmbient, so each preset can tint grass apart from the other lit surfaces.
                lightDiffuseGrass            = new float[] {1.0f, 1.0f, 1.0f};
                lightDiffuseGrassBrightness  = 1.0f;
                lightAmbient                 = new float[] {0.5019608f, 0.5019608f, 0.627451f};
                lightAmbientBrightness       = 1.0f;
                lightAmbientGrass            = new float[] {0.37254903f, 0.49411765f, 0.32156864f};
                lightAmbientGrassBrightness  = 1.0f;

                flowerColor             = new float[] {1.0f, 1.0f, 1.0f};
                flowerColorBrightness   = 1.0f;

                // Stays 1.0 in all four presets.
                diffuseCoeff = 1.0f;

                grassSpecularColor      = new float[] {1.0f, 1.0f, 1.0f};
                grassSpecularColorBrightness = 1.0f;
                // Specular power and strength are identical across the four presets for each
                // group: grass 4 and 0.66, round grass 4 and 0.1, stems 1 and 0.2, leaves 4 and
                // 1.0. Only the specular colors and their brightnesses vary between presets.
                grassSpecularPower      = 4.0f;
                grassSpecularStrength   = 0.660f;

                // Round grass is the only specular group without a brightness field, in every
                // preset.
                roundGrassSpecularColor     = new float[] {1.0f, 1.0f, 1.0f};
                roundGrassSpecularPower     = 4.0f;
                roundGrassSpecularStrength  = 0.1f;

                stemSpecularColor           = new float[] {1.0f, 1.0f, 1.0f};
                stemSpecularColorBrightness = 1.0f;
                stemSpecularPower           = 1.0f;
                stemSpecularStrength        = 0.2f;

                leavesSpecularColor         = new float[] {1.0f, 1.0f, 1.0f};
                leavesSpecularColorBrightness = 1.0f;
                leavesSpecularPower         = 4.0f;
                leavesSpecularStrength      = 1.0f;

                groundColor             = new float[] {1.0f, 1.0f, 1.0f};
                groundColorBrightness   = 1.0f;

                antsColor                   = new float[] {1.0f, 1.0f, 1.0f};
                antsColorBrightness         = 1.0f;

                skyColor                    = new float[] {1.0f, 1.0f, 1.0f};
                skyColorBrightness          = 1.0f;
                // The sky is chosen by texture name. Only "sky-half" and "sky-sunset" occur, and
                // each is used by two presets.
                skyTexture                  = "sky-half";

                // The three draw flags differ per preset: ants and butterflies here, none in the
                // second preset, only fireflies in the third, and only ants in the fourth.
                drawAnts                    = true;
                drawButterflies             = true;
                drawFireflies               = false;
            }},

            new Preset() {{
                // Second preset: its glareColor has a zero third component, and its glareExponent
                // of 22.5 is shared with the third and fourth presets.
                glareColor      = new float[] {0.94509804f, 0.52156866f, 0.0f};
                glareBrightness = 0.85f;
                glareExponent   = 22.5f;
                noGlare         = false;

                lightDir                     = new float[] {-0.69171447f, -0.69171447f, 0.20751435f};
                lightDiffuse                 = new float[] {1.0f, 0.7058824f, 0.47058824f};
                // In this preset and the two after it, every brightness lies between 0.3 and 1.0.
                lightDiffuseBrightness       = 0.350f;
                lightDiffuseGrass            = new float[] {0.88235295f, 0.5176471f, 0.2509804f};
                lightDiffuseGrassBrightness  = 0.450f;
                lightAmbient                 = new float[] {0.43137255f, 0.3529412f, 0.5647059f};
                lightAmbientBrightness       = 0.450f;
                lightAmbientGrass            = new float[] {0.39215687f, 0.39215687f, 0.65882355f};
                lightAmbientGrassBrightness  = 0.400f;

                flowerColor             = new float[] {1.0f, 0.78431374f, 0.7058824f};
                flowerColorBrightness   = 0.350f;

                diffuseCoeff = 1.0f;

                grassSpecularColor          = new float[] {1.0f, 0.34509805f, 0.0f};
                grassSpecularColorBrightness = 0.450f;
                grassSpecularPower          = 4.0f;
                grassSpecularStrength       = 0.660f;

                roundGrassSpecularColor     = new float[] {1.0f, 0.34509805f, 0.0f};
                roundGrassSpecularPower     = 4.0f;
                roundGrassSpecularStrength  = 0.1f;

                stemSpecularColor           = new float[] {1.0f, 0.34509805f, 0.0f};
                stemSpecularColorBrightness = 0.450f;
                stemSpecularPower           = 1.0f;
                stemSpecularStrength        = 0.2f;

                leavesSpecularColor         = new float[] {1.0f, 0.627451f, 0.34509805f};
                leavesSpecularColorBrightness = 0.450f;
                leavesSpecularPower         = 4.0f;
                leavesSpecularStrength      = 1.0f;

                groundColor             = new float[] {1.0f, 1.0f, 1.0f};
                groundColorBrightness   = 0.350f;

                antsColor               = new float[] {1.0f, 0.7058824f, 0.47058824f};
                antsColorBrightness     = 0.400f;

                skyColor                = new float[] {1.0f, 1.0f, 1.0f};
                skyColorBrightness      = 1.0f;
                // "sky-sunset" is paired here with a white skyColor at full brightness. The third
                // preset instead pairs "sky-half" with a skyColor below 1.0 in every component, at
                // brightness 0.4.
                skyTexture              = "sky-sunset";

                drawAnts               = false;
                drawButterflies         = false;
                drawFireflies           = false;
            }},

            new Preset() {{
                glareColor          = new float[] {0.94509804f, 0.52156866f, 0.0f};
                glareBrightness     = 0.85f;
                glareExponent       = 22.5f;
                // The only preset with noGlare set to true. It still fills glareColor,
                // glareBrightness and glareExponent with the same values as the second preset, so
                // every preset assigns the glare fields whatever the flag says.
                noGlare             = true;

                lightDir                    = new float[] {-0.69171447f, -0.69171447f, 0.20751435f};
                lightDiffuse                = new float[] {0.48235294f, 0.47058824f, 1.0f};
                lightDiffuseBrightness      = 0.400f;
                lightDiffuseGrass           = new float[] {0.54901963f, 0.54901963f, 1.0f};
                lightDiffuseGrassBrightness = 0.450f;
                lightAmbient                = new float[] {0.23529412f, 0.3019608f, 0.5647059f};
                lightAmbientBrightness      = 0.440f;
                lightAmbientGrass           = new float[] {0.37254903f, 0.3137255f, 0.7137255f};
                lightAmbientGrassBrightness = 0.300f;

                flowerColor                 = new float[] {0.7058824f, 0.7058824f, 0.78431374f};
                flowerColorBrightness       = 0.400f;

                diffuseCoeff = 1.0f;

                grassSpecularColor          = new float[] {1.0f, 0.78431374f, 0.7058824f};
                grassSpecularColorBrightness = 0.300f;
                grassSpecularPower          = 4.0f;
                grassSpecularStrength       = 0.660f;

                roundGrassSpecularColor     = new float[] {1.0f, 1.0f, 1.0f};
                roundGrassSpecularPower     = 4.0f;
                roundGrassSpecularStrength  = 0.1f;

                stemSpecularColor           = new float[] {1.0f, 0.7254902f, 0.60784316f};
                stemSpecularColorBrightness = 0.300f;
                stemSpecularPower           = 1.0f;
                stemSpecularStrength        = 0.2f;

                leavesSpecularColor         = new float[] {1.0f, 1.0f, 1.0f};
                leavesSpecularColorBrightness = 0.300f;
                leavesSpecularPower         = 4.0f;
                leavesSpecularStrength      = 1.0f;

                groundColor                 = new float[] {1.0f, 1.0f, 1.0f};
                groundColorBrightness       = 0.400f;

                antsColor                   = new float[] {1.0f, 1.0f, 1.0f};
                antsColorBrightness         = 1.0f;

                skyColor                    = new float[] {0.3137255f, 0.36078432f, 0.5411765f};
                skyColorBrightness          = 0.400f;
                skyTexture                  = "sky-half";

                drawAnts               = false;
                drawButterflies         = false;
                // The only preset that turns fireflies on.
                drawFireflies           = true;
            }},

            new Preset() {{
                // Fourth preset: it shares the second preset's "sky-sunset" texture, lightAmbient,
                // antsColor, and round grass, stem and leaves specular colors. It differs in its
                // glare color at brightness 0.7 and in a skyColor below 1.0 in two components at
                // full brightness.
                glareColor          = new float[] {1.0f, 0.27450982f, 0.0f};
                glareBrightness     = 0.7f;
                glareExponent       = 22.5f;
                noGlare             = false;

                lightDir                    = new float[] {-0.69171447f, -0.69171447f, 0.20751435f};
                lightDiffuse                = new float[] {1.0f, 0.627451f, 0.39215687f};
                lightDiffuseBrightness      = 0.400f;
                lightDiffuseGrass           = new float[] {1.0f, 0.47843137f, 0.21568628f};
                lightDiffuseGrassBrightness = 0.450f;
                lightAmbient                = new float[] {0.43137255f, 0.3529412f, 0.5647059f};
                lightAmbientBrightness      = 0.450f;
                lightAmbientGrass           = new float[] {0.5647059f, 0.3529412f, 0.3529412f};
                lightAmbientGrassBrightness = 0.400f;

                flowerColor                 = new float[] {1.0f, 0.5647059f, 0.43529412f};
                flowerColorBrightness       = 0.350f;

                diffuseCoeff = 1.0f;

                grassSpecularColor          = new float[] {1.0f, 0.21568628f, 0.043137256f};
                grassSpecularColorBrightness = 0.450f;
                grassSpecularPower          = 4.0f;
                grassSpecularStrength       = 0.660f;

                roundGrassSpecularColor     = new float[] {1.0f, 0.34509805f, 0.0f};
                roundGrassSpecularPower     = 4.0f;
                roundGrassSpecularStrength  = 0.1f;

                stemSpecularColor           = new float[] {1.0f, 0.34509805f, 0.0f};
                stemSpecularColorBrightness = 0.450f;
                stemSpecularPower           = 1.0f;
                stemSpecularStrength        = 0.2f;

                leavesSpecularColor         = new float[] {1.0f, 0.627451f, 0.34509805f};
                leavesSpecularColorBrightness = 0.450f;
                leavesSpecularPower         = 4.0f;
                leavesSpecularStrength      = 1.0f;

                groundColor                 = new float[] {1.0f, 1.0f, 1.0f};
                groundColorBrightness       = 0.350f;

                antsColor                   = new float[] {1.0f, 0.7058824f, 0.47058824f};
                antsColorBrightness         = 0.400f;

                skyColor                    = new float[] {1.0f, 0.5882353f, 0.5882353f};
                skyColorBrightness          = 1.0f;
                skyTexture                  = "sky-sunset";

                // Ants are drawn here but butterflies and fireflies are not.
                drawAnts               = true;
                drawButterflies         = false;
                drawFireflies           = false;
            }},
    };

    /**
     * Fifteen camera paths, each a start and an end CameraPosition holding a position and a
     * rotation as Point3D values. In all fifteen pairs the third rotation component is 0.0, and
     * the third position component is positive, ranging from about 15.3 to 218.7.
     */
    public static CameraPositionPair[] cameras = new CameraPositionPair[] {
            new CameraPositionPair() {{
                // start and end are assigned inside the pair's own initializer, and each
                // CameraPosition is built by a nested double-brace initializer of its own.
                start = new CameraPosition() {{
                    position = new Point3D(193.4846f, -161.22937f, 26.288769f);
                    rotation = new Point3D(-0.0060000047f, 5.191178f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(138.81738f, 178.67656f, 31.02157f);
                    // The first rotation component, -2.7418137E-9, is zero for any practical
                    // purpose, as is -1.7783046E-7 in the seventh pair. Both are written at full
                    // float precision like every other value here.
                    rotation = new Point3D(-2.7418137E-9f, 3.9491692f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(105.49623f, 57.43907f, 71.6857f);
                    rotation = new Point3D(0.5879999f, 4.345172f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(42.72851f, -90.01109f, 74.52281f);
                    rotation = new Point3D(0.4860001f, 6.043184f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(-67.5429f, -33.614006f, 63.343178f);
                    rotation = new Point3D(0.43200058f, 0.92399937f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(44.376965f, 70.590225f, 69.28773f);
                    rotation = new Point3D(0.6060004f, 3.9420197f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(38.70162f, 30.623598f, 29.440075f);
                    rotation = new Point3D(0.14999987f, 4.2120214f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(5.7086897f, 98.68388f, 23.767622f);
                    rotation = new Point3D(0.023999907f, 2.862012f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(126.77376f, 82.41196f, 64.885254f);
                    rotation = new Point3D(0.52200043f, 4.0091696f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(121.066086f, 111.07565f, 25.369492f);
                    rotation = new Point3D(0.012000057f, 4.513173f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(122.68426f, 6.090239f, 26.5372f);
                    rotation = new Point3D(0.035999957f, 3.996019f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(101.98425f, 74.69182f, 20.949017f);
                    rotation = new Point3D(-0.024000034f, 4.9500256f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(129.50261f, 142.17693f, 24.739943f);
                    rotation = new Point3D(-1.7783046E-7f, 3.618003f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-97.36259f, 173.84734f, 21.665823f);
                    rotation = new Point3D(-0.012000122f, 2.622002f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    // Larger third position components come with larger first rotation components.
                    // This pair starts near height 185 with about 1.0, while the pairs near height
                    // 25 have first components close to 0.
                    position = new Point3D(75.2062f, 75.03824f, 185.00992f);
                    rotation = new Point3D(1.0079999f, 3.7559998f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-29.0283f, 42.78429f, 189.6044f);
                    rotation = new Point3D(1.0920006f, 2.3879986f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(103.99016f, 74.626785f, 156.2951f);
                    rotation = new Point3D(0.98999965f, 4.032004f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-178.87892f, -5.9855227f, 177.84074f);
                    rotation = new Point3D(0.9599997f, 1.6260037f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(60.910362f, 119.53804f, 81.02589f);
                    rotation = new Point3D(0.89399993f, 3.4200048f, 0.0f);
                }};
                end = new CameraPosition() {{
                    // Start and end can lie far apart: in this pair the first position component
                    // moves from about 60.9 to -182.6, and the third from 81.0 to 183.4.
                    position = new Point3D(-182.57057f, 34.927425f, 183.3838f);
                    rotation = new Point3D(0.9479998f, 1.9920008f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(7.545758f, 107.43893f, 124.109116f);
                    rotation = new Point3D(1.0620002f, 2.736002f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-107.07097f, -121.59933f, 155.70934f);
                    rotation = new Point3D(0.8699998f, 0.9540011f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(80.27741f, 171.75749f, 68.776405f);
                    rotation = new Point3D(0.7019999f, 3.2100005f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-140.18307f, -137.175f, 65.08952f);
                    rotation = new Point3D(0.45600024f, 1.1220002f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(50.706085f, 86.05104f, 102.37602f);
                    rotation = new Point3D(0.82199985f, 2.808001f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-5.9423084f, -62.32189f, 75.148125f);
                    rotation = new Point3D(0.7379996f, 4.704005f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(-141.2027f, 27.67937f, 218.7299f);
                    rotation = new Point3D(1.2060007f, 1.6259998f, 0.0f);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(67.05718f, -151.7519f, 125.82315f);
                    // Across all pairs, the second rotation components run from about 0.23 here to
                    // 6.04 at the second pair's end, and all of them are positive.
                    rotation = new Point3D(0.99f, 0.22799924f, 0.0f);
                }};
            }},

            new CameraPositionPair() { {
                start = new CameraPosition() {{
                    position = new Point3D(-145.80145f, 114.136406f, 22.47009f);
                    rotation = new Point3D(-0.02400003f, 1.9740007f, 0.0f);
                }};
                end = new CameraPosition() {{
                    // This end point has the lowest third position component of all fifteen pairs,
                    // 15.27.
                    position = new Point3D(-123.39785f, -117.2612f, 15.269743f);
                    rotation = new Point3D(0.017999943f, 1.1759973f, 0.0f);
                }};
            }},
    };
}

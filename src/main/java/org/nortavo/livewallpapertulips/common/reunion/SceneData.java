/*
 * Holds a fixed table of fifteen camera moves, each a start and an end pose of position and
 * rotation plus a speed factor. Every entry uses double-brace initialization: an anonymous
 * subclass whose instance initializer sets the inherited fields after the superclass constructor
 * has run, so these values override whatever that constructor sets. The third rotation component
 * is 0.0 in every pose, and speed factors range from 0.50 to 1.40.
 */
package org.nortavo.livewallpapertulips.common.reunion;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;

public class SceneData {
    /**
     * Array order fixes each move's index, from 0 for the first entry to 14 for the last, so
     * reordering or inserting entries shifts every later index. Because they are created in a
     * static initializer, the anonymous classes capture no enclosing instance.
     */
    public static final CameraPositionPair[] cameras = new CameraPositionPair[] {
            new CameraPositionPair() {{
                // The nested double braces make each pose an anonymous subclass as well, so
                // getClass on any pose or pair returns a class other than CameraPosition or
                // CameraPositionPair.
                start = new CameraPosition() {{
                    position = new Point3D(-28.095890045166016, 12.225852012634277, 26.799631118774414);
                    rotation = new Point3D(0.671999990940094, 2.014841079711914, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-118.26929473876953, 55.12385559082031, 106.23757934570312);
                    rotation = new Point3D(0.671999990940094, 2.014841079711914, 0.0);
                }};
                // The f suffix makes these float literals, so values such as 0.6f and 0.55f are
                // stored as the nearest float rather than as exact decimals.
                speedMultiplier = 1.00f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(24.948617935180664, 17.682157516479492, 13.680034637451172);
                    rotation = new Point3D(-0.16200000047683716, 3.468000650405884, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(24.948617935180664, 17.682157516479492, 13.680034637451172);
                    rotation = new Point3D(-0.15600000321865082, 5.532010078430176, 0.0);
                }};
                speedMultiplier = 1.00f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(18.938369750976562, -109.97211456298828, -30.183963775634766);
                    rotation = new Point3D(-0.16199995577335358, 6.006017208099365, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(69.24081420898438, 103.69456481933594, 42.98187255859375);
                    rotation = new Point3D(0.060000013560056686, 3.8640007972717285, 0.0);
                }};
                speedMultiplier = 1.20f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(10.01757526397705, 83.99954986572266, -74.53765106201172);
                    rotation = new Point3D(-0.33600011467933655, 3.2400097846984863, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(71.44377899169922, 82.80711364746094, 106.30229187011719);
                    rotation = new Point3D(0.3119998872280121, 3.8280138969421387, 0.0);
                }};
                speedMultiplier = 1.40f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(-55.866207122802734, -37.043373107910156, 105.39311981201172);
                    rotation = new Point3D(0.4860006272792816, 1.1651625633239746, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-31.941368103027344, 19.724849700927734, 61.8049201965332);
                    rotation = new Point3D(-0.25199952721595764, 2.5031683444976807, 0.0);
                }};
                speedMultiplier = 0.6f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(-74.49573516845703, -83.4346694946289, 110.20716857910156);
                    rotation = new Point3D(0.2819996178150177, 0.7379963994026184, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-23.572843551635742, -27.439706802368164, 88.27853393554688);
                    rotation = new Point3D(0.2819996178150177, 0.7379963994026184, 0.0);
                }};
                speedMultiplier = 0.6f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(20.9195613861084, -34.834861755371094, 48.75697708129883);
                    rotation = new Point3D(-0.4860008955001831, 5.4491777420043945, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-11.682619094848633, 28.2702579498291, 102.74195098876953);
                    rotation = new Point3D(0.7139993906021118, 3.0851686000823975, 0.0);
                }};
                speedMultiplier = 0.6f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(34.9512825012207, -6.195713520050049, 85.75748443603516);
                    rotation = new Point3D(0.2699999213218689, 4.404007434844971, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-36.0273551940918, 18.815990447998047, 74.50830841064453);
                    rotation = new Point3D(0.07200007140636444, 2.424006938934326, 0.0);
                }};
                speedMultiplier = 0.55f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(-43.43503952026367, 11.896408081054688, 109.91748046875);
                    rotation = new Point3D(0.6359999179840088, 2.0940022468566895, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-31.17324447631836, -60.02818298339844, 111.58064270019531);
                    rotation = new Point3D(0.6179999709129333, 0.5280007719993591, 0.0);
                }};
                speedMultiplier = 0.55f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(-38.833065032958984, 18.838245391845703, 22.54474449157715);
                    rotation = new Point3D(0.20999987423419952, 2.0639989376068115, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-39.68904113769531, -62.57891845703125, 24.37496566772461);
                    rotation = new Point3D(-0.16200003027915955, 0.8039959669113159, 0.0);
                }};
                speedMultiplier = 0.50f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(26.631803512573242, -62.593048095703125, 34.585960388183594);
                    rotation = new Point3D(0.054000161588191986, 5.388018608093262, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(24.26614761352539, 78.08656311035156, 25.982101440429688);
                    rotation = new Point3D(0.04800016060471535, 4.002010822296143, 0.0);
                }};
                speedMultiplier = 1.00f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(-84.5576171875, -32.41253662109375, -68.05702209472656);
                    rotation = new Point3D(-0.4860002100467682, 1.0799976587295532, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-31.919471740722656, 84.85850524902344, 88.84742736816406);
                    rotation = new Point3D(0.4860002100467682, 2.8260018825531006, 0.0);
                }};
                speedMultiplier = 0.66f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(61.83866500854492, 72.85232543945312, 50.390113830566406);
                    rotation = new Point3D(0.09599965810775757, 4.0500054359436035, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-54.98536682128906, 88.33901977539062, 48.588111877441406);
                    rotation = new Point3D(0.13799963891506195, 2.6040050983428955, 0.0);
                }};
                speedMultiplier = 1.00f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(-28.869665145874023, 71.51769256591797, 72.98783874511719);
                    rotation = new Point3D(0.2279999852180481, 2.147998332977295, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-22.950647354125977, 21.49327278137207, 86.47998809814453);
                    rotation = new Point3D(0.504000186920166, 0.4979982078075409, 0.0);
                }};
                speedMultiplier = 1.00f;
            }},
            new CameraPositionPair() {{
                start = new CameraPosition() {{
                    position = new Point3D(34.202938079833984, 92.24118041992188, 38.82014846801758);
                    rotation = new Point3D(0.28199976682662964, 3.780001640319824, 0.0);
                }};
                end = new CameraPosition() {{
                    position = new Point3D(-36.741512298583984, 82.78315734863281, 84.25780487060547);
                    rotation = new Point3D(0.18599973618984222, 2.9579968452453613, 0.0);
                }};
                speedMultiplier = 1.00f;
            }}
    };

}

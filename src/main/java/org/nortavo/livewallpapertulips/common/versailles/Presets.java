/*
 * Builds, once when the class is first initialized, a four-entry table of fixed room settings that
 * the renderer looks up by its currentPreset index. Each entry names a room, gives how many model
 * chunks that room has, leaves its dust and flame point lists empty, and lists camera moves. Each
 * camera move is a start and an end placement plus a speed multiplier. The renderer builds model
 * and texture file paths from the name and the chunk count.
 */
package org.nortavo.livewallpapertulips.common.versailles;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;
import org.nortavo.livewallpapertulips.common.museum.Preset;

/**
 * Has no methods of its own. All its state is the static array below, which every renderer
 * instance that reads it shares.
 */
public class Presets {
    /**
     * Length 4 covers indices 0 to 3, and a fifth preset needs a larger array. The renderer tests
     * index 3 directly to load mipmap levels up to 12 instead of 13, so reordering entries changes
     * which room gets which.
     */
    public static Preset[] presets = new Preset[4];

    static {
        // Each entry uses double-brace initialization: an anonymous subclass of Preset whose
        // instance initializer assigns the inherited fields. It runs inside a static block, so the
        // anonymous class captures no enclosing instance. The same pattern builds every
        // CameraPositionPair and CameraPosition below.
        presets[0] = new Preset() {{
            // The renderer uses this name in two paths, models/chapelle/1 onward for the chunks
            // and textures/chapelle.astc for the texture, so it has to match those asset names.
            roomName = "chapelle";
            // Bounds the renderer's chunk loop: 7 means models/chapelle/1 through
            // models/chapelle/7 go into models[0] to models[6], so the models array needs at least
            // 7 slots.
            chunks = 7;

            // Zero-length rather than null, so any loop over these points runs zero times. The
            // renderer also switches dust drawing off and leaves dust and flame loading empty.
            dust = new Point3D[0];
            // Also empty. The renderer's drawFlames override does nothing, and no entry here lists
            // a flame point.
            flames = new Point3D[0];

            // Twelve camera moves for this room. Every pair in every preset sets speedMultiplier
            // to 1.0f and every rotation's third component to 0.0, so between moves only positions
            // and the first two rotation components vary.
            cameras = new CameraPositionPair[]{
                    new CameraPositionPair() {{
                        // start and end each hold a position Point3D and a rotation Point3D.
                        start = new CameraPosition() {{
                            position = new Point3D(415.6650390625, -2274.482177734375, 2853.5546875);
                            rotation = new Point3D(0.49199968576431274, 3.3791847229003906, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-757.87158203125, -2128.301513671875, 485.88739013671875);
                            rotation = new Point3D(0.2459995597600937, 2.86318302154541, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // Start and end share the position (-413.43, -6650.86, 2765.71), so only
                        // the rotation differs: the first component goes from -0.300 to -0.312 and
                        // the second from 2.557 to 3.379.
                        start = new CameraPosition() {{
                            position = new Point3D(-413.43255615234375, -6650.86328125, 2765.705810546875);
                            rotation = new Point3D(-0.30000039935112, 2.5571868419647217, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-413.43255615234375, -6650.86328125, 2765.705810546875);
                            rotation = new Point3D(-0.31200042366981506, 3.3791887760162354, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // Holds the same start and end values as the pair above, so this move
                        // appears twice in the chapelle list.
                        start = new CameraPosition() {{
                            position = new Point3D(-413.43255615234375, -6650.86328125, 2765.705810546875);
                            rotation = new Point3D(-0.30000039935112, 2.5571868419647217, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-413.43255615234375, -6650.86328125, 2765.705810546875);
                            rotation = new Point3D(-0.31200042366981506, 3.3791887760162354, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // Both position and rotation change here. y goes from -8109.10 to
                        // -2200.38, a span of about 5909, while x changes by about 178 and z by
                        // about 53.
                        start = new CameraPosition() {{
                            position = new Point3D(585.6865844726562, -8109.099609375, 1075.3084716796875);
                            rotation = new Point3D(0.36000072956085205, 4.603188514709473, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(408.1705017089844, -2200.380859375, 1022.4927978515625);
                            rotation = new Point3D(-0.03599948808550835, 4.0931830406188965, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // x and y stay within about 34 and 342 of their start values, while z
                        // falls from 1954.09 to 151.66, a drop of about 1802.
                        start = new CameraPosition() {{
                            position = new Point3D(-168.77342224121094, -7483.87841796875, 1954.09228515625);
                            rotation = new Point3D(0.17999902367591858, 3.072000741958618, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-203.1762237548828, -7141.73876953125, 151.65652465820312);
                            rotation = new Point3D(0.4139993190765381, 3.0660006999969482, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // z crosses zero in this move, from 2117.95 down to -1121.71, and the
                        // first rotation component changes sign, from 0.462 to -0.348.
                        start = new CameraPosition() {{
                            position = new Point3D(-83.51356506347656, -7458.55908203125, 2117.951416015625);
                            rotation = new Point3D(0.4619998633861542, 3.1500015258789062, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-97.11213684082031, -6961.8095703125, -1121.7132568359375);
                            rotation = new Point3D(-0.34800052642822266, 3.1440014839172363, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // The end rotation's first component, 1.567e-6, is written in scientific
                        // notation but is effectively zero. The start's is -0.966.
                        start = new CameraPosition() {{
                            position = new Point3D(2144.11181640625, -5080.583984375, 1019.939208984375);
                            rotation = new Point3D(-0.9659987688064575, 1.5900001525878906, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(486.7230224609375, -5101.32470703125, 400.9342956542969);
                            rotation = new Point3D(1.5673637108193361E-6, 1.5299997329711914, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // This pair and the next carry identical values, as the second and third
                        // pairs do. In both, the second rotation component goes from 2.172 to
                        // 0.984.
                        start = new CameraPosition() {{
                            position = new Point3D(-131.78884887695312, -2498.60107421875, 2389.983642578125);
                            rotation = new Point3D(0.3540010154247284, 2.1719961166381836, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-552.9920043945312, -7834.56591796875, -824.1956787109375);
                            rotation = new Point3D(-0.6239991188049316, 0.9839887022972107, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(-131.78884887695312, -2498.60107421875, 2389.983642578125);
                            rotation = new Point3D(0.3540010154247284, 2.1719961166381836, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-552.9920043945312, -7834.56591796875, -824.1956787109375);
                            rotation = new Point3D(-0.6239991188049316, 0.9839887022972107, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // x changes by about 66 and z by about 244, while y moves from -2118.61 to
                        // -7135.68, so the two positions differ mostly in y.
                        start = new CameraPosition() {{
                            position = new Point3D(-18.226408004760742, -2118.61083984375, -774.6513061523438);
                            rotation = new Point3D(0.1380007565021515, 3.182361125946045, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-83.955322265625, -7135.6767578125, -1018.5186767578125);
                            rotation = new Point3D(-0.2459990382194519, 3.164361000061035, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // x flips from 1728.40 to -1750.70, while y and z shift by only about 71
                        // and 13, so the two positions differ almost entirely in x.
                        start = new CameraPosition() {{
                            position = new Point3D(1728.4017333984375, -4153.83837890625, -746.2128295898438);
                            rotation = new Point3D(0.024000942707061768, 3.4631800651550293, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-1750.7003173828125, -4224.43359375, -733.0469360351562);
                            rotation = new Point3D(0.07800094783306122, 2.695176124572754, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        // Last chapelle pair. Its end rotation's first component, 8.28e-8, is
                        // close to zero, and the second component goes from 4.098 to 5.598, a
                        // change of 1.500.
                        start = new CameraPosition() {{
                            position = new Point3D(1681.4501953125, -6280.166015625, -869.4227294921875);
                            rotation = new Point3D(-0.22799989581108093, 4.098006248474121, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(1697.8043212890625, -4329.73291015625, -888.3023071289062);
                            rotation = new Point3D(8.28355553039728E-8, 5.5980095863342285, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }}
            };
        }};

        // The galerie entry has eight chunks and five camera moves and is built the same way as
        // chapelle.
        presets[1] = new Preset() {{
            roomName = "galerie";
            // Largest chunk count of the four presets. With galerie selected, the renderer fills
            // models[0] through models[7], so the models array must have at least 8 slots for this
            // entry.
            chunks = 8;

            dust = new Point3D[0];
            flames = new Point3D[0];

            cameras = new CameraPositionPair[]{
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // Positions in this room span x from about -6996 to 6745 while y stays
                            // between about -670 and 710, so the galerie moves differ mainly in x.
                            position = new Point3D(-432.38079833984375, 708.9073486328125, 400.1351318359375);
                            rotation = new Point3D(0.5339955687522888, 2.1396682262420654, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(5624.19140625, -575.7623291015625, -301.9649658203125);
                            rotation = new Point3D(-0.5280049443244934, 0.9996623396873474, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // x moves from 317.07 to -5487.03, the opposite direction from the
                            // previous pair, while the second rotation component barely changes
                            // (4.727 to 4.715).
                            position = new Point3D(317.07476806640625, -47.334503173828125, 373.6835632324219);
                            rotation = new Point3D(0.7019972205162048, 4.7268524169921875, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-5487.0302734375, 27.69915008544922, -799.1597900390625);
                            rotation = new Point3D(-0.7020028829574585, 4.714852333068848, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // x runs from -2717.31 to 2833.18, and the first rotation component
                            // goes from -0.540 to -0.810.
                            position = new Point3D(-2717.307373046875, 267.54443359375, 426.4014587402344);
                            rotation = new Point3D(-0.5400035381317139, 3.106848955154419, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(2833.184814453125, 490.1594543457031, -170.67596435546875);
                            rotation = new Point3D(-0.8100032210350037, 3.1968495845794678, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(6744.8701171875, -669.271484375, -654.6347045898438);
                            // The start rotation's second component is negative here, -0.252, and
                            // the end's is 0.480. Every other galerie rotation has a positive
                            // second component.
                            rotation = new Point3D(-0.053999945521354675, -0.25191307067871, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-1684.9267578125, -241.03176879882812, -1109.6778564453125);
                            rotation = new Point3D(-0.29399988055229187, 0.48000824451446533, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // Starts at the most negative x in galerie, -6996.44, and ends at
                            // -1004.95.
                            position = new Point3D(-6996.44189453125, -230.86326599121094, -1019.231689453125);
                            rotation = new Point3D(-0.10800059139728546, 1.0548319816589355, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-1004.9522705078125, -308.978271484375, -704.996826171875);
                            rotation = new Point3D(0.00599939189851284, 0.8268324136734009, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }}
            };
        }};

        // The opera entry has four chunks and eight camera moves.
        presets[2] = new Preset() {{
            roomName = "opera";
            // 4 loads models/opera/1 through models/opera/4 into models[0] to models[3].
            chunks = 4;

            dust = new Point3D[0];
            flames = new Point3D[0];

            cameras = new CameraPositionPair[]{
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(-1356.3160400390625, -2295.719482421875, 1051.2125244140625);
                            rotation = new Point3D(-0.22800098359584808, 0.8040048480033875, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(985.8292236328125, -3007.46435546875, -1122.4617919921875);
                            // The 4.49e-6 in this end rotation is effectively zero.
                            rotation = new Point3D(-0.10800110548734665, 4.486233137868112E-6, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // The second rotation component goes from 5.563 to 2.959, a change of
                            // 2.604, while y moves from -2744.33 to 310.23.
                            position = new Point3D(1285.4835205078125, -2744.333984375, -508.08526611328125);
                            rotation = new Point3D(0.40199947357177734, 5.563182830810547, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-299.36907958984375, 310.2349548339844, 57.94475555419922);
                            rotation = new Point3D(-0.16200043261051178, 2.959172248840332, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // y stays above 1285 at both ends, while x changes from 1329.71 to
                            // -677.21.
                            position = new Point3D(1329.7088623046875, 1285.9847412109375, 621.030517578125);
                            rotation = new Point3D(0.24599908292293549, 3.385172128677368, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-677.2113647460938, 1566.2857666015625, 646.8292236328125);
                            rotation = new Point3D(0.18599921464920044, 3.025174617767334, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(894.4548950195312, -3091.913330078125, -576.4481201171875);
                            // The start's second rotation component is -0.4, written as a short
                            // literal where the others carry full float digits. It is the only
                            // negative second component in opera.
                            rotation = new Point3D(-0.9900016784667969, -0.4, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-1571.680419921875, -506.3551330566406, 173.1126708984375);
                            rotation = new Point3D(0.6539984345436096, 1.2960022687911987, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // The two positions differ in sign on every axis, from (-1135.60,
                            // -3200.98, -1099.86) to (1704.09, 693.80, 762.23).
                            position = new Point3D(-1135.5966796875, -3200.98291015625, -1099.86181640625);
                            rotation = new Point3D(-0.4319993257522583, 0.5988273024559021, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(1704.0885009765625, 693.8040161132812, 762.2277221679688);
                            rotation = new Point3D(0.5460007190704346, 4.553999900817871, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(-1572.5416259765625, -37.057350158691406, 462.3935852050781);
                            rotation = new Point3D(0.23999974131584167, 2.803185224533081, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(1969.59619140625, 396.84954833984375, 882.6844482421875);
                            rotation = new Point3D(0.26999977231025696, 3.6071887016296387, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(-1888.213623046875, 3078.30908203125, 827.0809326171875);
                            rotation = new Point3D(0.2880011200904846, 2.2740025520324707, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(1404.2880859375, 2443.70751953125, -734.105712890625);
                            rotation = new Point3D(-0.7199983596801758, 0.9539968967437744, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // Last opera pair. x stays near -30 and the second rotation component
                            // barely changes (3.115 to 3.121), so the positions differ mainly in
                            // y, from 2601.38 to -113.53, and in z, from -553.16 to -961.57.
                            position = new Point3D(-35.23384475708008, 2601.376708984375, -553.1575927734375);
                            rotation = new Point3D(0.2399997115135193, 3.1151745319366455, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-30.51797866821289, -113.52819061279297, -961.5672607421875);
                            rotation = new Point3D(-0.2760002911090851, 3.1211745738983154, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }}
            };
        }};

        // Index 3: the renderer tests currentPreset == 3 and loads this room's texture with mipmap
        // levels up to 12, while the other presets go up to 13.
        presets[3] = new Preset() {{
            // salle has a single chunk, so the renderer loads only models/salle/1, into models[0].
            roomName = "salle";
            chunks = 1;

            dust = new Point3D[0];
            flames = new Point3D[0];

            // Seven camera moves. In every one, the position stays within about 1700 of zero on x
            // and about 1050 on y.
            cameras = new CameraPositionPair[]{
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(1699.5870361328125, 855.7311401367188, -288.2013854980469);
                            rotation = new Point3D(-0.09000012278556824, 3.840005874633789, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-955.695068359375, -1042.58642578125, -227.4216766357422);
                            rotation = new Point3D(0.09599985927343369, 5.796016216278076, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(-1606.7542724609375, -27.597623825073242, -396.9063415527344);
                            // The first rotation component reaches -1.488 at the end of this move,
                            // the largest magnitude for that component in any preset. Position x
                            // goes from -1606.75 to -282.16.
                            rotation = new Point3D(-0.816002368927002, 1.506000280380249, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-282.1638488769531, 6.940423965454102, -683.1821899414062);
                            rotation = new Point3D(-1.4880051612854004, 1.5660001039505005, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(-1350.349609375, 315.7716369628906, -227.59030151367188);
                            rotation = new Point3D(-0.012000004760921001, 2.6448264122009277, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(1604.348388671875, -229.12161254882812, -211.90292358398438);
                            rotation = new Point3D(-0.036000002175569534, 3.766829013824463, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(-1536.76513671875, 821.2672729492188, -453.7466735839844);
                            rotation = new Point3D(-0.011999794282019138, 1.7279988527297974, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(487.9094543457031, -811.970703125, 164.7747039794922);
                            rotation = new Point3D(0.2100003957748413, 1.1879981756210327, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // This pair and the next share both positions and the end rotation.
                            // They differ only in the start's second rotation component, 6.060
                            // here and 0.306 in the next.
                            position = new Point3D(-1347.636474609375, -321.3648986816406, 523.9102172851562);
                            rotation = new Point3D(0.3419998586177826, 6.060002624988556, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(1567.1353759765625, 290.7048034667969, -581.8802490234375);
                            rotation = new Point3D(-0.2699999511241913, 5.371179580688477, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            position = new Point3D(-1347.636474609375, -321.3648986816406, 523.9102172851562);
                            rotation = new Point3D(0.3419998586177826, 0.3060002624988556, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(1567.1353759765625, 290.7048034667969, -581.8802490234375);
                            rotation = new Point3D(-0.2699999511241913, 5.371179580688477, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }},
                    new CameraPositionPair() {{
                        start = new CameraPosition() {{
                            // Last salle pair. x stays near -880, while y goes from -713.61 to
                            // 478.09 and z from -444.53 to -196.19.
                            position = new Point3D(-883.9932861328125, -713.6068115234375, -444.5339660644531);
                            rotation = new Point3D(-0.029999328777194023, 4.704016208648682, 0.0);
                        }};
                        end = new CameraPosition() {{
                            position = new Point3D(-872.6956787109375, 478.0892028808594, -196.18850708007812);
                            rotation = new Point3D(0.3360007405281067, 4.602014064788818, 0.0);
                        }};

                        speedMultiplier = 1.0f;
                    }}
            };
        }};
    }
}

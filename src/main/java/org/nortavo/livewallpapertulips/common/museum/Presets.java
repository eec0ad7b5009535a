/*
 * Builds a fixed table of three Preset values, named billiards, smoking and vestibule, once when
 * the class is first initialized. Each entry uses double-brace initialization, meaning an
 * anonymous subclass whose instance initializer assigns the inherited public fields. The same
 * pattern nests into every CameraPositionPair and CameraPosition. The table is a public static
 * array, so all readers share the same objects, and nothing here copies them. Every preset sets
 * chunks to 10 and supplies its own number of flame points, camera pairs and dust points.
 */
package org.nortavo.livewallpapertulips.common.museum;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;

public class Presets {
  /**
   * Sized to exactly three slots, and the static block below fills all of them, so reading index 3
   * or higher throws ArrayIndexOutOfBoundsException. The field is not final, so assigning a new
   * array anywhere replaces the table for every reader.
   */
  public static Preset [] presets = new Preset [3];

  static {
    // Index 0 holds the billiards setup. Because it is an anonymous subclass,
    // presets[0].getClass() is not Preset.class itself, so a comparison by exact class rather than
    // instanceof would not match it.
    presets[0] = new Preset() {{
      roomName = "billiards";
      // All three presets use the same value 10 here.
      chunks = 10;
      // Twelve three-component flame points, the most of the three presets; their third components
      // lie between about 1659.3 and 1849.4.
      flames = new Point3D [] {
              new Point3D(-1938.1417236328125, -860.177734375, 1659.26977539062),
              new Point3D(-1552.173095703125, 88.69303894042969, 1788.58398437),
              new Point3D(-1451.8021240234375, 356.30487060546875, 1788.429687),
              new Point3D(-688.540771484375, 1253.9539794921875, 1810.5639648437),
              new Point3D(-414.31109619140625, 1177.7886962890625, 1802.693481445312),
              new Point3D(1469.170654296875, -1869.365234375, 1669.224243164062),
              new Point3D(1370.175537109375, -1782.5994873046875, 1844.962280273437),
              new Point3D(1450.1121826171875, -1514.1962890625, 1825.620483398437),
              new Point3D(1921.0164794921875, 20.71031951904297, 1849.392700195312),
              new Point3D(2019.4361572265625, 288.4252624511719, 1833.88867187),
              new Point3D(1593.3172607421875, 585.2564086914062, 1834.1920166015625),
              new Point3D(1322.9273681640625, 659.7965087890625, 1822.97045898437) };

      // Seven camera pairs. Their anonymous subclasses are declared inside this instance
      // initializer, so each inner object keeps a hidden reference to the object that encloses it:
      // a pair holds on to this preset, and a CameraPosition holds on to its pair.
      cameras = new CameraPositionPair [] {
              new CameraPositionPair() {{
                // Every pair in this file sets both start and end, and each CameraPosition sets a
                // position point and a rotation point.
                start = new CameraPosition() {{
                  position = new Point3D(1492.6319580078125, -1374.475830078125, 320.4373779296875);
                  // The third rotation component is 0.0 in every CameraPosition in this file; only
                  // the first two vary.
                  rotation = new Point3D(-0.28799986839294434, 5.095178127288818, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(1222.4144287109375, 487.89483642578125, 1466.973876953125);
                  rotation = new Point3D(0.5700002908706665, 3.7751736640930176, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                // Start and end share the same rotation and the same third position component,
                // 1038.46, so only the first two position components move. The first changes by
                // about -2546.7 (1775.5 to -771.2) and the second by about +731.2 (525.1 to
                // 1256.3).
                start = new CameraPosition() {{
                  position = new Point3D(1775.54296875, 525.1325073242188, 1038.462158203125);
                  rotation = new Point3D(0.14399972558021545, 3.4211857318878174, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-771.1680297851562, 1256.3260498046875, 1038.462158203125);
                  rotation = new Point3D(0.14399972558021545, 3.4211857318878174, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(1691.9105224609375, -414.1799011230469, 1096.4964599609375);
                  rotation = new Point3D(0.21600046753883362, 3.8820223808288574, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-1376.9285888671875, 352.1089782714844, 700.2584838867188);
                  rotation = new Point3D(0.10200051963329315, 2.628014087677002, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-266.9243469238281, 730.4768676757812, 1116.0303955078125);
                  // At 0.8, the first rotation component is the largest in this preset. Across the
                  // whole file that component ranges from about -0.534 to 0.972.
                  rotation = new Point3D(0.8, 0.8759916424751282, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-149.87130737304688, 139.9503784179688, 2155.71240234375);
                  rotation = new Point3D(0.11400005221366882, 0.6900004148483276, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-592.9981079101562, 619.2911376953125, 1007.0084838867188);
                  rotation = new Point3D(0.4320002794265747, 5.581180095672607, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(1852.039794921875, -289.4246520996094, 1699.5472412109375);
                  rotation = new Point3D(0.19199994206428528, 4.129169464111328, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(770.1173706054688, -1263.8883056640625, 2254.2880859375);
                  rotation = new Point3D(0.2579997777938843, 1.291168212890625, 0.0);
                }};
                end = new CameraPosition() {{
                  // This end has the lowest third position component among the billiards cameras,
                  // about 250.5, together with a negative first rotation component.
                  position = new Point3D(1450.205078125, -493.5789794921875, 250.46072387695312);
                  rotation = new Point3D(-0.34200021624565125, 0.9551676511764526, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-734.04931640625, 419.61578369140625, 839.5216674804688);
                  rotation = new Point3D(0.11399997770786285, 1.008001685142517, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-1202.553466796875, 261.372314453125, 993.765869140625);
                  rotation = new Point3D(0.08999998867511749, 2.9640142917633057, 0.0);
                }};
              }},
      };

      // Three dust points for billiards. They are assigned after cameras, which makes no
      // difference because the initializer only sets independent fields.
      dust = new Point3D [] {
              new Point3D(1033.66259765625, -292.50445556640625, 1431.14990234375),
              new Point3D(-707.6721801757812, 131.29534912109375, 1068.0338134765625),
              new Point3D(116.42593383789062, -202.024658203125, 1169.994140625)
      };
    }};

    // Index 1 holds the smoking setup, built the same way as index 0 but with its own array
    // lengths.
    presets[1] = new Preset() {{
      roomName = "smoking";
      chunks = 10;
      // Only four flame points, in two close pairs. The first two differ by about +61.8 and -99.3
      // in their first two components, and the last two by about +89.8 and -63.1.
      flames = new Point3D [] {
              new Point3D(639.1475830078125, 2184.20849609375, 1878.813232421875),
              new Point3D(700.9385375976562, 2084.945556640625, 1883.663330078125),
              new Point3D(1525.2462158203125, 1233.99658203125, 1866.8919677734375),
              new Point3D(1615.0318603515625, 1170.9140625, 1864.2711181640625)
      };

      // Nine camera pairs, the most of the three presets.
      cameras = new CameraPositionPair [] {
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-821.458740234375, 729.5593872070312, 2225.97998046875);
                  rotation = new Point3D(0.12599757313728333, 5.76485538482666, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-411.43511962890625, 550.5126953125, 512.4735107421875);
                  rotation = new Point3D(-0.504000186920166, 4.9751787185668945, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-963.7572021484375, 1651.349609375, 908.5236206054688);
                  rotation = new Point3D(0.1320001631975174, 0.8700027465820312, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-729.2738647460938, -1101.025390625, 1467.034912109375);
                  rotation = new Point3D(0.53400057554245, 3.5520131587982178, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-368.6563720703125, 1879.4862060546875, 2269.154296875);
                  rotation = new Point3D(0.035999637097120285, 1.6800035238265991, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-476.6376953125, -1461.6619873046875, 1331.954833984375);
                  rotation = new Point3D(0.2819998264312744, 5.544030666351318, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(490.6280822753906, 1320.796875, 1556.6336669921875);
                  rotation = new Point3D(0.7019996047019958, 2.5980050563812256, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(7.04779052734375, -2090.128662109375, 1773.58837890625);
                  rotation = new Point3D(0.695999801158905, 0.16199801862239838, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                // A pure translation: the rotation and the third position component, 1888.74,
                // match at both ends. The second component runs from about -1671.8 to 1723.8, a
                // change of about 3395.6, while the first drops by about 138.6.
                start = new CameraPosition() {{
                  position = new Point3D(420.24517822265625, -1671.75439453125, 1888.74072265625);
                  rotation = new Point3D(-0.04800000414252281, 1.5300008058547974, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(281.64337158203125, 1723.818359375, 1888.74072265625);
                  rotation = new Point3D(-0.04800000414252281, 1.5300008058547974, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-362.14654541015625, 630.7650146484375, 1801.5789794921875);
                  rotation = new Point3D(0.2880001664161682, 0.018004467710852623, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-185.0764923095703, -944.3130493164062, 1411.83935546875);
                  rotation = new Point3D(0.15000002086162567, 2.052009344100952, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-214.19677734375, -1571.8380126953125, 1267.9736328125);
                  rotation = new Point3D(0.10800004005432129, 5.047187328338623, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-459.41326904296875, 1606.2724609375, 1484.15966796875);
                  rotation = new Point3D(0.40800029039382935, 4.291182041168213, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  // The highest start in this preset, with a third component of about 3481.2. It
                  // also has the largest first rotation component in the file, about 0.972.
                  position = new Point3D(117.99553680419922, -2161.803466796875, 3481.169921875);
                  rotation = new Point3D(0.9719989895820618, 0.636002242565155, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-1384.496337890625, 1199.7508544921875, 2673.41943359375);
                  rotation = new Point3D(0.5160000920295715, 1.7220057249069214, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                // Start and end share the third position component 1470.77 but differ in rotation,
                // so this pair moves level while turning. The second rotation component falls from
                // about 5.323 to 2.875.
                start = new CameraPosition() {{
                  position = new Point3D(1517.5377197265625, -1168.4530029296875, 1470.77197265625);
                  rotation = new Point3D(0.539999783039093, 5.323178768157959, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(484.9106140136719, 342.3709411621094, 1470.77197265625);
                  rotation = new Point3D(0.5699996948242188, 2.8751633167266846, 0.0);
                }};
              }},
      };

      // Four dust points for smoking.
      dust = new Point3D [] {
              new Point3D(-528.272216796875, 931.1880493164062, 1714.7708740234375),
              new Point3D(848.9852905273438, -462.5729675292969, 1327.629150390625),
              new Point3D(252.397705078125, -1311.733154296875, 1449.2481689453125),
              new Point3D(-1148.9552001953125, -1138.551513671875, 1382.6923828125)
      };
    }};


    // Index 2 holds the vestibule setup. Its points sit higher than the other presets: flame third
    // components run from about 2687 to 3684, and camera positions reach about 6069.
    presets[2] = new Preset() {{
      roomName = "vestibule";
      chunks = 10;
      // Seven flame points in two groups: three with a third component above 3600, and four
      // between about 2687 and 2964.
      flames = new Point3D [] {
              new Point3D(1112.5333251953125, 899.9403686523438, 3606.726318359375),
              new Point3D(937.1412353515625, 1135.5992431640625, 3631.08447265625),
              new Point3D(1249.9129638671875, 1172.6778564453125, 3684.47900390625),
              new Point3D(1874.97314453125, -54.25492477416992, 2732.111328125),
              new Point3D(1577.323974609375, -132.7960662841797, 2687.212158203125),
              new Point3D(1654.4593505859375, 145.72653198242188, 2779.2705078125),
              new Point3D(1714.6748046875, -34.3680419921875, 2963.608154296875)
      };

      cameras = new CameraPositionPair [] {
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(770.1204833984375, -1557.2452392578125, 5745.88671875);
                  rotation = new Point3D(0.03599925339221954, 0.39484211802482605, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(3051.833984375, -185.5482940673828, 1893.95166015625);
                  // This is the only negative second rotation component in the file, about -1.626,
                  // while elsewhere that component reaches about 5.934. Start and end here differ
                  // by about -2.021 in it (0.395 to -1.626).
                  rotation = new Point3D(0.22799894213676453, -1.626018047332764, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-1791.78759765625, 590.4970092773438, 4060.84423828125);
                  rotation = new Point3D(0.03599999472498894, 2.6160051822662354, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(1235.8509521484375, 2337.076416015625, 2496.48388671875);
                  rotation = new Point3D(-0.20399987697601318, 2.7900071144104004, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-363.2020568847656, -634.302490234375, 4130.55517578125);
                  rotation = new Point3D(0.01800004206597805, 0.05400494486093521, 0.0);
                }};
                // The position is exactly the same as at start, so this pair only changes
                // rotation. The first component goes from about 0.018 to -0.132, and the second
                // from about 0.054 to 3.180, a change of about 3.126.
                end = new CameraPosition() {{
                  position = new Point3D(-363.2020568847656, -634.302490234375, 4130.55517578125);
                  rotation = new Point3D(-0.1319999396800995, 3.180015802383423, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(-669.5592041015625, 1086.206787109375, 4280.07958984375);
                  rotation = new Point3D(-0.06000008061528206, 4.657177448272705, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(2711.556396484375, 340.3404541015625, 3244.86279296875);
                  rotation = new Point3D(0.46799972653388977, 3.8711705207824707, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  // The lowest camera position in the file, with a third component of about 185.8.
                  // It is paired with the most negative first rotation component, about -0.534.
                  position = new Point3D(318.69891357421875, -2108.452392578125, 185.83633422851562);
                  rotation = new Point3D(-0.534000813961029, 0.490835040807724, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-189.34812927246094, -891.088623046875, 1433.590576171875);
                  rotation = new Point3D(0.22199945151805878, 0.7668324708938599, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(2969.394775390625, -356.1831359863281, 1120.2498779296875);
                  rotation = new Point3D(-0.5100002884864807, 4.933182716369629, 0.0);
                }};
                end = new CameraPosition() {{
                  // This end's second rotation component, about 5.934, is the largest in the file.
                  position = new Point3D(-345.0576171875, -940.0628051757812, 4871.025390625);
                  rotation = new Point3D(0.16800005733966827, 5.934007035493851, 0.0);
                }};
              }},
              new CameraPositionPair() {{
                start = new CameraPosition() {{
                  position = new Point3D(1386.985107421875, 2180.0693359375, 6069.3212890625);
                  rotation = new Point3D(0.9179999828338623, 3.282001256942749, 0.0);
                }};
                end = new CameraPosition() {{
                  position = new Point3D(-1751.87548828125, -147.1614227294922, 5029.642578125);
                  rotation = new Point3D(0.7499997615814209, 1.2179902791976929, 0.0);
                }};
              }}

      };

      // Five dust points, the most of the three presets. Dust lengths are 3, 4 and 5 and flame
      // lengths 12, 4 and 7, so a loop sized from one preset's count would run past the end of
      // another's array.
      dust = new Point3D [] {
              new Point3D(-435.33428955078125, -967.6224975585938, 1653.3331298828125),
              new Point3D(2147.03466796875, 731.8638916015625, 2971.86865234375),
              new Point3D(761.485595703125, 1742.1470947265625, 4127.2333984375),
              new Point3D(313.6736755371094, -553.380859375, 1255.46728515625),
              new Point3D(2216.433837890625, -615.8295288085938, 2184.698974609375)
      };


    }};
  }

}

/*
 * Hard-coded camera paths kept in one static table whose entries each pair a start and an end
 * CameraPosition, and each of those holds two Point3D values named position and rotation. The
 * table has three rows of 9, 5 and 7 pairs. That is the same row count as PlanePresets.presets,
 * though nothing here links the two. Every object is built by double-brace initialization: each
 * literal declares an anonymous subclass whose instance initializer assigns the fields.
 */
package org.nortavo.livewallpapertulips.common.airport;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;

public class Cameras {
  /**
   * Indexed as cameras[row][pair]. final fixes only this reference, so any pair, position or
   * coordinate can still be replaced, and the change is seen by every reader of the shared table.
   * Rows differ in length, so a pair index valid in row 0 (9 pairs) can overflow row 2 (7) or row
   * 1 (5).
   */
  public static final CameraPositionPair[][] cameras = {
    {
      new CameraPositionPair() {{
        // Both points move by almost the same offset from start to end: y drops by 3626.632
        // (1685.874 to -1940.758, 1634.487 to -1992.145), x by about 19.33 and z rises by about
        // 34.11.
        start = new CameraPosition() {{
          position = new Point3D(-7833.58, 1685.874, 2205.098);
          rotation = new Point3D(-892.116, 1634.487, 675.177);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-7852.91, -1940.758, 2239.207);
          rotation = new Point3D(-911.445, -1992.145, 709.2865);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          // Height stays at 15000.0 at both ends, and the y shift of -3626.632 matches the first
          // pair of this row.
          position = new Point3D(-792.257, 1444.0, 15000.0);
          rotation = new Point3D(37.385, 1444.0, 675.177);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-811.587, -2182.632, 15000.0);
          rotation = new Point3D(18.056, -2182.631, 709.286);
        }};
      }},
      new CameraPositionPair() {{
        // Here the two points move by unequal offsets: position x changes by about -4409.5 while
        // rotation x changes by about -1160.3.
        start = new CameraPosition() {{
          position = new Point3D(-5114.0, 9242.0, 3773.0);
          rotation = new Point3D(831.674, 794.416, 582.775);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-9523.469, 5923.208, 3257.0854);
          rotation = new Point3D(-328.607, -121.523, 689.812);
        }};
      }},
      new CameraPositionPair() {{
        // Holds the same coordinates as the first pair of this row.
        start = new CameraPosition() {{
          position = new Point3D(-7833.58, 1685.874, 2205.098);
          rotation = new Point3D(-892.116, 1634.487, 675.177);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-7852.91, -1940.758, 2239.207);
          rotation = new Point3D(-911.445, -1992.145, 709.2865);
        }};
      }},
      new CameraPositionPair() {{
        // Only x changes, from -2215.693 to 1741.289, and rotation x equals position x at both
        // ends, so rotation stays 6315 units further along y (-3240 minus -9555).
        start = new CameraPosition() {{
          position = new Point3D(-2215.693, -9555.0, 555.0);
          rotation = new Point3D(-2215.693, -3240.0, 555.0);
        }};
        end = new CameraPosition() {{
          position = new Point3D(1741.289, -9555.0, 555.0);
          rotation = new Point3D(1741.289, -3240.0, 555.0);
        }};
      }},
      new CameraPositionPair() {{
        // z is fixed at 200.0 for position and 518.798 for rotation, while x and y of both points
        // shift by about 1335.9 and 3778.35.
        start = new CameraPosition() {{
          position = new Point3D(7325.552, -4473.68, 200.0);
          rotation = new Point3D(-3229.788, -748.632, 518.798);
        }};
        end = new CameraPosition() {{
          position = new Point3D(8661.427, -695.325, 200.0);
          rotation = new Point3D(-1893.892, 3029.717, 518.798);
        }};
      }},
      new CameraPositionPair() {{
        // Rotation is identical at start and end, so only the position moves, from x -5889.242 to
        // 4805.492 with a z rise of 2.4.
        start = new CameraPosition() {{
          position = new Point3D(-5889.242, -7895.101, 807.0224609375);
          rotation = new Point3D(-365.358, -435.500, 582.775);
        }};
        end = new CameraPosition() {{
          position = new Point3D(4805.492, -7601.440, 809.42236328125);
          rotation = new Point3D(-365.358, -435.500, 582.775);
        }};
      }},
      new CameraPositionPair() {{
        // Each point keeps its own z (10222.003 and 640.805) and both move by the same x and y
        // offset, about 1014.07 and -1882.40.
        start = new CameraPosition() {{
          position = new Point3D(-6780.020, -2334.765, 10222.003);
          rotation = new Point3D(-534.287, 1029.870, 640.805);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-5765.953, -4217.162, 10222.003);
          rotation = new Point3D(479.778, -852.527, 640.805);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          position = new Point3D(-1877.286, 9460.406, 409.811);
          rotation = new Point3D(4.049, 2756.029, 466.811);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-3733.218, 8939.704, 421.216);
          rotation = new Point3D(-1851.883, 2235.328, 478.216);
        }};
      }},
    },
    {
      new CameraPositionPair() {{
        // Start of the second row, which has five pairs. Position z stays at 1847.050 while
        // rotation z drops from 364.453 to 358.366, and y of both points falls by 1253.814.
        start = new CameraPosition() {{
          position = new Point3D(-7484.467, -74.101, 1847.050);
          rotation = new Point3D(-52.698, -66.700, 364.453);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-7484.070, -1327.915, 1847.050);
          rotation = new Point3D(-52.305, -1320.514, 358.366);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          position = new Point3D(-7673.017, -7818.335, 810.0);
          rotation = new Point3D(524.432, 1927.873, 1127.0);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-5971.768, -9247.609, 810.0);
          rotation = new Point3D(2225.683, 498.599, 1064.422);
        }};
      }},
      new CameraPositionPair() {{
        // Only x changes for both points, each by 1573.262 (-1005.960 to 567.302 and -812.290 to
        // 760.972), so their offset stays constant.
        start = new CameraPosition() {{
          position = new Point3D(-1005.960, -6957.012, 247.811);
          rotation = new Point3D(-812.290, 1496.877, 502.233);
        }};
        end = new CameraPosition() {{
          position = new Point3D(567.302, -6957.012, 247.811);
          rotation = new Point3D(760.972, 1496.877, 502.233);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          position = new Point3D(-3075.207, -3666.483, 918.937);
          rotation = new Point3D(1255.741, 2147.007, 352.930);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-2235.000, -4293.000, 913.000);
          rotation = new Point3D(2095.950, 1520.489, 346.993);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          position = new Point3D(-3539.456, 3621.527, 5744.958);
          rotation = new Point3D(371.456, 306.771, 472.949);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-4356.865, 2703.851, 5715.571);
          rotation = new Point3D(-445.953, -610.906, 443.559);
        }};
      }},
    },
    {
      new CameraPositionPair() {{
        // Start of the third row, which has seven pairs. Both points shift x by 268.342 (2005.446
        // to 2273.788 and -58.350 to 209.992).
        start = new CameraPosition() {{
          position = new Point3D(2005.446, -2693.3200, 1705.141);
          rotation = new Point3D(-58.350, -789.5910, 138.574);
        }};
        end = new CameraPosition() {{
          position = new Point3D(2273.788, -2389.1700, 1721.237);
          rotation = new Point3D(209.992, -485.4430, 154.670);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          position = new Point3D(-2533.513, -2698.6560, 73.579);
          rotation = new Point3D(-354.864, -624.0510, 198.243);
        }};
        end = new CameraPosition() {{
          position = new Point3D(1386.15820, -1952.7340, 88.05800);
          rotation = new Point3D(220.471, -1044.00, 199.00);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          position = new Point3D(4436.104, -261.210, 254.898);
          rotation = new Point3D(200.171, -431.738, 150.401);
        }};
        end = new CameraPosition() {{
          position = new Point3D(4294.794, -1996.149, 272.635);
          rotation = new Point3D(58.862, -1090.961, 168.138);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          position = new Point3D(-446.796, -3889.132, 431.116);
          rotation = new Point3D(-446.796, -217.650, 154.693);
        }};
        end = new CameraPosition() {{
          position = new Point3D(697.888, -3907.597, 431.0);
          rotation = new Point3D(697.888, -236.114, 340.048);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          position = new Point3D(-2375.253, 925.802, 146.927);
          rotation = new Point3D(-49.957, -18.690, 254.764);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-2618.334, -388.599, 489.511);
          rotation = new Point3D(-342.866, -818.010, 294.263);
        }};
      }},
      new CameraPositionPair() {{
        // Position x and rotation x are equal at each end, and only x changes, from 539.251 to
        // -569.857.
        start = new CameraPosition() {{
          position = new Point3D(539.251, -256.327, 3210.380);
          rotation = new Point3D(539.251, -583.005, 579.041);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-569.857, -256.327, 3210.380);
          rotation = new Point3D(-569.857, -583.005, 579.041);
        }};
      }},
      new CameraPositionPair() {{
        start = new CameraPosition() {{
          position = new Point3D(-3837.754, -3486.7137, 259.308);
          rotation = new Point3D(-811.250, -777.094, 383.623);
        }};
        end = new CameraPosition() {{
          position = new Point3D(-2635.582, -4522.342, 259.308);
          rotation = new Point3D(-411.634, -1223.444, 383.623);
        }};
      }},
    },
  };
}

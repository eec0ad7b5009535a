/*
 * Fixed table of 26 scripted camera flights, each a start and end pose that
 * CameraPositionInterpolator blends linearly, plus an array of 26 per-flight coefficients.
 * Positions are world coordinates and rotations are radians. Every rotation.z is 0 and every
 * speedMultiplier is 1, so flights differ only in path, X angle and Y angle. Each pose and pair is
 * built by double-brace initialization: an anonymous subclass whose initializer block fills the
 * public fields, which is why both classes need no-argument constructors.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;

public class Cameras
{
	/**
	 * Both this and CAMERA_FOV_COEFFS hold 26 entries. An edit that adds, removes or reorders
	 * flights here changes which coefficient shares an index with each flight, unless the other
	 * array is edited the same way.
	 */
	public final static CameraPositionPair CAMERAS[] = new CameraPositionPair[]{
			new CameraPositionPair()
			{
				{
					// Flight 0: path length is about 529.3, so its duration is max(529.3 / speed,
					// minimum). Y falls from 2.082 to 0.636, a turn of about −82.9 degrees, and X
					// of 1.044 gives a tilt of about −30.2 degrees about X.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-180.70840454101562, 344.12786865234375, 464.48724365234375);
							rotation = new Point3D(1.0439989566802979, 2.0820043087005615, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-112.06977844238281, -171.38133239746094, 366.0000305175781);
							rotation = new Point3D(1.031998872756958, 0.6360000967979431, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 1: start and end rotations are identical, so only the position moves,
					// about 687.4 units. At timer 0.5 the camera sits at (−16.34, −194.74, 69.56).
					start = new CameraPosition()
					{
						{
							position = new Point3D(-65.85258483886719, -533.7212524414062, 97.40440368652344);
							rotation = new Point3D(0.12599997222423553, 0.1620001345872879, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(33.180965423583984, 144.239501953125, 41.7051887512207);
							rotation = new Point3D(0.12599997222423553, 0.1620001345872879, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 2: length is about 440.2 with rotation nearly fixed; Y changes by
					// only −0.030 rad, about −1.7 degrees.
					start = new CameraPosition()
					{
						{
							position = new Point3D(372.5055236816406, 88.55387115478516, 69.73857879638672);
							rotation = new Point3D(0.06599999964237213, 4.801174163818359, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-65.18380737304688, 126.53640747070312, 42.17599105834961);
							rotation = new Point3D(0.03599999472498894, 4.77117395401001, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 3: length is about 317.0; X rises from 0.768 to 1.068 while Y turns
					// +0.750 rad, about +43.0 degrees.
					start = new CameraPosition()
					{
						{
							position = new Point3D(131.52081298828125, 301.15557861328125, 130.46836853027344);
							rotation = new Point3D(0.7680003643035889, 3.9600257873535156, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(206.39492797851562, -6.715636253356934, 139.7966766357422);
							rotation = new Point3D(1.0679999589920044, 4.710031032562256, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 4: length is about 297.2; X rises by 0.552 rad while Y barely
					// changes, from 6.007 to 5.935.
					start = new CameraPosition()
					{
						{
							position = new Point3D(202.11294555664062, -170.178466796875, 58.734954833984375);
							rotation = new Point3D(0.24599967896938324, 6.007182598114014, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(128.2172393798828, 107.47187805175781, 134.7461700439453);
							rotation = new Point3D(0.7979993224143982, 5.935182094573975, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 5: length is about 710.5, the second longest, with Y turning +0.798
					// rad, about +45.7 degrees.
					start = new CameraPosition()
					{
						{
							position = new Point3D(279.81304931640625, 664.1943359375, 275.15228271484375);
							rotation = new Point3D(0.3720014989376068, 3.6517090797424316, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-17.399612426757812, 47.14397048950195, 86.219970703125);
							rotation = new Point3D(0.3240014612674713, 4.449714660644531, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 6: length is about 635.4; X falls from 0.600 to 0.264 and Y turns
					// +0.240 rad.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-195.9441680908203, 700.3867797851562, 418.3968811035156);
							rotation = new Point3D(0.6000023484230042, 2.7540125846862793, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(1.8704317808151245, 160.99075317382812, 147.00608825683594);
							rotation = new Point3D(0.26400214433670044, 2.994014263153076, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 7: the longest path in the table, about 734.8; Y turns +1.686 rad,
					// about +96.6 degrees, with X nearly constant.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-248.67987060546875, -320.5169982910156, 593.5792236328125);
							rotation = new Point3D(0.7679989337921143, 0.48600319027900696, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-151.6046142578125, 290.5845947265625, 197.34095764160156);
							rotation = new Point3D(0.7859989404678345, 2.172008752822876, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 8: length is about 390.6; X climbs from 0.114 to 1.170, which after
					// the PI/2 offset is about −83.5 to about −23.0 degrees about X.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-90.51039123535156, 348.780517578125, 67.15997314453125);
							rotation = new Point3D(0.11399991810321808, 2.863162040710449, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-27.74077606201172, 119.6170883178711, 377.1683654785156);
							rotation = new Point3D(1.169999599456787, 2.9051623344421387, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 9: another pure move with identical rotations, length about 420.8.
					start = new CameraPosition()
					{
						{
							position = new Point3D(82.28939056396484, 445.0611572265625, 93.37278747558594);
							rotation = new Point3D(0.17400018870830536, 3.3000097274780273, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(16.53315544128418, 33.45115661621094, 35.45589065551758);
							rotation = new Point3D(0.17400018870830536, 3.3000097274780273, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 10: start and end positions are identical, so getLength returns 0 and
					// the duration is the minimum for any positive speed. Only rotation changes,
					// with Y turning +2.352 rad, about +134.8 degrees.
					start = new CameraPosition()
					{
						{
							position = new Point3D(78.29499816894531, -17.22335433959961, 70.7376480102539);
							rotation = new Point3D(0.6720003485679626, 3.480013608932495, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(78.29499816894531, -17.22335433959961, 70.7376480102539);
							rotation = new Point3D(0.3780005872249603, 5.832029819488525, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 11: length is only about 176.3, but this is the largest Y turn, from
					// 0.936 to 3.918, about +170.9 degrees. The blend follows the raw numbers, so
					// the turn direction is the sign of end minus start.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-146.90318298339844, 142.15151977539062, 66.49613952636719);
							rotation = new Point3D(0.47400030493736267, 0.9359981417655945, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-17.769685745239258, 261.3605651855469, 81.00308990478516);
							rotation = new Point3D(1.007999062538147, 3.918010950088501, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 12: length is about 151.0; Y turns −0.222 rad and X drops from 0.348
					// to 0.228.
					start = new CameraPosition()
					{
						{
							position = new Point3D(156.03762817382812, 195.03221130371094, 66.18341827392578);
							rotation = new Point3D(0.3479999899864197, 4.95717716217041, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(14.030660629272461, 225.5084686279297, 24.763769149780273);
							rotation = new Point3D(0.22799980640411377, 4.735175609588623, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 13: the shortest moving path, about 37.5, so the minimum duration
					// governs whenever speed exceeds 37.5 divided by that minimum, e.g. above
					// 0.0125 with the default 3000. Y turns +0.426 rad.
					start = new CameraPosition()
					{
						{
							position = new Point3D(33.84556579589844, 167.5606231689453, 66.10122680664062);
							rotation = new Point3D(1.0499999523162842, 2.8188557624816895, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(45.27586364746094, 158.3726348876953, 31.550251007080078);
							rotation = new Point3D(0.6780003309249878, 3.244858741760254, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 14: length is about 96.0; Y turns −1.482 rad, about −84.9 degrees,
					// while X rises from 0.030 to 0.510.
					start = new CameraPosition()
					{
						{
							position = new Point3D(36.692195892333984, 120.5238265991211, 10.132575035095215);
							rotation = new Point3D(0.0299999937415123, 4.801177501678467, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-41.80580520629883, 171.68023681640625, 30.876060485839844);
							rotation = new Point3D(0.5100004076957703, 3.319167137145996, 0.0);
						}
					};
					speedMultiplier = 1f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 15: length is about 112.2; Y turns −1.284 rad, about −73.6 degrees.
					start = new CameraPosition()
					{
						{
							position = new Point3D(7.791806697845459, 136.1355743408203, 41.7769889831543);
							rotation = new Point3D(0.6599994897842407, 4.5300211906433105, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-62.04362106323242, 219.46224975585938, 69.3672866821289);
							rotation = new Point3D(0.7379992604255676, 3.2460103034973145, 0.0);
						}
					};
					speedMultiplier = 1f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 16: Y goes from 1.213 to −0.356, a −1.569 rad turn (about −89.9
					// degrees) through zero; length is about 131.9.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-212.7830047607422, 26.864469528198242, 47.52628707885742);
							rotation = new Point3D(0.4740002751350403, 1.2131590843200684, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-106.01717376708984, 104.0726318359375, 52.95517349243164);
							rotation = new Point3D(0.6719997525215149, -0.3556564152240753, 0.0);
						}
					};
					speedMultiplier = 1f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 17: length is about 213.3; X falls from 1.140 to 0.660 and Y turns
					// −1.302 rad, about −74.6 degrees.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-202.10008239746094, 240.60462951660156, 100.6684799194336);
							rotation = new Point3D(1.1399996280670166, 2.718008041381836, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-47.3318977355957, 94.16532135009766, 91.72081756591797);
							rotation = new Point3D(0.6600000262260437, 1.4159926176071167, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 18: length is about 169.6; Y turns −0.762 rad as X rises from 0.066
					// to 0.342.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-298.9365539550781, 133.06166076660156, 16.645557403564453);
							rotation = new Point3D(0.0660000592470169, 1.5480033159255981, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-249.6297149658203, -25.413482666015625, 51.728633880615234);
							rotation = new Point3D(0.3420001268386841, 0.7860006093978882, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 19: length is about 402.5, starting from the most negative x
					// coordinate in the table, −541.5. Rotation changes mainly in X, from 0.018 to
					// 0.558.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-541.5399169921875, -31.938264846801758, 14.510990142822266);
							rotation = new Point3D(0.01799987070262432, 1.2720028162002563, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-168.18260192871094, 114.04676055908203, 50.46665954589844);
							rotation = new Point3D(0.5580002069473267, 1.368003487586975, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 20: length is about 530.7. X starts negative at −0.258, about −104.8
					// degrees after the PI/2 offset, and rises to 0.894 while Y turns +1.356 rad.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-86.40751647949219, -398.1352233886719, 13.765576362609863);
							rotation = new Point3D(-0.2579997777938843, 0.030000174418091774, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-124.21296691894531, 103.60616302490234, 182.36685180664062);
							rotation = new Point3D(0.893999457359314, 1.386001706123352, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 21: length is about 164.4; Y turns −0.978 rad and X falls from 0.918
					// to 0.606.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-112.36286163330078, -105.78300476074219, 156.2106170654297);
							rotation = new Point3D(0.9179993271827698, 1.4820020198822021, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(10.100805282592773, -152.53306579589844, 56.91889953613281);
							rotation = new Point3D(0.6060008406639099, 0.5040009617805481, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 22: Y goes from −0.693 to 0.804, a +1.497 rad turn (about +85.8
					// degrees) through zero; length is about 185.7.
					start = new CameraPosition()
					{
						{
							position = new Point3D(91.12299346923828, -164.51905822753906, 40.0);
							rotation = new Point3D(0.4319993853569031, -0.6928184032440186, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-84.89698028564453, -186.57069396972656, 94.95513153076172);
							rotation = new Point3D(0.6240002512931824, 0.8039996027946472, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 23: length is about 551.7; Y turns −2.034 rad, about −116.5 degrees.
					start = new CameraPosition()
					{
						{
							position = new Point3D(46.48644256591797, -247.68185424804688, 136.48138427734375);
							rotation = new Point3D(0.49200037121772766, 5.911182880401611, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(135.65267944335938, 292.2001037597656, 66.20657348632812);
							rotation = new Point3D(0.1560002565383911, 3.877168655395508, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 24: length is about 312.2, almost entirely along y (−312.0); the Y
					// rotation turns −1.050 rad.
					start = new CameraPosition()
					{
						{
							position = new Point3D(-185.5640869140625, 275.6010437011719, 99.46765899658203);
							rotation = new Point3D(0.35999998450279236, 1.950005054473877, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(-187.9376983642578, -36.43680191040039, 91.44284057617188);
							rotation = new Point3D(0.2819998264312744, 0.8999989628791809, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			},
			new CameraPositionPair()
			{
				{
					// Flight 25, the last: length is about 398.6; Y turns −2.346 rad, about −134.4
					// degrees.
					start = new CameraPosition()
					{
						{
							position = new Point3D(77.51092529296875, -15.743629455566406, 185.93775939941406);
							rotation = new Point3D(0.5579999685287476, 5.995182514190674, 0.0);
						}
					};
					end = new CameraPosition()
					{
						{
							position = new Point3D(126.171142578125, 377.15887451171875, 139.98440551757812);
							rotation = new Point3D(0.504000186920166, 3.6491665840148926, 0.0);
						}
					};
					speedMultiplier = 1.0f;
				}
			}
	};

	/**
	 * Holds 26 values, the same count as CAMERAS, grouped by blank lines into threes with a final
	 * pair. The smallest, 0.3, sit at indices 13 to 15, the same indices as the three shortest
	 * moving flights, about 37.5, 96.0 and 112.2 long.
	 */
	public final static float CAMERA_FOV_COEFFS[] = new float[]{
			1f,
			1f,
			1f,

			0.5f,
			0.8f,
			1f,

			1f,
			1f,
			0.9f,

			0.8f,
			0.5f,
			0.4f,

			0.5f,
			0.3f,
			0.3f,

			0.3f,
			0.5f,
			0.6f,

			0.7f,
			0.7f,
			1f,

			0.6f,
			0.6f,
			1f,

			0.9f,
			1f
	};
}

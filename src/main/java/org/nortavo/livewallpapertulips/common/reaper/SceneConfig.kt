/*
 * Holds a fixed table of sixteen camera moves. Each entry is a CameraPositionPair that goes from
 * one CameraPosition to another, and each position is a location point and a target point in 3D.
 * The table is built in a companion object and read as SceneConfig.CAMERAS, so callers need no
 * instance and all of them share the same array. Locations lie well away from the origin, up to
 * about 50 units along one axis. Every target stays close to it, with x between about -1.04 and
 * 1.32, y between -1.0 and about 5.32, and z between 0.0 and 0.3.
 */
package org.nortavo.livewallpapertulips.common.reaper

import org.nortavo.livewallpapertulips.common.Point3D
import org.nortavo.livewallpapertulips.common.camera.CameraPosition
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair

/**
 * The class has no constructor parameters, fields or methods of its own. Everything it offers sits
 * in the companion, so building an instance gives an empty object.
 */
class SceneConfig {
    /**
     * The companion's properties are initialized once, when the companion is first loaded. After
     * that, every access reuses the same array and the same Point3D objects rather than building
     * new ones.
     */
    companion object {
        /**
         * Every entry has weight 1.0f, so no pair differs from another by that value. In most
         * entries, both location and target change. At index 7 the from and to locations are
         * identical, so only the target changes, from (-0.654, 2.742, 0.1) to (-0.072, 3.174,
         * 0.0). At index 11 the targets are identical and only the location changes, from (-2.94,
         * 9.56, 12.76) to (-15.31, 38.54, 1.11). At index 0 the location's z goes from -23.31 to
         * 30.28, a change of 53.59. Because this is a Kotlin array, val fixes only the reference.
         * An element replaced by index would be seen by every reader.
         */
        val CAMERAS = arrayOf(
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        20.63134765625,
                        0.04024043679237366,
                        -23.309953689575195
                    ),
                    target = Point3D(
                        -1.037999153137207,
                        4.560023307800293,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        20.027006149291992,
                        5.342957019805908,
                        30.2779598236084
                    ),
                    target = Point3D(
                        0.6720000505447388,
                        4.404022216796875,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        -6.6900529861450195,
                        4.612008094787598,
                        50.24580383300781
                    ),
                    target = Point3D(
                        1.3187947273254395,
                        2.190007209777832,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -32.61750030517578,
                        24.84134292602539,
                        4.696905612945557
                    ),
                    target = Point3D(
                        -0.23520641028881073,
                        2.2440075874328613,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        32.16560745239258,
                        -19.801870346069336,
                        10.339131355285645
                    ),
                    target = Point3D(
                        0.012000114656984806,
                        -1.0,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -31.443674087524414,
                        -25.470523834228516,
                        33.82668685913086
                    ),
                    target = Point3D(
                        0.5040005445480347,
                        0.9528526067733765,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        34.4621467590332,
                        25.997318267822266,
                        16.80156135559082
                    ),
                    target = Point3D(
                        0.17399989068508148,
                        4.0560197830200195,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -32.87525177001953,
                        22.77642250061035,
                        20.858415603637695
                    ),
                    target = Point3D(
                        0.21599987149238586,
                        2.2020068168640137,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        -13.161895751953125,
                        6.17222785949707,
                        27.73927879333496
                    ),
                    target = Point3D(
                        0.5700000524520874,
                        2.0220019817352295,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -17.9815673828125,
                        4.7135090827941895,
                        -0.5088852643966675
                    ),
                    target = Point3D(
                        -0.5280001759529114,
                        1.8480011224746704,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        16.19297218322754,
                        -4.055665493011475,
                        25.375
                    ),
                    target = Point3D(
                        0.5220006108283997,
                        4.746006488800049,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        13.601936340332031,
                        14.41900634765625,
                        1.7308120727539062
                    ),
                    target = Point3D(
                        -0.47400006651878357,
                        3.803999900817871,
                        0.0
                    )
                ),
               weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        -6.933125972747803,
                        12.842277526855469,
                        17.02661895751953
                    ),
                    target = Point3D(
                        -0.04200000315904617,
                        2.8091883659362793,
                        0.3
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        6.7748637199401855,
                        14.75560474395752,
                        7.144927024841309
                    ),
                    target = Point3D(
                        -0.39600011706352234,
                        3.5771920680999756,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        -0.5569624304771423,
                        8.056137084960938,
                        13.825691223144531
                    ),
                    target = Point3D(
                        -0.6540009379386902,
                        2.7420051097869873,
                        0.1
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -0.5569624304771423,
                        8.056137084960938,
                        13.825691223144531
                    ),
                    target = Point3D(
                        -0.07200095057487488,
                        3.1740081310272217,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        7.284486293792725,
                        12.943374633789062,
                        15.877676963806152
                    ),
                    target = Point3D(
                        0.04800054058432579,
                        3.660011053085327,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -6.318485736846924,
                        13.09317684173584,
                        10.776239395141602
                    ),
                    target = Point3D(
                        -0.16799943149089813,
                        2.6160080432891846,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        29.924358367919922,
                        -20.450387954711914,
                        2.7626044750213623
                    ),
                    target = Point3D(
                        -0.19199976325035095,
                        5.320858955383301,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        11.117116928100586,
                        20.80797004699707,
                        33.48508834838867
                    ),
                    target = Point3D(
                        0.708000123500824,
                        3.538848400115967,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        5.5241804122924805,
                        11.871227264404297,
                        12.655675888061523
                    ),
                    target = Point3D(
                        -0.26999998092651367,
                        3.264004707336426,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -7.568962574005127,
                        10.686423301696777,
                        15.796873092651367
                    ),
                    target = Point3D(
                        0.0599999763071537,
                        2.393998622894287,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        -2.939835786819458,
                        9.555854797363281,
                        12.755476951599121
                    ),
                    target = Point3D(
                        -0.35400035977363586,
                        2.7383251190185547,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -15.307744026184082,
                        38.544288635253906,
                        1.1079256534576416
                    ),
                    target = Point3D(
                        -0.35400035977363586,
                        2.7383251190185547,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        8.92319107055664,
                        17.87936019897461,
                        20.506385803222656
                    ),
                    target = Point3D(
                        0.2940000295639038,
                        3.4799962043762207,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        22.2241268157959,
                        -3.5090885162353516,
                        8.84290885925293
                    ),
                    target = Point3D(
                        -0.14999999105930328,
                        4.853999614715576,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        -12.525442123413086,
                        13.192499160766602,
                        23.48917007446289
                    ),
                    target = Point3D(
                        0.4800003468990326,
                        2.070006847381592,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -20.888025283813477,
                        -13.184157371520996,
                        6.709957122802734
                    ),
                    target = Point3D(
                        -0.1259997934103012,
                        1.068004846572876,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        -1.4070744514465332,
                        10.23020076751709,
                        21.719236373901367
                    ),
                    target = Point3D(
                        0.7260005474090576,
                        3.0300018787384033,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -2.625640869140625,
                        21.179767608642578,
                        -2.4872467517852783
                    ),
                    target = Point3D(
                        -0.5999994874000549,
                        3.0300018787384033,
                        0.0
                    )
                ),
                weight = 1.0f
            ),
            CameraPositionPair(
                from = CameraPosition(
                    location = Point3D(
                        13.535038948059082,
                        7.506402015686035,
                        24.7524356842041
                    ),
                    target = Point3D(
                        0.40200015902519226,
                        3.7320029735565186,
                        0.0
                    )
                ),
                to = CameraPosition(
                    location = Point3D(
                        -8.367344856262207,
                        15.256627082824707,
                        9.666288375854492
                    ),
                    target = Point3D(
                        -0.34200000762939453,
                        2.724001407623291,
                        0.0
                    )
                ),
                weight = 1.0f
            )
        )
    }
}

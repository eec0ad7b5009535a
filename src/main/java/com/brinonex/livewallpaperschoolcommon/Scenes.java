/*
 * Builds four preset lighting scenes once, in a static block, and hands out the shared array. Each
 * entry sets edge, toon diffuse, toon ambient, vignette colour and coefficient, and colour offset,
 * at indices 0 dawn, 1 day, 2 dusk and 3 night. The class also defines the corner points bounding
 * the inner room area.
 */
package com.brinonex.livewallpaperschoolcommon;

import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.Point3D;

public class Scenes {

    /**
     * Minimum size of the inner area
     */
    public static final Point3D ROOM_SIZE_MIN = new Point3D(-1457.0f, -542.0f, 50.0f);

    /**
     * Maximum size of the inner area
     */
    public static final Point3D ROOM_SIZE_MAX = new Point3D(801.0f, 510.0f, 200.0f);

    /**
     * All scenes
     */
    private static final Scene[] scenes = new Scene[4];

    static {
        // Array order is dawn, day, dusk, night, unlike TimeOfDay's declaration order (Auto,
        // Night, Dawn, Day, Dusk), so a TimeOfDay ordinal cannot be used directly as an index
        // here.
        final int dawnScene = 0;
        scenes[dawnScene] = new Scene();
        scenes[dawnScene].setColorEdge(new GLColor(0.0f, 0.0f, 0.0f, 1.0f));
        // Dawn, dusk and night build their toon colours with integer arguments, while day passes
        // float components with an alpha.
        scenes[dawnScene].setColorToonDiffuse(new GLColor(214, 192, 157));
        scenes[dawnScene].setColorToonAmbient(new GLColor(67, 54, 99));
        scenes[dawnScene].setColorVignette(new GLColor(0.3037, 0.2549, 0.1494));
        scenes[dawnScene].setVignetteCoeff(0.15f);
        scenes[dawnScene].setColorOffset(new GLColor(0.15, 0.15, 0.15));

        final int dayScene = 1;
        scenes[dayScene] = new Scene();
        scenes[dayScene].setColorEdge(new GLColor(0.1f, 0.1f, 0.1f, 1));
        scenes[dayScene].setColorToonDiffuse(new GLColor(0.9453125f, 0.88671875f, 0.796875f, 1));
        scenes[dayScene].setColorToonAmbient(new GLColor(0.33906248f, 0.35546875f, 0.6015625f, 1));
        scenes[dayScene].setColorVignette(new GLColor(0.0547f, 0.0316f, 0.1789f));
        scenes[dayScene].setVignetteCoeff(0.18f);
        scenes[dayScene].setColorOffset(new GLColor(0.18, 0.18, 0.18));

        final int duskScene = 2;
        scenes[duskScene] = new Scene();
        scenes[duskScene].setColorEdge(new GLColor(0.0f, 0.0f, 0.0f, 1.0f));
        scenes[duskScene].setColorToonDiffuse(new GLColor(135, 117, 143));
        scenes[duskScene].setColorToonAmbient(new GLColor(77, 68, 99));
        scenes[duskScene].setColorVignette(new GLColor(0.0382, 0.0202, 0.1729));
        scenes[duskScene].setVignetteCoeff(0.15f);
        scenes[duskScene].setColorOffset(new GLColor(0.15, 0.15, 0.15));

        // Night is the only scene whose colour offset is not grey; its blue component, 0.2444, is
        // the largest.
        final int nightScene = 3;
        scenes[nightScene] = new Scene();
        scenes[nightScene].setColorEdge(new GLColor(0.0f, 0.0f, 0.0f, 1.0f));
        scenes[nightScene].setColorToonDiffuse(new GLColor(37, 104, 161));
        scenes[nightScene].setColorToonAmbient(new GLColor(49, 52, 96));
        scenes[nightScene].setColorVignette(new GLColor(0.0561, 0.1315, 0.1778));
        scenes[nightScene].setVignetteCoeff(0.17f);
        scenes[nightScene].setColorOffset(new GLColor(0.1657, 0.1776, 0.2444));
    }

    /**
     * Returns the static array itself, so writing into it or into its Scene objects changes the
     * presets for every caller.
     */
    public static Scene[] getScenes() {
        return scenes;
    }
}

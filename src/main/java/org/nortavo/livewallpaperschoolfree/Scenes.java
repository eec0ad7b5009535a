/*
 * Static table of four Scene color sets plus a pair of room bounds, all built once when the class
 * loads.
 */
package org.nortavo.livewallpaperschoolfree;

import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.Point3D;

public class Scenes {

	/**
	 * On each of the three axes, the MIN coordinate is below the matching MAX coordinate.
	 */
	public static final Point3D ROOM_SIZE_MIN = new Point3D(-1457, -542, 50);
	public static final Point3D ROOM_SIZE_MAX = new Point3D(801, 510, 200);

	private static final Scene[] scenes;

	static {
		// The length is fixed at 4, so valid indices are 0 to 3.
		scenes = new Scene[4];

		scenes[0] = new Scene();
		scenes[0].setColorEdge(new GLColor(0f, 0f, 0f, 1f));
		scenes[0].setColorToonDiffuse(new GLColor(214, 192, 157));
		scenes[0].setColorToonAmbient(new GLColor(67, 54, 99));

		scenes[1] = new Scene();
		// Unlike indices 0, 2 and 3, which pass three ints for the toon colors, this entry passes
		// float components with an explicit alpha.
		scenes[1].setColorEdge(new GLColor(0.1f, 0.1f, 0.1f, 1));
		scenes[1].setColorToonDiffuse(new GLColor(0.9453125f, 0.88671875f, 0.796875f, 1));
		scenes[1].setColorToonAmbient(new GLColor(0.2421875f, 0.25390625f, 0.4296875f, 1));

		scenes[2] = new Scene();
		scenes[2].setColorEdge(new GLColor(0f, 0f, 0f, 1f));
		scenes[2].setColorToonDiffuse(new GLColor(135, 117, 143));
		scenes[2].setColorToonAmbient(new GLColor(77, 68, 99));

		scenes[3] = new Scene();
		scenes[3].setColorEdge(new GLColor(0f, 0f, 0f, 1f));
		scenes[3].setColorToonDiffuse(new GLColor(37, 104, 161));
		scenes[3].setColorToonAmbient(new GLColor(49, 52, 96));

	}

	/**
	 * Returns the shared array itself, so a write by one caller is seen by every other caller.
	 */
	public static Scene[] getScenes() {
		return scenes;
	}

}

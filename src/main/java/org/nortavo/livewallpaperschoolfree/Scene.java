/*
 * Mutable holder for one scene's edge, toon diffuse and toon ambient colors. Each color stays null
 * until its setter is called, as Scenes does for every entry.
 */
package org.nortavo.livewallpaperschoolfree;

import org.nortavo.livewallpapertulips.common.GLColor;

public class Scene {

	private GLColor colorEdge;
	private GLColor colorToonDiffuse;
	private GLColor colorToonAmbient;

	public GLColor getColorEdge() {
		return colorEdge;
	}

	public void setColorEdge(GLColor pColorEdge) {
		colorEdge = pColorEdge;
	}

	public GLColor getColorToonDiffuse() {
		return colorToonDiffuse;
	}

	public void setColorToonDiffuse(GLColor pColor) {
		colorToonDiffuse = pColor;
	}

	public GLColor getColorToonAmbient() {
		return colorToonAmbient;
	}

	public void setColorToonAmbient(GLColor pColor) {
		colorToonAmbient = pColor;
	}

}

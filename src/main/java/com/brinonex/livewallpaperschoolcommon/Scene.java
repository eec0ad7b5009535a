/*
 * Holds the look of one lighting setup: outline edge colour, diffuse and ambient colours for toon
 * shading, a vignette colour with its coefficient, and a colour offset. It performs no checks, and
 * each field stays null or zero until its setter runs; Scenes fills four of these.
 */
package com.brinonex.livewallpaperschoolcommon;

import org.nortavo.livewallpapertulips.common.GLColor;

public class Scene {

	/**
	 * Color of the edge
	 */
	private GLColor colorEdge;

	/**
	 * Color of the diffuse light for toon
	 */
	private GLColor colorToonDiffuse;

	/**
	 * Color of the ambient light for toon
	 */
	private GLColor colorToonAmbient;

	/**
	 * Vignette color
	 */
	private GLColor colorVignette;

	/**
	 * Vignette coefficient
	 */
	private float vignetteCoeff;

	/**
	 * Color offset
	 */
	private GLColor colorOffset;

	public GLColor getColorEdge() {
		return colorEdge;
	}

	public void setColorEdge(GLColor colorEdge) {
		this.colorEdge = colorEdge;
	}

	public GLColor getColorToonDiffuse() {
		return colorToonDiffuse;
	}

	public void setColorToonDiffuse(GLColor colorToonDiffuse) {
		this.colorToonDiffuse = colorToonDiffuse;
	}

	public GLColor getColorToonAmbient() {
		return colorToonAmbient;
	}

	public void setColorToonAmbient(GLColor colorToonAmbient) {
		this.colorToonAmbient = colorToonAmbient;
	}

	public GLColor getColorVignette() {
		return colorVignette;
	}

	public void setColorVignette(GLColor colorVignette) {
		this.colorVignette = colorVignette;
	}

	public float getVignetteCoeff() {
		return vignetteCoeff;
	}

	/**
	 * No range is enforced; the preset scenes use values from 0.15 to 0.18.
	 */
	public void setVignetteCoeff(float vignetteCoeff) {
		this.vignetteCoeff = vignetteCoeff;
	}

	public GLColor getColorOffset() {
		return colorOffset;
	}

	public void setColorOffset(GLColor colorOffset) {
		this.colorOffset = colorOffset;
	}

}

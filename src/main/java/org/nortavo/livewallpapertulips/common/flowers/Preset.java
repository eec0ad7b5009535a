/*
 * Plain settings record for one scene look: light, sky, ground, glare, specular and colour values
 * plus switches for fireflies, ants and butterflies, all public fields with no constructor or
 * logic.
 */
package org.nortavo.livewallpapertulips.common.flowers;

public class Preset {

	/**
	 * Array fields default to null and no length is fixed here, so reading one that was never
	 * assigned gives null.
	 */
	public float[] lightDir;
	public float[] lightDiffuse;
	public float lightDiffuseBrightness;
	public float[] lightAmbient;
	public float lightAmbientBrightness;
	public float[] lightDiffuseGrass;
	public float lightDiffuseGrassBrightness;
	public float[] lightAmbientGrass;
	public float lightAmbientGrassBrightness;

	public float diffuseCoeff;

	public String skyTexture;
	public float[] skyColor;
	public float skyColorBrightness;

	public float[] groundColor;
	public float groundColorBrightness;

	/**
	 * Like every boolean field here, this starts false until assigned.
	 */
	public boolean noGlare;
	
	public float[] glareColor;
	public float glareBrightness;
	public float glareExponent;

	public boolean drawFireflies;
	public boolean drawAnts;
	public boolean drawButterflies;

	public float[] antsColor;
	public float antsColorBrightness;

	public float grassSpecularStrength;
	public float grassSpecularPower;
	public float[] grassSpecularColor;
	public float grassSpecularColorBrightness;	
	
	public float[] roundGrassSpecularColor;
	public float roundGrassSpecularStrength;
	public float roundGrassSpecularPower;
	
	public float stemSpecularStrength;
	public float stemSpecularPower;
	public float[] stemSpecularColor;
	public float stemSpecularColorBrightness;
	
	public float leavesSpecularStrength;
	public float leavesSpecularPower;
	public float[] leavesSpecularColor;
	public float leavesSpecularColorBrightness;
	
	public float[] flowerColor;
	public float flowerColorBrightness;
}

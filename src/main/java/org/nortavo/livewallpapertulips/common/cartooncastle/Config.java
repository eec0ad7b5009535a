/*
 * Scene tuning values kept as public static, non-final fields, so any code can overwrite them at
 * runtime and every later reader sees the change.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle;

/**
 * Global lighting, fog and flag animation parameters of the scene.
 */
public class Config
{
	public static float ambient = 0.45f;
	public static float diffuse = 1.0f;
	public static float diffuseCoeff = 1.5f;
	public static float diffuseExponent = 1.0f;
	public static float flagsAmplitude = 0.15f;
	public static float flagsWaves = 5.0f;

	public static float lightDistance = 2200f;
	public static float lightDistanceLow = 3300f;
	public static float lightHeight = 3800f;
	public static float lightHeightLow = 1700f;
	public static float lightNear = 3000f;
	public static float lightFar = 5000f;
	public static float lightFov = 18.0f;
	public static float shadowBrightness = 0.5f;

	/**
	 * Four components with the last at 1, read as RGBA. The array is mutable, so writes to its
	 * elements are seen everywhere it is read.
	 */
	public static float[] fogColor = new float[]{0.41f, 0.75f, 0.92f, 1f};

	public static float fogStartDistance = 500;
	public static float fogDistance = 400;
	public static int timeOfDay = 0;
}

/*
 * A fixed table of two landscape settings, each built by an anonymous subclass whose initializer
 * block sets the inherited fields.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

/**
 * The settings, indexed by the renderer's currentLandscapeIndex.
 */
public class Landscapes
{
	/**
	 * The array is public and not final, so it can be replaced; an index past its end throws.
	 */
	public static LandscapeConfig[] configs = new LandscapeConfig[] {
		new LandscapeConfig()
		{{
			hasGrass = true;
			groundTexture = "ground_grass";
			backgroundTexture = "background_day";
			potTextureSuffix = "";
		}},
		new LandscapeConfig()
		{{
			hasGrass = false;
			groundTexture = "ground_sand";
			backgroundTexture = "background_dusk";
			potTextureSuffix = "_dark";
		}},
	};
}

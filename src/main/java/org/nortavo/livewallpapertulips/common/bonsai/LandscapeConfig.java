package org.nortavo.livewallpapertulips.common.bonsai;

/**
 * One setting for the bonsai: groundTexture and backgroundTexture are texture stems (the ground
 * also has a "_7" variant for the blurred mode), and potTextureSuffix follows the pot number in
 * pot_diffuse_<pot><suffix>.
 */
public class LandscapeConfig
{
	public boolean hasGrass;
	public String groundTexture;
	public String backgroundTexture;
	public String potTextureSuffix;
}

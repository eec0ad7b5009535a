package org.nortavo.livewallpapertulips.common.bonsai;

/**
 * One tree of the bonsai scene. name is the stem of its assets: a tree named "3" reads
 * models/plant3_leaves, textures/etc1/plant3_leaves_diffuse.pkm and so on. Every tree needs
 * trunk1 or trunk2.
 */
public class TreeConfig
{
	public String name;
	public boolean trunk1;
	public boolean trunk2;
	public boolean hasSnow;
	public boolean hasShafts;
	public boolean hasGround;
	/**
	 * Suffix of plant<name>_flower_diffuse_<flowerTexture>.pkm; null for a tree without flowers.
	 */
	public String flowerTexture;

	public boolean hasTrunk1()
	{
		return trunk1;
	}

	public boolean hasTrunk2()
	{
		return trunk2;
	}

	public boolean hasFlower()
	{
		return flowerTexture != null;
	}

	/**
	 * The leaf texture after "plant", with its extension.
	 */
	public String getLeafDiffuse()
	{
		return name + "_leaves_diffuse.pkm";
	}

	/**
	 * The leaf alpha texture after "plant", without its extension: the caller adds .astc or .png.
	 */
	public String getLeafAlpha()
	{
		return name + "_leaves_alpha";
	}
}

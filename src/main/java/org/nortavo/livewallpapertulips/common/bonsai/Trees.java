package org.nortavo.livewallpapertulips.common.bonsai;

/**
 * The trees, indexed by the renderer's currentTreeIndex.
 */
public class Trees
{
	public static TreeConfig[] configs = new TreeConfig[] {
		new TreeConfig()
		{{
			name = "1";
			trunk1 = true;
			hasGround = true;
			hasShafts = true;
		}},
		// Tree 3 flowers: the renderer names plant3_flower_diffuse_1 and plant3_flower_alpha itself.
		new TreeConfig()
		{{
			name = "3";
			trunk1 = true;
			trunk2 = true;
			hasGround = true;
			flowerTexture = "1";
		}},
	};
}

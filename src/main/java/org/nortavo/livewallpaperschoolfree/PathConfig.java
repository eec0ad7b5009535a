/*
 * Holds a model name, a texture name, a shadow texture name and a shadow flag. The constructor
 * fixes all four values, and the class has getters but no setters.
 */
package org.nortavo.livewallpaperschoolfree;

public class PathConfig {

	private String modelName;
	private String textureName;
	private String shadowTextureName;
	private Boolean shadow;

	public PathConfig(String pModelName, String pTextureName, String pShadowTexture, Boolean pShadow) {
		modelName = pModelName;
		textureName = pTextureName;
		shadowTextureName = pShadowTexture;
		shadow = pShadow;
	}

	public String getModelName() {
		return modelName;
	}

	public String getTextureName() {
		return textureName;
	}

	public Boolean getShadow() {
		return shadow;
	}
	
	public String getShadowTextureName() {
		return shadowTextureName;
	}

}

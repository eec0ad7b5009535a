/*
 * Holds the asset names for a model, its texture and its shadow texture, plus a shadow flag. All
 * four are set only in the constructor.
 */
package org.nortavo.livewallpapertulips.common.bamboo;

public class PathConfig {
    private String modelName;
    private String textureName;
    private String shadowTextureName;
    /**
     * This is a boxed Boolean and may be null; unboxing getShadow's result into a boolean or an if
     * test would then throw NullPointerException.
     */
    private Boolean shadow;

    public PathConfig(String modelName, String textureName, String shadowTextureName, Boolean shadow) {
        this.modelName = modelName;
        this.textureName = textureName;
        this.shadowTextureName = shadowTextureName;
        this.shadow = shadow;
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

/*
 * Holds a model name and a texture name, both set once in the constructor and only read
 * afterwards.
 */
package org.nortavo.livewallpapertulips.common.bamboo;

public class RailingsConfig {
    private String modelName;
    private String textureName;

    public RailingsConfig(String modelName, String textureName) {
        this.modelName = modelName;
        this.textureName = textureName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getTextureName() {
        return textureName;
    }
}

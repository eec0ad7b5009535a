package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

import java.util.Map;

/**
 * A shader that draws a whole model with a model transform: translation, rotation in degrees and
 * scale.
 */
public interface IDrawableShader {

    void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z,
                   float rx, float ry, float rz, float sx, float sy, float sz);

    /**
     * attributes, keyed by attribute location, replaces the shader's own vertex layout.
     */
    void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z,
                   float rx, float ry, float rz, float sx, float sy, float sz,
                   Map<Integer, AttributeDescriptor> attributes);
}

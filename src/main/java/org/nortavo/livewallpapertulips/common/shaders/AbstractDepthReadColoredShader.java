package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Tinted diffuse shader that fades against the scene depth, read from a depth texture or fetched
 * from the framebuffer.
 */
public abstract class AbstractDepthReadColoredShader extends DiffuseShader implements IDepthReadShader {

    public AbstractDepthReadColoredShader() {
        super();
    }

    public AbstractDepthReadColoredShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    /**
     * The vec4 tint uniform.
     */
    public abstract int getColor();
}

/*
 * Swaps DiffuseShader's fragment source for one that tints each texel, keeping the parent's vertex
 * code. It then looks up the color uniform after the parent's lookups, and getColor exposes that
 * location so a caller can set the tint.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Diffuse shader whose texel is multiplied by the vec4 color uniform, alpha included.
 */
public class DiffuseColoredShader extends DiffuseShader {
    private int color;

    public DiffuseColoredShader() {
        super();
    }

    public DiffuseColoredShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        super.fillCode();
        // The product is taken per channel, so texel (1, 0.5, 0.5, 1) times color (1, 1, 1, 0.5)
        // gives (1, 0.5, 0.5, 0.5).
        fragmentShaderCode = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord) * color;\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        color = getUniform("color");
    }

    /**
     * Returns the location assigned in fillUniformsAttributes; it is zero until that has run.
     */
    public int getColor() {
        return color;
    }
}

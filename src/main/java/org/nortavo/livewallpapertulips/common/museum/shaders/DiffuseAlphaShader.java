/*
 * Swaps in its own fragment stage while keeping the rest of DiffuseShader's setup. fillCode lets
 * the parent fill its code first, then overwrites only the fragment source. fillUniformsAttributes
 * adds the alpha sampler's location after the parent's lookups.
 */
package org.nortavo.livewallpapertulips.common.museum.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

/**
 * Diffuse texture whose alpha comes from the red channel of a second texture, sAlphaTexture, as
 * DiffuseSharpeningShader reads it, for blended cut-outs from textures without alpha.
 */
public class DiffuseAlphaShader extends DiffuseShader {
    /**
     * Location of the sAlphaTexture sampler uniform, assigned only in fillUniformsAttributes.
     */
    protected int sAlphaTexture;

    public DiffuseAlphaShader(ShaderPreprocessing[] vertexShaderPreprocessings, ShaderPreprocessing[] fragmentShaderPreprocessings) {
        super(vertexShaderPreprocessings, fragmentShaderPreprocessings);
    }

    @Override
    protected void fillCode() {
        super.fillCode();
        // Alpha is the mask's red value alone and sTexture's own alpha is dropped: a mask texel
        // with red 0.25 gives alpha 0.25 over sTexture's unchanged rgb.
        fragmentShaderCode =
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D sAlphaTexture;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "    gl_FragColor = vec4(texture2D(sTexture, vTextureCoord).rgb, texture2D(sAlphaTexture, vTextureCoord).r);\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "}\n";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        sAlphaTexture = getUniform("sAlphaTexture");
    }
}

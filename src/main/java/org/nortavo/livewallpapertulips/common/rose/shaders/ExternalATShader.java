package org.nortavo.livewallpapertulips.common.rose.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

/**
 * Alpha test against an external alpha texture: fragments whose sAlpha red channel is below 0.5
 * are discarded, so the diffuse texture needs no alpha channel and no blending is needed.
 */
public class ExternalATShader extends DiffuseShader {
    private int sAlpha;

    public ExternalATShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getSAlpha() {
        return sAlpha;
    }

    @Override
    protected void fillCode() {
        super.fillCode();
        fragmentShaderCode = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D sAlpha;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "  if (texture2D(sAlpha, vTextureCoord).r < 0.5) { discard; }\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        sAlpha = getUniform("sAlpha");
    }
}

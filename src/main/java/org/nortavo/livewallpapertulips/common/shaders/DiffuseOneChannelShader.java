package org.nortavo.livewallpapertulips.common.shaders;

/**
 * Diffuse shader for single-channel textures such as vignettes: the red channel is written to
 * rgb, for blending with GL_DST_COLOR, GL_SRC_COLOR, where 0.5 leaves the image as it is.
 */
public class DiffuseOneChannelShader extends DiffuseShader {

    @Override
    protected void fillCode() {
        super.fillCode();
        fragmentShaderCode = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "  gl_FragColor = vec4(texture2D(sTexture, vTextureCoord).rrr, 1.0);\n" +
                "}";
    }
}

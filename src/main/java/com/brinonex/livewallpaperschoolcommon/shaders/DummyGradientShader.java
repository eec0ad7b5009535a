/*
 * Recolours DummyShader output through a colour ramp: the green channel of sTexture picks the
 * horizontal position in sGradient at v 0.5. It calls the parent's fillCode to keep that vertex
 * code and replaces only the fragment code. That fragment code reads vTextureCoord and sTexture,
 * so the parent's vertex source must supply them. The lookup adds sGradient after the parent's
 * handles.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.DummyShader;

public class DummyGradientShader extends DummyShader {

    private int sGradient;

    @Override
    protected void fillCode() {
        super.fillCode();
        fragmentShaderCode = "precision mediump float;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D sGradient;\n" +
                "void main() {\n" +
                "  vec4 base = texture2D(sGradient, vec2(texture2D(sTexture, vTextureCoord).g, 0.5));\n" +
                "  gl_FragColor = base;\n" +
                "}\n";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        sGradient = getUniform("sGradient");
    }

    public int getsGradient() {
        return sGradient;
    }
}

/*
 * Replaces the inherited diffuse fragment stage with one that samples the base texture and adds
 * twice its screen-space rate of change, brightening pixels where color changes sharply, while the
 * vertex stage and uniform lookup stay those of the parent.
 */
package org.nortavo.livewallpapertulips.common.museum.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

public class DiffuseSharpeningShader extends DiffuseShader {

    public DiffuseSharpeningShader(ShaderPreprocessing[] vertexShaderPreprocessings, ShaderPreprocessing[] fragmentShaderPreprocessings) {
        super(vertexShaderPreprocessings, fragmentShaderPreprocessings);
    }

    @Override
    protected void fillCode() {
        // The parent's fillCode must run first so its vertex source is in place; only the fragment
        // source is overwritten afterwards.
        super.fillCode();
        // fwidth needs the standard-derivatives extension in GLSL ES 1.00, hence the directive; a
        // color step of 0.1 between neighbouring pixels adds about 0.2 there.
        fragmentShaderCode =
                "#extension GL_OES_standard_derivatives : enable\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D sAlphaTexture;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "    float alpha = texture2D(sAlphaTexture, vTextureCoord).r;\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "    gl_FragColor += fwidth(gl_FragColor) * 2.0;\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "}\n";
    }
}

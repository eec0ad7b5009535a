/*
 * fillCode builds a vertex stage that only transforms positions and a fragment stage that mixes
 * two colors by pixel row. fillUniformsAttributes keeps the five handles that the caller fills
 * through the getters.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Vertical gradient in screen space, from uColor1 at the bottom of the viewport to uColor2 at the
 * top, whatever the model's shape; uViewportSize is in pixels.
 */
public class ScreenSpaceGradientShader extends BaseShader {
    protected int rm_Vertex;
    protected int view_proj_matrix;
    protected int uColor1;
    protected int uColor2;
    protected int uViewportSize;

    public ScreenSpaceGradientShader() {
        super();
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getuColor1() {
        return uColor1;
    }

    public int getuColor2() {
        return uColor2;
    }

    public int getuViewportSize() {
        return uViewportSize;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "}";

        // gl_FragCoord.y runs from 0 at the bottom edge up to the viewport height at the top. With
        // a 1000-pixel viewport, a fragment centered on row 250.5 lands about 25% of the way from
        // uColor1 to uColor2. mix does not clamp, so a uViewportSize.y smaller than the real
        // height pushes the upper rows past uColor2. The height must not be 0.
        fragmentShaderCode = "precision mediump float;\n" +
                "uniform vec4 uColor1;\n" +
                "uniform vec4 uColor2;\n" +
                "uniform vec2 uViewportSize;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "  gl_FragColor = mix(uColor1, uColor2, gl_FragCoord.y / uViewportSize.y);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        view_proj_matrix = getUniform("view_proj_matrix");
        uColor1 = getUniform("uColor1");
        uColor2 = getUniform("uColor2");
        uViewportSize = getUniform("uViewportSize");
    }
}

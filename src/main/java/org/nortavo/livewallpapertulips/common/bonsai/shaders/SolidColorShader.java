package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Flat uColor over the whole model, for the silhouette mode.
 */
public class SolidColorShader extends BaseShader {
    protected int rm_Vertex;
    protected int view_proj_matrix;
    protected int uColor;

    public SolidColorShader() {
        super();
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getuColor() {
        return uColor;
    }

    /**
     * The vertex source with extra declarations and a chunk run at the end of main.
     */
    protected String solidColorVertexShader(String declarations, String chunk) {
        return "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                declarations +
                "\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                chunk +
                "}";
    }

    /**
     * The fragment source with extra declarations and a chunk run before uColor is written.
     */
    protected String solidColorFragmentShader(String declarations, String chunk) {
        return "precision mediump float;\n" +
                "uniform vec4 uColor;\n" +
                declarations +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                chunk +
                "  gl_FragColor = uColor;\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = solidColorVertexShader("", "");
        fragmentShaderCode = solidColorFragmentShader("", "");
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        view_proj_matrix = getUniform("view_proj_matrix");
        uColor = getUniform("uColor");
    }
}

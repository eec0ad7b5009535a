/*
 * Builds a depth-only shader for pixel local storage: the vertex stage projects positions with
 * view_proj_matrix, and the fragment stage stores the fragment's window depth in a 32-bit float
 * field named depth in pixel local storage rather than writing a color. Only the matrix and
 * position handles are looked up.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class PlsDepthPrepassShader extends BaseShader {
    private int view_proj_matrix;
    private int rm_Vertex;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public PlsDepthPrepassShader() {
        super();
    }

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "#version 300 es\n" +
                "uniform mat4 view_proj_matrix;\n"+
                        "in vec4 rm_Vertex;\n"+
                        "\n"+
                        "void main() {\n"+
                        "    gl_Position = view_proj_matrix * rm_Vertex;\n"+
                        "}";

        // Both stages use GLSL ES 3.00, and the extension is marked require, so this fragment
        // shader fails to compile where GL_EXT_shader_pixel_local_storage is absent.
        // gl_FragCoord.z lies in the depth range, 0 to 1 by default.
        fragmentShaderCode =
                "#version 300 es\n" +
                "#extension GL_EXT_shader_pixel_local_storage : require \n" +
                        "precision highp float;\n" +
                        "__pixel_local_outEXT PixelLocalStorage \n" +
                        "{\n" +
                        "    layout(r32f) highp float depth; \n" +
                        "};\n" +
                        "\n" +
                        "void main() {\n" +
                        "    depth = gl_FragCoord.z;\n"   +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
    }
}

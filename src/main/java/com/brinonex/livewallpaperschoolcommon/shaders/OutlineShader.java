/*
 * Draws an outline shell by pushing each vertex along its normal by an amount scaled with its
 * clip-space depth, then filling it with one flat color. fillCode gives both stages,
 * fillUniformsAttributes caches two attributes and three uniforms, and the getters return them for
 * the drawing code.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class OutlineShader extends BaseShader {
    @Override
    protected void fillCode() {
        // The normal is declared at mediump precision. The displacement is uThickness1 times the w
        // of the undisplaced clip position, so uThickness1 = 0.02 at w = 5 moves the vertex 0.1
        // units. This keeps the shell at a similar on-screen width at different depths.
        vertexShaderCode = "attribute vec4 rm_Vertex;\r\n" +
            "attribute mediump vec3 rm_Normal;\r\n" +
            "\r\n" +
            "uniform mat4 view_proj_matrix;\r\n" +
            "uniform float uThickness1;\r\n" +
            "\r\n" +
            "//varying float vTexcoord;\r\n" +
            "//varying vec4 vColor;\r\n" +
            "\r\n" +
            "void main( void )\r\n" +
            "{\r\n" +
            "   vec4 pos = vec4(rm_Vertex.xyz, 1.0);\r\n" +
            "   float dist = (view_proj_matrix * pos).w;\r\n" +
            "   //float dist = length(view_proj_matrix * pos);\r\n" +
            "   vec4 normal = vec4(rm_Normal, 0.0);\r\n" +
            "   //pos.xyz *= dist / 1000.0;\r\n" +
            "   pos += normal * uThickness1 * dist;\r\n" +
            "   gl_Position = view_proj_matrix * pos;\r\n" +
            "   //vTexcoord    = gl_MultiTexCoord0.x;\r\n" +
            "   //vColor = normal;\r\n" +
            "}";

        // Every fragment is set to uColor.
        fragmentShaderCode = "precision mediump float;\r\n" +
            "\r\n" +
            "//varying vec4 vColor;\r\n" +
            "uniform vec4 uColor;\r\n" +
            "\r\n" +
            "void main( void )\r\n" +
            "{\r\n" +
            "    gl_FragColor = uColor;\r\n" +
            "    //gl_FragColor = vColor;\r\n" +
            "}";
    }

    /**
     * These names must match the active attributes and uniforms in the sources above.
     */
    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_Normal = getAttrib("rm_Normal");
        view_proj_matrix = getUniform("view_proj_matrix");
        uThickness1 = getUniform("uThickness1");
        uColor = getUniform("uColor");
    }

    private int rm_Vertex;
    private int rm_Normal;
    private int view_proj_matrix;
    private int uThickness1;
    private int uColor;

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getuThickness1() {
        return uThickness1;
    }

    public int getuColor() {
        return uColor;
    }
}

/*
 * Builds a shader pair that draws solid-colour outlines by pushing each vertex out along its
 * normal and filling with uColor. Draw code binds positions and normals through the attribute
 * handles, and sets the matrix, thickness, depth offset and colour through the uniform handles
 * that fillUniformsAttributes stores and the getters return. EdgeReflectionShader reuses this
 * vertex logic and these lookups.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class EdgeShader extends BaseShader {

    private int rm_Vertex;
    private int rm_Normal;
    private int view_proj_matrix;
    private int uThickness1;
    private int uDepthHack;
    private int uColor;

    @Override
    protected void fillCode() {
        // The offset is scaled by clip w, so the outline keeps about the same width on screen. For
        // uThickness1 0.005, a vertex at w 10 moves 0.05 units along its normal, and one at w 20
        // moves 0.1. The normal gets w 0, so pos.w stays 1. uDepthHack is added to clip z before
        // the divide by w, so its effect in normalised depth is uDepthHack / w.
        vertexShaderCode =
                "attribute vec4 rm_Vertex;\r\n" +
                "attribute mediump vec3 rm_Normal;\r\n" +
                "\r\n" +
                "uniform mat4 view_proj_matrix;\r\n" +
                "uniform float uThickness1;\r\n" +
                "uniform float uDepthHack;\r\n" +
                "\r\n" +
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
                "   gl_Position.z += uDepthHack;\r\n" +
                "   //vColor = normal;\r\n" +
                "}";

        fragmentShaderCode =
                "precision mediump float;\r\n" +
                "uniform vec4 uColor;\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "    gl_FragColor = uColor;\r\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_Normal = getAttrib("rm_Normal");
        view_proj_matrix = getUniform("view_proj_matrix");
        uThickness1 = getUniform("uThickness1");
        uDepthHack = getUniform("uDepthHack");
        uColor = getUniform("uColor");
    }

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

    public int getuDepthHack() {
        return uDepthHack;
    }

    public int getuColor() {
        return uColor;
    }
}

/*
 * Builds a GLSL shader pair that shades edge strips by the x value of their first texture
 * coordinate, and fetches the handles for its inputs. fillCode fills vertexShaderCode and
 * fragmentShaderCode. fillUniformsAttributes passes each name declared in those strings to
 * getAttrib or getUniform and keeps the results in fields that the getters return, so drawing code
 * can bind vertex data and set uniforms. EdgeLMShader inherits the lookups and adds its own.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class BaseEdgeShader extends BaseShader {

    private int rm_TexCoord0;
    private int rm_Vertex;
    private int view_proj_matrix;
    private int uThickness1;
    private int uSoftness;

    @Override
    protected void fillCode() {
        // Only the x component of rm_TexCoord0 is carried to the fragment stage, so the y
        // component of the strip's texture coordinates has no effect.
        vertexShaderCode = "attribute vec4 rm_Vertex;\r\n" +
                "attribute vec2 rm_TexCoord0;\r\n" +
                "\r\n" +
                "uniform mat4 view_proj_matrix;\r\n" +
                "\r\n" +
                "varying float vTexcoord;\r\n" +
                "\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "    gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
                "    vTexcoord = rm_TexCoord0.x;\r\n" +
                "}";

        // gl_FragCoord.w is 1/clip w, so coef is uThickness1 times window depth times clip w, and
        // the edge widens with distance. For uThickness1 0.002, z 0.9 and w 0.1, coef is 0.018.
        // With uSoftness 2, a vTexcoord of 0.018 or less gives 0 and 0.036 or more gives 1 in all
        // four channels. GLSL leaves smoothstep undefined when its first edge is not below its
        // second, so positive coef needs uSoftness above 1.
        fragmentShaderCode = "precision mediump float;\r\n" +
                "\r\n" +
                "varying float vTexcoord;\r\n" +
                "\r\n" +
                "uniform float uThickness1; // thickness / depthCoef\r\n" +
                "uniform float uSoftness;\r\n" +
                "\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "    float coef = uThickness1 * gl_FragCoord.z / gl_FragCoord.w;\r\n" +
                "\r\n" +
                "    gl_FragColor = vec4(smoothstep(\r\n" +
                "       coef, coef * uSoftness,\r\n" +
                "       vTexcoord));\r\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_Vertex = getAttrib("rm_Vertex");
        view_proj_matrix = getUniform("view_proj_matrix");
        uThickness1 = getUniform("uThickness1");
        uSoftness = getUniform("uSoftness");
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getuThickness1() {
        return uThickness1;
    }

    public int getuSoftness() {
        return uSoftness;
    }
}

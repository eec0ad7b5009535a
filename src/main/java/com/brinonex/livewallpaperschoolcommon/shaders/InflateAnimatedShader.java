/*
 * Draws the inflated solid-color silhouette of a mesh that morphs between two keyframes. It keeps
 * InflateShader's fragment stage, replaces the vertex stage, and takes a blend factor m.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class InflateAnimatedShader extends InflateShader {
    protected void fillCode() {
        super.fillCode();

        // With m = 0 the first frame's vertices and normals are used, and with m = 1 the second's;
        // m = 0.25 takes 75% of frame one. The blended normal is not renormalized, so the push
        // outward scales with its length.
        vertexShaderCode = "attribute vec4 rm_Vertex1;\n" +
            "attribute vec4 rm_Vertex2;\n" +
            "attribute vec3 rm_Normal1;\n" +
            "attribute vec3 rm_Normal2;\n" +
            "\n" +
            "uniform mat4 view_proj_matrix;\n" +
            "uniform float uThickness1;\n" +
            "\n" +
            "uniform float m;\n" +
            "\n" +
            "void main( void )\n" +
            "{\n" +
            "   vec4 pos = vec4(mix(rm_Vertex1, rm_Vertex2, m).xyz, 1.0);\n" +
            "   float dist = (view_proj_matrix * pos).w;\n" +
            "   vec4 normal = vec4(mix(rm_Normal1, rm_Normal2, m), 0.0);\n" +
            "   pos += normal * uThickness1 * dist;\n" +
            "   gl_Position = view_proj_matrix * pos;\n" +
            "}";
    }


    /**
     * This program declares no rm_Vertex or rm_Normal, so super is not called and those inherited
     * fields keep their Java default of 0. Only the shared view_proj_matrix, uThickness1 and
     * uColor are assigned here, alongside the two-frame attributes and m.
     */
    protected void fillUniformsAttributes() {
        rm_Vertex1 = getAttrib("rm_Vertex1");
        rm_Vertex2 = getAttrib("rm_Vertex2");
        rm_Normal1 = getAttrib("rm_Normal1");
        rm_Normal2 = getAttrib("rm_Normal2");
        view_proj_matrix = getUniform("view_proj_matrix");
        uThickness1 = getUniform("uThickness1");
        uColor = getUniform("uColor");
        m = getUniform("m");
    }

    private int rm_Vertex1;
    private int rm_Vertex2;
    private int rm_Normal1;
    private int rm_Normal2;
    private int m;

    public int getM() {
        return m;
    }

    public int getRm_Normal1() {
        return rm_Normal1;
    }

    public int getRm_Normal2() {
        return rm_Normal2;
    }

    public int getRm_Vertex1() {
        return rm_Vertex1;
    }

    public int getRm_Vertex2() {
        return rm_Vertex2;
    }
}

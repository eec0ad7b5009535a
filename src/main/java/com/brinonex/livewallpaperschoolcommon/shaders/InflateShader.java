/*
 * Draws a mesh pushed outward along its normals in one flat color, which gives a silhouette shell
 * around the shape. The protected location fields are shared with InflateAnimatedShader, which
 * reuses the fragment stage and sets these fields from its own lookups.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class InflateShader extends BaseShader {
    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_Normal = getAttrib("rm_Normal");
        view_proj_matrix = getUniform("view_proj_matrix");
        uThickness1 = getUniform("uThickness1");
        uColor = getUniform("uColor");
    }

    @Override
    protected void fillCode() {
        // The offset along the normal is uThickness1 times the clip-space w of the undisplaced
        // vertex. With uThickness1 = 0.01 and w = 10 the vertex moves 0.1 units, so under a
        // perspective projection the shell stays about the same width on screen at any depth.
        vertexShaderCode = "attribute vec4 rm_Vertex;\n" +
                "attribute vec3 rm_Normal;\n" +
                "\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "uniform float uThickness1;\n" +
                "\n" +
                "\n" +
                "void main( void )\n" +
                "{\n" +
                "   vec4 pos = vec4(rm_Vertex.xyz, 1.0);\n" +
                "   float dist = (view_proj_matrix * pos).w;\n" +
                "   vec4 normal = vec4(rm_Normal, 0.0);\n" +
                "   pos += normal * uThickness1 * dist;\n" +
                "   gl_Position = view_proj_matrix * pos;\n" +
                "}";

        // Every fragment gets uColor; lowp precision is enough for a constant color.
        fragmentShaderCode = "precision lowp float;\n" +
                "uniform vec4 uColor;\n" +
                "\n" +
                "void main( void )\n" +
                "{\n" +
                "    gl_FragColor = uColor;\n" +
                "}";
    }

    /**
     * These are protected rather than private so that the animated subclass can fill them in its
     * own fillUniformsAttributes.
     */
    protected int rm_Vertex;
    protected int rm_Normal;
    protected int view_proj_matrix;
    protected int uThickness1;
    protected int uColor;

    public int getuColor() {
        return uColor;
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
}

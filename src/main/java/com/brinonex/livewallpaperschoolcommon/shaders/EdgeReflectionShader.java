/*
 * Draws outlines of reflected geometry that fade toward a clear colour by model height. It uses
 * EdgeShader's normal offset unchanged and adds vBlendCoeff from the vertex z before offsetting.
 * The fragment mixes uColor with uClearColor instead of writing uColor alone.
 * fillUniformsAttributes runs the parent's lookups for vertex, normal, matrix, thickness, depth
 * and colour, then adds uClearColor and uFade.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class EdgeReflectionShader extends EdgeShader {

    private int uClearColor;
    private int uFade;

    protected void fillCode()
    {
        // Both sources are overwritten after the parent call, so these strings must keep declaring
        // every name that EdgeShader's lookups use.
        super.fillCode();
        vertexShaderCode =
                "attribute vec4 rm_Vertex;\r\n" +
                "attribute mediump vec3 rm_Normal;\r\n" +
                "\r\n" +
                "uniform mat4 view_proj_matrix;\r\n" +
                "uniform float uThickness1;\r\n" +
                "uniform float uDepthHack;\r\n" +
                "varying float vBlendCoeff;\r\n" +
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
                "   vBlendCoeff = rm_Vertex.z;\r\n" +
                "}";

        // The blend never drops below 0.3 clear colour. With uFade 4, a vertex z of 2 gives 0.5,
        // and z of 4 or more gives pure uClearColor.
        fragmentShaderCode =
                "precision mediump float;\r\n" +
                        "uniform vec4 uColor;\r\n" +
                        "uniform vec4 uClearColor;\r\n" +
                        "uniform float uFade;\r\n" +
                        "varying float vBlendCoeff;\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "    float coeff = clamp(vBlendCoeff / uFade, 0.3, 1.0);\r\n" +
                        "    gl_FragColor = mix(uColor, uClearColor, coeff);\r\n" +
                        "}";
    }

    protected void fillUniformsAttributes()
    {
        super.fillUniformsAttributes();
        uClearColor = getUniform("uClearColor");
        uFade = getUniform("uFade");
    }

    public int getuClearColor() {
        return uClearColor;
    }

    public int getuFade() {
        return uFade;
    }
}

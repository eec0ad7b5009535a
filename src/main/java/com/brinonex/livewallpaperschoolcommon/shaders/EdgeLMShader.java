/*
 * Adds a lightmap to the edge shader: the strip's texture x still drives the edge term, and a
 * second coordinate set samples sLM. fillCode replaces both of BaseEdgeShader's sources.
 * fillUniformsAttributes runs the parent's lookups first, so the names rm_Vertex, rm_TexCoord0,
 * view_proj_matrix, uThickness1 and uSoftness must stay declared, then adds rm_TexCoordLM and sLM.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class EdgeLMShader extends BaseEdgeShader {

    private int rm_TexCoordLM;
    private int sLM;

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "attribute vec4 rm_Vertex;\r\n" +
                "attribute vec2 rm_TexCoord0;\r\n" +
                "attribute vec2 rm_TexCoordLM;\r\n" +
                "\r\n" +
                "uniform mat4 view_proj_matrix;\r\n" +
                "\r\n" +
                "varying float vTexcoord;\r\n" +
                "varying vec2 vTexcoordLM;\r\n" +
                "\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "    gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
                "    vTexcoord = rm_TexCoord0.x;\r\n" +
                "    vTexcoordLM = rm_TexCoordLM;\r\n" +
                "}";

        // The edge term is the same as BaseEdgeShader's, but here it only darkens the lightmap
        // colour: mix(lm, lm * edge, 0.3) equals lm * (0.7 + 0.3 * edge). Edge 0 gives 70% of the
        // lightmap and edge 1 gives all of it. Alpha is scaled the same way.
        fragmentShaderCode =
                "precision mediump float;\r\n" +
                "\r\n" +
                "varying float vTexcoord;\r\n" +
                "varying vec2 vTexcoordLM;\r\n" +
                "\r\n" +
                "uniform float uThickness1; // thickness / depthCoef\r\n" +
                "uniform float uSoftness;\r\n" +
                "uniform sampler2D sLM;\r\n" +
                "\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "    float coef = uThickness1 * gl_FragCoord.z / gl_FragCoord.w;\r\n" +
                "    vec4 lm = texture2D(sLM, vTexcoordLM);\r\n" +
                "\r\n" +
                "    float edge = smoothstep(\r\n" +
                "       coef, coef * uSoftness,\r\n" +
                "       vTexcoord);\r\n" +
                "    gl_FragColor = mix(lm, lm * edge, 0.3);\r\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        rm_TexCoordLM = getAttrib("rm_TexCoordLM");
        sLM = getUniform("sLM");
    }

    public int getRm_TexCoordLM() {
        return rm_TexCoordLM;
    }

    public int getSLM() {
        return sLM;
    }
}

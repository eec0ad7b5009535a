/*
 * Extends the gradient-lightmap edge shader with a per-vertex tint. Both sources are replaced
 * after the parent chain runs: the vertex code adds an aColor attribute, and the fragment code
 * multiplies the edge-shaded ramp colour by it. fillUniformsAttributes runs the inherited lookups
 * for vertices, texture coordinates, lightmap, ramp and edge uniforms before adding aColor, so
 * these sources must still declare all those names.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class EdgeLMGradientColoredShader extends EdgeLMGradientShader {
    private int aColor;

    @Override
    protected void fillCode() {
        super.fillCode();
        // Only rm_TexCoord0.x reaches the fragment stage. aColor gets alpha 1, so the tint never
        // changes alpha.
        vertexShaderCode = "attribute vec4 rm_Vertex;\r\n" +
                "attribute vec2 rm_TexCoord0;\r\n" +
                "attribute vec2 rm_TexCoordLM;\r\n" +
                "attribute vec3 aColor;\n" +
                "\r\n" +
                "uniform mat4 view_proj_matrix;\r\n" +
                "\r\n" +
                "varying float vTexcoord;\r\n" +
                "varying vec2 vTexcoordLM;\r\n" +
                "varying mediump vec4 vColor;\n" +
                "\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "    gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
                "    vTexcoord = rm_TexCoord0.x;\r\n" +
                "    vTexcoordLM = rm_TexCoordLM;\r\n" +
                "    vColor = vec4(aColor, 1.0);}";

        // mix(lm, lm * edge, 0.3) equals lm * (0.7 + 0.3 * edge). With edge 0 and vColor (1, 0.5,
        // 0.5, 1), the output is 70% of the ramp colour, with green and blue halved again.
        fragmentShaderCode =
                "precision mediump float;\r\n" +
                        "\r\n" +
                        "varying float vTexcoord;\r\n" +
                        "varying vec2 vTexcoordLM;\r\n" +
                        "varying mediump vec4 vColor;\n" +
                        "\r\n" +
                        "uniform float uThickness1; // thickness / depthCoef\r\n" +
                        "uniform float uSoftness;\r\n" +
                        "uniform sampler2D sLM;\r\n" +
                        "uniform sampler2D sGradient;\r\n" +
                        "\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "    float coef = uThickness1 * gl_FragCoord.z / gl_FragCoord.w;\r\n" +
                        "    vec4 lm = texture2D(sGradient, vec2(texture2D(sLM, vTexcoordLM).g, 0.5));\r\n" +
                        "\r\n" +
                        "    float edge = smoothstep(\r\n" +
                        "       coef, coef * uSoftness,\r\n" +
                        "       vTexcoord);\r\n" +
                        "    gl_FragColor = vColor * mix(lm, lm * edge, 0.3);\r\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        aColor = getAttrib("aColor");
    }

    public int getaColor() {
        return aColor;
    }
}

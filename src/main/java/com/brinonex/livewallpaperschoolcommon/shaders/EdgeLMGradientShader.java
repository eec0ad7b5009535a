/*
 * Runs the lightmap edge shader through a colour ramp. The lightmap's green channel picks a colour
 * from sGradient at v 0.5 before the edge darkening is applied. fillCode keeps EdgeLMShader's
 * vertex source and replaces the fragment source, and fillUniformsAttributes adds sGradient after
 * the inherited lookups.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class EdgeLMGradientShader extends EdgeLMShader {
    private int sGradient;

    protected void fillCode()
    {
        super.fillCode();
        // Only the lightmap lookup differs from the parent's fragment code; the edge term and its
        // 0.3 blend are unchanged, so ramp colours are darkened to between 70% and 100%.
        fragmentShaderCode =
                "precision mediump float;\r\n" +
                        "\r\n" +
                        "varying float vTexcoord;\r\n" +
                        "varying vec2 vTexcoordLM;\r\n" +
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
                        "    gl_FragColor = mix(lm, lm * edge, 0.3);\r\n" +
                        "}";
    }

    protected void fillUniformsAttributes()
    {
        super.fillUniformsAttributes();
        sGradient = getUniform("sGradient");
    }

    public int getsGradient() {
        return sGradient;
    }
}

/*
 * Uses the same lens-dust and AO vertex stage and uniforms as LensDustAOShader, but transposes the
 * diffuse texture lookup for a portrait layout.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class LensDustAOPortraitShader extends LensDustAOShader {
    @Override
    protected void fillCode() {
        super.fillCode();
        // The x and y of the diffuse coordinate are swapped after the vertex stage has already
        // added vBokehOffset, so the offset's x moves the lookup along the texture's y. The mask
        // still uses the unswapped vTexCoord2.
        fragmentShaderCode = "precision highp float;\r\n" +
            "\r\n" +
            "uniform sampler2D sTexture;\r\n" +
            "uniform sampler2D sMask;\r\n" +
            "uniform vec4 uVignetteColor;\r\n" +
            "uniform vec4 uColorOffset;\r\n" +
            "\r\n" +
            "varying vec2 vTexCoordDiffuse;\r\n" +
            "varying vec2 vTexCoord2;\r\n" +
            "varying float vAO;\r\n" +
            "\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   vec2 texCoords = vec2(vTexCoordDiffuse.y, vTexCoordDiffuse.x);\r\n" +
            "   vec4 base = texture2D(sTexture, texCoords);\r\n" +
            "   vec4 mask = texture2D(sMask, vTexCoord2);\r\n" +
            "   \r\n" +
            "   gl_FragColor = mix(uVignetteColor, mask + (base * mask + uColorOffset), vAO);\r\n" +
            "}";
    }
}

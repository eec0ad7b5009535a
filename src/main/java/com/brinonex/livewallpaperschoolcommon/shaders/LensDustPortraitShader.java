/*
 * Keeps LensDustShader's vertex stage and uniforms and transposes the dust texture lookup for a
 * portrait layout.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class LensDustPortraitShader extends LensDustShader {
    @Override
    protected void fillCode() {
        super.fillCode();

        // The swap happens before vBokehOffset is added, so the offset's x still moves the lookup
        // along the texture's x. The mask uses the unswapped coordinate.
        fragmentShaderCode = "precision mediump float;\r\n" +
            "\r\n" +
            "uniform sampler2D sTexture;\r\n" +
            "uniform sampler2D sMask;\r\n" +
            "\r\n" +
            "varying vec2 vTexCoordDiffuse;\r\n" +
            "uniform vec2 vBokehOffset;\r\n" +
            "\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   vec2 texCoords = vec2(vTexCoordDiffuse.y, vTexCoordDiffuse.x);\r\n" +
            "   vec4 base = texture2D(sTexture, texCoords + vBokehOffset);\r\n" +
            "   vec4 mask = texture2D(sMask, vTexCoordDiffuse);\r\n" +
            "   \r\n" +
            "   gl_FragColor = mask + base * mask;\r\n" +
            "}";
    }
}

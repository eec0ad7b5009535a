/*
 * Coloured gradient shader for reflected geometry: it fades the ramp colour toward a clear colour
 * by the vertex's model-space z. fillCode replaces both sources without calling the parent. The
 * vertex code here therefore declares every attribute and uniform that the parent's
 * fillUniformsAttributes looks up, and this override runs that lookup before adding uClearColor
 * and uFade.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class ColoredGradientReflectionShader extends ColoredGradientShader {

    private int uClearColor;
    private int uFade;

    protected void fillCode()
    {
        // vBlendCoeff takes aPosition.z before the matrix is applied, so the fade follows model
        // height, not screen depth.
        vertexShaderCode = "uniform highp mat4 uMVPMatrix;\n" +
                "attribute highp vec4 aPosition;\n" +
                "attribute mediump vec2 aTextureCoord;\n" +
                "attribute vec3 aColor;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "varying mediump vec4 vColor;\n" +
                "varying float vBlendCoeff;\r\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = aTextureCoord;\n" +
                "  vColor = vec4(aColor, 1.0);" +
                "   vBlendCoeff = aPosition.z;\r\n" +
                "}\n";
        // The blend is clamped to at least 0.3, so there is always some clear colour in the
        // result. For uFade 2, z 1 gives 0.5, z 0 or below gives 0.3, and z 2 or more gives pure
        // uClearColor.
        fragmentShaderCode = "precision mediump float;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "varying mediump vec4 vColor;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D sGradient;\n" +
                "uniform vec4 uClearColor;\r\n" +
                "uniform float uFade;\r\n" +
                "varying float vBlendCoeff;\r\n" +
                "void main() {\n" +
                "  vec4 base = texture2D(sGradient, vec2(texture2D(sTexture, vTextureCoord).g, 0.5));\n" +
                "  vec4 color = base * vColor;\n" +
                "  float coeff = clamp(vBlendCoeff / uFade, 0.3, 1.0);\r\n" +
                "  gl_FragColor = mix(color, uClearColor, coeff);\r\n" +
                "}\n";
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

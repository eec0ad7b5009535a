/*
 * Fogged shader that lays two scrolling samples of a normal texture over a diffuse texture as a
 * brightening highlight. The vertex shader derives both sample coordinates from the vertex's
 * model-space x and y, so the pattern tiles across the mesh. It scrolls both layers by timeX and
 * timeY, and a sine wave rippling out from a fixed point modulates part of that scroll. The
 * fragment shader multiplies the base by ambientColor, adds the highlight scaled by lightCoef, and
 * then applies fog.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

public class GroundShader extends FogShader {
    /**
     * Locations for the six extra inputs declared in the sources below; fillUniformsAttributes
     * sets them.
     */
    private int normal;
    private int timeX;
    private int timeY;
    private int ambientColor;
    private int lightCoef;
    private int wavePhase;

    @Override
    protected void fillCode() {
        // fillCode does not call FogShader's version, but both new sources still declare every
        // input FogShader looks up. length(WAVE_OFFSET + xy) is the distance from (-5000, 5000),
        // so the wave forms rings around that point. At the origin that distance is about 7071,
        // which gives waveCoef = sin(wavePhase + 141.4). The wave touches only layer 0's x scroll
        // and layer 1's y scroll. BUMP_SCALE0 is 0.6 / 800 = 0.00075, so 800 units of x span 0.6
        // of the normal texture.
        vertexShaderCode =
                "attribute vec4 rm_Vertex;\r\n" +
                        "attribute vec2 rm_TexCoord0;\r\n" +
                        "\r\n" +
                        "uniform mat4 view_proj_matrix;\r\n" +
                        "uniform float fogDistance;\r\n" +
                        "uniform float fogStartDistance;\r\n" +
                        "uniform float timeX;\r\n" +
                        "uniform float timeY;\r\n" +
                        "uniform float wavePhase;\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord;\r\n" +
                        "varying float vFogAmount;\r\n" +
                        "\r\n" +
                        "const vec2 BUMP_SCALE0 = vec2(1.2, 1.2) / 2.0 / 800.0;\r\n" +
                        "const vec2 BUMP_SCALE1 = vec2(0.5, 0.5) / 3.0 / 800.0;\r\n" +
                        "const vec2 BUMP_VELOCITY0 = vec2(0.16, 0.14) * 0.15;\r\n" +
                        "const vec2 BUMP_VELOCITY1 = vec2(0.25, 0.3) * 0.2;\r\n" +
                        "const float WAVE_LENGTH = 50.0;\r\n" +
                        "const vec2 WAVE_OFFSET = vec2(5000.0, -5000.0);\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord0;\r\n" +
                        "varying vec2 vTextureCoord1;\r\n" +
                        "\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
                        "   //vTextureCoord    = gl_MultiTexCoord0.xy;\r\n" +
                        "   vTextureCoord = rm_TexCoord0;\r\n" +
                        "\r\n" +
                        "  vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\r\n" +
                        "\r\n" +
                        "  float waveCoef = sin(wavePhase + length(WAVE_OFFSET + rm_Vertex.xy) / WAVE_LENGTH);\r\n" +
                        "  vTextureCoord0 = rm_Vertex.xy * BUMP_SCALE0;\r\n" +
                        "  vTextureCoord0.x += timeX * BUMP_VELOCITY0.x * waveCoef;\r\n" +
                        "  vTextureCoord0.y += timeY * BUMP_VELOCITY0.y;\r\n" +
                        "  vTextureCoord1 = rm_Vertex.xy * BUMP_SCALE1;\r\n" +
                        "  vTextureCoord1.x += timeX * BUMP_VELOCITY1.x;\r\n" +
                        "  vTextureCoord1.y += timeY * BUMP_VELOCITY1.y * waveCoef;" +
                        "}";
        // Highlight example: samples of 0.6 and 0.5 sum to 1.1, and subtracting 0.9 leaves 0.2.
        // lightCoef 2 raises that to 0.4, which is added to red, green and blue after the ambient
        // multiply. With a positive lightCoef, sums below 0.9 add nothing, and 1.0 is added to
        // alpha before fog.
        fragmentShaderCode =
                "precision mediump float;\r\n" +
                        "\r\n" +
                        "uniform sampler2D sTexture;\r\n" +
                        "uniform sampler2D normal;\r\n" +
                        "uniform vec4 fogColor;\r\n" +
                        "uniform vec4 ambientColor;\r\n" +
                        "uniform float lightCoef;\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord;\r\n" +
                        "varying float vFogAmount;\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord0;\r\n" +
                        "varying vec2 vTextureCoord1;\r\n" +
                        "\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "  vec4 base = texture2D(sTexture, vTextureCoord);\r\n" +
                        "\r\n" +
                        "  float vAccumulatedNormal = texture2D(normal, vTextureCoord0).r;\r\n" +
                        "  vAccumulatedNormal += texture2D(normal, vTextureCoord1).r;\r\n" +
                        "  vAccumulatedNormal += -0.9; // Same as * 2.0 - 2.0\r\n" +
                        "  vAccumulatedNormal = clamp(vAccumulatedNormal * lightCoef, 0.0, 1.0);\r\n" +
                        "\r\n" +
                        "\r\n" +
                        "  base *= ambientColor;\r\n" +
                        "  base += vec4(vAccumulatedNormal,vAccumulatedNormal,vAccumulatedNormal, 1.0);\r\n" +
                        "\r\n" +
                        "  base = mix(base, fogColor, vFogAmount);\r\n" +
                        "  gl_FragColor = base;\r\n" +
                        "}";

    }

    @Override
    protected void fillUniformsAttributes() {
        // FogShader's seven lookups must come first, followed by the six inputs this shader adds.
        super.fillUniformsAttributes();

        normal = getUniform("normal");
        timeX = getUniform("timeX");
        timeY = getUniform("timeY");
        ambientColor = getUniform("ambientColor");
        lightCoef = getUniform("lightCoef");
        wavePhase = getUniform("wavePhase");
    }

    public int getNormal() {
        return normal;
    }

    public int getTimeX() {
        return timeX;
    }

    public int getTimeY() {
        return timeY;
    }

    public int getAmbientColor() {
        return ambientColor;
    }

    public int getLightCoef() {
        return lightCoef;
    }

    public int getWavePhase() {
        return wavePhase;
    }
}

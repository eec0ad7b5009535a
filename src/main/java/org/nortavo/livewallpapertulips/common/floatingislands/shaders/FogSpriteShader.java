package org.nortavo.livewallpapertulips.common.floatingislands.shaders;

import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

/**
 * Soft cloud sprite for additive blending: the single-channel smoke mask times color, faded where
 * the sprite nears the scene depth in sDepth (a depth pre-pass) and where the fog takes it.
 * cameraRange is (near, far); depths are linearised to a fraction of far, so transitionSize is a
 * fraction of far too, and fogStartDistance and fogDistance are in scene units. The renderer sets
 * the uniforms through the public locations.
 */
public class FogSpriteShader extends DiffuseShader {
    public int fogStartDistance;
    public int fogDistance;
    /**
     * The sprite helper uploads only the sprite's MVP, so the sprite has no world height and no
     * height fog applies. The location stays -1, which makes the renderer's glUniform2f a no-op.
     */
    public int heightFogParams = -1;
    public int color;
    public int cameraRange;
    public int invViewportSize;
    public int transitionSize;
    public int sDepth;

    public FogSpriteShader() {
        super();
    }

    /**
     * Shared by the depth-fetch subclass: declarations, calc_depth and the fade of a fragment whose
     * scene depth, linearised, is geometryZ.
     */
    static final String SPRITE_FS =
            "uniform sampler2D sTexture;\n" +
            "uniform vec4 color;\n" +
            "uniform vec2 cameraRange; // x = near; y = far\n" +
            "uniform float transitionSize;\n" +
            "uniform float fogStartDistance;\n" +
            "uniform float fogDistance;\n" +
            "varying vec2 vTextureCoord;\n" +
            "float calc_depth(in float z)\n" +
            "{\n" +
            "  return 2.0 * cameraRange.x / (cameraRange.y + cameraRange.x - z * (cameraRange.y - cameraRange.x));\n" +
            "}\n" +
            "vec4 sprite(in float geometryZ)\n" +
            "{\n" +
            "  float sceneZ = calc_depth(gl_FragCoord.z);\n" +
            "  float soft = smoothstep(0.0, transitionSize, clamp(geometryZ - sceneZ, 0.0, 1.0));\n" +
            "  float fog = clamp((sceneZ * cameraRange.y - fogStartDistance) / fogDistance, 0.0, 1.0);\n" +
            "  return color * texture2D(sTexture, vTextureCoord).r * soft * (1.0 - fog);\n" +
            "}\n";

    @Override
    protected void fillCode() {
        super.fillCode();
        fragmentShaderCode = "precision highp float;\n" +
                SPRITE_FS +
                "uniform sampler2D sDepth;\n" +
                "uniform vec2 invViewportSize;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "  gl_FragColor = sprite(calc_depth(texture2D(sDepth, gl_FragCoord.xy * invViewportSize).r));\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        fogStartDistance = getUniform("fogStartDistance");
        fogDistance = getUniform("fogDistance");
        color = getUniform("color");
        cameraRange = getUniform("cameraRange");
        invViewportSize = getUniform("invViewportSize");
        transitionSize = getUniform("transitionSize");
        sDepth = getUniform("sDepth");
    }
}

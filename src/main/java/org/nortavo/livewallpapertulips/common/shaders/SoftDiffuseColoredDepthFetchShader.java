/*
 * Draws soft, tinted particles whose fade against scene geometry uses the depth already stored for
 * the pixel, read through the ARM extension's gl_LastFragDepthARM. The vertex stage comes from
 * AbstractDepthReadColoredShader. The fragment stage linearises both the stored depth and the
 * fragment's own depth with uCameraRange, fades by their difference over uTransitionSize, and
 * darkens toward the far plane. fillUniformsAttributes extends the parent's lookups with the three
 * uniforms that the getters expose.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * SoftDiffuseColoredShader without the depth texture: the stored depth is read with
 * GL_ARM_shader_framebuffer_fetch_depth_stencil, so it needs a driver exposing that extension and
 * no depth pre-pass.
 */
public class SoftDiffuseColoredDepthFetchShader extends AbstractDepthReadColoredShader {
    /**
     * Holds the location of uCameraRange; the field name differs from the GLSL name.
     */
    private int cameraRange;
    private int uTransitionSize;
    private int color;

    public SoftDiffuseColoredDepthFetchShader() {
        super();
    }

    public SoftDiffuseColoredDepthFetchShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        // Keeps the parent's vertex stage. The fragment string set below replaces the parent's
        // one.
        super.fillCode();
        // Same fade as SoftDiffuseColoredShader, so either can draw the same particles: near the
        // stored geometry and toward the far plane.
        fragmentShaderCode =
                "#extension GL_ARM_shader_framebuffer_fetch_depth_stencil : enable\n" +
                "precision mediump float;\n" +
                "uniform vec3 uCameraRange; // x = 2 * near; y = far + near; z = far - near\n" +
                "uniform float uTransitionSize;\n" +
                "float calc_depth(in float z)\n" +
                "{\n" +
                "  return uCameraRange.x / (uCameraRange.y - z * uCameraRange.z);\n" +
                "}\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "   vec4 diffuse = texture2D(sTexture, vTextureCoord) * color;\n" +
                "   float geometryZ = calc_depth(gl_LastFragDepthARM);\n" +
                "   float sceneZ = calc_depth(gl_FragCoord.z);\n" +
                "   float a = clamp(geometryZ - sceneZ, 0.0, 1.0);\n" +
                "   float b = smoothstep(0.0, uTransitionSize, a);\n" +
                "   gl_FragColor = diffuse * b;\n" +
                "   gl_FragColor *= pow(1.0 - gl_FragCoord.z, 0.3);\n" +
                "   /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        // Feeds calc_depth(z) = x / (y - z * z'), where x, y and z' are the vector's x, y and z.
        // With near 1 and far 101 the vector is (2, 102, 100). Stored depth 1 then gives 1, 0.5
        // gives 2/52, about 0.038, and 0 gives 2/102, about 0.0196.
        cameraRange = getUniform("uCameraRange");
        // The difference a is clamped to 0..1 and then eased by smoothstep(0, T, a). With T =
        // 0.05, a = 0.025 gives b = 0.5, and any a of 0.05 or more gives full strength. b scales
        // rgb and alpha alike.
        uTransitionSize = getUniform("uTransitionSize");
        // After that fade, the tinted texel is also multiplied by pow(1 - depth, 0.3). A fragment
        // at window depth 0.9 keeps about 0.5, and one at depth 1 goes to 0.
        color = getUniform("color");
    }

    @Override
    public int getCameraRange() {
        return cameraRange;
    }

    @Override
    public int getTransitionSize() {
        return uTransitionSize;
    }

    @Override
    public int getColor() {
        return color;
    }
}

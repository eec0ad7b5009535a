/*
 * Replaces only the fragment source of its base. It draws a red-channel mask tinted by color that
 * fades out near geometry already in the framebuffer, and reads that stored depth through the ARM
 * depth-fetch extension rather than from a texture. The vertex source and the uniform lookups come
 * unchanged from the base.
 */
package org.nortavo.livewallpapertulips.common.reaper.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.SoftDiffuseColoredDepthFetchShader;

public class SoftDiffuseColoredAlphaDepthFetchShader extends SoftDiffuseColoredDepthFetchShader {

    public SoftDiffuseColoredAlphaDepthFetchShader() {
        super();
    }

    public SoftDiffuseColoredAlphaDepthFetchShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        super.fillCode();

        // calc_depth computes 2n / (f + n - z(f - n)); with near 1 and far 100 the range is (2,
        // 101, 99), so z = 1 gives 1 and z = 0 gives about 0.0198. Code placed at the marker runs
        // before the final line, so its result is also scaled by b.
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
                "   vec4 mask = vec4(texture2D(sTexture, vTextureCoord).rrr, 1.0);\n" +

                "   vec4 diffuse = mask * color;\n" +

                "   float geometryZ = calc_depth(gl_LastFragDepthARM);\n" +
                "   float sceneZ = calc_depth(gl_FragCoord.z);\n" +

                "   float a = clamp(geometryZ - sceneZ, 0.0, 1.0);\n" +
                "   float b = smoothstep(0.0, uTransitionSize, a);\n" +
                "   b = b * mask.r * color.w;\n" +
                "   gl_FragColor = diffuse;\n" +
                "   /*POST_FRAGMENT*/;\n" +
                "   gl_FragColor = vec4(gl_FragColor.rgb * b, b);\n" +
                "}";
    }
}

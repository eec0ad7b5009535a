/*
 * Draws the same soft, depth-faded mask as the framebuffer-fetch variant, but samples the stored
 * depth from the sDepth texture, so it needs no GL extension. Only the fragment source is
 * replaced, and this class looks up no uniforms itself.
 */
package org.nortavo.livewallpapertulips.common.reaper.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.SoftDiffuseColoredShader;

public class SoftDiffuseColoredAlphaShader extends SoftDiffuseColoredShader {

    public SoftDiffuseColoredAlphaShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        super.fillCode();

        // uInvViewportSize turns a pixel position into texture coordinates: pixel (540, 960) with
        // (1/1080, 1/1920) reads at (0.5, 0.5). With uTransitionSize 0.1, a depth gap of 0.05
        // gives b 0.5, and mask 0.8 with alpha 1 then gives 0.4. The premultiplied color is
        // written before the marker, so code placed there sees it.
        fragmentShaderCode =
                "precision mediump float;\n" +
                "uniform vec3 uCameraRange; // x = 2 * near; y = far + near; z = far - near\n" +
                "uniform vec2 uInvViewportSize;\n" +
                "uniform float uTransitionSize;\n" +

                "float calc_depth(in float z)\n" +
                "{\n" +
                "  return uCameraRange.x / (uCameraRange.y - z * uCameraRange.z);\n" +
                "}\n" +

                "uniform sampler2D sDepth;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "   vec4 mask = vec4(texture2D(sTexture, vTextureCoord).rrr, 1.0);\n" +

                "   vec4 diffuse = mask * color;\n" +

                "   vec2 coords = gl_FragCoord.xy * uInvViewportSize;\n" +
                "   float geometryZ = calc_depth(texture2D(sDepth, coords).r);\n" +
                "   float sceneZ = calc_depth(gl_FragCoord.z);\n" +

                "   float a = clamp(geometryZ - sceneZ, 0.0, 1.0);\n" +
                "   float b = smoothstep(0.0, uTransitionSize, a);\n" +
                "   b = b * mask.r * color.w;\n" +
                "   gl_FragColor = vec4(diffuse.rgb * b, b);\n" +
                "   /*POST_FRAGMENT*/;\n" +
                "}";
    }
}

package org.nortavo.livewallpapertulips.common.voxelairplanes.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Cockpit glass: PlaneBodyLitShader's lighting on the same 4-byte voxel vertices, tinted by vColor
 * instead of a palette, plus a glint read from the glass texture (sTexture) along a diagonal band
 * that sweeps across the model as uTime runs from 0 to 1. The renderer sets the uniforms through
 * the public locations.
 */
public class GlassShader extends PlaneBodyLitShader {
    public int vColor;
    public int uTime;

    public GlassShader(ShaderPreprocessing[] preprocessingsVertices, ShaderPreprocessing[] preprocessingsFragment) {
        super(preprocessingsVertices, preprocessingsFragment);
    }

    @Override
    protected void fillCode() {
        super.fillCode();
        // Only the texture coordinate of the parent's vertex stage changes: the palette lookup
        // becomes the glint band, which repeats every 256 units of y + z; positions are signed
        // bytes, so one band crosses a glass of up to 256 units.
        vertexShaderCode = vertexShaderCode
                .replace("uniform float diffuseExponent;\n",
                        "uniform float diffuseExponent;\n" +
                        "uniform float uTime;\n")
                .replace("   vTexCoord = vec2(float(colorIndex) * TEXEL_X + TEXEL_HALF_X, TEXEL_HALF_Y);\n",
                        "   vTexCoord = vec2(fract((rm_Vertex.y + rm_Vertex.z) / 256.0 - uTime), TEXEL_HALF_Y);\n");
        fragmentShaderCode = "" +
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 vColor;\n" +
                "\n" +
                "in vec2 vTexCoord;\n" +
                "in vec4 vDiffuseColor;\n" +
                "out vec4 fragColor;\n" +
                "\n" +
                "/*UNIFORMS*/\n" +
                "void main(void)\n" +
                "{\n" +
                "  fragColor = vDiffuseColor * vColor + textureLod(sTexture, vTexCoord, 0.0);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        vColor = getUniform("vColor");
        uTime = getUniform("uTime");
    }
}

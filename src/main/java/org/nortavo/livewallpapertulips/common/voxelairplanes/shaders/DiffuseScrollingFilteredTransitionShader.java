/*
 * Blends two textures through a mask. The inherited vertex shader still applies uUvOffset, while a
 * new fragment shader samples the current and target textures with the same blocky filter and
 * mixes them by a weight built from uTransition and the mask.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class DiffuseScrollingFilteredTransitionShader extends DiffuseScrollingFilteredShader {
    public DiffuseScrollingFilteredTransitionShader() {
        super();
    }

    public DiffuseScrollingFilteredTransitionShader(ShaderPreprocessing[] preprocessingsVertices, ShaderPreprocessing[] preprocessingsFragment) {
        super(preprocessingsVertices, preprocessingsFragment);
    }

    protected void fillCode() {
        // super.fillCode() supplies the vertex shader with the uUvOffset scaling; only the
        // fragment shader is replaced below.
        super.fillCode();

        // The mix weight is smoothstep(0.4, 0.6, uTransition * (1 + mask)): with mask 0 the switch
        // happens as uTransition goes from 0.4 to 0.6, with mask 1 as it goes from 0.2 to 0.3, so
        // bright mask areas change first. uTransition 0 shows only sTexture, and any value of 0.6
        // or more shows only sTargetTexture. The mask is read with the already scrolled
        // coordinates, so it moves with the textures.
        fragmentShaderCode = "" +
                "#version 300 es\n" +
                "precision highp float;\n" +
                "in vec2 vTextureCoord;\n" +
                "uniform float uTransition;\n" +
                "uniform lowp sampler2D sTexture;\n" +
                "uniform lowp sampler2D sTargetTexture;\n" +
                "uniform lowp sampler2D sMaskTexture;\n" +
                "out lowp vec4 fragColor;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "// Filtering is based on code from https://www.shadertoy.com/view/ltfXWS\n" +
                "\n" +
                "// basically calculates the lengths of (a.x, b.x) and (a.y, b.y) at the same time\n" +
                "vec2 v2len(in vec2 a, in vec2 b) {\n" +
                "    return sqrt(a*a+b*b);\n" +
                "}\n" +
                "\n" +
                "// samples from a linearly-interpolated texture to produce an appearance similar to\n" +
                "// nearest-neighbor interpolation, but with resolution-dependent antialiasing\n" +
                "//\n" +
                "// this function's interface is exactly the same as texture's, aside from the 'res'\n" +
                "// parameter, which represents the resolution of the texture 'tex'.\n" +
                "vec4 textureBlocky(in lowp sampler2D tex, in vec2 uv, in vec2 res) {\n" +
                "    uv *= res; // enter texel coordinate space.\n" +
                "\n" +
                "    vec2 seam = floor(uv+.5); // find the nearest seam between texels.\n" +
                "\n" +
                "    // here's where the magic happens. scale up the distance to the seam so that all\n" +
                "    // interpolation happens in a one-pixel-wide space.\n" +
                "    uv = (uv-seam)/v2len(dFdx(uv),dFdy(uv))+seam;\n" +
                "\n" +
                "    uv = clamp(uv, seam-.5, seam+.5); // clamp to the center of a texel.\n" +
                "\n" +
                "    return texture(tex, uv/res, -1000.); // convert back to 0..1 coordinate space.\n" +
                "}\n" +
                "\n" +
                "const vec2 TEXTURE_SIZE = vec2(256., 256.);\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color1 = textureBlocky(sTexture, vTextureCoord, TEXTURE_SIZE);\n" +
                "    vec4 color2 = textureBlocky(sTargetTexture, vTextureCoord, TEXTURE_SIZE);\n" +
                "    float mask = texture(sMaskTexture, vTextureCoord, 0.).r;\n" +
                "    // float transition = 1.0 - step(uTransition + uTransition * mask, 0.75);\n" +
                "    float transition = smoothstep(0.4, 0.6, uTransition + uTransition * mask);\n" +
                "    fragColor = mix(color1, color2, transition);\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "}";
    }

    /**
     * Uniform locations for the blend; the three samplers must be bound to different texture
     * units, or they all read the same texture.
     */
    public int uTransition, sTargetTexture, sMaskTexture;

    protected void fillUniformsAttributes() {
        // Calling super first keeps the inherited locations, including uUvOffset, before the three
        // new ones are looked up.
        super.fillUniformsAttributes();

        uTransition = getUniform("uTransition");
        sTargetTexture = getUniform("sTargetTexture");
        sMaskTexture = getUniform("sMaskTexture");
    }
}

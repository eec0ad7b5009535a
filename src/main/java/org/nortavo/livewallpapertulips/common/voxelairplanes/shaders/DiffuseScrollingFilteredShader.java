/*
 * Variant of the scrolling shader that moves the UV scale and offset into a GLSL ES 3.00 vertex
 * shader and samples with blocky antialiased filtering. It keeps the parent's uniform lookup, so
 * the uUvOffset location is still found even though the uniform now lives in the vertex stage.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class DiffuseScrollingFilteredShader extends DiffuseScrollingShader {
    public DiffuseScrollingFilteredShader() {
        super();
    }

    public DiffuseScrollingFilteredShader(ShaderPreprocessing[] preprocessingsVertices, ShaderPreprocessing[] preprocessingsFragment) {
        super(preprocessingsVertices, preprocessingsFragment);
    }

    protected void fillCode() {
        // UVs are scaled and offset per vertex, e.g. uUvOffset (0.25, 0, 2) maps a coordinate 0.5
        // to 1.25; what happens past 1 depends on the texture's wrap mode.
        vertexShaderCode = "" +
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "uniform vec3 uUvOffset; // xy - offset, z - scale\n" +
                "in vec4 rm_Vertex;\n" +
                "in vec2 rm_TexCoord0;\n" +
                "out vec2 vTextureCoord;\n\n" +
                "void main() {\n" +
                "    gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "    vTextureCoord = rm_TexCoord0 * uUvOffset.z + uUvOffset.xy;\n" +
                "}";

        // textureBlocky example at 0.5 texel per pixel: uv 10.3 texels gives seam 10, then 0.3 /
        // 0.5 + 10 = 10.6, clamped to 10.5, the center of texel 10; uv 10.1 gives 10.2, a blend of
        // texels 9 and 10, so blending only happens within about a pixel of a seam. TEXTURE_SIZE
        // is fixed at 256 by 256 and must match the bound texture for seams to land on texel
        // edges.
        fragmentShaderCode = "" +
                "#version 300 es\n" +
                "precision highp float;\n" +
                "in vec2 vTextureCoord;\n" +
                "uniform lowp sampler2D sTexture;\n" +
                "/*UNIFORMS*/\n" +
                "out lowp vec4 fragColor;\n\n" +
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
                "const vec2 TEXTURE_SIZE = vec2(256., 256.);\n\n" +
                "void main() {\n" +
                "    fragColor = textureBlocky(sTexture, vTextureCoord, TEXTURE_SIZE);\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "}";
    }
}

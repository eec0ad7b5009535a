package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Vertex-lit snow that sparkles: a few cells of the texture light up white, and which ones
 * changes as the camera turns.
 */
public class VertexLitShaderGlitter extends VertexLitShader {

    /**
     * Fragment function glitter(cell, view): 1 for about 2% of the unit cells of cell, 0 for the
     * rest, the choice hashed together with view quantised to sixteenths, so a turn of the camera
     * moves the sparkles. The hash needs highp where the fragment stage has it; with 16-bit floats
     * the products round to whole numbers.
     */
    static final String GLITTER =
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "#define HASH_PRECISION highp\n" +
            "#else\n" +
            "#define HASH_PRECISION mediump\n" +
            "#endif\n" +
            "float glitter(HASH_PRECISION vec2 cell, vec2 view)\n" +
            "{\n" +
            "   HASH_PRECISION vec2 p = floor(cell) + floor(view * 16.0);\n" +
            "   HASH_PRECISION float h = fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "   return step(0.98, h);\n" +
            "}\n";

    public VertexLitShaderGlitter(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        // vView is the world's up axis seen from the camera; it is the same for every vertex but
        // the fragment stage cannot share view_matrix at the vertex stage's precision.
        vertexShaderCode = vertexLitVertexShader(
                "varying vec2 vView;\n",
                "   vView = (view_matrix * vec4(0.0, 0.0, 1.0, 0.0)).xy;\n");
        fragmentShaderCode = vertexLitFragmentShader(
                "varying vec2 vView;\n" + GLITTER,
                "   gl_FragColor = vDiffuseColor * texture2D(baseMap, vTexCoord) + glitter(vTexCoord * 256.0, vView);\n");
    }
}

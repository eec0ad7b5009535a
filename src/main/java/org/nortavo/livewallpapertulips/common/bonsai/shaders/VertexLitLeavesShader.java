package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Vertex-lit leaves, flowers and petals cut out by a separate alpha map on unit 1: fragments
 * whose alphaMap red channel is below 0.5 are discarded.
 */
public class VertexLitLeavesShader extends VertexLitShader {
    protected int alphaMap;

    public VertexLitLeavesShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getAlphaMap() {
        return alphaMap;
    }

    @Override
    protected void fillCode() {
        super.fillCode();
        fragmentShaderCode = vertexLitFragmentShader(
                "uniform sampler2D alphaMap;\n",
                "   if (texture2D(alphaMap, vTexCoord).r < 0.5) {\n" +
                "      discard;\n" +
                "   }\n" +
                "   gl_FragColor = vDiffuseColor * texture2D(baseMap, vTexCoord);\n");
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        alphaMap = getUniform("alphaMap");
    }
}

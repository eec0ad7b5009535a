package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Vertex-lit stones with snow on their tops: snowMap (unit 1) covers baseMap by
 * clamp(normal.z * snowScale.x - snowScale.y, 0, 1), so faces turned up carry snow and steep
 * sides stay bare. With (1.4, 0.35) snow starts where normal.z passes 0.25 and is full from 0.96.
 */
public class VertexLitSnowShader extends VertexLitShader {
    protected int snowMap;
    protected int snowScale;

    public VertexLitSnowShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getSnowMap() {
        return snowMap;
    }

    public int getSnowScale() {
        return snowScale;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = vertexLitVertexShader(
                "uniform vec2 snowScale;\n" +
                "varying float vSnow;\n",
                "   vSnow = clamp(rm_Normal.z * snowScale.x - snowScale.y, 0.0, 1.0);\n");
        fragmentShaderCode = vertexLitFragmentShader(
                "uniform sampler2D snowMap;\n" +
                "varying float vSnow;\n",
                "   gl_FragColor = vDiffuseColor * mix(texture2D(baseMap, vTexCoord), texture2D(snowMap, vTexCoord), vSnow);\n");
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        snowMap = getUniform("snowMap");
        snowScale = getUniform("snowScale");
    }
}

package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Lightmapped model whose alpha comes from the per-vertex rm_AO attribute, for the blended ground
 * rim that fades into the background. The alpha is written after the color-mode processing, so
 * no mode can change it.
 */
public class LightmapVertexAlphaShader extends LightmapShader {
    protected int rm_AO;

    public LightmapVertexAlphaShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getRm_AO() {
        return rm_AO;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = lightmapVertexShader(
                "attribute float rm_AO;\n" +
                "varying float vAlpha;\n",
                "  vAlpha = rm_AO;\n");
        fragmentShaderCode = lightmapFragmentShader(
                "varying float vAlpha;\n",
                "  gl_FragColor = texture2D(baseMap, vTexCoordDiffuse) * light;\n",
                "  gl_FragColor.a = vAlpha;\n");
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        rm_AO = getAttrib("rm_AO");
    }
}

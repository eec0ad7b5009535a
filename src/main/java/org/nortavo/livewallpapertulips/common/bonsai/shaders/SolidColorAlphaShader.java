/*
 * Adds a texture mask to the height cut-out. The vertex stage also passes rm_TexCoord0 on, and the
 * fragment stage runs the parent's height test and then the mask test before it writes uColor.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

/**
 * SolidColorDiscardShader that also cuts out fragments whose alphaMap (unit 1) red channel is
 * below 0.5, for leaf and flower silhouettes.
 */
public class SolidColorAlphaShader extends SolidColorDiscardShader {
    protected int rm_TexCoord0;
    protected int alphaMap;

    public SolidColorAlphaShader() {
        super();
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getAlphaMap() {
        return alphaMap;
    }

    @Override
    protected void fillCode() {
        // vHeight is declared and written again here because this vertex text replaces the
        // parent's wholesale, and the height test in DISCARD_CHUNK reads it.
        vertexShaderCode = solidColorVertexShader(
                "attribute vec2 rm_TexCoord0;\n" +
                "varying vec2 vTexCoord;\n" +
                "varying float vHeight;\n",
                "  vTexCoord = rm_TexCoord0;\n" +
                "  vHeight = rm_Vertex.z;\n");
        // A fragment is kept only if vHeight is at least uDiscardHeight and the mask's red channel
        // is at least 0.5, so a red of 0.49 drops it.
        fragmentShaderCode = solidColorFragmentShader(
                DISCARD_DECLARATIONS +
                "uniform sampler2D alphaMap;\n" +
                "varying vec2 vTexCoord;\n",
                DISCARD_CHUNK +
                "  if (texture2D(alphaMap, vTexCoord).r < 0.5) {\n" +
                "    discard;\n" +
                "  }\n");
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        alphaMap = getUniform("alphaMap");
    }
}

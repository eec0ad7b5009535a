package org.nortavo.livewallpapertulips.common.bonsai.shaders;

/**
 * Flat uColor, leaving out every fragment whose model-space height is below uDiscardHeight.
 */
public class SolidColorDiscardShader extends SolidColorShader {

    /**
     * The discard chunk with the declarations it needs, for this shader and its subclass.
     */
    protected static final String DISCARD_DECLARATIONS =
            "uniform float uDiscardHeight;\n" +
            "varying float vHeight;\n";
    protected static final String DISCARD_CHUNK =
            "  if (vHeight < uDiscardHeight) {\n" +
            "    discard;\n" +
            "  }\n";

    protected int uDiscardHeight;

    public SolidColorDiscardShader() {
        super();
    }

    public int getuDiscardHeight() {
        return uDiscardHeight;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = solidColorVertexShader(
                "varying float vHeight;\n",
                "  vHeight = rm_Vertex.z;\n");
        fragmentShaderCode = solidColorFragmentShader(DISCARD_DECLARATIONS, DISCARD_CHUNK);
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        uDiscardHeight = getUniform("uDiscardHeight");
    }
}

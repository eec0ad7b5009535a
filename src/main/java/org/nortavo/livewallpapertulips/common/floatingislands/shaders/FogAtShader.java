package org.nortavo.livewallpapertulips.common.floatingislands.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Alpha-tested fog shader for pine leaves and fern: the punch-through textures keep alpha at 0 or
 * 1, so texels below 0.5 are cut out and no blending is needed.
 */
public class FogAtShader extends FogShader {

    public FogAtShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        super.fillCode();
        fragmentShaderCode = fogFragmentShader("",
                "    vec4 base = texture(sTexture, vTexCoord);\n" +
                "    if (base.a < 0.5) {\n" +
                "        discard;\n" +
                "    }\n" +
                "    fragColor = base * color;\n");
    }
}

/*
 * Adds a cutout mask to a diffuse colored shader: the main texture is tinted by the color uniform,
 * and any fragment whose mask texture red value is below 0.5 is dropped. The uniform lookup adds
 * the mask sampler location to the parent's lookups.
 */
package org.nortavo.livewallpapertulips.common.dunes.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseColoredShader;

public class DiffuseColoredAlphaShader extends DiffuseColoredShader {
    private int sAlphaTexture;

    public int getsAlphaTexture() {
        return sAlphaTexture;
    }

    public DiffuseColoredAlphaShader() {

    }

    public DiffuseColoredAlphaShader(final ShaderPreprocessing[] preprocessings,
            final ShaderPreprocessing[] fragmentPreprocessings) {
        super(preprocessings, fragmentPreprocessings);
    }

    protected void fillCode() {
        super.fillCode();
        // The super call keeps the parent's vertex code, and this assignment then replaces its
        // fragment code. For example, a mask red of 0.4 discards the fragment, while 0.5 keeps it.
        fragmentShaderCode = "precision mediump float;\n"+
                             "varying vec2 vTextureCoord;\n" +
                             "uniform sampler2D sTexture;\n" +
                             "uniform sampler2D sAlphaTexture;\n" +
                             "uniform vec4 color;\n" +
                             "/*UNIFORMS*/\n" +
                             "void main() {\n" +
                             "    gl_FragColor = texture2D(sTexture, vTextureCoord) * color;\n" +
                             "    vec4 alpha = texture2D(sAlphaTexture, vTextureCoord);\n" +
                             "    if (alpha.r < 0.5) discard;\n"+
                             "    /*POST_FRAGMENT*/;\n" +
                             "}\n";
    }

    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        // Runs after the parent's lookups so that this location joins them. The name must match
        // the sampler declared in the fragment source.
        sAlphaTexture = getUniform("sAlphaTexture");
    }
}

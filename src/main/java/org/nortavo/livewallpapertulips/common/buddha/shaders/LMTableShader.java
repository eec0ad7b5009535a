/*
 * Builds the table's shader program: the vertex stage projects positions, scales the first UV set
 * by diffuseScale and packs it with the unscaled second UV set into one vec4 varying. The fragment
 * stage multiplies the diffuse texture by the lightmap's red and green channels and takes alpha
 * from green. fillUniformsAttributes stores the handles that the getters return to drawing code.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class LMTableShader extends BaseShader {
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
    private int sTexture;
    private int sLM;
    private int diffuseScale;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_TexCoord1() {
        return rm_TexCoord1;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getsLM() {
        return sLM;
    }

    public int getDiffuseScale() {
        return diffuseScale;
    }

    public LMTableShader(){
        super();
    }

    public LMTableShader(ShaderPreprocessing [] vertexPreprocessings, ShaderPreprocessing [] fragmentPreprocessings){
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        // vTextureCoords.xy holds the diffuse UV times diffuseScale and .zw the lightmap UV as
        // given; with diffuseScale 4, a UV of (0.25, 0.5) becomes (1.0, 2.0) while the lightmap UV
        // is unchanged.
        vertexShaderCode =
            "uniform mat4 view_proj_matrix;\n"+
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec2 rm_TexCoord0;\n"+
            "attribute vec2 rm_TexCoord1;\n"+
            "varying mediump vec4 vTextureCoords;\n"+
            "uniform float diffuseScale;\n"+
            "\n"+
            "void main() {\n"+
                "  gl_Position = view_proj_matrix * rm_Vertex;\n"+

                "  vec2 vTextureCoord = rm_TexCoord0 * diffuseScale;\n"+
                "  vec2 vTextureCoordLM = rm_TexCoord1;\n"+
                "  vTextureCoords = vec4(vTextureCoord, rm_TexCoord1);\n"+
            "}";

        // Output rgb is diffuse times lm.r times lm.g and alpha is lm.g, so lm.r 0.8 and lm.g 0.5
        // scale the diffuse color by 0.4 and give alpha 0.5. The UNIFORMS and POST_FRAGMENT
        // markers are GLSL comments and add nothing unless text replaces them.
        fragmentShaderCode =
        "precision mediump float;\n" +
        "varying mediump vec4 vTextureCoords;\n" +
        "uniform sampler2D sTexture;\n" +
        "uniform sampler2D sLM;\n" +
        "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "  vec4 lmColor = texture2D(sLM, vTextureCoords.zw);\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoords.xy) * lmColor.r * lmColor.g;\n" +
                "  gl_FragColor.a = lmColor.g;\n"   +
                "  /*POST_FRAGMENT*/;\n" +
            "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_TexCoord1 = getAttrib("rm_TexCoord1");
        sTexture = getUniform("sTexture");
        sLM = getUniform("sLM");
        diffuseScale = getUniform("diffuseScale");
    }
}

package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Lightmapped model with two UV sets, as LMTableShader: baseMap (unit 0) on the diffuse UVs,
 * tinted by mix(diffuse, ambient, lightMap.r) on the lightmap UVs (unit 1). ambient is the lit
 * tint and diffuse the shadowed one, as in the vertex-lit shaders, where d peaks on faces turned
 * away from the light.
 */
public class LightmapShader extends BaseShader {
    protected int rm_Vertex;
    protected int rm_TexCoordDiffuse;
    protected int rm_TexCoordLm;
    protected int view_proj_matrix;
    protected int baseMap;
    protected int lightMap;
    protected int ambient;
    protected int diffuse;

    public LightmapShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoordDiffuse() {
        return rm_TexCoordDiffuse;
    }

    public int getRm_TexCoordLm() {
        return rm_TexCoordLm;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getBaseMap() {
        return baseMap;
    }

    public int getLightMap() {
        return lightMap;
    }

    public int getAmbient() {
        return ambient;
    }

    public int getDiffuse() {
        return diffuse;
    }

    /**
     * The vertex source with extra declarations and a chunk run at the end of main.
     */
    protected String lightmapVertexShader(String declarations, String chunk) {
        return "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec2 rm_TexCoordDiffuse;\n" +
                "attribute vec2 rm_TexCoordLm;\n" +
                "varying vec2 vTexCoordDiffuse;\n" +
                "varying vec2 vTexCoordLm;\n" +
                declarations +
                "\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "  vTexCoordDiffuse = rm_TexCoordDiffuse;\n" +
                "  vTexCoordLm = rm_TexCoordLm;\n" +
                chunk +
                "}";
    }

    /**
     * The fragment source with extra declarations, a chunk that sets gl_FragColor from the tint
     * light, and a chunk run after the color-mode processing.
     */
    protected String lightmapFragmentShader(String declarations, String chunk, String postChunk) {
        return "precision mediump float;\n" +
                "uniform sampler2D baseMap;\n" +
                "uniform sampler2D lightMap;\n" +
                "uniform vec4 ambient;\n" +
                "uniform vec4 diffuse;\n" +
                "varying vec2 vTexCoordDiffuse;\n" +
                "varying vec2 vTexCoordLm;\n" +
                declarations +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "  vec4 light = mix(diffuse, ambient, texture2D(lightMap, vTexCoordLm).r);\n" +
                chunk +
                "  /*POST_FRAGMENT*/;\n" +
                postChunk +
                "}";
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = lightmapVertexShader("", "");
        fragmentShaderCode = lightmapFragmentShader("",
                "  gl_FragColor = texture2D(baseMap, vTexCoordDiffuse) * light;\n", "");
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoordDiffuse = getAttrib("rm_TexCoordDiffuse");
        rm_TexCoordLm = getAttrib("rm_TexCoordLm");
        view_proj_matrix = getUniform("view_proj_matrix");
        baseMap = getUniform("baseMap");
        lightMap = getUniform("lightMap");
        ambient = getUniform("ambient");
        diffuse = getUniform("diffuse");
    }
}

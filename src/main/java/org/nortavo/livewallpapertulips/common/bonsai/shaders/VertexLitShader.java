/*
 * Builds GLSL ES sources for a textured model lit once per vertex, and stores the handle of every
 * attribute and uniform they declare. vertexLitVertexShader and vertexLitFragmentShader take extra
 * declarations and a chunk. Subclasses such as the leaves, glitter and snow shaders use them to
 * reuse the lighting while adding varyings or swapping the fragment color. fillCode assembles the
 * plain variant, and the caller uploads values through the getters.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Textured model lit per vertex: baseMap times mix(ambient, diffuse, d * diffuseCoef), with
 * d = pow(N.L, diffuseExponent) taken in view space, the lighting of PlaneBodyLitShader. lightDir
 * needs w = 0 so the view translation does not reach it. A coefficient above 1 pushes the mix past
 * diffuse.
 */
public class VertexLitShader extends BaseShader {
    /**
     * Handles from getAttrib and getUniform, set only in fillUniformsAttributes. Each getter
     * returns one for the caller to upload data to.
     */
    protected int rm_Vertex;
    protected int rm_TexCoord0;
    protected int rm_Normal;
    protected int view_proj_matrix;
    protected int view_matrix;
    protected int baseMap;
    protected int ambient;
    protected int diffuse;
    protected int lightDir;
    protected int diffuseCoef;
    protected int diffuseExponent;

    public VertexLitShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getView_matrix() {
        return view_matrix;
    }

    public int getBaseMap() {
        return baseMap;
    }

    public int getAmbient() {
        return ambient;
    }

    public int getDiffuse() {
        return diffuse;
    }

    public int getLightDir() {
        return lightDir;
    }

    public int getDiffuseCoef() {
        return diffuseCoef;
    }

    public int getDiffuseExponent() {
        return diffuseExponent;
    }

    /**
     * The vertex source with extra declarations and a chunk run at the end of main.
     */
    protected String vertexLitVertexShader(String declarations, String chunk) {
        // The light factor is computed per vertex and interpolated, so it varies linearly across
        // each triangle. With N.L 0.5, diffuseExponent 2 and diffuseCoef 2, d is 0.25 and the mix
        // weight 0.5, halfway from ambient to diffuse. A vertex facing away clamps N.L to 0 and
        // gets plain ambient. diffuseExponent must stay above 0, as GLSL leaves pow(0, 0)
        // undefined. chunk runs after vTexCoord is set, so it may overwrite it.
        return "uniform vec4 lightDir;\n" +
                "uniform mat4 view_matrix;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "uniform vec4 diffuse;\n" +
                "uniform vec4 ambient;\n" +
                "uniform float diffuseCoef;\n" +
                "uniform float diffuseExponent;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec2 rm_TexCoord0;\n" +
                "attribute vec3 rm_Normal;\n" +
                "varying vec2 vTexCoord;\n" +
                "varying vec4 vDiffuseColor;\n" +
                declarations +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "   gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "   vec3 vLightVec = (view_matrix * lightDir).xyz;\n" +
                "   vec3 vNormal = normalize(view_matrix * vec4(rm_Normal, 0.0)).xyz;\n" +
                "   float d = pow(max(0.0, dot(vNormal, normalize(vLightVec))), diffuseExponent);\n" +
                "   vDiffuseColor = mix(ambient, diffuse, d * diffuseCoef);\n" +
                "   vTexCoord = rm_TexCoord0;\n" +
                chunk +
                "}";
    }

    /**
     * The fragment source with extra declarations and a chunk that sets gl_FragColor.
     */
    protected String vertexLitFragmentShader(String declarations, String chunk) {
        return "precision mediump float;\n" +
                "uniform sampler2D baseMap;\n" +
                "varying vec2 vTexCoord;\n" +
                "varying vec4 vDiffuseColor;\n" +
                declarations +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                chunk +
                "   /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = vertexLitVertexShader("", "");
        fragmentShaderCode = vertexLitFragmentShader("",
                "   gl_FragColor = vDiffuseColor * texture2D(baseMap, vTexCoord);\n");
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_Normal = getAttrib("rm_Normal");
        view_proj_matrix = getUniform("view_proj_matrix");
        view_matrix = getUniform("view_matrix");
        baseMap = getUniform("baseMap");
        ambient = getUniform("ambient");
        diffuse = getUniform("diffuse");
        lightDir = getUniform("lightDir");
        diffuseCoef = getUniform("diffuseCoef");
        diffuseExponent = getUniform("diffuseExponent");
    }
}

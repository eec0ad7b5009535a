/*
 * Builds the same sphere-map and lightmap shading as SphericalMapLMShader, except that the normal
 * map and aoMap are both read at the first UV set, so a mesh needs one texture coordinate pair.
 * StatueBaseRenderer uses it, feeding the statue lightmap as aoMap and enabling only position, one
 * UV and normal. fillUniformsAttributes stores the handles the getters return.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class SphericalMapLmSingleUvShader extends BaseShader {
    private int view_proj_matrix;
    private int view_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_Normal;
    private int normalMap;
    private int sphereMap;
    private int aoMap;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getView_matrix() {
        return view_matrix;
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

    public int getNormalMap() {
        return normalMap;
    }

    public int getSphereMap() {
        return sphereMap;
    }

    public int getAoMap() {
        return aoMap;
    }

    public SphericalMapLmSingleUvShader(){
        super();
    }

    public SphericalMapLmSingleUvShader(ShaderPreprocessing [] vertexPreprocessings, ShaderPreprocessing [] fragmentPreprocessings){
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        // Multiplying the normal with w 0 removes view translation; only rm_TexCoord0 is passed
        // on, so the fragment stage has a single UV varying.
        vertexShaderCode =
                "precision highp float;\r\n"+
                        "uniform mat4 view_proj_matrix;\r\n"+
                        "uniform mat4 view_matrix;\r\n"+
                        "\r\n"+
                        "attribute vec4 rm_Vertex;\r\n"+
                        "attribute vec2 rm_TexCoord0;\r\n"+
                        "attribute vec2 rm_TexCoord1;\r\n"+
                        "attribute vec3 rm_Normal;\r\n"+
                        "\r\n"+
                        "varying vec3 vNormal;\r\n"+
                        "varying mediump vec2 vTexCoord0;\r\n"+
                        "\r\n"+
                        "void main( void )\r\n"+
                        "{\r\n"+
                        "   gl_Position = view_proj_matrix * rm_Vertex;\r\n"+
                        "\r\n"+
                        "   vTexCoord0 = vec2(rm_TexCoord0);\r\n"+
                        "\r\n"+
                        "   vNormal = (view_matrix * vec4(rm_Normal, 0.0)).xyz;\r\n"+
                        "}";

        // Both texture reads share vTexCoord0, so the normal map and lightmap must be laid out on
        // the same UVs. With ao.g 0.25 the exponent is 1/0.26, about 3.85, turning a sphere value
        // of 0.5 into about 0.07; ao.b 0.5 then halves rgb while alpha keeps only the 1/1.01
        // exponent.
        fragmentShaderCode =
                "precision highp float;\r\n" +
                        "uniform sampler2D normalMap;\r\n" +
                        "uniform sampler2D sphereMap;\r\n" +
                        "uniform sampler2D aoMap;\r\n" +
                        "varying mediump vec2 vTexCoord0;\r\n" +
                        "varying vec3 vNormal;\r\n" +
                        "const vec4 SMALL_VALUE = vec4(0.01, 0.01, 0.01, 0.01);\r\n"+
                        "const vec4 VEC4_ONE = vec4(1.0, 1.0, 1.0, 1.0);\r\n"+
                        "\r\n" +
                        "/*UNIFORMS*/\n"+
                        "void main()\r\n" +
                        "{\r\n" +
                        "   vec3 normColor = texture2D(normalMap,vTexCoord0).rgb;\r\n" +
                        "   vec4 aoColor = texture2D(aoMap,vTexCoord0);\r\n" +
                        "   vec3 norm = normColor * 2.0 - 1.0;\r\n" +
                        "   \r\n" +
                        "   vec3 vNormal2 = normalize(\r\n" +
                        "      vNormal\r\n" +
                        "      + norm\r\n" +
                        "   ) * 0.5\r\n" +
                        "   ;\r\n"+
                        "\r\n" +
                        "   vec4 sphereColor = texture2D(sphereMap,\r\n" +
                        "      vec2(vNormal2.x, vNormal2.y));\r\n" +
                        "   sphereColor = pow(sphereColor, VEC4_ONE / (vec4(aoColor.g, aoColor.g, aoColor.g, 1.0) + SMALL_VALUE));\r\n" +
                        "   sphereColor *= vec4(aoColor.b, aoColor.b, aoColor.b, 1.0);\r\n" +
                        "     \r\n" +
                        "   gl_FragColor = sphereColor;// * normColor.b;\r\n"+
                        "  /*POST_FRAGMENT*/;\n"+
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Only three attributes are looked up here, matching the three that StatueBaseRenderer
        // enables and points at its 12-byte vertex.
        super.fillUniformsAttributes();
        view_proj_matrix = getUniform("view_proj_matrix");
        view_matrix = getUniform("view_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_Normal = getAttrib("rm_Normal");
        normalMap = getUniform("normalMap");

        sphereMap = getUniform("sphereMap");
        aoMap = getUniform("aoMap");
    }
}

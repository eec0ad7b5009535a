/*
 * Builds a sphere-map statue shader with a separate lightmap UV set: the vertex stage projects the
 * position, passes two UV sets through and turns the normal into view space. The fragment stage
 * perturbs that normal with a normal map, uses its x and y to sample the sphere map, then darkens
 * the sample with the green and blue channels of aoMap read at the second UV set.
 * fillUniformsAttributes stores the handles the getters return for drawing.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class SphericalMapLMShader extends BaseShader {
    private int view_proj_matrix;
    private int view_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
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

    public int getRm_TexCoord1() {
        return rm_TexCoord1;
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

    public SphericalMapLMShader(){
        super();
    }

    public SphericalMapLMShader(ShaderPreprocessing [] vertexPreprocessings, ShaderPreprocessing [] fragmentPreprocessings){
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    /**
     * The normal map is read at the first UV set and aoMap at the second, so a mesh drawn with
     * this shader needs both rm_TexCoord0 and rm_TexCoord1 data.
     */
    @Override
    protected void fillCode() {
        // The normal is multiplied with w set to 0, so any translation in view_matrix is dropped
        // and only its rotation and scale reach vNormal.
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
                        "varying mediump vec2 vTexCoord1;\r\n"+
                        "\r\n"+
                        "void main( void )\r\n"+
                        "{\r\n"+
                        "   gl_Position = view_proj_matrix * rm_Vertex;\r\n"+
                        "\r\n"+
                        "   vTexCoord0 = vec2(rm_TexCoord0);\r\n"+
                        "   vTexCoord1 = vec2(rm_TexCoord1);\r\n"+
                        "\r\n"+
                        "   vNormal = (view_matrix * vec4(rm_Normal, 0.0)).xyz;\r\n"+
                        "}";

        // normColor times 2 minus 1 maps [0,1] to [-1,1], so 0.5 gives 0. The normalized sum is
        // halved, keeping each sphere-map coordinate within [-0.5, 0.5]; a normal facing the
        // viewer gives (0, 0). The pow exponent is 1/(ao.g + 0.01) for rgb and 1/1.01 for alpha:
        // ao.g 1.0 gives about 0.99 and barely changes color, ao.g 0.5 gives about 1.96 so 0.5
        // drops near 0.26, and SMALL_VALUE keeps ao.g 0 from dividing by zero, giving exponent
        // 100. Then ao.b scales rgb, leaving alpha.
        fragmentShaderCode =
                "precision highp float;\r\n" +
                        "uniform sampler2D normalMap;\r\n" +
                        "uniform sampler2D sphereMap;\r\n" +
                        "uniform sampler2D aoMap;\r\n" +
                        "varying mediump vec2 vTexCoord0;\r\n" +
                        "varying mediump vec2 vTexCoord1;\r\n" +
                        "varying vec3 vNormal;\r\n" +
                        "const vec4 SMALL_VALUE = vec4(0.01, 0.01, 0.01, 0.01);\r\n"+
                        "const vec4 VEC4_ONE = vec4(1.0, 1.0, 1.0, 1.0);\r\n"+
                        "\r\n" +
                        "/*UNIFORMS*/\n"+
                        "void main()\r\n" +
                        "{\r\n" +
                        "   vec3 normColor = texture2D(normalMap,vTexCoord0).rgb;\r\n" +
                        "   vec4 aoColor = texture2D(aoMap,vTexCoord1);\r\n" +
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
        // Handles are stored after super.fillUniformsAttributes and cover both UV attributes,
        // which drawing code must enable for this shader.
        super.fillUniformsAttributes();
        view_proj_matrix = getUniform("view_proj_matrix");
        view_matrix = getUniform("view_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_TexCoord1 = getAttrib("rm_TexCoord1");
        rm_Normal = getAttrib("rm_Normal");
        normalMap = getUniform("normalMap");

        sphereMap = getUniform("sphereMap");
        aoMap = getUniform("aoMap");
    }
}

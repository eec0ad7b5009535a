/*
 * Variant of GroundShader that keeps GroundShader's fragment shader but replaces the vertex
 * shader. The diffuse texture uses its own coordinate set, rm_TexCoord_diffuse. The two normal-map
 * layers are driven by rm_TexCoord0 instead of vertex position, and they scroll linearly with
 * timeX and timeY with no wave term.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

public class GroundDecoShader extends GroundShader {
    private int rm_TexCoord_diffuse;

    @Override
    protected void fillCode() {
        // super.fillCode fills both sources, so only the vertex source needs replacing and the
        // fragment source stays as inherited.
        super.fillCode();
        // Layer 0 example: BUMP_SCALE0 is 0.6 and BUMP_VELOCITY0 is (0.024, 0.021). rm_TexCoord0
        // (1, 1) with timeX 10 therefore gives vTextureCoord0.x = 0.6 + 0.24 = 0.84. Layer 1
        // scales by about 0.167 and moves at (0.05, 0.06) per time unit, so the two layers drift
        // apart.
        vertexShaderCode =
                "attribute vec4 rm_Vertex;\r\n" +
                        "attribute vec2 rm_TexCoord0;\r\n" +
                        "attribute vec2 rm_TexCoord_diffuse;\r\n" +
                        "\r\n" +
                        "uniform mat4 view_proj_matrix;\r\n" +
                        "uniform float fogDistance;\r\n" +
                        "uniform float fogStartDistance;\r\n" +
                        "uniform float timeX;\r\n" +
                        "uniform float timeY;\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord;\r\n" +
                        "varying float vFogAmount;\r\n" +
                        "\r\n" +
                        "const vec2 BUMP_SCALE0 = vec2(1.2, 1.2) / 2.0;\r\n" +
                        "const vec2 BUMP_SCALE1 = vec2(0.5, 0.5) / 3.0;\r\n" +
                        "const vec2 BUMP_VELOCITY0 = vec2(0.16, 0.14) * 0.15;\r\n" +
                        "const vec2 BUMP_VELOCITY1 = vec2(0.25, 0.3) * 0.2;\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord0;\r\n" +
                        "varying vec2 vTextureCoord1;\r\n" +
                        "\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
                        "   //vTextureCoord    = gl_MultiTexCoord0.xy;\r\n" +
                        "   vTextureCoord = rm_TexCoord_diffuse;\r\n" +
                        "\r\n" +
                        "  vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\r\n" +
                        "\r\n" +
                        "  vTextureCoord0 = rm_TexCoord0 * BUMP_SCALE0;\r\n" +
                        "  vTextureCoord0.x += timeX * BUMP_VELOCITY0.x;\r\n" +
                        "  vTextureCoord0.y += timeY * BUMP_VELOCITY0.y;\r\n" +
                        "  vTextureCoord1 = rm_TexCoord0 * BUMP_SCALE1;\r\n" +
                        "  vTextureCoord1.x += timeX * BUMP_VELOCITY1.x;\r\n" +
                        "  vTextureCoord1.y += timeY * BUMP_VELOCITY1.y;\r\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The inherited lookups run first, then the extra attribute for the diffuse coordinates.
        super.fillUniformsAttributes();

        rm_TexCoord_diffuse = getAttrib("rm_TexCoord_diffuse");
    }

    public int getRm_TexCoord_diffuse() {
        return rm_TexCoord_diffuse;
    }
}

/*
 * Adds per-vertex lighting to the chunked animated-texture shader. The vertex stage fetches each
 * vertex's position and normal from two textures with the same gl_VertexID-based lookup and row
 * blending, then computes a narrow highlight term from the normal and light direction. The
 * fragment stage mixes the texture color toward that color plus uLightColor by the highlight
 * amount. fillUniformsAttributes caches the four extra uniform locations after the parent's, and
 * callers set them through the getters.
 */
package org.nortavo.livewallpapertulips.common.reaper.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.animation.DiffuseAnimatedTextureChunkedShader;

public class LitAnimatedTextureChunkedShader extends DiffuseAnimatedTextureChunkedShader {

    /**
     * Uniform locations; sNormals is a sampler, so its value must be a texture unit number.
     */
    protected int sNormals;
    protected int uLightDir;
    protected int uLightColor;
    protected int uLightIntensity;

    public int getSNormals() {
        return sNormals;
    }

    public int getULightDir() {
        return uLightDir;
    }

    public int getULightColor() {
        return uLightColor;
    }

    public int getULightIntensity() {
        return uLightIntensity;
    }

    public LitAnimatedTextureChunkedShader(ShaderPreprocessing[] vertexShaderPreprocessings, ShaderPreprocessing[] fragmentShaderPreprocessings) {
        super(vertexShaderPreprocessings, fragmentShaderPreprocessings);
    }

    @Override
    protected void fillCode() {

        // The parent's fillCode still runs, though both sources are then replaced in full.
        super.fillCode();

        // Column = gl_VertexID % uTextureWidthInt and chunk = gl_VertexID / uTextureWidthInt as in
        // the depth shader, with linearFilter now run on sPositions and on sNormals using the same
        // coordinates, so both textures need the same layout; texture coordinates still come from
        // the rm_TexCoord0 attribute. Light is max(0, dot(normal, uLightDir))^5 times intensity,
        // and the dot covers all four components; dot 0.9 gives 0.59 but 0.5 gives only 0.03,
        // which keeps the highlight narrow.
        vertexShaderCode =
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform sampler2D sPositions;\n" +
                "uniform sampler2D sNormals;\n" +
                "// x = texture width; y = texel half width; z = sampler y coord (animation frame); w = chunk size\n" +
                "uniform vec4 uTexelSizes;\n" +
                "uniform float uTexelHeight;\n" +
                "uniform int uTextureWidthInt;\n" +
                "uniform vec4 uLightDir;\n" +
                "uniform float uLightIntensity;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "/*UNIFORMS*/\n" +
                "in vec2 rm_TexCoord0;\n" +
                "out vec2 vTextureCoord;\n" +
                "out float vVertexLight;\n" +
                "\n" +
                "float getCenter(float y) {\n" +
                "  return y - mod(y, uTexelHeight) + uTexelHeight * 0.5;\n" +
                "}\n" +
                "\n" +
                "vec4 linearFilter(vec2 coords, sampler2D sTexture) {\n" +
                "  vec2 coords1 = vec2(coords.x, coords.y - uTexelHeight * 0.49);\n" +
                "  vec2 coords2 = vec2(coords.x, coords.y + uTexelHeight * 0.49);\n" +
                "  float center1 = getCenter(coords1.y);\n" +
                "  float center2 = getCenter(coords2.y);\n" +
                "  vec4 v1 = texture(sTexture, vec2(coords1.x, center1));\n" +
                "  vec4 v2 = texture(sTexture, vec2(coords2.x, center2));\n" +
                "  float d1 = abs(coords.y - center1);\n" +
                "  float d2 = abs(coords.y - center2);\n" +
                "  if (d1 > d2) {\n" +
                "    return mix( v1, v2, d1 / (uTexelHeight) );\n" +
                "  } else {\n" +
                "    return mix( v2, v1, d2 / (uTexelHeight) );\n" +
                "  }\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "  float id = float(gl_VertexID % uTextureWidthInt);" +
                "  float chunk = float(gl_VertexID / uTextureWidthInt);" +
                "  vec2 coords = vec2(id / uTexelSizes.x + uTexelSizes.y, uTexelSizes.z);" +
                "  coords.y += chunk * uTexelSizes.w;" +
                "  vec4 position = linearFilter(coords, sPositions);" +
                "  vec4 normal = linearFilter(coords, sNormals);" +
                "  gl_Position = view_proj_matrix * position;\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "  float d = pow( max(0.0, dot(normal, uLightDir)), 5.0 );\n" +
                "  vVertexLight = d * uLightIntensity;\n" +
                "  /*POST_VERTEX*/;\n" +
                "}";
        // vVertexLight 0 gives the plain texture and 1 adds the full uLightColor, e.g. 0.5 adds
        // half; an intensity that pushes it above 1 extrapolates past color + uLightColor.
        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "in vec2 vTextureCoord;\n" +
                "in float vVertexLight;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 uLightColor;\n" +
                "/*UNIFORMS*/\n" +
                "out vec4 fragColor;\n" +
                "\n" +
                "void main() {\n" +
                "  vec4 color = texture(sTexture, vTextureCoord);\n" +
                "  vec4 highlight = color + uLightColor;\n" +
                "  fragColor = mix(color, highlight, vVertexLight);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent's lookups run first so its sampler and texel uniforms are cached too.
        super.fillUniformsAttributes();
        sNormals = getUniform("sNormals");
        uLightDir = getUniform("uLightDir");
        uLightColor = getUniform("uLightColor");
        uLightIntensity = getUniform("uLightIntensity");
    }
}

/*
 * Draws a textured model whose positions are not vertex attributes. The vertex stage turns
 * gl_VertexID into a column and a chunk, reads the position for the current animation frame from
 * sPositions, and blends it linearly with the neighbouring frame row. Only the UV comes from the
 * vertex buffer. The caller supplies the texture layout through four uniforms. drawModel then
 * binds the UV array, uploads the MVP for the model transform and draws indexed triangles.
 */
package org.nortavo.livewallpapertulips.common.shaders.animation;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;

import java.util.Map;

/**
 * Textured model whose vertex positions come from an animation texture (sPositions) indexed by
 * gl_VertexID, as in DepthAnimatedTextureChunkedShader; only the UVs are vertex attributes. GLSL
 * ES 3.00: preprocessing for it writes fragColor.
 */
public class DiffuseAnimatedTextureChunkedShader extends BaseShader implements IAnimatedTextureChunkedShader {

    protected int view_proj_matrix;
    protected int rm_TexCoord0;
    protected int sTexture;
    /**
     * An integer copy of the width, needed because gl_VertexID is split with integer % and /.
     * uTexelSizes.x must hold the same width, or the column computed in the shader stops matching
     * the texel centres.
     */
    protected int uTextureWidthInt;
    /**
     * The height of one texture row in texture coordinates. getCenter snaps y to a row's centre
     * with it, so for a texture of R equal rows it is 1/R.
     */
    protected int uTexelHeight;
    protected int sPositions;
    protected int uTexelSizes;

    /**
     * The only constructor, so the preprocessing arrays are always passed, even when they are
     * empty.
     */
    public DiffuseAnimatedTextureChunkedShader(ShaderPreprocessing[] vertexShaderPreprocessings, ShaderPreprocessing[] fragmentShaderPreprocessings) {
        super(vertexShaderPreprocessings, fragmentShaderPreprocessings);
    }

    @Override
    public int getUTexelSizes() {
        return uTexelSizes;
    }

    @Override
    public int getSPositions() {
        return sPositions;
    }

    /**
     * With a width of 1024, vertex 2500 gives id 452 and chunk 2. The shader reads x = 452/1024
     * plus the half texel, and y = uTexelSizes.z + 2 * uTexelSizes.w, so each 1024-vertex chunk
     * has its own band of rows.
     */
    @Override
    public int getUTextureWidthInt() {
        return uTextureWidthInt;
    }

    @Override
    public int getUTexelHeight() {
        return uTexelHeight;
    }

    public int getSTexture() {
        return sTexture;
    }

    /**
     * linearFilter traced with row height 0.1 and y = 0.17. The probes 0.121 and 0.219 snap to the
     * row centres 0.15 and 0.25, giving d1 = 0.02 and d2 = 0.08. The else branch returns mix(v2,
     * v1, 0.8), which is 80% of the 0.15 row. At a centre such as y = 0.15 both probes snap to the
     * same row, and that row is returned as it is.
     */
    @Override
    protected void fillCode() {
        // Positions are filtered between the two nearest frame rows by hand, like the depth
        // shader, so the result does not depend on the texture's filter mode.
        vertexShaderCode =
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform sampler2D sPositions;\n" +
                "// x = texture width; y = texel half width; z = sampler y coord (animation frame); w = chunk size\n" +
                "uniform vec4 uTexelSizes;\n" +
                "uniform float uTexelHeight;\n" +
                "uniform int uTextureWidthInt;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "/*UNIFORMS*/\n" +
                "in vec2 rm_TexCoord0;\n" +
                "out vec2 vTextureCoord;\n" +
                "\n" +
                "float getCenter(float y) {\n" +
                "  return y - mod(y, uTexelHeight) + uTexelHeight * 0.5;\n" +
                "}\n" +
                "\n" +
                "vec4 linearFilter(vec2 coords) {\n" +
                "  vec2 coords1 = vec2(coords.x, coords.y - uTexelHeight * 0.49);\n" +
                "  vec2 coords2 = vec2(coords.x, coords.y + uTexelHeight * 0.49);\n" +
                "  float center1 = getCenter(coords1.y);\n" +
                "  float center2 = getCenter(coords2.y);\n" +
                "  vec4 v1 = texture(sPositions, vec2(coords1.x, center1));\n" +
                "  vec4 v2 = texture(sPositions, vec2(coords2.x, center2));\n" +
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
                "  float id = float(gl_VertexID % uTextureWidthInt);\n" +
                "  float chunk = float(gl_VertexID / uTextureWidthInt);\n" +
                "  vec2 coords = vec2(id / uTexelSizes.x + uTexelSizes.y, uTexelSizes.z);\n" +
                "  coords.y += chunk * uTexelSizes.w;\n" +
                "  gl_Position = view_proj_matrix * linearFilter(coords);\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "  /*POST_VERTEX*/;\n" +
                "}";

        // Unlike the NoMipmaps shaders, it samples with texture(), so mip selection follows the
        // texture's own filter settings.
        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "in vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "out vec4 fragColor;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "  fragColor = texture(sTexture, vTextureCoord);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    /**
     * There is no rm_Vertex lookup, because the vertex stage declares no position attribute.
     */
    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        sTexture = getUniform("sTexture");
        uTextureWidthInt = getUniform("uTextureWidthInt");
        uTexelHeight = getUniform("uTexelHeight");
        sPositions = getUniform("sPositions");
        uTexelSizes = getUniform("uTexelSizes");
    }

    /**
     * The caller has called use() and set sPositions, uTexelSizes, uTexelHeight and
     * uTextureWidthInt. Vertices are the scene's 12-byte half-float layout (position at 0, UV at
     * 6); the position is not read.
     */
    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz) {
        // Null selects the built-in half-float UV pointer.
        drawModel(renderer, model, x, y, z, rx, ry, rz, sx, sy, sz, null);
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz, Map<Integer, AttributeDescriptor> attributeDescriptors) {
        model.bindBuffers();
        // Only the UV array is enabled, since positions are fetched from sPositions.
        GLES30.glEnableVertexAttribArray(rm_TexCoord0);
        if (attributeDescriptors == null) {
            // Three half floats of position take bytes 0 to 6 and two of UV take 6 to 10, and
            // bytes 10 to 12 are skipped. Vertex n's UV therefore starts at byte 12n + 6.
            GLES30.glVertexAttribPointer(rm_TexCoord0, 2, GLES30.GL_HALF_FLOAT, false, 12, 6);
        } else {
            AttributeDescriptor.setPointers(attributeDescriptors);
        }

        // The transform applies to the positions read from sPositions, so the same animation can
        // be placed and scaled per draw.
        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        GLES30.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getMVPMatrix(), 0);

        // In an indexed draw, gl_VertexID is the index value read from the element buffer. Each
        // 16-bit index therefore both picks the UV and addresses the animation texture through
        // column and chunk.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("DiffuseAnimatedTextureChunkedShader glDrawElements");
    }
}

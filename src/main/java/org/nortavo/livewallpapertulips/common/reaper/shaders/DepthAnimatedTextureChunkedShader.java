/*
 * Draws an animated mesh whose vertex positions come from a texture rather than vertex attributes,
 * as a standalone GLSL ES 3.00 program. Each vertex uses gl_VertexID to find its column and chunk
 * row, blends the two texel rows nearest the animation frame, and projects the result with
 * view_proj_matrix; the fragment stage writes a constant green. drawModel only binds the model's
 * buffers, uploads the MVP matrix and draws indexed triangles, so the program must already be in
 * use and sPositions and the texel uniforms must be set beforehand through the getters.
 */
package org.nortavo.livewallpapertulips.common.reaper.shaders;

import android.opengl.GLES30;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.animation.IAnimatedTextureChunkedShader;

public class DepthAnimatedTextureChunkedShader extends BaseShader implements IAnimatedTextureChunkedShader {

    /**
     * Uniform locations cached by fillUniformsAttributes; no attribute locations are looked up
     * because positions come from the texture.
     */
    protected int view_proj_matrix;
    protected int uTextureWidthInt;
    protected int uTexelHeight;
    protected int sPositions;
    /**
     * uTexelSizes packs texture width, half texel width, frame y coordinate and chunk row stride;
     * with width 512, vertex 1030 is column 6 in chunk 2, sampled at x = 6/512 + half texel and y
     * = frame + 2 * stride.
     */
    protected int uTexelSizes;

    @Override
    public int getUTexelSizes() {
        return uTexelSizes;
    }

    @Override
    public int getSPositions() {
        return sPositions;
    }

    @Override
    public int getUTextureWidthInt() {
        return uTextureWidthInt;
    }

    @Override
    public int getUTexelHeight() {
        return uTexelHeight;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    @Override
    protected void fillCode() {
        // getCenter snaps y to the centre of its texel row; linearFilter samples the rows 0.49
        // texel above and below and blends them by distance. With texel height 0.1 and y 0.12, the
        // centres are 0.05 and 0.15, d1 is 0.07 and d2 is 0.03, so the result is 0.3 of the lower
        // row plus 0.7 of the upper. On an exact centre both samples hit the same row. Matching
        // uTextureWidthInt to uTexelSizes.x keeps column ids aligned with pixel centres.
        vertexShaderCode =
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform sampler2D sPositions;\n" +
                "// x = texture width; y = texel half width; z = sampler y coord (animation frame); w = chunk size\n" +
                "uniform vec4 uTexelSizes;\n" +
                "uniform float uTexelHeight;\n" +
                "uniform int uTextureWidthInt;\n" +
                "uniform mat4 view_proj_matrix;\n" +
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
                "  float id = float(gl_VertexID % uTextureWidthInt);" +
                "  float chunk = float(gl_VertexID / uTextureWidthInt);" +
                "  vec2 coords = vec2(id / uTexelSizes.x + uTexelSizes.y, uTexelSizes.z);" +
                "  coords.y += chunk * uTexelSizes.w;" +
                "  vec4 position = linearFilter(coords);" +
                "  gl_Position = view_proj_matrix * position;\n" +
                "}";

        // Constant green output; this stage reads no textures or varyings.
        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "out vec4 fragColor;\n" +
                "\n" +
                "void main() {\n" +
                "  fragColor = vec4(0.0, 1.0, 0.0, 1.0);\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        uTextureWidthInt = getUniform("uTextureWidthInt");
        uTexelHeight = getUniform("uTexelHeight");
        sPositions = getUniform("sPositions");
        uTexelSizes = getUniform("uTexelSizes");
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz) {
        // Passes null descriptors, which the full overload never reads.
        drawModel(renderer, model, x, y, z, rx, ry, rz, sx, sy, sz, null);
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz, Map<Integer, AttributeDescriptor> attributeDescriptors) {
        // Binding the model's buffers makes the index offset 0 below refer to this model; no
        // attribute arrays are enabled, since positions are read from sPositions.
        model.bindBuffers();

        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        GLES30.glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);

        // For indexed draws gl_VertexID is the index value, so each index picks its texture column
        // and chunk.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);

        checkGlError("DiffuseAnimatedTextureShader glDrawElements");
    }
}

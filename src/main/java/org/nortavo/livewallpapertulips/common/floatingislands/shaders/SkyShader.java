/*
 * Draws a sky mesh whose colour at each fragment is a cubemap lookup. The lookup direction comes
 * from FogShader's shared cubemapDirection helper, applied to the model-space position. The colour
 * therefore depends on the mesh's own coordinates, not on where the draw's transform puts it.
 * fillCode builds the sources, and fillUniformsAttributes looks up the locations by the names
 * those sources declare. drawModel binds the model's buffers, points rm_Vertex at them, uploads
 * the draw's matrix and issues one indexed draw.
 */
package org.nortavo.livewallpapertulips.common.floatingislands.shaders;

import android.opengl.GLES30;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;

/**
 * Sky dome coloured from the cubemap in the direction of each model-space vertex, so a dome
 * centred on the scene shows the same colours the fog picks from the same cubemap.
 */
public class SkyShader extends BaseShader implements IDrawableShader {
    /**
     * Attribute and uniform locations, valid only after fillUniformsAttributes. texCubemap is
     * exposed so the caller can point the sampler at the unit holding the cubemap.
     */
    protected int rm_Vertex;
    protected int view_proj_matrix;
    protected int texCubemap;

    public SkyShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getTexCubemap() {
        return texCubemap;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "in vec4 rm_Vertex;\n" +
                "out vec3 vDirection;\n" +
                FogShader.CUBEMAP_DIRECTION +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "    vDirection = cubemapDirection(rm_Vertex.xyz);\n" +
                "}";

        // vDirection is not normalised after interpolation, but a cube map lookup uses only the
        // direction of its coordinate, so its length does not matter.
        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform samplerCube texCubemap;\n" +
                "in vec3 vDirection;\n" +
                "out vec4 fragColor;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    fragColor = texture(texCubemap, vDirection);\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        view_proj_matrix = getUniform("view_proj_matrix");
        texCubemap = getUniform("texCubemap");
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z,
                          float rx, float ry, float rz, float sx, float sy, float sz) {
        // Passing null selects the built-in position layout of the longer overload.
        drawModel(renderer, model, x, y, z, rx, ry, rz, sx, sy, sz, null);
    }

    /**
     * Float vertices of 20 bytes, of which only the position at 0 is read.
     */
    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z,
                          float rx, float ry, float rz, float sx, float sy, float sz,
                          Map<Integer, AttributeDescriptor> attributes) {
        // This method makes no use() call and binds no texture, so the caller must make this
        // program current and bind the cubemap first.
        model.bindBuffers();
        GLES30.glEnableVertexAttribArray(rm_Vertex);
        if (attributes == null) {
            GLES30.glVertexAttribPointer(rm_Vertex, 3, GLES30.GL_FLOAT, false, 20, 0);
        } else {
            AttributeDescriptor.setPointers(attributes);
        }
        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        // The combined matrix of this draw goes into view_proj_matrix, so the sky moves and scales
        // with x through sz like any other model.
        GLES30.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getMVPMatrix(), 0);
        // Indices are read as unsigned shorts, so a sky model can have at most 65536 vertices.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("SkyShader glDrawElements");
    }
}

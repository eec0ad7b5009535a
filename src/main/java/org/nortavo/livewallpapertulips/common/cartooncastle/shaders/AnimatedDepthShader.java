/*
 * Renders only depth for a model whose parts move. The vertex stage runs the subclass's animate()
 * on the position and throws away the turned normal, and the fragment stage writes nothing.
 * drawModel reads the same packed 16-byte vertices as the lit shader, but points only position and
 * part and uploads only the MVP matrix.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

import android.opengl.GLES30;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;

/**
 * Depth pass of an AnimatedSmShader model: the same movement chunk on the same vertex layout,
 * with no color output.
 */
public abstract class AnimatedDepthShader extends BaseShader implements IDrawableShader {
    protected int rm_Vertex;
    protected int rm_Part;
    protected int view_proj_matrix;

    /**
     * The same chunk as the lit shader's getAnimationChunk().
     */
    protected abstract String getAnimationChunk();

    @Override
    protected void fillCode() {
        // animate() also turns a normal; this pass has none, so it turns a dummy.
        vertexShaderCode =
            "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "in vec4 rm_Vertex;\n" +
                "in uint rm_Part;\n" +
                getAnimationChunk() +
                "void main(void) {\n" +
                "    vec3 normal = vec3(0.0, 0.0, 1.0);\n" +
                "    gl_Position = view_proj_matrix * animate(rm_Vertex, normal);\n" +
                "}\n";
        // An empty main writes no color, so this pass is useful only for the depth it leaves.
        // mediump is enough because nothing is computed.
        fragmentShaderCode =
            "#version 300 es\n" +
                "precision mediump float;\n" +
                "void main(void) {\n" +
                "}\n";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_Part = getAttrib("rm_Part");
        view_proj_matrix = getUniform("view_proj_matrix");
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz) {
        drawModel(renderer, model, tx, ty, tz, rx, ry, rz, sx, sy, sz, null);
    }

    /**
     * The attribute map is not read; the layout is AnimatedSmShader's.
     */
    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz,
                          Map<Integer, AttributeDescriptor> attributeDescriptors) {
        model.bindBuffers();

        GLES30.glEnableVertexAttribArray(rm_Vertex);
        GLES30.glEnableVertexAttribArray(rm_Part);
        // Offsets 0 and 13 pick the position half floats and the part byte out of each 16-byte
        // vertex, skipping texcoord and normal. The part needs the integer pointer call because
        // the shader reads it as a uint.
        GLES30.glVertexAttribPointer(rm_Vertex, 3, GLES30.GL_HALF_FLOAT, false, AnimatedSmShader.STRIDE, 0);
        GLES30.glVertexAttribIPointer(rm_Part, 1, GLES30.GL_UNSIGNED_BYTE, AnimatedSmShader.STRIDE, 13);

        renderer.calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);
        // This must be the full MVP of the model, because the vertex stage applies no other matrix
        // to animate()'s output.
        GLES30.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getMVPMatrix(), 0);

        // Three indices per triangle from the model's 16-bit element buffer, the same draw the lit
        // shader issues, so both passes cover the same triangles.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError(getClass().getSimpleName() + " glDrawElements");
    }
}

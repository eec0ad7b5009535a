/*
 * Draws a mesh in a single uniform color whose alpha is taken per vertex from the first texture
 * coordinate. Its standard vertices are 20 bytes: three position floats and two texture-coordinate
 * floats, of which the shader reads only the first. Both drawModel overloads use this fixed layout
 * and build the transform through the renderer. drawModelWithoutTransform accepts a layout from
 * the caller and uploads the renderer's current matrix unchanged.
 */
package org.nortavo.livewallpapertulips.common.airport.shaders;

import static android.opengl.GLES20.*;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;

public class PlaneTracesShader extends BaseShader implements IDrawableShader {
    /**
     * Locations filled by fillUniformsAttributes.
     */
    private int rm_Vertex, rm_TexCoord0, view_proj_matrix, color;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getColor() {
        return color;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    @Override
    protected void fillCode() {
        // The vertex stage copies color and overwrites only its alpha with rm_TexCoord0.x; for
        // example, color (1, 1, 1, 1) with x = 0.3 gives (1, 1, 1, 0.3). rm_TexCoord0.y is not
        // used. The alpha shows as transparency only if blending is enabled when drawing.
        vertexShaderCode =
                "precision highp float;\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute vec2 rm_TexCoord0;\n" +
                        "uniform mat4 view_proj_matrix;\n" +
                        "uniform mediump vec4 color;\n" +
                        "varying mediump vec4 vColor;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vColor = color;\n" +
                        "    vColor.a = rm_TexCoord0.x;\n" +
                        "    gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "}";

        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec4 vColor;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_FragColor = vColor;\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        view_proj_matrix = getUniform("view_proj_matrix");
        color = getUniform("color");
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z, float rx, float ry, float rz, float scaleX, float scaleY, float scaleZ, Map<Integer, AttributeDescriptor> attributes) {
        // Forwards without the map, so the fixed 20-byte layout applies even when a map is passed.
        drawModel(renderer, model, x, y, z, rx, ry, rz, scaleX, scaleY, scaleZ);
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z, float rx, float ry, float rz, float scaleX, float scaleY, float scaleZ) {
        model.bindBuffers();
        glEnableVertexAttribArray(getRm_Vertex());
        glEnableVertexAttribArray(getRm_TexCoord0());

        // 20-byte vertex: 3 floats position + 2 floats texture coordinates
        glVertexAttribPointer(getRm_Vertex(), 3, GL_FLOAT, false, 20, 0);
        // Texture coordinates start at byte 12, right after the three position floats.
        glVertexAttribPointer(getRm_TexCoord0(), 2, GL_FLOAT, false, 20, 12);

        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, scaleX, scaleY, scaleZ);

        glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);
        glDrawElements(GL_TRIANGLES, model.getNumTriangles() * 3, GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements PlaneTracesShader");
    }

    public void drawModelWithoutTransform(RendererWithExposedMethods renderer, FullModel model,
                                          Map<Integer, AttributeDescriptor> attributes) {
        model.bindBuffers();
        glEnableVertexAttribArray(getRm_Vertex());
        glEnableVertexAttribArray(getRm_TexCoord0());

        // Null selects the same fixed layout drawModel uses. Otherwise each key is an attribute
        // location given its own pointer description, and an empty map sets no pointers.
        if (attributes == null) {
            glVertexAttribPointer(getRm_Vertex(), 3, GL_FLOAT, false, 20, 0);
            glVertexAttribPointer(getRm_TexCoord0(), 2, GL_FLOAT, false, 20, 12);
        }
        else {
            for (Map.Entry<Integer, AttributeDescriptor> attr : attributes.entrySet()) {
                AttributeDescriptor desc = attr.getValue();
                glVertexAttribPointer(attr.getKey(), desc.size, desc.type, desc.normalized, desc.stride, desc.offset);
            }
        }

        // The renderer's existing matrix is uploaded without being recomputed, so it must already
        // describe this model's transform.
        glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);
        glDrawElements(GL_TRIANGLES, model.getNumTriangles() * 3, GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements w/o transform PlaneTracesShader");
    }
}

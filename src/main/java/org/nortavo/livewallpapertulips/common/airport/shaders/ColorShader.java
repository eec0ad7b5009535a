/*
 * Draws indexed triangles in one uniform color, with positions transformed by a single matrix. The
 * vertex layout is either a tightly packed three-float position or a map, supplied by the caller,
 * from attribute location to pointer description. drawModel builds the matrix from position,
 * rotation and scale through the renderer before drawing. drawModelWithoutTransform uploads
 * whatever matrix the renderer already holds, so one computed transform can serve several draws.
 * The color uniform is never written here; callers set it through the location from getColor.
 */
package org.nortavo.livewallpapertulips.common.airport.shaders;

import static android.opengl.GLES20.*;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;

public class ColorShader extends BaseShader implements IDrawableShader {
    /**
     * Locations filled by fillUniformsAttributes; as int fields they read 0 until that method
     * runs.
     */
    protected int rm_Vertex, view_proj_matrix, color;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getColor() {
        return color;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "precision highp float;\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "uniform mat4 view_proj_matrix;\n" +
                        "void main() {\n" +
                        "    gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "}";
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "uniform vec4 color;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_FragColor = color;\n" +
                        "}";

    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        view_proj_matrix = getUniform("view_proj_matrix");
        color = getUniform("color");
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float x, float y, float z, float rx, float ry, float rz, float scaleX, float scaleY, float scaleZ) {
        // Null selects the packed 12-byte position layout in the overload below.
        drawModel(renderer, model, x, y, z, rx, ry, rz, scaleX, scaleY, scaleZ, null);

    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float x, float y, float z, float rx, float ry, float rz, float scaleX, float scaleY, float scaleZ,
                          Map<Integer, AttributeDescriptor> attributes) {
        model.bindBuffers();
        glEnableVertexAttribArray(getRm_Vertex());

        // Null means positions are three floats packed back to back, 12 bytes per vertex, starting
        // at byte 0.
        if (attributes == null) {
            glVertexAttribPointer(getRm_Vertex(), 3, GL_FLOAT, false, 12, 0);
        }
        else {
            // Each key is an attribute location passed straight to glVertexAttribPointer. Only
            // rm_Vertex is enabled above, so any other location in the map must be enabled by the
            // caller to be read. An empty map sets no pointer, which leaves rm_Vertex with its
            // previous pointer state.
            for (Map.Entry<Integer, AttributeDescriptor> attr : attributes.entrySet()) {
                AttributeDescriptor desc = attr.getValue();
                glVertexAttribPointer(attr.getKey(), desc.size, desc.type, desc.normalized, desc.stride, desc.offset);
            }
        }
        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, scaleX, scaleY, scaleZ);

        glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);
        // The count passed is three times getNumTriangles(), read as unsigned shorts.
        glDrawElements(GL_TRIANGLES, model.getNumTriangles() * 3, GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements ColorShader");
    }

    public void drawModelWithoutTransform(RendererWithExposedMethods renderer, FullModel model,
                                          Map<Integer, AttributeDescriptor> attributes) {
        model.bindBuffers();
        glEnableVertexAttribArray(getRm_Vertex());

        if (attributes == null) {
            glVertexAttribPointer(getRm_Vertex(), 3, GL_FLOAT, false, 12, 0);
        }
        else {
            for (Map.Entry<Integer, AttributeDescriptor> attr : attributes.entrySet()) {
                AttributeDescriptor desc = attr.getValue();
                glVertexAttribPointer(attr.getKey(), desc.size, desc.type, desc.normalized, desc.stride, desc.offset);
            }
        }

        // There is no calculateMVPMatrix call here: the matrix the renderer last computed is
        // uploaded as is, so the caller must have computed it for this model beforehand.
        glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);
        // Example: a model with 200 triangles draws 600 indices; unsigned short indices can
        // address at most 65536 vertices.
        glDrawElements(GL_TRIANGLES, model.getNumTriangles() * 3, GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements w/o transform ColorShader");
    }

}

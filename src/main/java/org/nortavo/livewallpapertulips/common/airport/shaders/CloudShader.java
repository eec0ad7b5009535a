/*
 * Draws an indexed mesh in one flat color. The vertex shader moves each vertex along z by a sine
 * wave. The wave's phase comes from a per-vertex byte coordinate and from the uTime uniform, and
 * the size of the move is also multiplied by uTime, so it grows as uTime grows. fillCode supplies
 * the GLSL, fillUniformsAttributes stores the attribute and uniform locations, and drawModel binds
 * the model, describes its interleaved layout, uploads the transform and issues the indexed draw.
 * Color and time are exposed only as locations through getters; drawModel never writes them.
 */
package org.nortavo.livewallpapertulips.common.airport.shaders;

import static android.opengl.GLES20.*;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;

public class CloudShader extends BaseShader implements IDrawableShader {
    /**
     * Locations looked up by name in fillUniformsAttributes; time holds the location of the GLSL
     * uniform uTime.
     */
    protected int rm_Vertex, rm_TexCoord0, view_proj_matrix, color, time;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getColor() {
        return color;
    }

    public int getTime() {
        return time;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    @Override
    protected void fillCode() {
        // Worked example: rm_Texcoord0 is read from a normalized byte, so a stored byte of 128
        // arrives as about 0.502 and the phase is about 40.2 plus uTime * 0.001. The resulting
        // sine lies in [-1, 1] and is scaled by 750 and again by uTime before it is added to z.
        vertexShaderCode =
                "precision highp float;\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute float rm_TexCoord0;\n" +
                        "uniform mat4 view_proj_matrix;\n" +
                        "uniform float uTime;\n" +
                        "\n" +
                        "const float NOISE_AMPLITUDE = 750.;\n" +      // wave amplitude
                        "const float NOISE_SCALE = 80.0;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 vertex = rm_Vertex;\n" +
                        "    float offset = sin(rm_TexCoord0 * NOISE_SCALE + uTime * 0.001);\n" +
                        "    vertex.z += offset * NOISE_AMPLITUDE * uTime;\n" +
                        "    gl_Position = view_proj_matrix * vertex;\n" +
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
        super.fillUniformsAttributes();
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        view_proj_matrix = getUniform("view_proj_matrix");
        color = getUniform("color");
        time = getUniform("uTime");
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float x, float y, float z, float rx, float ry, float rz, float scaleX, float scaleY, float scaleZ) {
        // Passes a null map; the longer overload does not read the map and always uses the fixed
        // 16-byte layout.
        drawModel(renderer, model, x, y, z, rx, ry, rz, scaleX, scaleY, scaleZ, null);
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float x, float y, float z, float rx, float ry, float rz, float scaleX, float scaleY, float scaleZ,
                          Map<Integer, AttributeDescriptor> attributes) {
        // The buffers bindBuffers leaves bound matter here, because the pointer offsets below and
        // the draw offset 0 are byte offsets into the bound vertex and index buffers.
        model.bindBuffers();
        glEnableVertexAttribArray(getRm_Vertex());
        glEnableVertexAttribArray(getRm_TexCoord0());

        // 16-byte vertex: 3 floats position + 1 unsigned byte texture coordinate
        glVertexAttribPointer(getRm_Vertex(), 3, GL_FLOAT, false, 16, 0);
        // Normalized, so byte values 0..255 reach the shader as 0.0..1.0; bytes 13 to 15 of each
        // vertex are not read.
        glVertexAttribPointer(getRm_TexCoord0(), 1, GL_UNSIGNED_BYTE, true, 16, 12);

        // The matrix computed here is read back through getMVPMatrix on the next line, so the two
        // calls must stay in this order.
        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, scaleX, scaleY, scaleZ);
        glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);

        // Indices are read as unsigned shorts, and the count is three times getNumTriangles().
        glDrawElements(GL_TRIANGLES, model.getNumTriangles() * 3, GL_UNSIGNED_SHORT, 0);

        // color and uTime keep whatever values were last set on this program, since uniform values
        // persist per program object.
        checkGlError("glDrawElements CloudsShader");
    }
}

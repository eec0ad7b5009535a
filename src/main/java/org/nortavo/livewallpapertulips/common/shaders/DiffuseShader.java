/*
 * Builds a textured GLSL ES 1.00 program: vertices are transformed by one MVP matrix, and the
 * fragment stage samples sTexture at the passed-on UV. After the program is built,
 * fillUniformsAttributes stores the four locations. drawModel then binds the model's buffers,
 * enables the position and UV arrays, and points them either at a fixed interleaved float layout
 * or at caller-supplied descriptors. It then has the renderer compute the MVP from the model
 * transform, uploads it and draws indexed triangles. Subclasses reuse these protected locations
 * and the draw path, changing only the GLSL.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

import java.util.Map;

/**
 * Textured geometry. The vertex stage passes rm_TexCoord0 on as vTextureCoord; subclasses that
 * replace only the fragment stage read that varying.
 */
public class DiffuseShader extends BaseShader implements IDiffuseShader, IDrawableShader {
    /**
     * Attribute and uniform locations. They are protected so subclasses such as the colored
     * variants can use them with the inherited drawModel.
     */
    protected int rm_Vertex;
    protected int rm_TexCoord0;
    protected int view_proj_matrix;
    /**
     * The sampler location. drawModel never sets it, so choosing the texture unit is left to the
     * caller through this field or getSTexture.
     */
    public int sTexture;

    public DiffuseShader() {
        super();
    }

    public DiffuseShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec2 rm_TexCoord0;\n" +
                "varying vec2 vTextureCoord;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "  /*POST_VERTEX*/;\n" +
                "}";

        fragmentShaderCode = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // These names must match the identifiers in both GLSL strings. That includes every
        // subclass that replaces a stage, because each one keeps this lookup.
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        sTexture = getUniform("sTexture");
    }

    @Override
    public int getRm_Vertex() {
        return rm_Vertex;
    }

    @Override
    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    @Override
    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    @Override
    public int getSTexture() {
        return sTexture;
    }

    /**
     * Float vertices of 20 bytes: x, y, z, then u, v.
     */
    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z,
                          float rx, float ry, float rz, float sx, float sy, float sz) {
        // Passing null selects the built-in 20-byte layout in the overload below.
        drawModel(renderer, model, x, y, z, rx, ry, rz, sx, sy, sz, null);
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z,
                          float rx, float ry, float rz, float sx, float sy, float sz,
                          Map<Integer, AttributeDescriptor> attributes) {
        // The pointer offsets below and the 0 passed to glDrawElements are offsets into the bound
        // array and element buffers, so the buffers are bound before any of them is given.
        model.bindBuffers();
        // Both arrays are enabled in either branch. A descriptor map changes only where the
        // pointers lead, not which locations are enabled.
        GLES20.glEnableVertexAttribArray(rm_Vertex);
        GLES20.glEnableVertexAttribArray(rm_TexCoord0);
        if (attributes == null) {
            // With a 20-byte stride, vertex n has its position at byte 20n and its UV at 20n + 12.
            // For example, vertex 2 has its UV at byte 52.
            GLES20.glVertexAttribPointer(rm_Vertex, 3, GLES20.GL_FLOAT, false, 20, 0);
            GLES20.glVertexAttribPointer(rm_TexCoord0, 2, GLES20.GL_FLOAT, false, 20, 12);
        } else {
            AttributeDescriptor.setPointers(attributes);
        }
        // The renderer holds the MVP result, so it must be computed here for this model's
        // transform just before the upload below reads it.
        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        GLES20.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getMVPMatrix(), 0);
        // Three unsigned-short indices per triangle: 100 triangles draw 300 indices. 16-bit
        // indices reach at most 65536 distinct vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        // The runtime class name is used, so a subclass such as DiffuseNoMipmapsShader reports
        // errors under its own name.
        checkGlError("glDrawElements " + getClass().getSimpleName());
    }
}

/*
 * Renders a model as transformed positions only, with a fragment shader that writes nothing, so a
 * draw contributes depth but no defined colour. fillUniformsAttributes looks up rm_Vertex and
 * view_proj_matrix from the two short sources built in fillCode. drawModel binds the model
 * buffers, reads three half-float positions per 12-byte vertex, uploads the MVP matrix and draws
 * the indexed triangles. Unlike FlagDepthShader, no vertex is displaced, so no time or wave
 * uniforms exist here.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

import android.opengl.GLES30;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;

public class VertexColorDepthShader extends BaseShader implements IDrawableShader {

  public int getView_proj_matrix() {
    return view_proj_matrix;
  }
  public int getRm_Vertex() {
    return rm_Vertex;
  }

  protected int rm_Vertex;
  protected int view_proj_matrix;

  @Override
  protected void fillCode() {
    vertexShaderCode =
        "#version 300 es\n" +
            "precision highp float;\n" +
            "uniform mat4 view_proj_matrix;\n" +
            "in vec4 rm_Vertex;\n" +
            "void main(void) {\n" +
            "    gl_Position = view_proj_matrix * rm_Vertex;\n" +
            "}\n";
    // With no out variable, fragments still pass through depth testing and writing, but any colour
    // attachment receives undefined values.
    fragmentShaderCode =
        "#version 300 es\n" +
            "precision mediump float;\n" +
            "void main(void) {\n" +
            "}\n";
  }

  @Override
  protected void fillUniformsAttributes() {
    rm_Vertex = getAttrib("rm_Vertex");
    view_proj_matrix = getUniform("view_proj_matrix");
  }

  @Override
  public void drawModel(final RendererWithExposedMethods renderer, final FullModel fullModel, final float xTranslate, final float yTranslate, final float zTranslate, final float xRotation, final float yRotation, final float zRotation, final float xScale, final float yScale, final float zScale) {
    // Delegates to the full overload with a null descriptor map.
    drawModel(renderer, fullModel, xTranslate, yTranslate, zTranslate, xRotation, yRotation, zRotation, xScale, yScale, zScale, null);
  }

  @Override
  public void drawModel(final RendererWithExposedMethods renderer, final FullModel fullModel, final float xTranslate, final float yTranslate, final float zTranslate, final float xRotation, final float yRotation, final float zRotation, final float xScale, final float yScale, final float zScale, final Map<Integer, AttributeDescriptor> modelAttributeDescriptors) {
    fullModel.bindBuffers();

    GLES30.glEnableVertexAttribArray(getRm_Vertex());
    // The stride of 12 matches the interleaved layout the flag shaders read; only the first 6
    // bytes, the position, are used here.
    GLES30.glVertexAttribPointer(getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 12, 0);
    // The matrix must be computed before getMVPMatrix is read, or the upload would carry the
    // previous draw's transform.
    renderer.calculateMVPMatrix(xTranslate, yTranslate, zTranslate, xRotation, yRotation, zRotation, xScale, yScale, zScale);
    GLES30.glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);

    // getNumTriangles() is multiplied by 3, treating it as a triangle count of unsigned short
    // indices.
    GLES30.glDrawElements(GLES30.GL_TRIANGLES, fullModel.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
    checkGlError("VertexColorSmShader glDrawElements");
  }

}

/*
 * Draws a model whose vertices sway sideways by a sine wave of time and height, colouring every
 * fragment a flat red. fillCode supplies both GLSL sources, and fillUniformsAttributes caches the
 * locations of the names those sources declare. drawModel then binds the model's buffers, points
 * rm_Vertex at half-float positions, uploads the MVP matrix and issues one indexed draw. drawModel
 * never uploads time, amplitude or waves, so the caller sets them through the IFlagShader
 * locations; uniforms never set keep the GL default of zero, which leaves the mesh unbent.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

import android.opengl.GLES30;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;

public class FlagDepthShader extends BaseShader implements IDrawableShader, IFlagShader {
  public int getView_proj_matrix() {
    return view_proj_matrix;
  }

  @Override
  public int getTime() {
    return time;
  }

  @Override
  public int getAmplitude() {
    return amplitude;
  }

  @Override
  public int getWaves() {
    return waves;
  }

  public int getRm_Vertex() {
    return rm_Vertex;
  }

  /**
   * GL locations filled by fillUniformsAttributes; until it runs they hold Java's default of 0.
   */
  protected int rm_Vertex;
  protected int view_proj_matrix;

  protected int time;
  protected int amplitude;
  protected int waves;

  @Override
  protected void fillCode() {
    // The x offset is sin(time + y * waves) * amplitude * y, applied in model space before the MVP
    // multiply. For example, with time 0, waves 5, amplitude 0.2 and y 1, sin(5) is about -0.959,
    // so x shifts by about -0.192. Vertices at y = 0 never move, and the swing grows linearly with
    // y.
    vertexShaderCode =
        "#version 300 es\n" +
            "precision highp float;\n" +
            "\n" +
            "uniform mat4 view_proj_matrix;\n" +
            "uniform float time;\n" +
            "in vec4 rm_Vertex;\n" +
            "\n" +
            "uniform float amplitude;// = 0.2;\n" +
            "uniform float waves;// = 5.;\n" +
            "\n" +
            "void main(void) {\n" +
            "    vec4 vertex = rm_Vertex;\n" +
            "    float a = sin(time + rm_Vertex.y * waves);\n" +
            "    a *= amplitude;\n" +
            "    a *= vertex.y;\n" +
            "    vertex.x += a;\n" +
            "\n" +
            "    gl_Position = view_proj_matrix * vertex;\n" +
            "}";
    fragmentShaderCode =
        "#version 300 es\n" +
            "precision mediump float;\n" +
            "\n" +
            "out vec4 fragColor;\n" +
            "const vec4 COLOR = vec4(1.0, 0.0, 0.0, 1.0);\n" +
            "\n" +
            "void main(void) {\n" +
            "    fragColor = COLOR;\n" +
            "}";
  }

  @Override
  protected void fillUniformsAttributes() {
    rm_Vertex = getAttrib("rm_Vertex");
    view_proj_matrix = getUniform("view_proj_matrix");
    time = getUniform("time");
    amplitude = getUniform("amplitude");
    waves = getUniform("waves");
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
    // Each vertex takes 12 bytes, and only its first 6 (three half floats of position) are read
    // here. FlagSmShader reads normals from offset 6 of the same layout.
    GLES30.glVertexAttribPointer(getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 12, 0);
    // calculateMVPMatrix must run before getMVPMatrix so the uploaded matrix carries this model's
    // transform.
    renderer.calculateMVPMatrix(xTranslate, yTranslate, zTranslate, xRotation, yRotation, zRotation, xScale, yScale, zScale);
    GLES30.glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);

    // The count is getNumTriangles() * 3, so that value is taken as a triangle count; indices are
    // unsigned shorts.
    GLES30.glDrawElements(GLES30.GL_TRIANGLES, fullModel.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
    checkGlError("VertexColorSmShader glDrawElements");
  }

}

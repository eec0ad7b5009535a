/*
 * Draws the swaying flag mesh with directional lighting, a shadow-map lookup and distance fog. It
 * repeats FlagDepthShader's sine bend and also tilts each normal to follow it. The vertex shader
 * computes a light coefficient in view space, a biased light-space position for the shadow lookup
 * and a fog amount. The fragment shader takes the smaller of the shadow and light coefficients,
 * blends ambient toward diffuse by it, then mixes in fog. drawModel uploads only the three
 * matrices; every other uniform located by fillUniformsAttributes must be set by the caller.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

import android.opengl.GLES30;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;
import org.nortavo.livewallpapertulips.common.shaders.IFogShader;
import org.nortavo.livewallpapertulips.common.shaders.shadowmaps.IShadowShader;
import org.nortavo.livewallpapertulips.common.shaders.shadowmaps.ShadowmapChunks;

public class FlagSmShader extends BaseShader
    implements IDrawableShader, IShadowShader, IFogShader, IFlagShader {
  public int getView_proj_matrix() {
    return view_proj_matrix;
  }
  public int getView_matrix() {
    return view_matrix;
  }
  public int getModel_matrix() {
    return model_matrix;
  }
  public int getAmbient() {
    return ambient;
  }
  public int getDiffuse() {
    return diffuse;
  }
  public int getLightDir() {
    return lightDir;
  }
  public int getDiffuseCoef() {
    return diffuseCoef;
  }
  public int getDiffuseExponent() {
    return diffuseExponent;
  }
  public int getColor() {
    return color;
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
  public int getRm_Normal() {
    return rm_Normal;
  }

  /**
   * Attribute and uniform locations, all filled by fillUniformsAttributes and 0 before it runs.
   */
  protected int rm_Vertex;
  protected int rm_Normal;
  protected int view_proj_matrix;
  protected int model_matrix;
  protected int view_matrix;
  protected int ambient;
  protected int diffuse;
  protected int lightDir;
  protected int diffuseCoef;
  protected int diffuseExponent;
  protected int color;

  /**
   * Wave uniforms exposed through IFlagShader; drawModel does not set them, so the bent position
   * and the tilted normal both use whatever values were last uploaded.
   */
  protected int time;
  protected int amplitude;
  protected int waves;

  // Shadowmaps stuff
  protected int sDepth;
  /**
   * Locations of uniforms declared in the spliced ShadowmapChunks text, exposed through
   * IShadowShader.
   */
  protected int projectionMatrix, modelMatrix, lightMatrix;
  protected int texelSize;
  protected int lightVector;
  protected int shadowBrightnessVS;
  protected int shadowBrightnessFS;
  protected int pcfBiasCorrection;

  // Fog stuff
  protected int fogColor;
  /**
   * fogDistance is the divisor in FOG_CHUNK_VS, so it must be non-zero for a defined fog amount.
   */
  protected int fogStartDistance;
  protected int fogDistance;

  @Override
  public int getSDepth() {
    return sDepth;
  }

  @Override
  public int getProjectionMatrix() {
    return projectionMatrix;
  }

  @Override
  public int getModelMatrix() {
    return modelMatrix;
  }
  @Override
  public int getLightMatrix() {
    return lightMatrix;
  }
  @Override
  public int getTexelSize() {
    return texelSize;
  }
  @Override
  public int getLightVector() {
    return lightVector;
  }
  @Override
  public int getShadowBrightnessVS() {
    return shadowBrightnessVS;
  }
  @Override
  public int getShadowBrightnessFS() {
    return shadowBrightnessFS;
  }
  @Override
  public int getPcfBiasCorrection() {
    return pcfBiasCorrection;
  }
  @Override
  public int getFogStartDistance() {
    return fogStartDistance;
  }
  @Override
  public int getFogDistance() {
    return fogDistance;
  }
  @Override
  public int getFogColor() {
    return fogColor;
  }

  /**
   * BIAS, ScaleMatrix, vPosition and the other shadow and fog names used below are declared only
   * in the spliced chunk strings, so they must stay in the source. FOG_CHUNK_VS reads gl_Position,
   * which is why it is appended after gl_Position is assigned.
   */
  @Override
  protected void fillCode() {
    // The normal is tilted with the bend: n = cos(time + y * waves) * 0.6 * y, and normal.y is
    // replaced, not offset, by -n * normal.x. Example: time 0, waves 5, y 1 gives cos(5) of about
    // 0.284 and n of about 0.170, so (1, 0, 0) becomes (1, -0.170, 0) before normalising. The
    // light term is pow(max(0, N·L), diffuseExponent) * diffuseCoef, so N·L 0.5 with exponent 2
    // and coefficient 1 gives 0.25. The shadow position is pushed along the world normal by BIAS *
    // (1 - lamb): no push when facing the light, 2 * BIAS when facing away.
    vertexShaderCode =
        "#version 300 es\n"
            + "precision highp float;\n"

            + "\n"
            + "uniform vec4 lightDir;\n"
            + "uniform mat4 view_matrix;\n"
            + "uniform mat4 model_matrix;\n"
            + "uniform mat4 view_proj_matrix;\n"
            + "uniform float diffuseCoef;\n"
            + "uniform float diffuseExponent;\n"
            + "\n"
            + "uniform vec4 color;\n"
            + "uniform float time;\n"
            + "\n"
            + "out vec4 vDiffuseColor;\n"
            + "out float vLightCoeff;\n"
            + "\n"
            + "in vec4 rm_Vertex;\n"
            + "in vec3 rm_Normal;\n"
            + "\n"
            + "const float ONE = 1.0;\n"
            + "const float ZERO = 0.0;\n"
            + "\n"
            + "uniform float amplitude;\n"
            + "uniform float waves;\n"
            + "\n"
            + "// Shadowmaps stuff\n"
            + ShadowmapChunks.UNIFORMS_VARYINGS_CONST_VS

            + "\n"
            + "// Fog stuff\n"
            + FogChunks.FOG_UNIFORMS_VS

            + "\n"
            + "const float NORMAL_BEND_COEFF = 0.6;\n"
            + "\n"
            + "void main(void)\n"
            + "{\n"
            + "    vec4 vertex = rm_Vertex;\n"
            + "    vec3 animatedNormal = rm_Normal;\n"
            + "\n"
            + "    float a = sin(time + rm_Vertex.y * waves);\n"
            + "    a *= amplitude;\n"
            + "    a *= vertex.y;\n"
            + "    vertex.x += a;\n"
            + "\n"
            + "    float n = cos(time + rm_Vertex.y * waves) * NORMAL_BEND_COEFF;\n"
            + "    n *= vertex.y;\n"
            + "    animatedNormal.y = -n * animatedNormal.x;\n"
            + "    animatedNormal = normalize(animatedNormal);\n"
            + "\n"
            + "    vec4 pos = model_matrix * vertex;\n"
            + "\n"
            + "    gl_Position = view_proj_matrix * vertex;\n"
            + "\n"
            + "    vec3 vLightVec = (view_matrix * lightDir).xyz;\n"
            + "    vec4 normal = model_matrix * vec4(animatedNormal, ZERO);\n"
            + "    vec3 vNormal = normalize(view_matrix * normal).xyz; // w component of animatedNormal might be ignored, and implicitly converted to vec4 in uniform declaration\n"
            + "    float d = pow(max(ZERO, dot(vNormal, normalize(vLightVec))), diffuseExponent); // redundant normalize() ??\n"
            + "\n"
            + "    vDiffuseColor = color;\n"
            + "    vLightCoeff = d * diffuseCoef;\n"
            + "\n"

            + "    // Shadowmap stuff\n"
            + "    vec3 LightVec = normalize(lightVector);\n"
            + "    vec3 worldNormal = normalize(mat3(modelMatrix) * animatedNormal);\n"
            + "    float lamb = (dot(worldNormal, LightVec)); // range is -1...1 https://chortle.ccsu.edu/vectorlessons/vch09/vch09_6.html\n"
            + "    vertex.xyz += worldNormal * BIAS * (ONE - lamb);\n"
            + "    vPosition = ScaleMatrix * projectionMatrix * lightMatrix * modelMatrix * vertex;\n"
            + "\n"
            + "    // Fog stuff\n"
            + FogChunks.FOG_CHUNK_VS
            + "}";
    // depth is the light-space position after the perspective divide. The ShadowmapChunks helper,
    // given the condition text vFogAmount > 0.1, produces colorCoeff. Clamping to
    // shadowBrightnessFS caps how dark shadows get, and min() then keeps whichever of shadow and
    // light darkens more. Example: colorCoeff 0.2, shadowBrightnessFS 0.5 and vLightCoeff 0.8 give
    // 0.5 after clamp and min, so the colour is vDiffuseColor * mix(ambient, diffuse, 0.5). Fog is
    // mixed in last, over the lit colour.
    fragmentShaderCode =
        "#version 300 es\n"
            + "precision mediump float;\n"

            + "\n"
            + "in vec2 vTexCoord;\n"
            + "in vec4 vDiffuseColor;\n"
            + "in float vLightCoeff;\n"
            + "out vec4 fragColor;\n"

            + "\n"
            + "uniform mediump vec4 diffuse;\n"
            + "uniform mediump vec4 ambient;\n"

            + "\n"
            + "// Shadowmaps stuff\n"
            + ShadowmapChunks.UNIFORMS_VARYINGS_CONST_FILTERED_FS

            + "\n"
            + "// Fog stuff\n"
            + FogChunks.FOG_UNIFORMS_FS

            + "\n"
            + "void main(void)\n"
            + "{\n"
            + "    highp vec3 depth = vPosition.xyz / vPosition.w;\n"
            + ShadowmapChunks.shadowSmoothConditional5TapEs3("vFogAmount > 0.1")
            + "    colorCoeff = clamp(colorCoeff, shadowBrightnessFS, 1.); // clamp to limit shadow intensity\n"
            + "    float lightCoeff = min(colorCoeff, vLightCoeff); // this mixes Lambert and shadow coefficients\n"
            + "    fragColor = vDiffuseColor * mix(ambient, diffuse, lightCoeff);\n"

            + "\n"
            + "    // Fog stuff\n"
            + FogChunks.FOG_CHUNK_FS
            + "}";
  }

  /**
   * Each name must match a declaration in the sources built by fillCode, including those spliced
   * from ShadowmapChunks and FogChunks.
   */
  @Override
  protected void fillUniformsAttributes() {
    rm_Vertex = getAttrib("rm_Vertex");
    rm_Normal = getAttrib("rm_Normal");
    view_matrix = getUniform("view_matrix");
    view_proj_matrix = getUniform("view_proj_matrix");
    model_matrix = getUniform("model_matrix");
    ambient = getUniform("ambient");
    diffuse = getUniform("diffuse");
    lightDir = getUniform("lightDir");
    diffuseCoef = getUniform("diffuseCoef");
    diffuseExponent = getUniform("diffuseExponent");
    color = getUniform("color");
    time = getUniform("time");
    amplitude = getUniform("amplitude");
    waves = getUniform("waves");

    // Shadowmaps stuff
    sDepth = getUniform("sDepth");
    projectionMatrix = getUniform("projectionMatrix");
    modelMatrix = getUniform("modelMatrix");
    lightMatrix = getUniform("lightMatrix");
    texelSize = getUniform("texelSize");
    lightVector = getUniform("lightVector");
    shadowBrightnessFS = getUniform("shadowBrightnessFS");
    pcfBiasCorrection = getUniform("pcfBiasCorrection");

    // Fog stuff
    fogColor = getUniform("fogColor");
    fogStartDistance = getUniform("fogStartDistance");
    fogDistance = getUniform("fogDistance");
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
    GLES30.glEnableVertexAttribArray(getRm_Normal());
    // The stride of 12 bytes holds three half-float positions in bytes 0 to 5 and three
    // signed-byte normals starting at byte 6. The normals are normalised, so 127 reads as 1.0 and
    // 64 as about 0.504.
    GLES30.glVertexAttribPointer(getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 12, 0);
    GLES30.glVertexAttribPointer(getRm_Normal(), 3, GLES30.GL_BYTE, true, 12, 6);

    // calculateMVPMatrix runs first so all three getters return this draw's matrices. The
    // shadow-side projectionMatrix, modelMatrix and lightMatrix are separate uniforms and are not
    // set here.
    renderer.calculateMVPMatrix(xTranslate, yTranslate, zTranslate, xRotation, yRotation, zRotation, xScale, yScale, zScale);
    GLES30.glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);
    GLES30.glUniformMatrix4fv(getView_matrix(), 1, false, renderer.getViewMatrix(), 0);
    GLES30.glUniformMatrix4fv(getModel_matrix(), 1, false, renderer.getModelMatrix(), 0);

    // As in FlagDepthShader, getNumTriangles() counts triangles and the indices are unsigned shorts.
    GLES30.glDrawElements(GLES30.GL_TRIANGLES, fullModel.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
    checkGlError("FlagSmShader glDrawElements");
  }
}

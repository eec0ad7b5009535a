/*
 * Draws static meshes whose vertices carry a half-float position, a one-byte palette index and a
 * byte normal. Each is lit with a palette color, a shaped diffuse term, a filtered shadow-map
 * lookup and distance fog. fillCode builds the GLSL from local text plus ShadowmapChunks
 * fragments, and fillUniformsAttributes then looks up every location by name. drawModel binds the
 * model's buffers, describes the packed vertex layout, writes the three matrices and issues the
 * indexed draw. The palette, lighting, shadow and fog uniforms are not written here, so the caller
 * has to set them before drawModel runs.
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

public class VertexColorSmShader extends BaseShader implements IDrawableShader, IShadowShader, IFogShader {

    /**
     * Receives the renderer's MVP matrix in drawModel, so gl_Position in the vertex shader already
     * includes the model transform.
     */
    protected int view_proj_matrix;
    protected int model_matrix;
    protected int ambient, diffuse;
    protected int lightDir, diffuseCoef, diffuseExponent;
    /**
     * Location of the 32-entry vec3 palette; each vertex's one-byte rm_Color picks an entry, so
     * the model's color bytes have to stay below 32.
     */
    protected int colors;

    /**
     * Attribute locations; drawModel enables all three and points each of them into the same
     * interleaved vertex buffer.
     */
    protected int rm_Vertex;
    protected int rm_Normal;
    protected int rm_Color;

    protected int view_matrix;

    // Shadowmap stuff
    protected int sDepth;
    /**
     * Shadow and fog locations back the IShadowShader and IFogShader getters; their uniforms are
     * declared inside the ShadowmapChunks text or the fog lines of fillCode, and code outside
     * drawModel writes them.
     */
    protected int projectionMatrix;
    protected int modelMatrix;
    protected int lightMatrix;
    protected int texelSize;
    protected int lightVector;
    protected int shadowBrightnessVS;
    protected int shadowBrightnessFS;
    protected int pcfBiasCorrection;
    // Fog stuff
    protected int fogStartDistance;
    protected int fogDistance;
    protected int fogColor;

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

    public int getColors() {
        return colors;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getRm_Color() {
        return rm_Color;
    }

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

    @Override
    protected void fillCode() {
        // Vertex stage: vLightCoeff is max(0, n·l) raised to diffuseExponent, times diffuseCoef,
        // so a dot of 0.5 with exponent 2 and coef 1.2 gives 0.25 × 1.2 = 0.3. vPosition, BIAS,
        // ScaleMatrix and the shadow uniforms come from UNIFORMS_VARYINGS_CONST_VS. Before
        // projection into light space the vertex is pushed along the world normal by BIAS × (1 −
        // lamb): zero when facing the light, BIAS at a grazing angle and 2 × BIAS when facing
        // away. Fog grows linearly from fogStartDistance over fogDistance, so with start 10 and
        // distance 20 a clip-space length of 20 gives 0.5.
        vertexShaderCode =
                "#version 300 es\n" + "precision highp float;\n" + "\n" + "uniform vec4 lightDir;\n"
                        + "uniform mat4 view_matrix;\n"
                        + "uniform mat4 model_matrix;\n"
                        + "uniform mat4 view_proj_matrix;\n"
                        + "uniform float diffuseCoef;\n" + "uniform float diffuseExponent;\n" + "\n"
                        + "uniform vec3 colors[32];\n" + "\n" + "out vec4 vDiffuseColor;\n"
                        + "out float vLightCoeff;\n" + "\n" + "in vec4 rm_Vertex;\n" + "in uint rm_Color;\n"
                        + "in vec3 rm_Normal;\n" + "\n" + "const float GROUND_Z = 0.001;\n"
                        + "const float ROOF_ANGLE_THRESHOLD = 0.85;\n" + "const uint CUTOFF_INDEX = 5u;\n"
                        + "const float FADE_AMOUNT = 0.5;\n" + "\n" + "const float ONE = 1.0;\n"
                        + "const float ZERO = 0.0;\n" + "\n" + "// Shadowmaps stuff\n"
                        + ShadowmapChunks.UNIFORMS_VARYINGS_CONST_VS
                        + "\n"
                        + "// Fog stuff\n"
                        + "out float vFogAmount;\n"
                        + "uniform float fogDistance;\n"
                        + "uniform float fogStartDistance;\n"
                        + "\n"
                        + "void main(void)\n"
                        + "{\n"
                        + "    vec4 pos = model_matrix * rm_Vertex;\n"
                        + "\n"
                        + "    gl_Position = view_proj_matrix * rm_Vertex;\n"
                        + "\n"
                        + "    vec3 vLightVec = (view_matrix * lightDir).xyz;\n"

                        + "    vec4 normal = model_matrix * vec4(rm_Normal, ZERO);\n"

                        + "    vec3 vNormal = normalize(view_matrix * normal).xyz; // w component of rm_Normal might be ignored, and implicitly converted to vec4 in uniform declaration\n"

                        + "    float d = pow(max(ZERO, dot(vNormal, normalize(vLightVec))), diffuseExponent); // redundant normalize() ??\n"
                        + "\n" + "    float angle = rm_Normal.z;\n" + "\n"
                        + "    // vec4 color = vec4(0.571, 0.559, 0.736, 1.0); // FIXME\n"
                        + "    // color.r = float(rm_Color) * 0.3;\n"
                        + "    vec4 color = vec4(colors[rm_Color], ONE);\n"
                        + "\n" + "    vDiffuseColor = color;\n" + "    vLightCoeff = d * diffuseCoef;\n"
                        + "\n" + "    // Shadowmap stuff\n"
                        + "    vec3 LightVec = normalize(lightVector);\n"

                        + "    vec3 worldNormal = normalize(mat3(modelMatrix) * rm_Normal);\n"
                        + "    // vLamb is not used in this lighting model\n"
                        + "    // vLamb = clamp( dot(worldNormal, LightVec), shadowBrightnessVS, ONE );\n"
                        + "    float lamb = (dot(worldNormal, LightVec)); // range is -1...1 https://chortle.ccsu.edu/vectorlessons/vch09/vch09_6.html\n"
                        + "    // lamb = pow(lamb, 4.); // this causes too harsh change of lighting\n"
                        + "    vec4 vertex = rm_Vertex;\n"
                        + "    vertex.xyz += worldNormal * BIAS * (ONE - lamb);\n"
                        + "    vPosition = ScaleMatrix * projectionMatrix * lightMatrix * modelMatrix * vertex;\n"
                        + "\n" + "    // Fog stuff\n"
                        + "vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\n" +
                          "}";
        // Fragment stage: the ShadowmapChunks sampling text gets the condition vFogAmount > 0.1
        // and must leave a colorCoeff for the lines after it. The clamp to shadowBrightnessFS and
        // the min with vLightCoeff mean a shadow can only darken. With shadowBrightnessFS 0.4, a
        // fully shadowed pixel (0) becomes 0.4, and a vLightCoeff of 0.9 then yields mix(ambient,
        // diffuse, 0.4). Fog is applied last, so it covers shadowed color too.
        fragmentShaderCode =
                        "#version 300 es\n"
                        + "precision mediump float;\n"
                        + "\n"
                        + "in mediump vec4 vDiffuseColor;\n"
                              + "in mediump float vLightCoeff;\n" + "out vec4 fragColor;\n" + "\n"
                              + "uniform mediump vec4 diffuse;\n"
                              + "uniform mediump vec4 ambient;\n" + "\n"
                              + "// Shadowmaps stuff\n"
                              + ShadowmapChunks.UNIFORMS_VARYINGS_CONST_FILTERED_FS
                              + "\n"
                              + "// Fog stuff\n"
                              + "in float vFogAmount;\n"
                              + "uniform vec4 fogColor;\n"
                              + "\n"
                              + "void main(void)\n"
                              + "{\n"
                              + "    highp vec3 depth = vPosition.xyz / vPosition.w;\n"
                              + "\n"
                              + ShadowmapChunks.shadowSmoothConditional5TapEs3("vFogAmount > 0.1")
                              + "\n"
                              + "    colorCoeff = clamp(colorCoeff, shadowBrightnessFS, 1.); // clamp to limit shadow intensity\n"
                              + "    float lightCoeff = min(colorCoeff, vLightCoeff); // this mixes Lambert and shadow coefficients\n"
                              + "    fragColor = vDiffuseColor * mix(ambient, diffuse, lightCoeff);\n"
                              + "\n"

                              + "    // Fog stuff\n"
                              + "fragColor = mix(fragColor, fogColor, vFogAmount);\n" + "}";


    }

    @Override
    protected void fillUniformsAttributes() {
        // Every string here has to match a name in the GLSL from fillCode, including the names
        // that are declared only inside the ShadowmapChunks text.
        rm_Vertex = getAttrib("rm_Vertex");
        rm_Normal = getAttrib("rm_Normal");
        rm_Color = getAttrib("rm_Color");
        view_matrix = getUniform("view_matrix");
        view_proj_matrix = getUniform("view_proj_matrix");
        model_matrix = getUniform("model_matrix");

        ambient = getUniform("ambient");
        diffuse = getUniform("diffuse");
        lightDir = getUniform("lightDir");
        diffuseCoef = getUniform("diffuseCoef");
        diffuseExponent = getUniform("diffuseExponent");

        colors = getUniform("colors");

        sDepth = getUniform("sDepth");
        projectionMatrix = getUniform("projectionMatrix");
        modelMatrix = getUniform("modelMatrix");
        lightMatrix = getUniform("lightMatrix");
        texelSize = getUniform("texelSize");
        lightVector = getUniform("lightVector");
        shadowBrightnessFS = getUniform("shadowBrightnessFS");
        pcfBiasCorrection = getUniform("pcfBiasCorrection");
        fogColor = getUniform("fogColor");
        fogStartDistance = getUniform("fogStartDistance");
        fogDistance = getUniform("fogDistance");
    }

      @Override
      public void drawModel(RendererWithExposedMethods rendererObject, FullModel model,
          float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz) {
          // Convenience overload that passes null descriptors, which the full overload never
          // reads.
          drawModel(rendererObject, model, tx, ty, tz, rx, ry, rz, sx, sy, sz, null);
      }

      @Override
    public void drawModel(RendererWithExposedMethods rendererObject, FullModel model,
            float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz, Map<Integer, AttributeDescriptor> attributeDescriptors) {
        // Must come before the attribute pointers and the draw, because their byte offsets and the
        // glDrawElements offset 0 refer to whichever buffers are bound at that moment.
        model.bindBuffers();

        // Enable a handle to the triangle vertices
        GLES30.glEnableVertexAttribArray(getRm_Vertex());
        GLES30.glEnableVertexAttribArray(getRm_Color());
        GLES30.glEnableVertexAttribArray(getRm_Normal());

        // Packed 12-byte vertex: bytes 0–5 hold three half-float coordinates, byte 6 the palette
        // index and bytes 7–9 three signed normal bytes, with bytes 10–11 unused. A change to the
        // model format has to change these offsets and the shared stride together.
        GLES30.glVertexAttribPointer(getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 12, 0);
        // The I-variant hands the byte to the shader as an integer, which the uint rm_Color input
        // requires; the float variant would convert it instead.
        GLES30.glVertexAttribIPointer(getRm_Color(), 1, GLES30.GL_UNSIGNED_BYTE, 12, 6); // stride, offset bytes
        // normalized=true maps signed byte 127 to 1.0 and −127 or −128 to −1.0, so normals are
        // stored at 8-bit precision.
        GLES30.glVertexAttribPointer(getRm_Normal(), 3, GLES30.GL_BYTE, true, 12, 7); // stride, offset bytes

        // The transform arguments reach the shader only through this call; the uploads below read
        // the renderer's matrices after it has run.
        rendererObject.calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);

        // apply the projection and view transformation
        GLES30.glUniformMatrix4fv(getView_proj_matrix(), 1, false, rendererObject.getMVPMatrix(), 0);

        // view_matrix rotates the light direction and the normals into view space for the diffuse
        // term, and model_matrix first turns rm_Normal into world orientation.
        GLES30.glUniformMatrix4fv(getView_matrix(), 1, false, rendererObject.getViewMatrix(), 0);
        GLES30.glUniformMatrix4fv(getModel_matrix(), 1, false, rendererObject.getModelMatrix(), 0);

        // Draws three indices per unit of getNumTriangles(). The indices are 16-bit, so one model
        // addresses at most 65536 vertices.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
        // Reports any GL error raised by the calls above, under this label.
        checkGlError("VertexColorSmShader glDrawElements");
    }



}

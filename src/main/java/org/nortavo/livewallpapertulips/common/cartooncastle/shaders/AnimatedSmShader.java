/*
 * Draws a textured model whose parts are moved in the vertex stage by subclass GLSL, lit per
 * vertex, shadowed from a depth map and fogged, with OpenGL ES 3.0 shaders. fillCode stitches the
 * light, shadow, fog and animation text into the two sources, and fillUniformsAttributes stores a
 * handle for each name. drawModel binds the model's buffers, points four attributes into the
 * packed vertex, uploads three matrices and issues one indexed draw.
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

/**
 * Textured, lit, shadowed and fogged model whose parts move in the vertex stage, lit like
 * FlagSmShader. The subclass supplies the GLSL of its movement, which must declare
 * vec4 animate(vec4 vertex, inout vec3 normal) and stay identical to the one in its depth shader,
 * or the model's shadow and its lit image will not line up. sTexture goes on unit 1, because
 * setBaseShadowUniforms puts the shadow map on unit 0.
 */
public abstract class AnimatedSmShader extends BaseShader implements IDrawableShader, IShadowShader, IFogShader {

    /**
     * Vertices are 16 bytes: three half floats of position at 0, two half floats of texcoord at 6,
     * three signed normalized bytes of normal at 10 and one unsigned byte at 13 naming the part
     * the vertex belongs to (0 for the fixed body); bytes 14-15 are unused.
     */
    static final int STRIDE = 16;

    /**
     * Handles filled only by fillUniformsAttributes. The attributes and the three matrices have no
     * getters and are used only by drawModel.
     */
    protected int rm_Vertex;
    protected int rm_TexCoord0;
    protected int rm_Normal;
    protected int rm_Part;
    protected int view_proj_matrix;
    protected int model_matrix;
    protected int view_matrix;
    protected int ambient;
    protected int diffuse;
    protected int lightDir;
    protected int diffuseCoef;
    protected int diffuseExponent;
    protected int sTexture;

    // Shadowmaps stuff
    protected int sDepth;
    /**
     * These feed the shadow lookup position and are separate from model_matrix and view_matrix,
     * which drawModel fills for lighting. The caller must set all three.
     */
    protected int projectionMatrix, modelMatrix, lightMatrix;
    protected int texelSize;
    protected int lightVector;
    protected int shadowBrightnessVS;
    protected int shadowBrightnessFS;
    protected int pcfBiasCorrection;

    // Fog stuff
    protected int fogColor;
    protected int fogStartDistance;
    protected int fogDistance;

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

    public int getsTexture() {
        return sTexture;
    }

    /**
     * Handles exposed through IShadowShader and IFogShader so shared shadow and fog code can set
     * their values; drawModel never touches them.
     */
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
    public int getFogColor() {
        return fogColor;
    }

    @Override
    public int getFogStartDistance() {
        return fogStartDistance;
    }

    @Override
    public int getFogDistance() {
        return fogDistance;
    }

    /**
     * The GLSL declarations and animate() of this model's movement; it may read rm_Part.
     */
    protected abstract String getAnimationChunk();

    /**
     * The vertex stage passes on only a light weight, d * diffuseCoef, and the fragment stage does
     * the color mix. The shadow term is clamped to at least shadowBrightnessFS, and the smaller of
     * it and vLightCoeff is used. With shadowBrightnessFS 0.3, a fully shadowed texel gets 0.3
     * even where vLightCoeff is 0.9. A lit one with vLightCoeff 1.2 is capped at 1. A back-facing
     * vertex has d = 0 and shows plain ambient. diffuseExponent must stay above 0, since pow(0, 0)
     * is undefined.
     */
    @Override
    protected void fillCode() {
        // animate() gets a copy of rm_Normal as an inout argument, so lighting and the shadow bias
        // both use the turned normal. gl_Position is written before the bias, so the offset moves
        // only the point looked up in the shadow map, not the drawn surface. The offset scales
        // with 1 - lamb: a face toward the light (lamb 1) stays put, an edge-on one moves by BIAS,
        // and one facing away by twice BIAS. lightDir needs w = 0 so view_matrix's translation
        // does not reach it.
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
                + "out vec2 vTexCoord;\n"
                + "out float vLightCoeff;\n"
                + "\n"
                + "in vec4 rm_Vertex;\n"
                + "in vec2 rm_TexCoord0;\n"
                + "in vec3 rm_Normal;\n"
                + "in uint rm_Part;\n"
                + "\n"
                + "const float ONE = 1.0;\n"
                + "const float ZERO = 0.0;\n"
                + "\n"
                + "// Shadowmaps stuff\n"
                + ShadowmapChunks.UNIFORMS_VARYINGS_CONST_VS
                + "\n"
                + "// Fog stuff\n"
                + FogChunks.FOG_UNIFORMS_VS
                + "\n"
                + getAnimationChunk()
                + "\n"
                + "void main(void)\n"
                + "{\n"
                + "    vec3 animatedNormal = rm_Normal;\n"
                + "    vec4 vertex = animate(rm_Vertex, animatedNormal);\n"
                + "\n"
                + "    gl_Position = view_proj_matrix * vertex;\n"
                + "\n"
                + "    vec3 vLightVec = (view_matrix * lightDir).xyz;\n"
                + "    vec4 normal = model_matrix * vec4(animatedNormal, ZERO);\n"
                + "    vec3 vNormal = normalize(view_matrix * normal).xyz;\n"
                + "    float d = pow(max(ZERO, dot(vNormal, normalize(vLightVec))), diffuseExponent);\n"
                + "    vLightCoeff = d * diffuseCoef;\n"
                + "    vTexCoord = rm_TexCoord0;\n"
                + "\n"
                + "    // Shadowmap stuff\n"
                + "    vec3 LightVec = normalize(lightVector);\n"
                + "    vec3 worldNormal = normalize(mat3(modelMatrix) * animatedNormal);\n"
                + "    float lamb = dot(worldNormal, LightVec);\n"
                + "    vertex.xyz += worldNormal * BIAS * (ONE - lamb);\n"
                + "    vPosition = ScaleMatrix * projectionMatrix * lightMatrix * modelMatrix * vertex;\n"
                + "\n"
                + "    // Fog stuff\n"
                + FogChunks.FOG_CHUNK_VS
                + "}";
        // The shadow chunk declares colorCoeff; the darker of shadow and Lambert term picks
        // between ambient and diffuse, as in FlagSmShader.
        fragmentShaderCode =
            "#version 300 es\n"
                + "precision mediump float;\n"
                + "\n"
                + "in vec2 vTexCoord;\n"
                + "in float vLightCoeff;\n"
                + "out vec4 fragColor;\n"
                + "\n"
                + "uniform sampler2D sTexture;\n"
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
                + "    float lightCoeff = min(colorCoeff, vLightCoeff);\n"
                + "    fragColor = texture(sTexture, vTexCoord) * mix(ambient, diffuse, lightCoeff);\n"
                + "\n"
                + "    // Fog stuff\n"
                + FogChunks.FOG_CHUNK_FS
                + "}";
    }

    /**
     * Each handle is looked up by the name the source uses. sDepth, texelSize, pcfBiasCorrection
     * and the fog names appear only in the inserted chunks, so those chunks must declare them with
     * these exact names.
     */
    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_Normal = getAttrib("rm_Normal");
        rm_Part = getAttrib("rm_Part");
        view_matrix = getUniform("view_matrix");
        view_proj_matrix = getUniform("view_proj_matrix");
        model_matrix = getUniform("model_matrix");
        ambient = getUniform("ambient");
        diffuse = getUniform("diffuse");
        lightDir = getUniform("lightDir");
        diffuseCoef = getUniform("diffuseCoef");
        diffuseExponent = getUniform("diffuseExponent");
        sTexture = getUniform("sTexture");

        // Shadowmaps stuff
        sDepth = getUniform("sDepth");
        projectionMatrix = getUniform("projectionMatrix");
        modelMatrix = getUniform("modelMatrix");
        lightMatrix = getUniform("lightMatrix");
        texelSize = getUniform("texelSize");
        lightVector = getUniform("lightVector");
        shadowBrightnessVS = getUniform("shadowBrightnessVS");
        shadowBrightnessFS = getUniform("shadowBrightnessFS");
        pcfBiasCorrection = getUniform("pcfBiasCorrection");

        // Fog stuff
        fogColor = getUniform("fogColor");
        fogStartDistance = getUniform("fogStartDistance");
        fogDistance = getUniform("fogDistance");
    }

    /**
     * No attribute map is given; the other overload does not read one anyway.
     */
    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz) {
        drawModel(renderer, model, tx, ty, tz, rx, ry, rz, sx, sy, sz, null);
    }

    /**
     * Only the attribute pointers and the three matrices are set here; the light, movement, shadow
     * and fog uniforms come from the caller. The attribute map is not read.
     */
    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz,
                          Map<Integer, AttributeDescriptor> attributeDescriptors) {
        // This must come before the pointer calls, because their offsets are byte offsets into the
        // array buffer bound at that moment. glDrawElements likewise reads indices from the bound
        // element buffer at offset 0.
        model.bindBuffers();

        GLES30.glEnableVertexAttribArray(rm_Vertex);
        GLES30.glEnableVertexAttribArray(rm_TexCoord0);
        GLES30.glEnableVertexAttribArray(rm_Normal);
        GLES30.glEnableVertexAttribArray(rm_Part);
        // The offsets follow STRIDE's layout: position at 0 takes 6 bytes, texcoord at 6 takes 4,
        // and the normal at 10 takes 3. With normalized set, the signed normal bytes map 127 to
        // 1.0 and -127 to -1.0, so a stored (0, 0, 127) arrives as (0, 0, 1).
        GLES30.glVertexAttribPointer(rm_Vertex, 3, GLES30.GL_HALF_FLOAT, false, STRIDE, 0);
        GLES30.glVertexAttribPointer(rm_TexCoord0, 2, GLES30.GL_HALF_FLOAT, false, STRIDE, 6);
        GLES30.glVertexAttribPointer(rm_Normal, 3, GLES30.GL_BYTE, true, STRIDE, 10);
        // rm_Part is a uint in the shader, so it needs the integer pointer call.
        GLES30.glVertexAttribIPointer(rm_Part, 1, GLES30.GL_UNSIGNED_BYTE, STRIDE, 13);

        // This runs before the uploads so the MVP read next reflects this draw's translation,
        // rotation and scale. Only model_matrix is set here; the shadow stage's modelMatrix is
        // left to the caller.
        renderer.calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz);
        GLES30.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getMVPMatrix(), 0);
        GLES30.glUniformMatrix4fv(view_matrix, 1, false, renderer.getViewMatrix(), 0);
        GLES30.glUniformMatrix4fv(model_matrix, 1, false, renderer.getModelMatrix(), 0);

        // Three 16-bit indices per triangle, so 100 triangles read 300 indices. Unsigned shorts
        // cap the indices at 65535, so one model can address at most 65536 vertices.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError(getClass().getSimpleName() + " glDrawElements");
    }
}

package org.nortavo.livewallpapertulips.common.flowers.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Draws many copies of one model in a single instanced call. Each copy is placed by two texels of
 * sPositions, an RGB16F texture one texel wide per instance and two rows high (the layout of
 * SceneParams.PARTICLES_TEXTURE in floatingislands): row 0 holds x, y and z, row 1 the cos and sin
 * of the copy's turn about z and a 0..1 value that picks its size, uScale.x + uScale.y * value.
 * The texture must be sampled with NEAREST filtering so neighbouring instances never blend.
 */
public class InstancedTexturePositionsShader extends BaseShader {

    /**
     * GLSL ES 3.00 declarations and helpers shared by every instanced vertex shader here and in
     * floatingislands. fetchInstance() must run first in main; it fills instancePosition,
     * instanceRotation, instanceValue and instanceScale for gl_InstanceID + uInstancesOffset.
     */
    protected static final String INSTANCE_CHUNK =
            "uniform highp sampler2D sPositions;\n" +
            "uniform vec2 uScale;\n" +
            "uniform int uInstancesOffset;\n" +
            "\n" +
            "vec3 instancePosition;\n" +
            "vec2 instanceRotation;\n" +
            "float instanceValue;\n" +
            "float instanceScale;\n" +
            "\n" +
            "void fetchInstance() {\n" +
            "    int i = gl_InstanceID + uInstancesOffset;\n" +
            "    vec3 row1 = texelFetch(sPositions, ivec2(i, 1), 0).xyz;\n" +
            "    instancePosition = texelFetch(sPositions, ivec2(i, 0), 0).xyz;\n" +
            "    instanceRotation = row1.xy;\n" +
            "    instanceValue = row1.z;\n" +
            "    instanceScale = uScale.x + uScale.y * row1.z;\n" +
            "}\n" +
            "\n" +
            "vec3 rotateInstance(vec3 v) {\n" +
            "    return vec3(v.x * instanceRotation.x - v.y * instanceRotation.y,\n" +
            "                v.x * instanceRotation.y + v.y * instanceRotation.x,\n" +
            "                v.z);\n" +
            "}\n";

    protected int rm_Vertex;
    protected int rm_TexCoord0;
    protected int view_proj_matrix;
    protected int sTexture;
    protected int sPositions;
    protected int uScale;
    protected int uInstancesOffset;

    public InstancedTexturePositionsShader() {
        super();
    }

    public InstancedTexturePositionsShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getSTexture() {
        return sTexture;
    }

    public int getsPositions() {
        return sPositions;
    }

    public int getuScale() {
        return uScale;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                INSTANCE_CHUNK +
                "in vec4 rm_Vertex;\n" +
                "in vec2 rm_TexCoord0;\n" +
                "out vec2 vTexCoord;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    fetchInstance();\n" +
                "    vec3 position = rotateInstance(rm_Vertex.xyz * instanceScale) + instancePosition;\n" +
                "    gl_Position = view_proj_matrix * vec4(position, 1.0);\n" +
                "    vTexCoord = rm_TexCoord0;\n" +
                "}";

        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform sampler2D sTexture;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "in mediump vec2 vTexCoord;\n" +
                "out vec4 fragColor;\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "  fragColor = texture(sTexture, vTexCoord);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        view_proj_matrix = getUniform("view_proj_matrix");
        sTexture = getUniform("sTexture");
        sPositions = getUniform("sPositions");
        uScale = getUniform("uScale");
        uInstancesOffset = getUniform("uInstancesOffset");
    }

    /**
     * Float vertices of 32 bytes: position at 0, texcoord at 12 and normal at 20. The normal is
     * left to the lit subclasses.
     */
    protected void setAttributes() {
        GLES30.glEnableVertexAttribArray(rm_Vertex);
        GLES30.glEnableVertexAttribArray(rm_TexCoord0);
        GLES30.glVertexAttribPointer(rm_Vertex, 3, GLES30.GL_FLOAT, false, 32, 0);
        GLES30.glVertexAttribPointer(rm_TexCoord0, 2, GLES30.GL_FLOAT, false, 32, 12);
    }

    /**
     * Draws instances instancesOffset .. instancesOffset + count - 1 of sPositions. The model
     * transform applies to all of them at once; the callers pass the identity, so view_proj_matrix
     * is the camera's view and projection. A count of 0 draws nothing.
     */
    public void drawInstanced(RendererWithExposedMethods renderer, FullModel model,
                              float x, float y, float z, float rx, float ry, float rz,
                              float sx, float sy, float sz,
                              int instancesOffset, int count) {
        model.bindBuffers();
        setAttributes();
        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        GLES30.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getMVPMatrix(), 0);
        GLES30.glUniform1i(uInstancesOffset, instancesOffset);
        GLES30.glDrawElementsInstanced(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0, count);
        checkGlError("glDrawElementsInstanced " + getClass().getSimpleName());
    }
}

/*
 * drawInstanced binds the model, aims two position attributes at the start and end keyframes
 * inside each interleaved vertex, uploads the blend factor and matrices, then issues one draw
 * whose instances the vertex shader spreads apart. fillCode builds both sources around FogShader's
 * fog chunks, and fillUniformsAttributes looks up the locations they declare; the renderer writes
 * the public ones, drawInstanced the protected ones. Because glUniform writes to whichever program
 * is current, this program must be in use before drawInstanced and before the public uniforms are
 * set.
 */
package org.nortavo.livewallpapertulips.common.floatingislands.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * A flock of keyframe-animated birds in one instanced call. Each bird is the model blended between
 * two keyframes and shifted by an offset hashed from its index and uSeed, so two calls with
 * different seeds give two different flocks. The texture is alpha-tested, lit by color and fogged
 * like FogShader. The renderer sets the uniforms through the public locations.
 */
public class BirdsShader extends BaseShader {
    public int msTextureHandle;
    public int texCubemap;
    public int fogStartDistance;
    public int fogDistance;
    public int heightFogParams;
    public int view_matrix;
    public int color;
    /**
     * With the seed held fixed, each instance index keeps the same offset every frame; a new seed
     * moves every bird.
     */
    public int uSeed;

    protected int rm_Vertex;
    protected int rm_VertexNext;
    protected int rm_TexCoord0;
    protected int view_proj_matrix;
    protected int model_matrix;
    /**
     * Blend factor: 0 gives startFrame's pose and 1 gives endFrame's; mix does not clamp, so
     * values outside 0..1 extrapolate.
     */
    protected int uCoeff;

    public BirdsShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    /**
     * Each hash is the fract of a sine, so it lies in 0..1; minus 0.5 and times FLOCK_SIZE, it
     * puts a bird within about ±30 units on x and y and ±10 on z. The three axes feed the index
     * and seed in different arrangements, so they get different values. gl_Position uses the full
     * MVP, while fog takes model_matrix * vertex as the world position.
     */
    @Override
    protected void fillCode() {
        // FLOCK_SIZE is in model units, before the draw's scale.
        vertexShaderCode =
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "uniform mat4 model_matrix;\n" +
                "uniform float uCoeff;\n" +
                "uniform vec2 uSeed;\n" +
                FogShader.FOG_VS +
                "in vec4 rm_Vertex;\n" +
                "in vec3 rm_VertexNext;\n" +
                "in vec2 rm_TexCoord0;\n" +
                "out vec2 vTexCoord;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "const vec3 FLOCK_SIZE = vec3(60.0, 60.0, 20.0);\n" +
                "\n" +
                "float hash(vec2 p) {\n" +
                "    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n" +
                "}\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    float i = float(gl_InstanceID);\n" +
                "    vec3 offset = vec3(hash(vec2(i, uSeed.x)), hash(vec2(uSeed.y, i)), hash(uSeed + i)) - 0.5;\n" +
                "    vec4 vertex = vec4(mix(rm_Vertex.xyz, rm_VertexNext, uCoeff) + offset * FLOCK_SIZE, 1.0);\n" +
                "    gl_Position = view_proj_matrix * vertex;\n" +
                "    computeFog((model_matrix * vertex).xyz);\n" +
                "    vTexCoord = rm_TexCoord0;\n" +
                "}";

        // Texels with alpha under 0.5 are discarded before any tint, leaving hard cut-out edges;
        // color then scales the kept texel, alpha included, and FOG_CHUNK_FS mixes it toward the
        // cubemap by vFogAmount.
        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform sampler2D msTextureHandle;\n" +
                "uniform vec4 color;\n" +
                FogShader.FOG_FS +
                "in vec2 vTexCoord;\n" +
                "out vec4 fragColor;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    vec4 base = texture(msTextureHandle, vTexCoord);\n" +
                "    if (base.a < 0.5) {\n" +
                "        discard;\n" +
                "    }\n" +
                "    fragColor = base * color;\n" +
                FogShader.FOG_CHUNK_FS +
                "    /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_VertexNext = getAttrib("rm_VertexNext");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        view_proj_matrix = getUniform("view_proj_matrix");
        model_matrix = getUniform("model_matrix");
        uCoeff = getUniform("uCoeff");
        msTextureHandle = getUniform("msTextureHandle");
        texCubemap = getUniform("texCubemap");
        fogStartDistance = getUniform("fogStartDistance");
        fogDistance = getUniform("fogDistance");
        heightFogParams = getUniform("heightFogParams");
        view_matrix = getUniform("view_matrix");
        color = getUniform("color");
        uSeed = getUniform("uSeed");
    }

    /**
     * Each vertex holds the float positions of all framesCount keyframes, then its texcoord, so the
     * stride is (3 * framesCount + 2) * 4 bytes. The bird is drawn coeff of the way from startFrame
     * to endFrame, count times.
     */
    public void drawInstanced(RendererWithExposedMethods renderer, FullModel model,
                              int framesCount, int startFrame, int endFrame, float coeff,
                              float x, float y, float z, float rx, float ry, float rz,
                              float sx, float sy, float sz, int count) {
        // Three floats (12 bytes) per keyframe, then a uv pair: framesCount 4 gives (12 + 2) * 4 =
        // 56 bytes, with frame 2 at byte 24 and the texcoord at byte 48.
        final int stride = (3 * framesCount + 2) * 4;

        // Has to precede the pointer calls, since GL takes their offsets in the array buffer bound
        // at that moment.
        model.bindBuffers();
        GLES30.glEnableVertexAttribArray(rm_Vertex);
        GLES30.glEnableVertexAttribArray(rm_VertexNext);
        GLES30.glEnableVertexAttribArray(rm_TexCoord0);
        // startFrame and endFrame must stay below framesCount; one equal to it would point at the
        // texcoord.
        GLES30.glVertexAttribPointer(rm_Vertex, 3, GLES30.GL_FLOAT, false, stride, startFrame * 12);
        GLES30.glVertexAttribPointer(rm_VertexNext, 3, GLES30.GL_FLOAT, false, stride, endFrame * 12);
        GLES30.glVertexAttribPointer(rm_TexCoord0, 2, GLES30.GL_FLOAT, false, stride, framesCount * 12);
        GLES30.glUniform1f(uCoeff, coeff);

        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        // view_proj_matrix gets the full MVP; model_matrix is sent as well because fog needs the
        // world position.
        GLES30.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getMVPMatrix(), 0);
        GLES30.glUniformMatrix4fv(model_matrix, 1, false, renderer.getModelMatrix(), 0);

        // Three 16-bit indices per triangle, read from offset 0; instances differ only in
        // gl_InstanceID.
        GLES30.glDrawElementsInstanced(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0, count);
        checkGlError("BirdsShader glDrawElementsInstanced");
    }
}

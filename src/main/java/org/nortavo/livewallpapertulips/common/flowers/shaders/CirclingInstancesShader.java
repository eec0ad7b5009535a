package org.nortavo.livewallpapertulips.common.flowers.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Base of the procedural crowds, ants and butterflies: every instance runs around its own ellipse
 * of radii uRadius, centred at a point scattered within uSpread, at angle uTime plus an offset
 * chosen per instance. All these values are in model units, before the draw's model transform.
 */
public abstract class CirclingInstancesShader extends BaseShader {

    /**
     * GLSL ES 3.00 declarations and placeOnCircle(v, i, angle), which turns a model-space vertex
     * to face along instance i's path and moves it to the path at angle. uRotation turns the
     * model's own forward axis onto the path; callers that run the time backwards flip it by pi.
     */
    protected static final String CIRCLE_CHUNK =
            "uniform vec2 uSpread;\n" +
            "uniform vec2 uRadius;\n" +
            "uniform float uTime;\n" +
            "uniform float uRotation;\n" +
            "\n" +
            "float hash(float n) {\n" +
            "    return fract(sin(n * 12.9898) * 43758.5453);\n" +
            "}\n" +
            "\n" +
            "vec3 placeOnCircle(vec3 v, float i, float angle) {\n" +
            "    vec2 centre = (vec2(hash(i + 0.31), hash(i + 0.67)) - 0.5) * uSpread;\n" +
            "    vec2 onPath = vec2(cos(angle), sin(angle)) * uRadius;\n" +
            "    vec2 tangent = vec2(-sin(angle) * uRadius.x, cos(angle) * uRadius.y);\n" +
            "    float heading = atan(tangent.y, tangent.x) + uRotation;\n" +
            "    float c = cos(heading);\n" +
            "    float s = sin(heading);\n" +
            "    return vec3(v.x * c - v.y * s + centre.x + onPath.x,\n" +
            "                v.x * s + v.y * c + centre.y + onPath.y,\n" +
            "                v.z);\n" +
            "}\n";

    protected int rm_Vertex;
    protected int rm_TexCoord0;
    protected int view_proj_matrix;
    protected int sTexture;
    protected int uSpread;
    protected int uRadius;
    protected int uTime;
    protected int uRotation;

    public CirclingInstancesShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getSTexture() {
        return sTexture;
    }

    public int getuSpread() {
        return uSpread;
    }

    public int getuRadius() {
        return uRadius;
    }

    /**
     * Angle in radians along the ellipse.
     */
    public int getuTime() {
        return uTime;
    }

    public int getuRotation() {
        return uRotation;
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        view_proj_matrix = getUniform("view_proj_matrix");
        sTexture = getUniform("sTexture");
        uSpread = getUniform("uSpread");
        uRadius = getUniform("uRadius");
        uTime = getUniform("uTime");
        uRotation = getUniform("uRotation");
    }

    /**
     * Float vertices of 20 bytes: position, then texcoord at 12.
     */
    public void drawInstanced(RendererWithExposedMethods renderer, FullModel model,
                              float x, float y, float z, float rx, float ry, float rz,
                              float sx, float sy, float sz, int count) {
        model.bindBuffers();
        GLES30.glEnableVertexAttribArray(rm_Vertex);
        GLES30.glEnableVertexAttribArray(rm_TexCoord0);
        GLES30.glVertexAttribPointer(rm_Vertex, 3, GLES30.GL_FLOAT, false, 20, 0);
        GLES30.glVertexAttribPointer(rm_TexCoord0, 2, GLES30.GL_FLOAT, false, 20, 12);
        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        GLES30.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getMVPMatrix(), 0);
        GLES30.glDrawElementsInstanced(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0, count);
        checkGlError("glDrawElementsInstanced " + getClass().getSimpleName());
    }
}

/*
 * Draws light-shaft meshes whose alpha falls with how edge-on each plane is to the camera. The
 * vertex stage computes the absolute cosine between the view-space normal and the direction to the
 * eye, and the fragment stage multiplies the tinted texel's alpha by it. drawModel binds a fixed
 * 40-byte float layout of position, UV and normal. It uploads both the renderer's view matrix and
 * the MVP it has just computed, and the vertex stage needs both.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

/**
 * Light-shaft mesh: diffuseMap tinted by shaftColor, for alpha blending. A shaft plane fades as it
 * turns edge-on to the camera, so its flat edges never show as lines.
 */
public class LightShaftShader extends BaseShader {
    private int rm_Vertex;
    private int rm_TexCoord0;
    /**
     * Read only by the vertex stage to compute vFacing; it never reaches the fragment stage.
     */
    private int rm_Normal;
    /**
     * Separate from view_proj_matrix because the eye direction and the normal must be in view
     * space, which the combined matrix does not give.
     */
    private int view_matrix;
    private int view_proj_matrix;
    private int diffuseMap;
    private int shaftColor;

    @Override
    protected void fillCode() {
        // The normal is taken to view space with view_matrix alone: shaft meshes are drawn
        // untranslated and unrotated. |N.E| is 1 facing the camera and 0 edge-on.
        vertexShaderCode = "uniform mat4 view_matrix;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec2 rm_TexCoord0;\n" +
                "attribute vec3 rm_Normal;\n" +
                "varying vec2 vTextureCoord;\n" +
                "varying float vFacing;\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "  vec3 eye = normalize(-(view_matrix * rm_Vertex).xyz);\n" +
                "  vec3 normal = normalize((view_matrix * vec4(rm_Normal, 0.0)).xyz);\n" +
                "  vFacing = abs(dot(normal, eye));\n" +
                "}";

        // Only alpha is scaled by vFacing; rgb keeps texel times shaftColor. For example, texel
        // alpha 1, shaftColor alpha 0.8 and a plane turned 60 degrees from facing (vFacing 0.5)
        // give alpha 0.4.
        fragmentShaderCode = "precision mediump float;\n" +
                "uniform sampler2D diffuseMap;\n" +
                "uniform vec4 shaftColor;\n" +
                "varying vec2 vTextureCoord;\n" +
                "varying float vFacing;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(diffuseMap, vTextureCoord) * shaftColor;\n" +
                "  gl_FragColor.a *= vFacing;\n" +
                "}";
    }

    /**
     * The names match the GLSL identifiers. diffuseMap and shaftColor are never set by drawModel,
     * so the caller uploads them through the getters.
     */
    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_Normal = getAttrib("rm_Normal");
        view_matrix = getUniform("view_matrix");
        view_proj_matrix = getUniform("view_proj_matrix");
        diffuseMap = getUniform("diffuseMap");
        shaftColor = getUniform("shaftColor");
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getView_matrix() {
        return view_matrix;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getDiffuseMap() {
        return diffuseMap;
    }

    public int getShaftColor() {
        return shaftColor;
    }

    /**
     * Float vertices of 40 bytes: position at 0, UV at 12, normal at 28.
     */
    public void drawModel(RendererWithExposedMethods renderer, FullModel model, float x, float y, float z,
                          float rx, float ry, float rz, float sx, float sy, float sz) {
        // The buffers are bound first so that the pointer offsets and the draw's index offset
        // refer to this model.
        model.bindBuffers();
        GLES20.glEnableVertexAttribArray(rm_Vertex);
        GLES20.glEnableVertexAttribArray(rm_TexCoord0);
        GLES20.glEnableVertexAttribArray(rm_Normal);
        // Position takes bytes 0 to 12 and UV bytes 12 to 20. Bytes 20 to 28 are skipped, and the
        // normal takes 28 to 40. Vertex n's normal therefore starts at byte 40n + 28.
        GLES20.glVertexAttribPointer(rm_Vertex, 3, GLES20.GL_FLOAT, false, 40, 0);
        GLES20.glVertexAttribPointer(rm_TexCoord0, 2, GLES20.GL_FLOAT, false, 40, 12);
        GLES20.glVertexAttribPointer(rm_Normal, 3, GLES20.GL_FLOAT, false, 40, 28);
        // Must run before the two uploads so that getMVPMatrix holds this model's transform.
        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        // The view matrix carries no model transform, so x, y, z, the rotations and the scales
        // move gl_Position but leave vFacing computed on the mesh as stored.
        GLES20.glUniformMatrix4fv(view_matrix, 1, false, renderer.getViewMatrix(), 0);
        GLES20.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getMVPMatrix(), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        // The error label uses the runtime class name.
        checkGlError("glDrawElements " + getClass().getSimpleName());
    }
}

/*
 * Renders a glare term: the vertex shader takes the clamped dot product of the normal and the
 * light direction, and the fragment shader raises it to glareExponent and scales glareColor by it.
 * fillUniformsAttributes caches the locations that drawModel and callers use. drawModel binds the
 * model's packed vertex buffer, uploads the combined matrix and draws. lightDir, glareExponent and
 * glareColor are never set here, so the caller has to upload them through the getters before
 * drawing.
 */
package org.nortavo.livewallpapertulips.common.flowers.shaders;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;

public class GlareShader extends BaseShader implements IDrawableShader {

    protected int view_proj_matrix;
    protected int lightDir;
    protected int glareExponent;
    protected int glareColor;
    protected int rm_Vertex;
    protected int rm_Normal;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getLightDir() {
        return lightDir;
    }

    public int getGlareExponent() {
        return glareExponent;
    }

    public int getGlareColor() {
        return glareColor;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    @Override
    protected void fillCode() {
        // dot works on all four components, so the w values of rm_Normal and lightDir also add to
        // vGlare; the clamp keeps vGlare in 0..1, for example a dot of -0.4 becomes 0.0.
        vertexShaderCode =
            "precision mediump float;\n"+
            "uniform mat4 view_proj_matrix;\n"+
            "uniform vec4 lightDir;\n"+
            "uniform float glareExponent;\n"+
            "attribute vec4 rm_Vertex;\n"+
            "attribute vec4 rm_Normal;\n"+
            "varying vec3 vNormal;\n"+
            "varying float vGlare;\n"+
            "\n"+
            "void main() {\n"+
            "    gl_Position = view_proj_matrix * rm_Vertex;\n"+
            "    vGlare = clamp(dot(rm_Normal, lightDir), 0.0, 1.0);\n"+
            "}";

        // With vGlare in 0..1 and a positive exponent the factor stays in 0..1 and falls off
        // quickly: 0.5 raised to 8 gives about 0.0039, so only surfaces facing the light come out
        // bright.
        fragmentShaderCode =
            "precision mediump float;\n"+
            "varying vec3 vNormal;\n"+
            "varying float vGlare;\n"+
            "uniform float glareExponent;\n"+
            "uniform vec4 glareColor;\n"+
            "\n"+
            "void main() {\n"+
            "    float glare = pow(vGlare, glareExponent);\n"+
            "    gl_FragColor = glareColor * glare;\n"+
            "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_Normal = getAttrib("rm_Normal");

        view_proj_matrix = getUniform("view_proj_matrix");
        lightDir = getUniform("lightDir");
        glareExponent = getUniform("glareExponent");
        glareColor = getUniform("glareColor");
    }

    @Override
    public void drawModel(RendererWithExposedMethods aContext,
                          FullModel aModel,
                          float aX,
                          float aY,
                          float aZ,
                          float aRotX,
                          float aRotY,
                          float aRotZ,
                          float aScaleX,
                          float aScaleY,
                          float aScaleZ) {
        // The short overload forwards to the full one with a null attribute mapping.
        drawModel(aContext, aModel, aX, aY, aZ, aRotX, aRotY, aRotZ, aScaleX, aScaleY, aScaleZ, null);
    }

    @Override
    public void drawModel(RendererWithExposedMethods aContext,
                          FullModel aModel,
                          float aX,
                          float aY,
                          float aZ,
                          float aRotX,
                          float aRotY,
                          float aRotZ,
                          float aScaleX,
                          float aScaleY,
                          float aScaleZ,
                          Map<Integer, AttributeDescriptor> aAttributeMapping) {
        aModel.bindBuffers();
        GLES20.glEnableVertexAttribArray(getRm_Vertex());
        GLES20.glEnableVertexAttribArray(getRm_Normal());
        // packed 2_10_10_10 position and normal, 4 bytes each; stride 8 bytes
        GLES30.glVertexAttribPointer(getRm_Vertex(), 4, GLES30.GL_INT_2_10_10_10_REV, false, 8, 0);
        // Normal is normalized, so a signed 10-bit component of 511 maps to 1.0 and -511 maps to
        // -1.0.
        GLES30.glVertexAttribPointer(getRm_Normal(), 4, GLES30.GL_INT_2_10_10_10_REV, true, 8, 4);
        aContext.calculateMVPMatrix(aX, aY, aZ, aRotX, aRotY, aRotZ, aScaleX, aScaleY, aScaleZ);
        GLES20.glUniformMatrix4fv(this.getView_proj_matrix(), 1, false, aContext.getMVPMatrix(), 0);
        // Uses the same index convention as the other shaders: three unsigned short indices per
        // triangle.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, aModel.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }
}

/*
 * Draws a textured, color-tinted model whose pixel alpha comes from a per-vertex float instead of
 * the texture. fillCode supplies the GLSL pair, and fillUniformsAttributes adds the rm_AO
 * attribute location to those the parent looks up. drawModel binds the model's interleaved buffer
 * to the three attributes, uploads the combined matrix and issues an indexed draw. drawModel sets
 * only the matrix uniform, so sTexture and color must already hold values when it is called.
 */
package org.nortavo.livewallpapertulips.common.flowers.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseColoredShader;

public class DiffuseColoredVertexAlphaShader extends DiffuseColoredShader {
    /**
     * Location of the per-vertex rm_AO attribute; it is valid only after fillUniformsAttributes
     * has run.
     */
    private int rm_AO;

    public int getRm_AO() {
        return rm_AO;
    }

    public DiffuseColoredVertexAlphaShader(ShaderPreprocessing[] aPreprocessingVertex, ShaderPreprocessing[] aPreprocessingFragment) {
        super(aPreprocessingVertex, aPreprocessingFragment);
    }

    public DiffuseColoredVertexAlphaShader() {
    }

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n"+
                "attribute vec4 rm_Vertex;\n"+
                "attribute vec2 rm_TexCoord0;\n"+
                "attribute float rm_AO;\n"+
                "varying mediump vec2 vTextureCoord;\n"+
                "varying mediump float vAlpha;\n"+
                        "/*UNIFORMS*/\n"+
                "\n"+
                "void main() {\n"+
                "  gl_Position = view_proj_matrix * rm_Vertex;\n"+
                "  vTextureCoord = rm_TexCoord0;\n"+
                "  vAlpha = rm_AO;\n"+
                        "  /*POST_VERTEX*/;\n"+
                "}";

        // Alpha is written last, after the POST_FRAGMENT marker, so whatever the texture, the
        // color uniform or inserted code put in gl_FragColor.a is replaced by the interpolated
        // vAlpha.
        fragmentShaderCode = "precision mediump float;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "varying mediump float vAlpha;\n"+
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n"+
                "/*UNIFORMS*/\n"+
                "\n"+
                "void main() {\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord) * color;\n" +
                        "  /*POST_FRAGMENT*/;\n"+
                        "  gl_FragColor.a = vAlpha;\n"+
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        // super runs first and fills the locations shared with the parent shader, which drawModel
        // also reads through getRm_Vertex and getRm_TexCoord0.
        rm_AO = getAttrib("rm_AO");
    }

    @Override
    public void drawModel(RendererWithExposedMethods aContext, FullModel aModel, float aX, float aY, float aZ, float aRotX, float aRotY, float aRotZ, float aScaleX, float aScaleY, float aScaleZ) {
        aModel.bindBuffers();
        GLES20.glEnableVertexAttribArray(getRm_Vertex());
        GLES20.glEnableVertexAttribArray(getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(getRm_AO());
        // interleaved layout: position (3 floats), texcoord (2 floats), AO (1 float); stride 24 bytes
        GLES20.glVertexAttribPointer(getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 24, 0);
        // Each offset counts the floats before that attribute: texcoord starts after 3 floats (12
        // bytes), and AO after 5 floats (20 bytes).
        GLES20.glVertexAttribPointer(getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 24, 12);
        GLES20.glVertexAttribPointer(getRm_AO(), 1, GLES20.GL_FLOAT, false, 24, 20);

        aContext.calculateMVPMatrix(aX, aY, aZ, aRotX, aRotY, aRotZ, aScaleX, aScaleY, aScaleZ);
        GLES20.glUniformMatrix4fv(this.getView_proj_matrix(), 1, false, aContext.getMVPMatrix(), 0);
        // The index count is three per triangle, read as 16-bit unsigned values from offset 0 of
        // the bound element buffer; a model with 100 triangles draws 300 indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, aModel.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

}

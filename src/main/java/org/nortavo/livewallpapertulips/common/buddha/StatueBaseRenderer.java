/*
 * Draws a statue built from several mesh parts with sphere-map shading darkened by a lightmap, and
 * loads the scene's textures as ASTC on GL ES 3.2 or as ETC2 otherwise. The constructor sets the
 * camera distance and far plane, createShaders builds the statue shader, and loadStatueModels
 * creates fmStatue, which loadAdditionalTextures then fills with normal-map and lightmap IDs, so
 * models must exist before textures load. drawStatue binds the three textures once and then draws
 * every entry of fmStatueParts through drawStatueVBOTranslatedRotatedScaled, which reads a packed
 * 12-byte interleaved vertex.
 */
package org.nortavo.livewallpapertulips.common.buddha;

import android.content.Context;
import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.buddha.shaders.SphericalMapLmSingleUvShader;

public class StatueBaseRenderer extends BuddhaBaseRenderer {
    protected SphericalMapLmSingleUvShader shaderSphericalMapLmSingleUv;
    protected FullModel[] fmStatueParts;

    public StatueBaseRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);

        CAMERA_DISTANCE = 620.0;
        Z_FAR = 2300.0f;
    }

    @Override
    protected void createShaders() {
        super.createShaders();



        // Passing null for the vertex stage means only the fragment source receives the entries
        // from getFragmentPreprocessing.
        ShaderPreprocessing [] fragmentPreprocessing = getFragmentPreprocessing();

        shaderSphericalMapLmSingleUv = new SphericalMapLmSingleUvShader(null, fragmentPreprocessing);
    }

    @Override
    protected void loadAdditionalTextures() {
        // The sphere map is loaded as ETC2 on every device, outside the ASTC branch below, and its
        // file is chosen by m_buddhaMaterial.
        textureSphericalMap = getGLLoader().loadETC2Texture("textures/etc2/sphere_" + m_buddhaMaterial + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2);

        // 37812 = GL_COMPRESSED_RGBA_ASTC_6x6_KHR, 37815 = GL_COMPRESSED_RGBA_ASTC_8x8_KHR
        if(isES32()) {
            // Low-precision ASTC decoding is enabled only when the driver's extension list names
            // the astc decode_mode extension.
            getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));
            fmShafts.setDiffuseID(getGLLoader().loadASTCTexture("textures/astc/shafts.astc", 37812, 32, 256));
            fmSky.setDiffuseID(getGLLoader().loadASTCTexture("textures/sky/astc/sky" + m_skyMaterial + ".astc", 37815, getSkySize()[0], getSkySize()[1]));
            fmTable.setDiffuseID(getGLLoader().loadASTCTexture("textures/table/astc/" + m_tableMaterial + ".astc", 37815, getTableSize()[0], getTableSize()[1]));
            fmQuad.setDiffuseID(getGLLoader().loadASTCTexture("textures/astc/smoke.astc", 37812, 128, 128));
            // The normal map and lightmap file names include m_buddhaStatue, and so does the table
            // lightmap below, so changing the statue changes the table's baked lighting too.
            fmStatue.setNormalMapID(getGLLoader().loadASTCTexture("textures/buddha/astc/statue" + m_buddhaStatue + "_normal.astc", 37812, 256, 256, false, true));
            fmStatue.setLightMapID(getGLLoader().loadASTCTexture("textures/buddha/astc/statue" + m_buddhaStatue + "_lm.astc", 37815, 256, 256, false, true));
            fmTable.setLightMapID(getGLLoader().loadASTCTexture("textures/table/astc/table_lm_statue" + m_buddhaStatue + ".astc", 37815, 256, 256, false, true));
        }else {
            fmShafts.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/shafts.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/sky/etc2/sky" + m_skyMaterial + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmTable.setDiffuseID(getGLLoader().loadETC2Texture("textures/table/etc2/" + m_tableMaterial + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmQuad.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/smoke.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            // On the fallback path the normal map comes from a WebP image via loadTexture instead
            // of an ETC2 file, while both lightmaps stay ETC2.
            fmStatue.setNormalMapID(getGLLoader().loadTexture("textures/buddha/statue" + m_buddhaStatue + "_normal.webp", false));
            fmStatue.setLightMapID(getGLLoader().loadETC2Texture("textures/buddha/etc2/statue" + m_buddhaStatue + "_lm.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmTable.setLightMapID(getGLLoader().loadETC2Texture("textures/table/etc2/table_lm_statue" + m_buddhaStatue + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
        }
    }

    @Override
    protected void loadStatueModels() {
        // Only an empty FullModel is made here; it carries the statue's normal-map and lightmap
        // IDs, while geometry comes from fmStatueParts, which this class never assigns and which
        // must be non-null before drawStatue runs.
        fmStatue = new FullModel();
    }

    @Override
    protected void drawStatue() {
        // Units 0, 1 and 2 are bound once for all parts, so every part shares one normal map, one
        // sphere map and one lightmap; the lightmap goes to the shader's aoMap sampler.
        shaderSphericalMapLmSingleUv.use();
        setTexture2D(0, fmStatue.getNormalMapID(), shaderSphericalMapLmSingleUv.getNormalMap());
        setTexture2D(1, textureSphericalMap, shaderSphericalMapLmSingleUv.getSphereMap());
        setTexture2D(2, fmStatue.getLightMapID(), shaderSphericalMapLmSingleUv.getAoMap());

        // Each part gets zero translation and rotation and unit scale, so parts are drawn at their
        // model-space positions.
        for(FullModel fmStatuePart: fmStatueParts) {
            drawStatueVBOTranslatedRotatedScaled(shaderSphericalMapLmSingleUv, fmStatuePart, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1f, 1f, 1f);
        }
    }

    protected void drawStatueVBOTranslatedRotatedScaled(SphericalMapLmSingleUvShader shader, FullModel fullModel,
                                                    float translationX, float translationY, float translationZ,
                                                    float rotationX, float rotationY, float rotationZ,
                                                    float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fullModel);

        GLES30.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES30.glEnableVertexAttribArray(shader.getRm_Normal());

        // Vertex stride is 12 bytes: three half floats at bytes 0 to 5, two normalized unsigned
        // bytes of UV at 6 and 7, three normalized signed bytes of normal at 8 to 10, and byte 11
        // unread. A UV byte of 255 becomes 1.0 and 128 about 0.502; a normal byte of 127 becomes
        // 1.0.
        GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 12, 0);
        GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES30.GL_UNSIGNED_BYTE, true, 12, 6);
        GLES30.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES30.GL_BYTE, true, 12, 8);

        // The matrices uploaded next are read after this call, so it must stay before the
        // glUniformMatrix4fv calls.
        calculateMVPMatrix(translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scaleX, scaleY, scaleZ);

        // Uniforms go to the current program, so the shader's use() must already have run, as
        // drawStatue does; the view matrix lets the shader turn normals into view space.
        GLES30.glUniformMatrix4fv(shader.getView_matrix(), 1, false, mVMatrix, 0);
        GLES30.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        // getNumTriangles() is used as a triangle count, so a value of 100 draws 300 16-bit indices.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, fullModel.getNumTriangles()*3, GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    @Override
    protected boolean useForceCompactVertexData() {
        return true;
    }
}

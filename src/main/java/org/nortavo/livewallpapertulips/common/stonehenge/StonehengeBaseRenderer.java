/*
 * Renders a scene of three models on top of the museum renderer: a center model, a sky model and a
 * perimeter model whose alpha fades with distance from its origin. loadGLData loads the meshes and
 * picks ASTC textures on OpenGL ES 3.2, ETC2 otherwise. Each frame, updateTimers steps two timers,
 * positionCamera reads them to sway the look-at point while yaw sets the camera's orbit, and
 * drawSceneObjects draws the center, then the sky, then the blended perimeter. The museum hooks
 * for dust, flames, chunks and scene refresh are left empty.
 */
package org.nortavo.livewallpapertulips.common.stonehenge;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.museum.MuseumBaseRenderer;
import org.nortavo.livewallpapertulips.common.museum.Preset;
import org.nortavo.livewallpapertulips.common.stonehenge.shaders.DiffuseShaderPacked;
import org.nortavo.livewallpapertulips.common.stonehenge.shaders.FadeShader;

public class StonehengeBaseRenderer extends MuseumBaseRenderer {

    /**
     * Handed to the RotatingTimer constructors; positionCamera uses the first timer for the
     * horizontal sway of the look-at point and the second for its vertical bounce.
     */
    private static final float CENTER_ROTATION_SPEED = 108103f;
    private static final float CENTER_JUMPING_SPEED = 58520f;
    protected final Point3D cameraTarget = new Point3D(0, 0, 500000f);
    protected final Point3D cameraPos = new Point3D();
    private final RotatingTimer timerCenterRotation;
    private final RotatingTimer timerCenterJumping;
    protected FullModel fmSky;
    protected FullModel fmCenter;
    protected FullModel fmPerimeter;
    private FadeShader shaderFade;
    private DiffuseShaderPacked shaderDiffusePacked;

    public StonehengeBaseRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
        bDrawDust = false;
        timerCenterRotation = new RotatingTimer(CENTER_ROTATION_SPEED);
        timerCenterJumping = new RotatingTimer(CENTER_JUMPING_SPEED);
    }

    @Override
    protected void randomizeCamera() {
    }

    @Override
    protected void createShaders() {
        super.createShaders();

        // Both stonehenge shaders get the base class's fragment preprocessing and null for vertex
        // preprocessing.
        ShaderPreprocessing[] fragment = this.getFragmentPreprocessing(false);
        shaderFade = new FadeShader(null, fragment);
        shaderDiffusePacked = new DiffuseShaderPacked(null, fragment);
    }

    @Override
    protected void loadModelTexture() {

    }

    @Override
    protected void loadChunks(Preset preset) {

    }

    @Override
    protected void loadGLData() {
        super.loadGLData();
        fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky-half", false);
        fmCenter = FullModel.loadModel(fmCenter, mWallpaper.getContext(), "models/center", false);
        fmPerimeter = FullModel.loadModel(fmPerimeter, mWallpaper.getContext(), "models/perimeter", false);

        // On ES 3.2 textures load as ASTC, with low-precision decoding turned on only when the
        // driver lists the ASTC decode-mode extension; elsewhere they load as ETC2 RGB8, which has
        // no alpha, so the perimeter's alpha comes from FadeShader's own fade either way.
        if (isES32())
        {
            boolean hasDecodeExtension = mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode");
            getGLLoader().setAstcLowPrecisionDecode(hasDecodeExtension);
            fmSky.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/sky-half.astc"));
            fmCenter.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/center", 10));
            fmPerimeter.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/perimeter", 11));
        }
        else {
            fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/sky-half.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmCenter.setDiffuseID(getGLLoader().loadETC2Texture("textures/center.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmPerimeter.setDiffuseID(getGLLoader().loadETC2Texture("textures/perimeter.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
        }
    }

    @Override
    protected void loadDustAndFlames() {

    }

    @Override
    protected void refreshScene() {

    }
    @Override
    protected void clearColor() {
        // Sepia and grayscale share one gray clear color, black-and-white clears to black, and
        // every other mode uses the tinted default.
        switch (colorMode) {
            case Sepia:
            case Grayscale:
                GLES20.glClearColor(0.24F, 0.24F, 0.24f, 1);
                break;
            case BlackAndWhite:
                GLES20.glClearColor(0, 0, 0, 1);
                break;
            default:
                GLES20.glClearColor(0.2960f, 0.2650f, 0.0270f, 1);
                break;
        }
    }

    @Override
    protected void updateTimers(long currentTime, long lastFrameTime) {
        // The center timers must be stepped here every frame, or the look-at sway in
        // positionCamera stops moving.
        super.updateTimers(currentTime, lastFrameTime);
        timerCenterRotation.iterate(currentTime, lastFrameTime);
        timerCenterJumping.iterate(currentTime, lastFrameTime);
    }

    // from MuseumBaseRenderer
    @Override
    protected float getzFar() {
        return 150000f;
    }

    @Override
    protected float getzNear() {
        return 500f;
    }

    @Override
    protected float getFovLandscape() {
        return 33f;
    }

    @Override
    protected float getFovPortrait() {
        return 40f;
    }

    @Override
    protected float getObjectsScale() {
        return 1.0f;
    }

    @Override
    protected void positionCamera(double timeMillis) {
        double yawRadians = angleYaw*0.0174533;
        // The look-at point sways around the origin: x runs four sine cycles and y two per unit of
        // the first timer's value, each within ±2000, while z bobs within ±700 on the second
        // timer.
        final float x2 = (float) (2000f *
                Math.sin(timerCenterRotation.getTimer()*Math.PI*2*4));
        final float y2 = (float) (2000f *
                Math.sin(timerCenterRotation.getTimer()*Math.PI*2*2));
        final float z2 = (float) (700f *
                Math.sin(timerCenterJumping.getTimer()*Math.PI*2*2));
        // z4 sweeps [0, 1] twice per turn of yaw and drives both distance and height: yaw 0 gives
        // z4 0.5, radius 15000, height 4000; yaw 45° gives z4 1, radius 10000, height 6500; yaw
        // 135° gives z4 0, radius 20000, height 1500.
        double z4 = Math.sin(yawRadians*2f) * 0.5 + 0.5;
        double radius = 10000 + 10000 * (1 - z4);
        double lookRadius = 0 + 0 *
                Math.sin(yawRadians);
        cameraTarget.x = (float) (lookRadius * Math.sin(yawRadians));
        cameraTarget.y = (float) (lookRadius * Math.cos(yawRadians));
        this.cameraPos.x = (float) (radius * Math.sin(yawRadians));
        this.cameraPos.y = (float) (radius * Math.cos(yawRadians));
        cameraPos.z = (float) (1500 + 5000 * (z4));
        cameraTarget.x += this.cameraPos.x;
        cameraTarget.y += this.cameraPos.y;
        // setLookAtM reads the inherited cameraPosition, so the local cameraPos is copied into it;
        // z is the up axis there.
        cameraPosition.x = cameraPos.x;
        cameraPosition.y = cameraPos.y;
        cameraPosition.z = cameraPos.z;
        Matrix.setLookAtM(mVMatrix, 0, cameraPosition.x, cameraPosition.y,
                cameraPosition.z,
                x2, y2, z2,
                0, 0, 1);
    }

    @Override
    protected void drawSceneObjects(long currentTime) {
        // The center mesh must be stored in DiffuseShaderPacked's 8-byte layout; the 12.121212
        // scale turns its integer positions into world units.
        shaderDiffusePacked.use();
        setTexture2D(0, fmCenter.getDiffuseID(), shaderDiffusePacked.getSTexture());
        shaderDiffusePacked.drawModel(this, fmCenter, 0,0,0,0,0,0, 12.121212f,12.121212f,12.121212f);

        // draw the sky
        shaderDiffuseNoMipmaps.use();
        // The sky uses the base class's no-mipmap diffuse shader, scaled by 544, lowered 3000
        // along z and turned -90 on the last rotation argument.
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuseNoMipmaps.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuseNoMipmaps, fmSky, 0, 0, -3000, 0, 0, -90, 544f, 544f, 544f);

        // The perimeter goes last with source-alpha blending so its faded edge composites over the
        // center and sky already drawn; blending is still enabled when this method returns.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        shaderFade.use();
        setTexture2D(0, fmPerimeter.getDiffuseID(), shaderFade.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderFade, fmPerimeter, 0, 0, 0, 0, 0, 0, 12.121212f,12.121212f,12.121212f);
    }


    @Override
    protected void drawFlames(Preset preset) {

    }
}

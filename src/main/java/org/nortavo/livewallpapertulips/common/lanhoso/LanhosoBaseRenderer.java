/*
 * Specializes the museum renderer for a single outdoor scene: it always uses Presets.presets[0]
 * and turns off dust, flames, vignette and random camera choice. It adds a half-sky model drawn
 * after the scene objects. loadGLData loads the parent's data first and then the sky mesh and its
 * compressed texture. positionCamera places the camera on a circle around the origin from angleYaw
 * and aims it at a fixed point, and drawSceneObjects centers the sky on that camera position.
 */
package org.nortavo.livewallpapertulips.common.lanhoso;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.FullModelSeparatedPosition;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.museum.MuseumBaseRenderer;
import org.nortavo.livewallpapertulips.common.museum.Preset;

public class LanhosoBaseRenderer extends MuseumBaseRenderer {

    protected FullModel fmSky;
    public LanhosoBaseRenderer(Context aContext, IWallpaper aWallpaper) {
        super(aContext, aWallpaper);
        // Dust and vignette are switched off for this scene; loadDustAndFlames and drawFlames are
        // also empty overrides.
        bDrawDust = false;
        useVignette = false;
    }

    @Override
    protected Preset getPreset() {
        return Presets.presets[0];
    }

    @Override
    protected float getObjectsScale() {
        return 1f;
    }

    @Override
    protected void loadChunks(Preset aPreset) {
        // Loads chunk files models/<roomName>/0 up to chunks-1, passing the current slot value to
        // the loader along with the path; with the lanhoso preset that is eight models.
        for(int i = 0; i < aPreset.chunks; i++){
            // Mali Bifrost GPUs get the separated-position model format, and every other GPU uses
            // the plain FullModel loader.
            if (bMaliBifrost) {
                models[i] = FullModelSeparatedPosition.loadModelSeparatedPosition((FullModelSeparatedPosition)models[i],
                        mWallpaper.getContext(),
                        "models/" + aPreset.roomName + "/" + i,
                        false,
                        0,
                        6,
                        12,
                        2,
                        -2);
            } else {
                models[i] = FullModel.loadModel(models[i], mWallpaper.getContext(), "models/"+aPreset.roomName+"/"+i, false);
            }
        }
    }

    @Override
    protected void loadGLData() {
        super.loadGLData();
        fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky-half", false);
        // ES 3.2 contexts use an ASTC sky texture and enable low-precision ASTC decoding only when
        // the driver lists GL_EXT_texture_compression_astc_decode_mode; other contexts fall back
        // to ETC2 RGB8.
        if (isES32()) {
            getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));
            fmSky.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/sky-half.astc"));
        } else {
            fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/sky-half.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
        }
    }

    @Override
    protected void loadDustAndFlames() {

    }

    @Override
    protected void loadAstcModelTexture(Preset aPreset) {
        textureModel = getGLLoader().loadAstcRgbaTexture("textures/"+aPreset.roomName+".astc", 12);
    }

    @Override
    protected float getFovPortrait() {
        return 55;
    }

    @Override
    protected float getFovLandscape() {
        return 25;
    }

    @Override
    protected float getzNear() {
        // Near and far planes of 200 and 500000 give a far-to-near ratio of 2500.
        return 200;
    }

    @Override
    protected float getzFar() {
        return 500000;
    }

    protected final Point3D cameraTarget = new Point3D(0, 0, 500000);
    protected final Point3D cameraPos = new Point3D();

    @Override
    protected void positionCamera(double time) {
        // angleYaw is in degrees; 0.0174533 is pi/180, which converts it to radians for every trig
        // call below.
        final double camRot = (angleYaw);

        double lookAtOffset = Math.sin(camRot * 0.0174533) * 0.0 + 0.0;

        // Height swings with yaw between 7500 and 9500: yaw 0 gives a ratio of 0.5 and a height of
        // 8500, yaw 90 gives 9500, and yaw 270 gives 7500.
        double heightRatio = (0.5 + 0.5 * Math.sin(camRot * 0.0174533));
        double heightLowLimit = 7500.f;
        double heightRange = 2000.f;
        double cameraHeight = heightLowLimit + heightRange * heightRatio;

        cameraTarget.x = (float)(lookAtOffset * Math.sin(camRot * 0.0174533));
        cameraTarget.y = (float)(lookAtOffset * Math.cos(camRot * 0.0174533));

        float radius = 15000.f;
        // The camera sits on a circle of radius 15000 around the origin; yaw 0 puts it at (0,
        // 15000) and yaw 90 at (15000, 0).
        cameraPos.x = (float)(radius * Math.sin(camRot * 0.0174533));
        cameraPos.y = (float)(radius * Math.cos(camRot * 0.0174533));
        cameraPos.z = (float)cameraHeight;

        cameraTarget.x += cameraPos.x;
        cameraTarget.y += cameraPos.y;

        cameraPosition.x = cameraPos.x;
        cameraPosition.y = cameraPos.y;
        cameraPosition.z = cameraPos.z;

        // Looks at the fixed point (0, 0, 6500) with +z as up, so the view keeps turning toward
        // the scene center as the camera orbits.
        Matrix.setLookAtM(mVMatrix, 0, cameraPosition.x, cameraPosition.y, cameraPosition.z, 0, 0, 6500, 0f, 0f, 1f);
    }

    @Override
    protected void randomizeCamera() {
    }

    @Override
    protected void drawFlames(Preset aPreset) {
    }

    @Override
    protected void drawSceneObjects(long now) {
        super.drawSceneObjects(now);
        // The sky is drawn after the parent's scene objects with the no-mipmap diffuse shader on
        // texture unit 0. Translating it by the camera position keeps it centered on the viewer,
        // so moving the camera does not shift the sky.
        shaderDiffuseNoMipmaps.use();
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuseNoMipmaps.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuseNoMipmaps, fmSky,
                cameraPosition.x, cameraPosition.y, cameraPosition.z,
                0, 0, 0,
                544, 544, 544);
    }
}

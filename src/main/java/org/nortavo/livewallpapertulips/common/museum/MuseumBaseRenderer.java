package org.nortavo.livewallpapertulips.common.museum;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.FullModelSeparatedPosition;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;
import org.nortavo.livewallpapertulips.common.museum.shaders.DiffuseSharpeningShader;
import org.nortavo.livewallpapertulips.common.particles.Dust;
import org.nortavo.livewallpapertulips.common.particles.DustConfig;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseNoMipmapsShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.VertexVignetteShader;
import org.nortavo.livewallpapertulips.common.stonehenge.shaders.DiffuseShaderFp16;
import org.nortavo.livewallpapertulips.common.utils.BoundingBoxVisibility;

/**
 * Renders a room of a preset: its mesh, split into chunks that are culled against the view, with
 * one room texture, plus dust, candle flames and a vignette. The camera moves between the
 * preset's camera pairs, picked at random. Scenes replace the hooks: getPreset, loadChunks,
 * positionCamera, drawSceneObjects and the projection parameters.
 */
public class MuseumBaseRenderer extends BaseRenderer implements RendererWithExposedMethods {

    /**
     * Enough for the largest preset: the museum rooms have 10 chunks.
     */
    protected static final int MAX_CHUNKS = 10;

    private static final float FOV_LANDSCAPE = 40f;
    private static final float FOV_PORTRAIT = 60f;
    private static final float Z_NEAR = 20f;
    private static final float Z_FAR = 20000f;

    /**
     * Camera speed in scene units per millisecond, and the shortest move between two endpoints.
     */
    private static final float CAMERA_SPEED = 0.1f;
    private static final float CAMERA_MIN_DURATION = 10000f;

    /**
     * Mip levels of the ASTC room textures.
     */
    private static final int ROOM_TEXTURE_MIPMAPS = 13;

    private static final Point3D DUST_SPREAD = new Point3D(600, 600, 600);
    private static final GLColor DUST_COLOR = new GLColor(40, 36, 30);
    private static final float DUST_SPRITE_SIZE = 0.1f;
    private static final float FLAME_SIZE = 12f;
    /**
     * Flames stretch and shrink by up to this fraction of their height.
     */
    private static final float FLAME_FLICKER = 0.15f;
    private static final float FLAME_FLICKER_SPEED = 900f;

    /**
     * Bifrost GPUs shade positions before the rest of a vertex, so they read positions faster
     * from a buffer of their own.
     */
    private static final Pattern MALI_BIFROST = Pattern.compile("Mali-G(31|51|52|71|72|76)\\b");

    private static final String GRAYSCALE_FUNCTION = "vec4 grayscale(in vec4 color) {\n  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n  return vec4(y, y, y, color.a);\n}\n";
    private static final String BRIGHTNESS_CONTRAST_FUNCTION = "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n}\n";

    protected boolean bDrawDust = true;
    protected boolean useVignette = true;
    protected boolean bMaliBifrost = false;
    protected ColorMode colorMode = ColorMode.Normal;
    protected int currentPreset = 0;
    protected final Point3D cameraPosition = new Point3D();

    /**
     * The room's chunks; loadChunks fills models[0] through models[chunks - 1].
     */
    protected FullModel[] models = new FullModel[MAX_CHUNKS];
    protected int textureModel;
    protected FullModel fmVignette;
    protected FullModel fmDustPatch;
    protected FullModel fmFlame;

    /**
     * Chunk shader for the 12-byte half-float vertices; also the cheap one while FPS is limited.
     */
    protected DiffuseShaderFp16 shaderDiffuse;
    protected DiffuseSharpeningShader shaderDiffuseSharpening;
    protected DiffuseNoMipmapsShader shaderDiffuseNoMipmaps;
    protected DiffuseShader shaderDiffuseNoPreprocessing;
    protected DiffuseShader shaderFlame;
    protected PointSpriteScaledColoredShader shaderPointSpriteScaledColored;
    protected VertexVignetteShader shaderVertexVignette;

    protected final CameraPositionInterpolator cameraPositionInterpolator = new CameraPositionInterpolator();
    private int currentRandomCamera = 0;
    private final RotatingTimer timerFlames = new RotatingTimer(FLAME_FLICKER_SPEED);
    private Dust[] dust = new Dust[0];
    private final BoundingBoxVisibility bboxVisibility;
    protected final SettingsOverlay settingsOverlay;
    private volatile boolean bReloadScene = false;
    private volatile int pendingPreset = 0;

    public MuseumBaseRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
        bboxVisibility = new BoundingBoxVisibility(this);
        settingsOverlay = new SettingsOverlay(this);
        cameraPositionInterpolator.setMinDuration(CAMERA_MIN_DURATION);
        randomizeCamera();
    }

    protected Preset getPreset() {
        return Presets.presets[currentPreset];
    }

    /**
     * Scale of the room chunks; their vertices are in scene units.
     */
    protected float getObjectsScale() {
        return 1f;
    }

    protected float getFovLandscape() {
        return FOV_LANDSCAPE;
    }

    protected float getFovPortrait() {
        return FOV_PORTRAIT;
    }

    protected float getzNear() {
        return Z_NEAR;
    }

    protected float getzFar() {
        return Z_FAR;
    }

    /**
     * Takes effect on the next frame, which reloads the room.
     */
    public void setPreset(int preset) {
        pendingPreset = preset;
        bReloadScene = true;
    }

    /**
     * Shaders take the colour mode when they are built, on the next surface creation.
     */
    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * Colour grading put at the end of the fragment shaders: bFragColor for GLSL ES 3.00 shaders,
     * which write fragColor instead of gl_FragColor.
     */
    protected ShaderPreprocessing[] getFragmentPreprocessing(boolean bFragColor) {
        final String fragColor = bFragColor ? "fragColor" : "gl_FragColor";
        final String grading;
        switch (colorMode) {
            case Grayscale:
                grading = "grayscale(brightnessContrast(" + fragColor + ", 0.2, 1.1))";
                break;
            case Sepia:
                grading = "vec4(0.74, 0.55, 0.3, 1.0) * grayscale(brightnessContrast(" + fragColor + ", 0.3, 0.9))";
                break;
            case BlackAndWhite:
                // Brightness 100 and contrast 600 push every channel to 0 or 1 around 0.33.
                grading = "grayscale(brightnessContrast(" + fragColor + ", 100.0, 600.0))";
                break;
            case HighContrast:
                grading = "brightnessContrast(" + fragColor + ", 0.1, 1.4)";
                break;
            case LowContrast:
                grading = "brightnessContrast(" + fragColor + ", 0.0, 0.8)";
                break;
            default:
                return new ShaderPreprocessing[0];
        }
        return new ShaderPreprocessing[]{
                new ShaderPreprocessing("/*UNIFORMS*/", GRAYSCALE_FUNCTION + BRIGHTNESS_CONTRAST_FUNCTION),
                new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColor + " = " + grading + ";")
        };
    }

    /**
     * The first hook with the new context current, so the GPU is identified here, before the
     * chunks load.
     */
    @Override
    protected void createShaders() {
        String gpu = GLES20.glGetString(GLES20.GL_RENDERER);
        bMaliBifrost = gpu != null && MALI_BIFROST.matcher(gpu).find();

        final ShaderPreprocessing[] fragment = getFragmentPreprocessing(false);
        shaderDiffuse = new DiffuseShaderFp16(null, fragment);
        shaderDiffuseSharpening = new DiffuseSharpeningShader(null, fragment);
        shaderDiffuseNoMipmaps = new DiffuseNoMipmapsShader(null, getFragmentPreprocessing(true));
        shaderFlame = new DiffuseShader(null, fragment);
        shaderDiffuseNoPreprocessing = new DiffuseShader(); // settings overlay
        shaderPointSpriteScaledColored = new PointSpriteScaledColoredShader();
        shaderVertexVignette = new VertexVignetteShader();
    }

    @Override
    protected void loadGLData() {
        loadChunks(getPreset());
        loadModelTexture();
        loadDustAndFlames();
        if (useVignette) {
            fmVignette = FullModel.loadModel(fmVignette, mWallpaper.getContext(), "models/vignette-round-vntao");
        }
        settingsOverlay.initialize();
    }

    /**
     * Chunk i is models/<room>/<i>, with its bounding box for culling. Bifrost gets positions
     * (three halves padded to 8 bytes) apart from the texture coordinates (two halves).
     */
    protected void loadChunks(Preset preset) {
        for (int i = 0; i < preset.chunks; i++) {
            final String name = "models/" + preset.roomName + "/" + i;
            if (bMaliBifrost) {
                models[i] = FullModelSeparatedPosition.loadModelSeparatedPosition((FullModelSeparatedPosition) models[i], mWallpaper.getContext(), name, false, 0, 6, 12, 2, -2);
            } else {
                models[i] = FullModel.loadModel(models[i], mWallpaper.getContext(), name, false);
            }
            models[i].loadDataBoundingBox(mWallpaper.getContext());
        }
    }

    /**
     * The room texture: ASTC on ES 3.2, otherwise ETC2.
     */
    protected void loadModelTexture() {
        if (isES32()) {
            getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));
            loadAstcModelTexture(getPreset());
        } else {
            textureModel = getGLLoader().loadETC2Texture("textures/" + getPreset().roomName + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2);
        }
    }

    protected void loadAstcModelTexture(Preset preset) {
        textureModel = getGLLoader().loadAstcRgbaTexture("textures/" + preset.roomName + ".astc", ROOM_TEXTURE_MIPMAPS);
    }

    /**
     * A dust cloud at each of the preset's dust points, and the flame sprite for its flames.
     */
    protected void loadDustAndFlames() {
        final Preset preset = getPreset();
        fmDustPatch = FullModel.loadModel(fmDustPatch, mWallpaper.getContext(), "models/particles_20");
        fmDustPatch.setDiffuseID(getGLLoader().loadETC1Texture("textures/dust.pkm"));
        fmFlame = FullModel.loadModel(fmFlame, mWallpaper.getContext(), "models/flame");
        fmFlame.setDiffuseID(getGLLoader().loadETC1Texture("textures/flame.pkm"));

        dust = new Dust[preset.dust.length];
        for (int i = 0; i < dust.length; i++) {
            final Point3D point = preset.dust[i];
            dust[i] = new Dust(this, new DustConfig() {
                {
                    dustSpeed = 350000;
                    dustFlickerSpeed = 10000;
                    particlesCount = 6;
                    sceneSize = DUST_SPREAD;
                    offsetX = point.x;
                    offsetY = point.y;
                    offsetZ = point.z;
                    color = DUST_COLOR;
                    spriteSize = DUST_SPRITE_SIZE;
                    modelScale = 1f;
                }
            });
            dust[i].updateScreenSize(Math.min(screenWidth, screenHeight));
        }
    }

    /**
     * Frees the room of the previous preset and loads the current one; on the GL thread.
     */
    protected void refreshScene() {
        for (int i = 0; i < models.length; i++) {
            if (models[i] != null) {
                models[i].freeGLResources();
                models[i] = null;
            }
        }
        unloadTexture(textureModel);
        clearCache();
        loadChunks(getPreset());
        loadModelTexture();
        loadDustAndFlames();
    }

    /**
     * Starts a move along another of the preset's camera pairs, in a random direction: never the
     * current pair, and with three or more pairs never the one before either.
     */
    protected void randomizeCamera() {
        final CameraPositionPair[] cameras = getPreset().cameras;
        currentRandomCamera = (currentRandomCamera + 1 + (int) (Math.random() * (cameras.length - 2))) % cameras.length;
        cameraPositionInterpolator.setReverse(Math.random() < 0.5);
        cameraPositionInterpolator.setSpeed(cameras[currentRandomCamera].speedMultiplier * CAMERA_SPEED);
        cameraPositionInterpolator.setPosition(cameras[currentRandomCamera]);
        cameraPositionInterpolator.reset();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        startTimeMillis = getSystemTime();
        framesCount = 0;
        setFOV();
        for (Dust cloud : dust) {
            cloud.updateScreenSize(Math.min(width, height));
        }
        lastFrameTime = getSystemTime();
    }

    /**
     * Vertical field of view of the orientation, widened by 10 degrees per unit of zoom.
     */
    protected void setFOV() {
        float aspect = screenHeight > 0 ? (float) screenWidth / screenHeight : 1f;
        float fov = (screenWidth >= screenHeight ? getFovLandscape() : getFovPortrait()) + m_zoom * 10;
        setFOV(mProjMatrix, fov, aspect, getzNear(), getzFar());
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        final long currentTimeMillis = getSystemTime();

        if (bRotate) {
            // One degree per 350 ms, the auto-rotation of the other scenes.
            angleYaw += (currentTimeMillis - lastFrameTime) / 350.0f;
            angleYaw %= 360;
        }

        updateTimers(currentTimeMillis, lastFrameTime);

        drawObjects();

        ++framesCount;
        if (bDebug && framesCount % 100 == 0) {
            fps = (1000 * framesCount) / Math.max(1, getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + fps);
        }

        lastFrameTime = currentTimeMillis;

        syncFPS();
    }

    protected void updateTimers(long currentTimeMillis, long lastFrameTime) {
        timerFlames.iterate(currentTimeMillis, lastFrameTime);
        for (Dust cloud : dust) {
            cloud.updateTimers(currentTimeMillis, lastFrameTime);
        }
    }

    /**
     * Follows the camera pair; at its end another pair is picked.
     */
    protected void positionCamera(double timeMillis) {
        cameraPositionInterpolator.iterate((long) timeMillis);
        if (cameraPositionInterpolator.getTimer() == 1) {
            randomizeCamera();
        }
        mVMatrix = cameraPositionInterpolator.getMatrix();
        cameraPosition.x = cameraPositionInterpolator.getCameraPosition().x;
        cameraPosition.y = cameraPositionInterpolator.getCameraPosition().y;
        cameraPosition.z = cameraPositionInterpolator.getCameraPosition().z;
    }

    @Override
    protected void drawObjects() {
        final long currentTimeMillis = getSystemTime();
        // Setters only raise the flag; the reload runs here, where the GL context is current.
        if (bReloadScene) {
            bReloadScene = false;
            currentPreset = pendingPreset;
            refreshScene();
            randomizeCamera();
        }

        clearColor();
        GLES20.glColorMask(true, true, true, true);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        positionCamera(currentTimeMillis);
        setFOV();

        drawSceneObjects(currentTimeMillis);
        // Flames, dust and vignette are drawn over whatever drawSceneObjects drew, so scenes that
        // replace it keep them.
        drawFlames(getPreset());
        if (bDrawDust) {
            drawDust();
        }
        if (useVignette) {
            drawVignetteObject();
        }

        final WallpaperService.Engine engine = getEngine();
        if (engine != null && engine.isPreview()) {
            settingsOverlay.drawOverlay(shaderDiffuseNoPreprocessing);
        }
    }

    protected void clearColor() {
        GLES20.glClearColor(0, 0, 0, 1);
    }

    /**
     * Draws the chunks in view. The sharpening shader crisps the room texture; while FPS is
     * limited the plain one spares the derivatives.
     */
    protected void drawSceneObjects(long currentTimeMillis) {
        final Preset preset = getPreset();
        final DiffuseShader shader = isLimitFPS() ? shaderDiffuse : shaderDiffuseSharpening;
        final float scale = getObjectsScale();
        shader.use();
        setTexture2D(0, textureModel, shader.getSTexture());
        bboxVisibility.transform(0, 0, 0, 0, 0, 0, scale, scale, scale);
        for (int i = 0; i < preset.chunks; i++) {
            if (!bboxVisibility.isModelCulled(models[i])) {
                drawChunk(shader, models[i], scale);
            }
        }
    }

    /**
     * Chunk vertices are 12 bytes: three half-float positions and two half-float texture
     * coordinates. On Bifrost they come from the two buffers of FullModelSeparatedPosition.
     */
    protected void drawChunk(DiffuseShader shader, FullModel model, float scale) {
        if (bMaliBifrost) {
            final FullModelSeparatedPosition separated = (FullModelSeparatedPosition) model;
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, separated.getBufferPositionsID());
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 8, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, separated.getBufferVertexDataID());
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES30.GL_HALF_FLOAT, false, 4, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, separated.getBufferIndecesID());
        } else {
            bindBuffers(model);
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 12, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES30.GL_HALF_FLOAT, false, 12, 6);
        }
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        calculateMVPMatrix(0, 0, 0, 0, 0, 0, scale, scale, scale);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("drawChunk");
    }

    /**
     * Draws with the shader's own vertex layout.
     */
    protected void drawDiffuseVBOTranslatedRotatedScaled(DiffuseShader shader, FullModel model, float x, float y, float z,
                                                         float rx, float ry, float rz, float sx, float sy, float sz) {
        shader.drawModel(this, model, x, y, z, rx, ry, rz, sx, sy, sz);
    }

    /**
     * Camera-facing flame sprites at the preset's flame points, added to the scene; each
     * flickers at its own phase.
     */
    protected void drawFlames(Preset preset) {
        if (preset.flames.length == 0) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);
        shaderFlame.use();
        setTexture2D(0, fmFlame.getDiffuseID(), shaderFlame.getSTexture());
        bindBuffers(fmFlame);
        GLES20.glEnableVertexAttribArray(shaderFlame.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shaderFlame.getRm_TexCoord0());
        GLES20.glVertexAttribPointer(shaderFlame.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(shaderFlame.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, 12);
        for (int i = 0; i < preset.flames.length; i++) {
            final Point3D flame = preset.flames[i];
            final float flicker = 1 + FLAME_FLICKER * (float) Math.sin((timerFlames.getTimer() + i * 0.37f) * Math.PI * 2);
            calculateMVPMatrixForSprite(flame.x, flame.y, flame.z, FLAME_SIZE, FLAME_SIZE * flicker, FLAME_SIZE, 0);
            GLES20.glUniformMatrix4fv(shaderFlame.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, fmFlame.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        }
        checkGlError("drawFlames");
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
    }

    protected void drawDust() {
        for (Dust cloud : dust) {
            cloud.drawParticles(shaderPointSpriteScaledColored, fmDustPatch);
        }
    }

    /**
     * Darkens the edges: the blend multiplies the frame by the vignette colour.
     */
    protected void drawVignetteObject() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
        shaderVertexVignette.use();
        final float edge = colorMode == ColorMode.Sepia ? 0.2f : 0.5f;
        GLES20.glUniform4f(shaderVertexVignette.getColor0(), edge, edge, edge, 1);
        GLES20.glUniform4f(shaderVertexVignette.getColor1(), 1, 1, 1, 1);
        shaderVertexVignette.drawVignette(this, fmVignette, false);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}

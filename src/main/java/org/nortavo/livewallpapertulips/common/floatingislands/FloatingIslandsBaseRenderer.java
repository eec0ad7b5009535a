/*
 * Draws an animated scene of floating rocky islands for an Android live wallpaper with OpenGL ES
 * 3: a sky cubemap, instanced trees, rocks and grass placed from fp16 position textures, two-batch
 * bird flocks, additive cloud sprites and an optional vignette. Each frame, onDrawFrame decays the
 * rotation impulse and advances the timers, then drawObjects runs prepareDrawObjects (time-of-day
 * cubemap reload, fog distance, camera) and performDrawObjects (an optional depth-only pass into
 * fboOffscreen, then the visible pass). The camera timer drives both the spline camera and the
 * window of instances that gets drawn. onSurfaceChanged must run before drawing, because it
 * creates fboOffscreen and the vignette vertex buffer.
 */
package org.nortavo.livewallpapertulips.common.floatingislands;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BiConsumer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.CombinedAnimation;
import org.nortavo.livewallpapertulips.common.FrameBufferObject;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.MatrixUtils;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.Vector;
import org.nortavo.livewallpapertulips.common.VignetteOverlay;
import org.nortavo.livewallpapertulips.common.camera.CameraMode;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator;
import org.nortavo.livewallpapertulips.common.dynamictime.DynamicTimeOfDay;
import org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay;
import org.nortavo.livewallpapertulips.common.floatingislands.shaders.BirdsShader;
import org.nortavo.livewallpapertulips.common.floatingislands.shaders.FogAtShader;
import org.nortavo.livewallpapertulips.common.floatingislands.shaders.FogShader;
import org.nortavo.livewallpapertulips.common.floatingislands.shaders.FogSpriteDepthFetchShader;
import org.nortavo.livewallpapertulips.common.floatingislands.shaders.FogSpriteShader;
import org.nortavo.livewallpapertulips.common.floatingislands.shaders.FogVertexLitGrassShader;
import org.nortavo.livewallpapertulips.common.floatingislands.shaders.SkyShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseOneChannelShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.nativeopengles.NativeGLES;

/**
 * The protected passes (drawRocks, drawBirds, drawSkyObject, drawClouds) are called from
 * drawSceneObjects and drawDepthObjects and can be overridden one at a time. Most setters only
 * store a value that the next frame reads.
 */
public class FloatingIslandsBaseRenderer extends BaseRenderer implements RendererWithExposedMethods {

    /**
     * Multiplies three things: the spline lap length (a value of 2 gives 332 s per lap), the
     * random-camera speed and minimum duration, and the yaw rate in onDrawFrame. The instance
     * initializer reads it while it is still 1.
     */
    protected float speedMultiplier = 1.0f;
    /**
     * Checked once in onSurfaceCreated, which runs clearCache and then resets the flag to false.
     */
    protected Boolean bCleanUpCache = false;
    private final boolean bAutoRotate = true;
    private final float autoRotationSpeed = 1.0f;
    /**
     * Gates changeSpeed. When it is false, rotationImpulse keeps its resting value.
     */
    private final Boolean bRotationImpulse = true;
    /**
     * Set by setTimeOfDay and setResetScene. It stays true until prepareDrawObjects reloads the
     * cubemap, which only happens after fmSky has been loaded.
     */
    private boolean bResetScene = false;
    /**
     * Yaw multiplier. It starts at 0, rests at 1 or -1, is set to ±10 by changeSpeed, and is
     * clamped to ±30 in onDrawFrame.
     */
    private float rotationImpulse;
    protected Boolean bDrawVignette = false;
    protected ColorMode colorMode = ColorMode.Normal;
    /**
     * Shared by both batches in drawBirdsFlock. It is re-animated before each batch, so its state
     * reflects only the last animate call.
     */
    protected final CombinedAnimation animationBird = new CombinedAnimation(5);
    /**
     * Index into Presets.cameras for the interpolated camera, chosen by randomizeCamera.
     */
    private int currentRandomCamera = 0;
    /**
     * Overwritten by every positionCamera call. The initial value only holds until the first
     * frame.
     */
    protected final Point3D cameraPosition = new Point3D(0.0f, 0.0f, 800.0f);

    protected boolean bReloadScene = false;
    private final DynamicTimeOfDay dynamicTimeOfDay = new DynamicTimeOfDay();
    private final CameraPositionInterpolator cameraPositionInterpolator = new CameraPositionInterpolator();
    /**
     * Rotating follows the spline. Every other mode takes the view matrix from
     * cameraPositionInterpolator, and RandomPositions also pins timerCamera at 0.
     */
    private CameraMode cameraMode = CameraMode.Rotating;

    /**
     * Length in milliseconds of one lap of timerCamera before speedMultiplier is applied.
     */
    private final float SPLINE_CAMERA_PERIOD = 166000.0f;
    /**
     * Scale applied to the base field-of-view angle by setFOV. A value of 1 keeps the landscape or
     * portrait angle unchanged.
     */
    protected static final float FOV_NORMAL = 1.0f;
    /**
     * Base angle used when width is at least height. FOV_PORTRAIT is used otherwise, and
     * setCameraFOV adds m_zoom * 10 to either one.
     */
    private static final float FOV_LANDSCAPE = 80.0f;
    private static final float FOV_PORTRAIT = 90.0f;

    /**
     * Sent as transitionSize to both cloud sprite shaders.
     */
    protected static final float SMOKE_SOFTNESS = 0.012f;
    /**
     * Near and far planes of the projection, also passed as cameraRange to the cloud shaders so
     * they work in the same depth range.
     */
    protected static final float Z_NEAR = 2.0f;
    protected static final float Z_FAR = 1100.0f;
    /**
     * The fog start distance completes one sine cycle every 42 s.
     */
    private final float FOG_THICKNESS_PERIOD = 42000.0f;
    /**
     * Period of the ±6 sway applied to the fourth rock layer when bFloatingRocks is on.
     */
    private final float ROCKS_MOVEMENT_PERIOD = 8000.0f;
    /**
     * One full wing cycle of the bird animation, in milliseconds.
     */
    private final float BIRD_ANIMATION_PERIOD1 = 1200.0f;
    /**
     * Base minimum duration and speed of the camera interpolator. randomizeCamera and setSpeed
     * multiply them by the camera's own multiplier and by speedMultiplier.
     */
    private static final float CAMERA_MIN_DURATION = 18000.0f;
    private static final float CAMERA_SPEED = 0.005f;

    // --- Models
    protected FullModel fmSky;
    protected FullModel fmRock1, fmRock1Grass;
    protected FullModel fmRock2, fmRock2Grass;
    protected FullModel fmRock3, fmRock3Grass;
    protected FullModel fmTree;
    protected FullModel fmBird;
    protected FullModel fmSmoke;

    // --- Textures
    private int textureOffscreenColorID = -1;
    /**
     * -1 means not yet created. initOffscreen unloads any previous texture before creating one,
     * and drawClouds binds this one as sDepth when no depth-fetch shader is used.
     */
    private int textureOffscreenDepthID = -1;

    /**
     * Chosen from the current Preset's cubemap folder and reloaded by prepareDrawObjects when the
     * time of day changes. Trees, rocks, grass, birds and the sky all sample it.
     */
    protected int textureFogCubemap;
    protected int textureRocks;
    protected int textureGrass;
    protected int textureTrees;
    protected int textureFern;
    protected int textureCloud;

    /**
     * Per-layer instance data for the rock models, loaded from fp16 RGB files sized by that
     * layer's instance count and 2. The same texture feeds a rock layer and its grass layer.
     */
    protected int textureRocksPositions1;
    protected int textureRocksPositions2;
    protected int textureRocksPositions3;
    protected int textureRocksPositions4;
    protected int textureRocksPositions5;

    /**
     * Instance data for the pine trees, in the same layout as the rock position textures.
     */
    protected int textureTreesPositions;

    // --- Offscreen framebuffer
    protected FrameBufferObject fboOffscreen;

    // --- Runtime variables
    protected boolean bLowEndDevice = false;
    /**
     * Lifts rock layers 1 and 2, adds the swaying fourth layer, and applies the same offsets to
     * their grass.
     */
    protected boolean bFloatingRocks = false;
    /**
     * Recomputed every frame from timerFogThickness. It ranges from 46.62 to 69.93.
     */
    protected float fogStartDistance;
    /**
     * Sent to the rock shader as grassAmount on each drawRocks call.
     */
    protected float grassAmount = 1.5f;

    // --- Shaders
    protected DiffuseShader shaderDiffuseNoPreprocessing;
    protected SkyShader shaderSky;
    protected FogVertexLitGrassShader shaderFogVertexLitGrass;
    protected FogAtShader shaderFogAt;
    protected BirdsShader shaderBirds;
    protected FogSpriteShader shaderFogSprite;
    /**
     * Created only when bShaderDepthFetch is set and null otherwise. drawClouds selects it on the
     * same flag.
     */
    protected FogSpriteDepthFetchShader shaderFogSpriteDepthFetch;
    protected DiffuseOneChannelShader shaderDiffuseOneChannel;

    // --- Temporary variables to optimize rendering
    protected final float[] tmpPosition1 = new float[3];
    protected final float[] tmpPosition2 = new float[3];
    protected final float[] tmpPosition3 = new float[3];
    protected final float[] v1 = new float[3];
    protected final float[] v2 = new float[3];
    protected final float[] v3 = new float[3];

    /**
     * Created and initialized in the instance initializer. It supplies the extension test and the
     * variable-rate-shading calls.
     */
    protected final NativeGLES nativeGLES;
    /**
     * Its interval is SPLINE_CAMERA_PERIOD * speedMultiplier. Its 0..1 value places the spline
     * camera and picks the visible window in drawInstances and drawCloudModels.
     */
    private final RotatingTimer timerCamera;
    private final RotatingTimer timerFogThickness;
    private final RotatingTimer timerRocksMovement;
    private final RotatingTimer timerBirdAnimation1;

    // --- status overlay
    protected final SettingsOverlay settingsOverlay;
    protected final VignetteOverlay vignetteOverlay;

    {
        // Instance initializers run after the BaseRenderer constructor and before the constructor
        // body. speedMultiplier is still 1 here, so timerCamera gets the plain period.
        bDebug = false;
        nativeGLES = new NativeGLES();
        nativeGLES.initialize();
        timerCamera = new RotatingTimer(SPLINE_CAMERA_PERIOD * speedMultiplier);
        timerFogThickness = new RotatingTimer(FOG_THICKNESS_PERIOD);
        timerRocksMovement = new RotatingTimer(ROCKS_MOVEMENT_PERIOD);
        timerBirdAnimation1 = new RotatingTimer(BIRD_ANIMATION_PERIOD1);

        cameraPositionInterpolator.setSpeed(CAMERA_SPEED);
        cameraPositionInterpolator.setMinDuration(CAMERA_MIN_DURATION);

        // Picks the first random camera and starts the interpolator before any frame is drawn.
        randomizeCamera();

        settingsOverlay = new SettingsOverlay(this);
        vignetteOverlay = new VignetteOverlay(this);
    }

    public FloatingIslandsBaseRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
    }

    /**
     * Maps the dynamic time of day to a Presets entry: Dawn uses 0, Dusk uses 2 and Night uses 3.
     * Day, and any value not listed, falls through to 1. It is called several times per frame.
     */
    private Preset getPreset() {
        switch (dynamicTimeOfDay.getDynamicTimeOfDay()) {
            case Dawn: return Presets.presets[0];
            case Dusk: return Presets.presets[2];
            case Night: return Presets.presets[3];
        }

        return Presets.presets[1];
    }

    /**
     * Same marker pairs, rewriting gl_FragColor.
     */
    protected ShaderPreprocessing[] getFragmentPreprocessing() {
        return getFragmentPreprocessing(false);
    }

    /**
     * Builds marker and replacement pairs that append a color transform to the fragment output.
     * bFragColor picks the variable that the transform rewrites: fragColor when true,
     * gl_FragColor otherwise. Normal and any unlisted mode get an empty array.
     */
    protected ShaderPreprocessing[] getFragmentPreprocessing(boolean bFragColor) {
        ShaderPreprocessing[] result;
        String fragColorName = bFragColor ? "fragColor" : "gl_FragColor";

        switch (colorMode) {
            case Grayscale:
                // The grayscale helper weights red, green and blue with the Rec. 601 luma
                // coefficients and keeps alpha.
                result = new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 grayscale(in vec4 color) {\n" +
                                        "  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                                        "  return vec4(y, y, y, color.a);\n" +
                                        "}\n" +
                                        "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColorName + " = grayscale(brightnessContrast(" + fragColorName + ", 0.2, 1.1));")
                };
                break;
            case BlackAndWhite:
                // Brightness 100 and contrast 600 move each channel far outside 0..1. A channel of
                // 0.3 becomes -19.5 and one of 0.4 becomes 40.5, so after luma and the framebuffer
                // clamp most pixels land at black or white.
                result = new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 grayscale(in vec4 color) {\n" +
                                        "  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                                        "  return vec4(y, y, y, color.a);\n" +
                                        "}\n" +
                                        "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColorName + " = grayscale(brightnessContrast(" + fragColorName + ", 100.0, 600.0));")
                };
                break;
            case Sepia:
                // The luma result is then multiplied by a warm tint: a luma of 1 gives (0.74,
                // 0.55, 0.3, alpha).
                result = new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 grayscale(in vec4 color) {\n" +
                                        "  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                                        "  return vec4(y, y, y, color.a);\n" +
                                        "}\n" +
                                        "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColorName + " = vec4(0.74, 0.55, 0.3, 1.0) * grayscale(brightnessContrast(" + fragColorName + ", 0.3, 0.9));")
                };
                break;
            case HighContrast:
                result = new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColorName + " = brightnessContrast(" + fragColorName + ", 0.1, 1.4);")
                };
                break;
            case LowContrast:
                result = new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColorName + " = brightnessContrast(" + fragColorName + ", 0.0, 0.8);")
                };
                break;
            case LimitedColors:
                // reduceColors rounds every component, alpha included, to steps of 1/2. A value of
                // 0.3 gives floor(1.1) / 2 = 0.5, so values in 0..1 end at 0, 0.5 or 1.
                result = new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 reduceColors(in vec4 color, in float colors) {\n" +
                                        "  return floor(color * colors + 0.5) / colors;\n" +
                                        "}\n" +
                                        "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColorName + " = reduceColors(brightnessContrast(" + fragColorName + ", 0.15, 1.5), 2.0);")
                };
                break;
            // Normal and any mode not listed inject nothing, so the shaders keep their own output.
            default:
                result = new ShaderPreprocessing[0];
        }

        return result;
    }

    @Override
    protected void createShaders() {
        nativeGLES.testGlExtensions();

        // The modern shaders write fragColor, so the injected code targets that name.
        boolean bFragColor = true;
        ShaderPreprocessing[] fragmentPreprocessing = getFragmentPreprocessing(bFragColor);

        // Only the sky, rock, tree and grass, and bird shaders get the color-mode code. The
        // remaining shaders are built plain, so drawClouds handles color modes through its color
        // uniform.
        shaderDiffuseNoPreprocessing = new DiffuseShader();
        shaderSky = new SkyShader(null, fragmentPreprocessing);
        shaderFogVertexLitGrass = new FogVertexLitGrassShader(null, fragmentPreprocessing);
        shaderFogAt = new FogAtShader(null, fragmentPreprocessing);
        shaderBirds = new BirdsShader(null, fragmentPreprocessing);
        shaderFogSprite = new FogSpriteShader();
        shaderDiffuseOneChannel = new DiffuseOneChannelShader();

        // drawClouds relies on this shader existing whenever bShaderDepthFetch is true.
        if (bShaderDepthFetch) {
            shaderFogSpriteDepthFetch = new FogSpriteDepthFetchShader();
        }
    }

    @Override
    protected void clearCache() {
        // Runs the base cache clear and then requests a garbage collection.
        super.clearCache();

        System.gc();
    }

    /**
     * Models and textures are all loaded in loadGLData, so this hook and loadTextures are left
     * empty.
     */
    @Override
    protected void loadModels() {
    }

    @Override
    protected void loadTextures() {
    }

    @Override
    protected void loadGLData() {
        // The current time of day decides which cubemap folder is loaded below.
        Preset preset = getPreset();

        fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky", false);

        fmRock1 = FullModel.loadModel(fmRock1, mWallpaper.getContext(), "models/rock-8", false);
        fmRock2 = FullModel.loadModel(fmRock2, mWallpaper.getContext(), "models/rock-11", false);
        fmRock3 = FullModel.loadModel(fmRock3, mWallpaper.getContext(), "models/rock-6", false);

        fmRock1Grass = FullModel.loadModel(fmRock1Grass, mWallpaper.getContext(), "models/rock-8-grass", false);
        fmRock2Grass = FullModel.loadModel(fmRock2Grass, mWallpaper.getContext(), "models/rock-11-grass", false);
        fmRock3Grass = FullModel.loadModel(fmRock3Grass, mWallpaper.getContext(), "models/rock-6-grass", false);

        fmTree = FullModel.loadModel(fmTree, mWallpaper.getContext(), "models/pinetree", false);
        fmBird = FullModel.loadModel(fmBird, mWallpaper.getContext(), "models/bird-anim-uv", false);

        fmSmoke = FullModel.loadModel(fmSmoke, mWallpaper.getContext(), "models/cloud", false);

        // Nearest filtering on both min and mag returns exact texel values, so the instance data
        // is never blended between neighbours.
        textureRocksPositions1 = getGLLoader().loadFp16Texture("textures/rocks1.rgb.fp16", SceneParams.ROCKS1_COUNT, 2, GLES30.GL_NEAREST, GLES30.GL_NEAREST, true, 3);
        textureRocksPositions2 = getGLLoader().loadFp16Texture("textures/rocks2.rgb.fp16", SceneParams.ROCKS2_COUNT, 2, GLES30.GL_NEAREST, GLES30.GL_NEAREST, true, 3);
        textureRocksPositions3 = getGLLoader().loadFp16Texture("textures/rocks3.rgb.fp16", SceneParams.ROCKS3_COUNT, 2, GLES30.GL_NEAREST, GLES30.GL_NEAREST, true, 3);
        textureRocksPositions4 = getGLLoader().loadFp16Texture("textures/rocks4.rgb.fp16", SceneParams.ROCKS4_COUNT, 2, GLES30.GL_NEAREST, GLES30.GL_NEAREST, true, 3);
        textureRocksPositions5 = getGLLoader().loadFp16Texture("textures/rocks5.rgb.fp16", SceneParams.ROCKS5_COUNT, 2, GLES30.GL_NEAREST, GLES30.GL_NEAREST, true, 3);

        textureTreesPositions = getGLLoader().loadFp16Texture("textures/trees.rgb.fp16", SceneParams.TREES_COUNT, 2, GLES30.GL_NEAREST, GLES30.GL_NEAREST, true, 3);

        // ES 3.2 devices load ASTC files. All others load ETC2 and EAC files from a parallel
        // folder tree.
        if (isES32()) {
            // Low-precision ASTC decoding is requested only when the driver lists the decode-mode
            // extension.
            getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));
            textureFogCubemap = getGLLoader().loadAstcRgbaCubemap("textures/astc/cubemaps/" + preset.cubemap + "/sky");
            textureRocks = getGLLoader().loadAstcRgbaTexture("textures/astc/rocks.astc", 9);
            textureGrass = getGLLoader().loadAstcRgbaTexture("textures/astc/grass.astc", 8);
            textureTrees = getGLLoader().loadAstcRgbaTexture("textures/astc/pine_leaves.astc", 7);
            textureFern = getGLLoader().loadAstcRgbaTexture("textures/astc/fern.astc", 8);
            textureCloud = getGLLoader().loadAstcRgbaTexture("textures/astc/smoke.astc", 7);
            // The bird texture is attached to fmBird and read back through getDiffuseID in
            // drawBirds.
            fmBird.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/bird2.astc", 8));
        } else {
            textureFogCubemap = getGLLoader().loadETC2Cubemap("textures/etc2/cubemaps/" + preset.cubemap + "/sky", GLES30.GL_COMPRESSED_RGB8_ETC2);
            textureRocks = getGLLoader().loadETC2Texture("textures/etc2/rocks.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2);
            textureGrass = getGLLoader().loadETC2Texture("textures/etc2/grass.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2);
            // Leaves, ferns and birds use the ETC2 punchthrough format, which has 1-bit alpha.
            // Smoke uses single-channel R11 EAC.
            textureTrees = getGLLoader().loadETC2Texture("textures/etc2/pine_leaves.pkm", GLES30.GL_COMPRESSED_RGB8_PUNCHTHROUGH_ALPHA1_ETC2);
            textureFern = getGLLoader().loadETC2Texture("textures/etc2/fern.pkm", GLES30.GL_COMPRESSED_RGB8_PUNCHTHROUGH_ALPHA1_ETC2);
            textureCloud = getGLLoader().loadETC2Texture("textures/etc2/smoke.pkm", GLES30.GL_COMPRESSED_R11_EAC);
            fmBird.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/bird2.pkm", GLES30.GL_COMPRESSED_RGB8_PUNCHTHROUGH_ALPHA1_ETC2));
        }

        // The overlays are initialized last, after the GL context has all its other resources.
        settingsOverlay.initialize();
        vignetteOverlay.initialize();
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        long TIME = getSystemTime();
        // A value of exactly 1 or -1 is the resting speed. Any other value decays by the elapsed
        // fraction of 600 ms. At 16 ms per frame it is multiplied by 0.973, so an impulse of 10
        // drops below 1 after about 84 frames. The initial value 0 also enters this branch and
        // snaps to 1 on the first frame. A gap of 600 ms or more clamps the factor to zero.
        if (rotationImpulse != 1.0f && rotationImpulse != -1.0f) {
            float impulseSign = Math.signum(rotationImpulse);
            rotationImpulse *= Math.max(0f, 1.0f - (System.currentTimeMillis() - lastFrameTime) / 600.0f);

            if (Math.abs(rotationImpulse) < 1.0f) {
                rotationImpulse = impulseSign < 0.0f ? -1.0f : 1.0f;
            }
        }
        // Clamped after the decay, so an impulse above 30 from any setter is limited on the same
        // frame.
        if (Math.abs(rotationImpulse) > 30.0f) {
            rotationImpulse = rotationImpulse < 0.0f ? -30.0f : 30.0f;
        }

        // Elapsed milliseconds / 350 times impulse and speed. At rest with speed 1, a 16 ms frame
        // adds about 0.046, while an impulse of 10 adds about 0.46.
        angleYaw += (System.currentTimeMillis() - lastFrameTime) / 350.0f * rotationImpulse * speedMultiplier;

        // Java's % keeps the sign, so a negative yaw stays between -360 and 0.
        angleYaw %= 360.0f;

        // Timers advance before drawing, so every pass in this frame sees the same timer values.
        updateTimers(TIME, lastFrameTime);
        drawObjects();

        framesCount++;

        if (bDebug) {
            if (framesCount % 100 == 0) {
                // Averages over every frame since startTimeMillis, which onSurfaceChanged resets.
                fps = framesCount * 1000L / (getSystemTime() - startTimeMillis);
                Log.d(TAG, "fps: " + fps);
            }
        }

        // Updated only after drawing. drawBirds therefore iterates the bird paths with the
        // previous frame's time.
        lastFrameTime = TIME;
        syncFPS();
    }

    /**
     * The camera timer is iterated first so that the RandomPositions override below can replace
     * its value.
     */
    protected void updateTimers(long time, long lastTime) {
        timerCamera.iterate(time, lastTime);

        // Hack for random camera mode
        if (cameraMode == CameraMode.RandomPositions) {
            // The iterated value is discarded. With the timer at 0 and 100 instances,
            // drawInstances gets a start of -5 and draws instances 95..99 and then 0..19.
            timerCamera.setTimer(0.0);
        }

        timerFogThickness.iterate(time, lastTime);
        timerRocksMovement.iterate(time, lastTime);
        timerBirdAnimation1.iterate(time, lastTime);
        cameraPositionInterpolator.iterate(time);

        // Fires in every camera mode, since the interpolator is always iterated. setSpeed moves
        // the timer to 0.99 so that this triggers soon.
        if (cameraPositionInterpolator.getTimer() == 1.0f) {
            randomizeCamera();
        }
    }

    /**
     * In Rotating mode the camera sits on the spline at the timer value and looks at the point
     * 0.02 further along. The other modes copy the interpolator's matrix and position.
     */
    protected void positionCamera(double TIME) {
        if (cameraMode == CameraMode.Rotating) {
            final double OFFSET = 0.02;

            // get camera position
            // look at the next positions and find the direction

            double t = timerCamera.getTimer();

            SplinePosition.positionOnSpline(t, 0, tmpPosition1);
            SplinePosition.positionOnSpline(t + OFFSET, 0, tmpPosition2);

            // get the next positions for calculating the next position
            t += 0.0205;

            // The third point lies slightly past the look target. Comparing its direction with the
            // look direction shows how the path bends.
            SplinePosition.positionOnSpline(t, 0, tmpPosition3);

            cameraPosition.x = tmpPosition1[0];
            cameraPosition.y = tmpPosition1[1];
            cameraPosition.z = tmpPosition1[2];

            Vector.minus(tmpPosition2, tmpPosition1, v1);
            Vector.minus(tmpPosition3, tmpPosition1, v2);

            MatrixUtils.normalize(v1);
            MatrixUtils.normalize(v2);

            // v3 is perpendicular to both directions. Its z component grows with the sideways
            // curvature of the path and is zero on a straight segment.
            Vector.crossProduct(v1, v2, v3);

            float[] up = new float[3];

            up[0] = 0.0f;
            // Up is built around +z and tilted along y by -6 times the curvature. A straight path
            // gives (0, 0, 1), so the camera banks only in curves.
            up[1] = -6.0f * v3[2];
            up[2] = 1.0f;

            Matrix.setLookAtM(mVMatrix, 0,
                    tmpPosition1[0], tmpPosition1[1], tmpPosition1[2],
                    tmpPosition2[0], tmpPosition2[1], tmpPosition2[2],
                    up[0], up[1], up[2]
            );
        } else {
            // mVMatrix is reassigned to whatever array getMatrix returns.
            mVMatrix = cameraPositionInterpolator.getMatrix();

            cameraPosition.x = cameraPositionInterpolator.getCameraPosition().x;
            cameraPosition.y = cameraPositionInterpolator.getCameraPosition().y;
            cameraPosition.z = cameraPositionInterpolator.getCameraPosition().z;
        }
    }

    // Triangle Vertices
    private static final float[] VerticesData = { // X, Y, Z, U, V
            -1.0f, -1.0f, -5.0f, 0f, 0f,
            1.0f, -1.0f, -5.0f, 1f, 0f,
            -1.0f, 1.0f, -5.0f, 0f, 1f,
            1.0f, 1.0f, -5.0f, 1f, 1f,};

    @Override
    protected void drawObjects() {
        long TIME = getSystemTime();

        prepareDrawObjects(TIME);
        performDrawObjects(TIME);
    }

    protected void prepareDrawObjects(long TIME) {
        bLowEndDevice = Math.min(screenWidth, screenHeight) < 801;

        // Returns true when the time-of-day bucket has changed, which triggers the same reload as
        // bResetScene.
        boolean timeChanged = dynamicTimeOfDay.updateTimeOfDay();

        // The fmSky check delays the reload until loadGLData has run. Until then, a pending
        // bResetScene stays true.
        if ((bResetScene || timeChanged) && fmSky != null) {
            clearCache();

            Preset preset = getPreset();

            // Only the cubemap depends on the preset file path. Colors and light come from
            // getPreset on each draw call.
            unloadTexture(textureFogCubemap);
            if (isES32()) {
                getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));
                textureFogCubemap = getGLLoader().loadAstcRgbaCubemap("textures/astc/cubemaps/" + preset.cubemap + "/sky");
            } else {
                textureFogCubemap = getGLLoader().loadETC2Cubemap("textures/etc2/cubemaps/" + preset.cubemap + "/sky", GLES30.GL_COMPRESSED_RGB8_ETC2);
            }

            System.gc();

            bResetScene = false;
        }

        // The sine runs once per FOG_THICKNESS_PERIOD. A timer of 0 gives 11.655 + 46.62 = 58.275,
        // and a timer of 0.25 gives the maximum, 69.93.
        final double fogAmplitude = 0.5 * 23.31;
        fogStartDistance = (float) ((1.0 + Math.sin((timerFogThickness.getTimer() * Math.PI * 2))) * fogAmplitude + 46.62);

        // The camera is placed here and again before each render pass in performDrawObjects.
        positionCamera(TIME);
        setFOV();
    }

    /**
     * Clears to opaque green. The main pass calls this hook before its clear, so a subclass can
     * change the background.
     */
    protected void clearColor() {
        GLES30.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
    }

    protected void performDrawObjects(long TIME) {
        // Shading rate starts at the native default before any pass runs.
        nativeGLES.resetVRS();

        // The depth-only pre-pass runs under the same conditions as drawClouds in its non-fetch
        // branch. Whenever those clouds sample textureOffscreenDepthID, this pass has filled it in
        // the same frame.
        if (!bShaderDepthFetch && !bLowBattery && !bLowEndDevice) {
            // Color writes are masked, so only depth reaches the offscreen depth texture. The mask
            // has to be lifted again before the visible pass.
            GLES30.glColorMask(false, false, false, false);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboOffscreen.getFramebufferHandle());
            GLES30.glViewport(0, 0, fboOffscreen.getWidth(), fboOffscreen.getHeight());
            GLES30.glDepthMask(true);
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);

            GLES30.glClearColor(0, 1, 0, 1);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

            // Uses the same camera and projection as the visible pass, so the stored depth matches
            // the rendered geometry.
            positionCamera(TIME);
            setFOV();
            drawDepthObjects(TIME);

            invalidateColorAttachment();
        }

        clearColor();
        // Restores the color writes masked in the pre-pass, then draws into the default
        // framebuffer at full screen size.
        GLES30.glColorMask(true, true, true, true);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glViewport(0, 0, screenWidth, screenHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glEnable(GLES30.GL_CULL_FACE);
        GLES30.glCullFace(GLES30.GL_BACK);

        positionCamera(TIME);
        setFOV();

        drawSceneObjects(TIME);

        WallpaperService.Engine engine = getEngine();
        // The engine can be null, which skips the overlay.
        if (engine != null && engine.isPreview()) {
            settingsOverlay.drawOverlay(shaderDiffuseNoPreprocessing);
        }
    }

    /**
     * Only drawRocks contributes depth: trees, rocks and grass, drawn exactly as in the visible
     * pass.
     */
    protected void drawDepthObjects(long TIME) {
        drawRocks();
    }

    protected void drawSceneObjects(long TIME) {
        Preset preset = getPreset();

        // OpenGL rendering
        drawRocks();

        // VRS values are shading rates, second one is used when FPS is limited
        updateVRS(38566, 38566);
        // Birds are drawn after the opaque rocks, using the first of the preset shading rates.
        drawBirds();

        updateVRS(38568, 38574);
        GLES30.glEnable(GLES30.GL_CULL_FACE);
        GLES30.glCullFace(GLES30.GL_BACK);
        // The sky is drawn after the solid geometry with back faces culled.
        drawSkyObject();

        // Clouds blend additively with ONE, ONE and do not write depth. Both settings are undone
        // right after.
        GLES30.glDepthMask(false);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE);

        if (!bLowBattery && !bLowEndDevice) {
            updateVRS(38572, 38574);
            drawClouds();
        }

        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glDepthMask(true);

        nativeGLES.resetVRS();

        // The overlay can change depth and blend state, so those are set back to the defaults
        // expected by the next frame.
        if (bDrawVignette && !bLowBattery && !bLowEndDevice) {
            // Vignette effect
            updateVRS(38569, 38574);
            vignetteOverlay.drawOverlay(shaderDiffuseOneChannel);

            GLES30.glDepthMask(true);
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);
            GLES30.glDisable(GLES30.GL_BLEND);
        }
    }

    protected void drawClouds() {
        Preset preset = getPreset();

        GLES30.glEnable(GLES30.GL_CULL_FACE);
        // Sepia scales cloud color by 4 and every other mode by 8. Grayscale and Sepia use a flat
        // 0.18, which gives 1.44 and 0.72, because the sprite shaders are built without the
        // color-mode code.
        float cloudColorScale = colorMode == ColorMode.Sepia ? 4.0f : 8.0f;

        DiffuseShader shaderFogSprite;

        // Clouds
        if (!bShaderDepthFetch) {
            // The non-fetch branch also sets the inverse viewport size and binds the offscreen
            // depth texture on unit 1. The depth-fetch shader takes neither.
            FogSpriteShader concreteShader = this.shaderFogSprite;
            shaderFogSprite = concreteShader;
            concreteShader.use();

            GLES30.glUniform1f(concreteShader.fogStartDistance, fogStartDistance);
            GLES30.glUniform1f(concreteShader.fogDistance, Presets.fogDistance);
            GLES30.glUniform2f(concreteShader.heightFogParams, Presets.fogHeightOffset, Presets.fogHeightMultiplier);
            setTexture2D(0, textureCloud, concreteShader.getSTexture());

            if (colorMode == ColorMode.Grayscale || colorMode == ColorMode.Sepia) {
                GLES30.glUniform4f(concreteShader.color, 0.18f * cloudColorScale, 0.18f * cloudColorScale, 0.18f * cloudColorScale, 0.18f * cloudColorScale);
            } else {
                GLES30.glUniform4f(concreteShader.color, preset.cloudsColor[0] * cloudColorScale, preset.cloudsColor[1] * cloudColorScale, preset.cloudsColor[2] * cloudColorScale, preset.cloudsColor[3] * cloudColorScale);
            }

            GLES30.glUniform2f(concreteShader.cameraRange, Z_NEAR, Z_FAR);
            GLES30.glUniform2f(concreteShader.invViewportSize, 1.f / screenWidth, 1.f / screenHeight);
            GLES30.glUniform1f(concreteShader.transitionSize, SMOKE_SOFTNESS);

            setTexture2D(1, textureOffscreenDepthID, concreteShader.sDepth);
        } else {
            FogSpriteDepthFetchShader concreteShader = this.shaderFogSpriteDepthFetch;
            shaderFogSprite = concreteShader;
            concreteShader.use();

            GLES30.glUniform1f(concreteShader.fogStartDistance, fogStartDistance);
            GLES30.glUniform1f(concreteShader.fogDistance, Presets.fogDistance);
            GLES30.glUniform2f(concreteShader.heightFogParams, Presets.fogHeightOffset, Presets.fogHeightMultiplier);
            setTexture2D(0, textureCloud, concreteShader.getSTexture());

            if (colorMode == ColorMode.Grayscale || colorMode == ColorMode.Sepia) {
                GLES30.glUniform4f(concreteShader.color, 0.18f * cloudColorScale, 0.18f * cloudColorScale, 0.18f * cloudColorScale, 0.18f * cloudColorScale);
            } else {
                GLES30.glUniform4f(concreteShader.color, preset.cloudsColor[0] * cloudColorScale, preset.cloudsColor[1] * cloudColorScale, preset.cloudsColor[2] * cloudColorScale, preset.cloudsColor[3] * cloudColorScale);
            }

            GLES30.glUniform2f(concreteShader.cameraRange, Z_NEAR, Z_FAR);
            GLES30.glUniform1f(concreteShader.transitionSize, SMOKE_SOFTNESS);
        }

        // Draws a window of the PARTICLES_COUNT cloud positions with uniform scale, no rotation
        // and a z offset of 12.
        drawCloudModels(shaderFogSprite, this.fmSmoke, SceneParams.PARTICLES_TEXTURE, SceneParams.PARTICLES_COUNT, Presets.cloudsScale, 0, 0, 0, 12);
    }

    /**
     * cloudPositions holds flat xyz triples. Each cloud is offset by x, y, z and drawn as a single
     * sprite with the given uniform scale and rotationZ.
     */
    protected void drawCloudModels(DiffuseShader shaderFogSprite, FullModel fmSmoke2, float[] cloudPositions, int cloudsNum, float scale, float rotationZ, float x, float y, float z) {

        // Draws count consecutive clouds from startIndex. A count of zero or less draws nothing.
        BiConsumer<Integer, Integer> drawClouds = (startIndex, count) -> {
            for (int i = startIndex; i < startIndex + count; i++) {
                int idx = i * 3;
                float cx = cloudPositions[idx + 0] + x;
                float cy = cloudPositions[idx + 1] + y;
                float cz = cloudPositions[idx + 2] + z;
                drawDiffuseVBOFacingCamera(shaderFogSprite, fmSmoke2, cx, cy, cz, scale, scale, scale, rotationZ);
            }
        };

        final double CAMERA_START = 0.05;
        final double VISIBLE_CLOUDS = 0.25;

        // This uses the same windowing as drawInstances. With 40 clouds the count is 10, and a
        // timer of 0.5 draws clouds 18 to 27.
        int cloudsStart = (int) Math.floor((timerCamera.getTimer() - CAMERA_START) * cloudsNum);
        int cloudsCount = (int) Math.floor((cloudsNum * VISIBLE_CLOUDS));

        // A window that fits inside the array is drawn in one range.
        if (cloudsStart > 0 && cloudsStart + cloudsCount <= cloudsNum) {
            drawClouds.accept(cloudsStart, cloudsCount);
        } else {
            // Wrapping before index 0: with 40 clouds and a start of -2, it draws 38..39 and then
            // 0..7. A start of exactly 0 lands here with an empty first range.
            if (cloudsStart <= 0) {
                drawClouds.accept(cloudsNum + cloudsStart, -cloudsStart);
                drawClouds.accept(0, cloudsCount + cloudsStart);
            } else {
                // Wrapping past the end: with 40 clouds and a start of 36, it draws 36..39 and
                // then 0..5.
                drawClouds.accept(cloudsStart, cloudsNum - cloudsStart);
                drawClouds.accept(0, cloudsCount - (cloudsNum - cloudsStart));
            }
        }
    }

    /**
     * Draws trees, then five rock layers, then the grass for those layers. Both the depth pre-pass
     * and the visible pass call it.
     */
    protected void drawRocks() {
        Preset preset = getPreset();

        GLES30.glEnable(GLES30.GL_CULL_FACE);

        updateVRS(38566, 38566);

        // --- Trees
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        // Trees are drawn with culling off, so both faces of the tree model appear.
        FogShader shaderFogAt = this.shaderFogAt;

        shaderFogAt.use();
        GLES30.glUniform1f(shaderFogAt.getFogStartDistance(), fogStartDistance);
        GLES30.glUniform1f(shaderFogAt.getFogDistance(), Presets.fogDistance);
        GLES30.glUniform2f(shaderFogAt.getHeightFogParams(), Presets.fogHeightOffset, Presets.fogHeightMultiplier);
        setTexture2D(1, textureTrees, shaderFogAt.getSTexture());
        GLES30.glUniformMatrix4fv(shaderFogAt.getView_matrix(), 1, false, getViewMatrix(), 0);
        setTextureCubemap(2, textureFogCubemap, shaderFogAt.getTexCubemap());
        // Trees are shifted only in the second component, by minus the preset tree height offset.
        GLES30.glUniform2f(shaderFogAt.getHeightOffset(), 0f, -Presets.treesHeightOffset);

        // All trees are drawn through the camera-timer window with scale 0.003 on both axes.
        drawInstances(shaderFogAt, this.fmTree, textureTreesPositions, SceneParams.TREES_COUNT, 0.003f, 0.003f);

        updateVRS(38566, 38569);
        // --- Rocks

        GLES30.glEnable(GLES30.GL_CULL_FACE);
        GLES30.glCullFace(GLES30.GL_BACK);
        FogShader shaderFogVertexLitGrass = this.shaderFogVertexLitGrass;

        shaderFogVertexLitGrass.use();
        GLES30.glUniform1f(shaderFogVertexLitGrass.getFogStartDistance(), fogStartDistance);
        GLES30.glUniform1f(shaderFogVertexLitGrass.getFogDistance(), Presets.fogDistance);
        GLES30.glUniform2f(shaderFogVertexLitGrass.getHeightFogParams(), Presets.fogHeightOffset, Presets.fogHeightMultiplier);
        setTexture2D(1, textureRocks, shaderFogVertexLitGrass.getSTexture());
        GLES30.glUniformMatrix4fv(shaderFogVertexLitGrass.getView_matrix(), 1, false, getViewMatrix(), 0);
        setTextureCubemap(2, textureFogCubemap, shaderFogVertexLitGrass.getTexCubemap());
        GLES30.glUniform4f(this.shaderFogVertexLitGrass.getColorSun(), preset.colorSun[0], preset.colorSun[1], preset.colorSun[2], preset.colorSun[3]);
        GLES30.glUniform4f(this.shaderFogVertexLitGrass.getLightDir(), preset.lightDir[0], preset.lightDir[1], preset.lightDir[2], preset.lightDir[3]);
        GLES30.glUniform1f(this.shaderFogVertexLitGrass.getDiffuseExponent(), Presets.diffuseExponent);
        GLES30.glUniform1f(this.shaderFogVertexLitGrass.getGrassAmount(), this.grassAmount);
        setTexture2D(3, textureGrass, this.shaderFogVertexLitGrass.getsTextureGrass());

        // With floating rocks off, every offset and the sway are 0 and the fourth layer is
        // skipped. With it on, layers 1 and 2 get (heightOffset, heightOffset * 0.25), and layer 4
        // gets a sway between -6 and 6 with 34.
        float heightOffset = bFloatingRocks ? Presets.heightOffset : 0;
        float heightOffset2 = bFloatingRocks ? 34.f : 0;
        float rockRotate = bFloatingRocks ? (float) (Math.sin(timerRocksMovement.getTimer() * Math.PI * 2.0) * 6) : 0;
        GLES30.glUniform2f(shaderFogVertexLitGrass.getHeightOffset(), heightOffset, heightOffset * 0.25f);

        drawInstances(shaderFogVertexLitGrass, this.fmRock1, textureRocksPositions1, SceneParams.ROCKS1_COUNT, 0.0055f, 0.004f);
        drawInstances(shaderFogVertexLitGrass, this.fmRock2, textureRocksPositions2, SceneParams.ROCKS2_COUNT, 0.006f, 0.004f);

        GLES30.glUniform2f(shaderFogVertexLitGrass.getHeightOffset(), 0f, 0f);
        drawInstances(shaderFogVertexLitGrass, this.fmRock3, textureRocksPositions3, SceneParams.ROCKS3_COUNT, 0.012f, 0.004f);

        // Layer 4 reuses the rock1 model with its own position texture.
        if (bFloatingRocks) {
            GLES30.glUniform2f(shaderFogVertexLitGrass.getHeightOffset(), rockRotate, heightOffset2);
            drawInstances(shaderFogVertexLitGrass, this.fmRock1, textureRocksPositions4, SceneParams.ROCKS4_COUNT, 0.0055f, 0.004f);
        }

        // Layer 5 is always drawn at the fixed offset (0, -14).
        GLES30.glUniform2f(shaderFogVertexLitGrass.getHeightOffset(), 0f, -14f);
        drawInstances(shaderFogVertexLitGrass, this.fmRock1, textureRocksPositions5, SceneParams.ROCKS5_COUNT, 0.0055f, 0.004f);

        // The grass pass gives each grass model the same position texture, instance count, scale
        // and offset as its rock layer, so the two line up.
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        updateVRS(38566, 38566);
        // Grass
        shaderFogAt.use();
        // Switching programs requires the fog, view and cubemap uniforms to be set again. Fern
        // replaces the tree texture on unit 1.
        GLES30.glUniform1f(shaderFogAt.getFogStartDistance(), fogStartDistance);
        GLES30.glUniform1f(shaderFogAt.getFogDistance(), Presets.fogDistance);
        GLES30.glUniform2f(shaderFogAt.getHeightFogParams(), Presets.fogHeightOffset, Presets.fogHeightMultiplier);
        GLES30.glUniformMatrix4fv(shaderFogAt.getView_matrix(), 1, false, getViewMatrix(), 0);
        setTextureCubemap(2, textureFogCubemap, shaderFogAt.getTexCubemap());
        setTexture2D(1, textureFern, shaderFogAt.getSTexture());
        GLES30.glUniform2f(shaderFogAt.getHeightOffset(), heightOffset, heightOffset * 0.25f);

        drawInstances(shaderFogAt, this.fmRock1Grass, textureRocksPositions1, SceneParams.ROCKS1_COUNT, 0.0055f, 0.004f);
        drawInstances(shaderFogAt, this.fmRock2Grass, textureRocksPositions2, SceneParams.ROCKS2_COUNT, 0.006f, 0.004f);

        GLES30.glUniform2f(shaderFogAt.getHeightOffset(), 0f, 0f);
        drawInstances(shaderFogAt, this.fmRock3Grass, textureRocksPositions3, SceneParams.ROCKS3_COUNT, 0.012f, 0.004f);

        if (bFloatingRocks) {
            GLES30.glUniform2f(shaderFogAt.getHeightOffset(), rockRotate, heightOffset2);
            drawInstances(shaderFogAt, this.fmRock1Grass, textureRocksPositions4, SceneParams.ROCKS4_COUNT, 0.0055f, 0.004f);
        }

        GLES30.glUniform2f(shaderFogAt.getHeightOffset(), 0f, -14f);
        drawInstances(shaderFogAt, this.fmRock1Grass, textureRocksPositions5, SceneParams.ROCKS5_COUNT, 0.0055f, 0.004f);
    }

    protected void drawBirds() {
        Preset preset = getPreset();

        // --- Birds
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        // Bird texture on unit 0, cubemap on unit 1. The fog uniforms match the rock passes, and
        // the bird tint uses the preset sun color.
        final BirdsShader shaderBirds = this.shaderBirds;

        shaderBirds.use();
        setTexture2D(0, fmBird.getDiffuseID(), shaderBirds.msTextureHandle);
        setTextureCubemap(1, textureFogCubemap, shaderBirds.texCubemap);

        GLES30.glUniform1f(shaderBirds.fogStartDistance, fogStartDistance);
        GLES30.glUniform1f(shaderBirds.fogDistance, Presets.fogDistance);
        GLES30.glUniform2f(shaderBirds.heightFogParams, Presets.fogHeightOffset, Presets.fogHeightMultiplier);
        GLES30.glUniformMatrix4fv(shaderBirds.view_matrix, 1, false, getViewMatrix(), 0);
        GLES30.glUniform4f(shaderBirds.color, preset.colorSun[0], preset.colorSun[1], preset.colorSun[2], preset.colorSun[3]);

        // Each path has its own interpolator. Resetting it once it passes 0.99 makes the flock
        // loop along the path.
        for (BirdPath birdPath : SceneParams.BIRD_PATHS) {
            birdPath.positionInterpolator.iterate(lastFrameTime);

            if (birdPath.positionInterpolator.getTimer() > 0.99f) {
                birdPath.positionInterpolator.reset();
            }

            // Each flock is 9 instances per batch, drawn 20 units below the path point at scale
            // 0.4.
            drawBirdsFlock(9,
                    birdPath.positionInterpolator.getCameraPosition().x,
                    birdPath.positionInterpolator.getCameraPosition().y,
                    birdPath.positionInterpolator.getCameraPosition().z - 20f,
                    birdPath.rotation,
                    0.4f,
                    1);
        }
    }

    /**
     * Draws the flock twice at the same place. The second batch uses a different seed and a wing
     * phase 0.3 of a cycle later, so the two sets of count birds do not flap together.
     */
    protected void drawBirdsFlock(int count, float x, float y, float z, float angle, float scale, float coeff) {
        final float BIRDS_APART = 0.3f;

        // animationBird turns the 0..1 timer into the frame range and blend coefficient passed to
        // drawInstanced.
        animationBird.animate(timerBirdAnimation1.getTimer());
        GLES30.glUniform2f(shaderBirds.uSeed, 1.1f * coeff, 2.2f * coeff);

        // angle in radians converted to degrees
        shaderBirds.drawInstanced(this, this.fmBird, animationBird.getFramesCount(), animationBird.getStart(), animationBird.getEnd(), animationBird.getCurrentCoeff(),
                x, y, z,
                0.f, 0.f, angle / 0.0174533f, scale, scale, scale, count);

        // The phase wraps, so a timer of 0.8 gives the second batch a phase of 0.1.
        animationBird.animate((timerBirdAnimation1.getTimer() + BIRDS_APART) % 1.0f);
        GLES30.glUniform2f(shaderBirds.uSeed, 12.5f * coeff, 13.5f * coeff);
        shaderBirds.drawInstanced(this, this.fmBird, animationBird.getFramesCount(), animationBird.getStart(), animationBird.getEnd(), animationBird.getCurrentCoeff(),
                x, y, z,
                0.f, 0.f, angle / 0.0174533f, scale, scale, scale, count);
    }

    /**
     * Overwrites the shared view matrix with a look from the origin toward +z. It draws the
     * 4-vertex quad from mTriangleVerticesVignette with the orthographic matrix, so it needs
     * initOffscreen to have filled that buffer.
     */
    @Override
    protected void drawVignette() {
        // geometry

        Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10.0f, 0, 1.0f, 0.0f);

        // Five floats per vertex (xyz then uv), 20 bytes.
        int mTriangleVerticesDataStride = 5 * 4;

        ((Buffer) mTriangleVerticesVignette).position(0);

        // With the buffer at position 0, the pointer reads xyz. Moving it to float 3 makes the
        // next pointer read uv with the same stride.
        GLES30.glVertexAttribPointer(shaderDiffuseNoPreprocessing.getRm_Vertex(), 3, GLES30.GL_FLOAT, false,
                mTriangleVerticesDataStride, mTriangleVerticesVignette);

        ((Buffer) mTriangleVerticesVignette).position(3);
        GLES30.glEnableVertexAttribArray(shaderDiffuseNoPreprocessing.getRm_Vertex());

        GLES30.glVertexAttribPointer(shaderDiffuseNoPreprocessing.getRm_TexCoord0(), 2, GLES30.GL_FLOAT, false,
                mTriangleVerticesDataStride, mTriangleVerticesVignette);

        GLES30.glEnableVertexAttribArray(shaderDiffuseNoPreprocessing.getRm_TexCoord0());

        GLES30.glUniformMatrix4fv(shaderDiffuseNoPreprocessing.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

        // The four vertices run in triangle-strip order, giving two triangles that cover the quad.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

    /**
     * The sky samples the time-of-day cubemap on unit 0 and is drawn at the origin without
     * rotation or scaling.
     */
    protected void drawSkyObject() {
        shaderSky.use();
        setTextureCubemap(0, textureFogCubemap, shaderSky.getTexCubemap());

        shaderSky.drawModel(this, fmSky,
                0, 0, 0,
                0.0f, 0.0f, 0.0f,
                1, 1, 1);
    }

    /**
     * Binds the position texture on unit 0, the preset ambient color and the per-model scale, then
     * draws a window of the instances chosen from the camera timer.
     */
    protected void drawInstances(FogShader shader, FullModel model, int positionTexture, int instances,
                                 float scaleX, float scaleY) {
        Preset preset = getPreset();

        setTexture2D(0, positionTexture, shader.getsPositions());
        GLES30.glUniform4f(shader.getColor(), preset.colorAmbient[0], preset.colorAmbient[1], preset.colorAmbient[2], preset.colorAmbient[3]);
        GLES30.glUniform2f(shader.getuScale(), scaleX, scaleY);

        // Only a window of instances following the camera timer is drawn

        final double CAMERA_START = 0.05;
        final double VISIBLE_RATIO = 0.25;

        // The window starts 5% of the instances behind the timer position and spans a quarter of
        // them. Fewer than 4 instances give a count of 0.
        final int rocksStart = (int) Math.floor((timerCamera.getTimer() - CAMERA_START) * instances);
        final int rocksCount = (int) Math.floor(instances * VISIBLE_RATIO);

        // Example: 200 instances with a start of 50 draw 50..99 in one call.
        if (rocksStart > 0 && rocksStart + rocksCount <= instances) {
            // All instances in range
            shader.drawInstanced(this, model,
                    0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f,
                    1, 1, 1,
                    rocksStart, rocksCount);
        } else {
            // A start of 0 or below wraps. With 100 instances and a start of -5, it draws 95..99
            // and then 0..19.
            if (rocksStart <= 0) {
                shader.drawInstanced(this, model,
                        0.0f, 0.0f, 0.0f,
                        0.0f, 0.0f, 0.0f,
                        1, 1, 1,
                        instances + rocksStart, -rocksStart);

                shader.drawInstanced(this, model,
                        0.0f, 0.0f, 0.0f,
                        0.0f, 0.0f, 0.0f,
                        1, 1, 1,
                        0, rocksCount + rocksStart);
            } else {
                // Draw in two parts
                shader.drawInstanced(this, model,
                        0.0f, 0.0f, 0.0f,
                        0.0f, 0.0f, 0.0f,
                        1, 1, 1,
                        rocksStart, instances - rocksStart);

                // After the tail of the array, the remainder wraps to index 0. With 100 instances
                // and a start of 90, it draws 90..99 and then 0..14.
                shader.drawInstanced(this, model,
                        0.0f, 0.0f, 0.0f,
                        0.0f, 0.0f, 0.0f,
                        1, 1, 1,
                        0, rocksCount - (instances - rocksStart));
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        super.onSurfaceChanged(glUnused, width, height);

        // Cached data is cleared on every surface size change.
        clearCache();

        // Get current system clock in milliseconds
        startTimeMillis = getSystemTime();
        // Restarting the counter together with startTimeMillis keeps the debug fps average limited
        // to this surface.
        framesCount = 0;

        float ratio = 1.0f; // portrait
        // A zero height keeps the ratio at 1 instead of dividing by zero.
        if (height > 0)
            ratio = (float) width / height;

        // Sets an initial projection without zoom. setFOV replaces it every frame.
        if (width >= height) {
            setFOV(mProjMatrix, FOV_LANDSCAPE, ratio, Z_NEAR, Z_FAR);
        } else {
            setFOV(mProjMatrix, FOV_PORTRAIT, ratio, Z_NEAR, Z_FAR);
        }
        // The screen size is stored before initOffscreen and before any frame reads it.
        screenWidth = width;
        screenHeight = height;

        // The offscreen targets have to match the new size, because the depth pass renders into
        // them at fboOffscreen's size.
        initOffscreen(width, height);

        // Resetting the frame time keeps the first frame's elapsed time from covering the pause,
        // so yaw and impulse decay do not jump.
        lastFrameTime = getSystemTime();
    }

    /**
     * Binds the model buffers and reads interleaved xyz and uv at a 20-byte stride. It uploads the
     * sprite MVP matrix and draws indexed triangles with 16-bit indices, numTriangles * 3 of them.
     */
    protected void drawDiffuseVBOFacingCamera(DiffuseShader shader, FullModel glModel,
                                              float x, float y, float z,
                                              float scaleX, float scaleY, float scaleZ,
                                              float rotationZ) {
        bindBuffers(glModel);

        GLES30.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        int byteOffset = 0;
        GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_FLOAT, false, 5 * 4, byteOffset);
        byteOffset += 3 * 4;
        GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES30.GL_FLOAT, false, 5 * 4, byteOffset);

        // calculateMVPMatrixForSprite fills mMVPMatrix, which is uploaded on the next line.
        calculateMVPMatrixForSprite(x, y, z, scaleX, scaleY, scaleZ, rotationZ);

        GLES30.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES30.glDrawElements(GLES30.GL_TRIANGLES, glModel.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);

        checkGlError("glDrawElements");
    }

    /**
     * On ES3 and above this replaces the color and depth textures and the framebuffer with ones of
     * the new size. It then rebuilds the direct, native-order vignette vertex buffer. Below ES3 it
     * does none of this.
     */
    private void initOffscreen(int width, int height) {
        if (!isES3()) {
            return;
        }

        // Old textures are unloaded only when an earlier call created them.
        if (textureOffscreenColorID != -1) {
            getGLLoader().unloadTexture(textureOffscreenColorID, "offscreen-color");
        }

        if (textureOffscreenDepthID != -1) {
            getGLLoader().unloadTexture(textureOffscreenDepthID, "offscreen-depth");
        }

        // Both attachments get the full screen size, so depth texels map one to one onto screen
        // pixels in drawClouds.
        textureOffscreenColorID = getGLLoader().createNPOTTexture("offscreen-color", width, height, false);
        checkGlError("offscreen textures 1");
        textureOffscreenDepthID = getGLLoader().createDepthTexture("offscreen-depth", width, height);
        checkGlError("offscreen textures 2");

        // The previous framebuffer's GL data is freed before the new object replaces the
        // reference.
        if (fboOffscreen != null) {
            fboOffscreen.freeGLData();
        }

        this.fboOffscreen = new FrameBufferObject();
        fboOffscreen.setTextureHandle(textureOffscreenColorID);
        fboOffscreen.setDepthTextureHandle(textureOffscreenDepthID);
        fboOffscreen.setWidth(width);
        fboOffscreen.setHeight(height);
        fboOffscreen.createGLData();

        checkGlError("offscreen FBO");

        // Initialize the buffers.
        mTriangleVerticesVignette = ByteBuffer
                .allocateDirect(VerticesData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mTriangleVerticesVignette.put(VerticesData)).position(0);
    }

    /**
     * Uses the stored screen size with the normal FOV scale.
     */
    protected void setFOV() {
        setFOV(screenWidth, screenHeight);
    }

    protected void setFOV(int widthPixels, int heightPixels) {
        setCameraFOV(FOV_NORMAL, widthPixels, heightPixels);
    }

    /**
     * FOV = scaleFOV * base angle + m_zoom * 10. A portrait screen with scale 1 and zoom 1 gives
     * 90 + 10 = 100.
     */
    protected void setCameraFOV(float scaleFOV, int widthPixels, int heightPixels) {
        // The zero guard tests screenHeight, while the division uses heightPixels.
        float ratio = 1.0f; // portrait
        if (screenHeight > 0)
            ratio = (float) widthPixels / heightPixels;

        // FOV depends on screen orientation
        float FOV;
        // A square screen counts as landscape and uses 80.
        if (widthPixels >= heightPixels) {
            FOV = scaleFOV * FOV_LANDSCAPE;
        } else {
            FOV = scaleFOV * FOV_PORTRAIT;
        }

        FOV += m_zoom * 10.0f;

        setFOV(mProjMatrix, FOV, ratio, Z_NEAR, Z_FAR);
    }

    /**
     * After the base setup, it clears the cache once if bCleanUpCache was set.
     */
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        super.onSurfaceCreated(glUnused, config);

        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }
    }

    /**
     * Launcher page offsets are ignored. The camera moves only by its own timers.
     */
    @Override
    public void setXOffset(float offset) {
    }

    /**
     * Forces the cubemap reload on the next prepareDrawObjects.
     */
    public void setResetScene(boolean bResetScene) {
        this.bResetScene = bResetScene;
    }

    /**
     * Rescales the spline period and the interpolator timing for the current random camera.
     */
    public void setSpeed(float speed) {
        speedMultiplier = speed;
        timerCamera.setInterval(SPLINE_CAMERA_PERIOD * speedMultiplier);

        cameraPositionInterpolator.setSpeed(Presets.cameras[currentRandomCamera].speedMultiplier * CAMERA_SPEED * speedMultiplier);
        cameraPositionInterpolator.setMinDuration(Presets.cameras[currentRandomCamera].speedMultiplier * CAMERA_MIN_DURATION * speedMultiplier);
        // Moving the interpolator near its end makes updateTimers pick a new random camera soon,
        // and that camera uses the new speed.
        cameraPositionInterpolator.setTimer(0.99);
    }

    /**
     * Only stores the mode. Cloud colors follow it at once, but the injected shader code changes
     * only when createShaders runs again.
     */
    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
    }

    protected void randomizeCamera() {
        // Adds an offset from 1 to length - 2, so the current camera is never picked again. With 5
        // cameras and current index 2, the result is 3, 4 or 0, and index 1 is also excluded.
        int newCamera = currentRandomCamera + 1 + (int) (Math.random() * (Presets.cameras.length - 2));
        newCamera %= Presets.cameras.length;
        currentRandomCamera = newCamera;

        // Each new camera runs its path forwards or backwards with equal chance.
        cameraPositionInterpolator.setReverse(Math.random() < 0.5);
        cameraPositionInterpolator.setSpeed(Presets.cameras[currentRandomCamera].speedMultiplier * CAMERA_SPEED * speedMultiplier);
        cameraPositionInterpolator.setPosition(Presets.cameras[currentRandomCamera]);
        cameraPositionInterpolator.reset();
    }

    public void changeSpeed(float impulse) {
        if (bRotationImpulse) {
            // Note the sign flip: a negative impulse gives +10 and any other value gives -10.
            // onDrawFrame decays it back to ±1.
            rotationImpulse = impulse < 0.0f ? 10.0f : -10.0f;
        }
    }

    public void setDrawVignette(boolean isEnabled) {
        bDrawVignette = isEnabled;
    }

    /**
     * Stores the chosen time and requests the cubemap reload on the next frame.
     */
    public void setTimeOfDay(TimeOfDay time) {
        dynamicTimeOfDay.setTimeOfDay(time);
        bResetScene = true;
    }

    /**
     * Read on the next updateTimers and positionCamera calls.
     */
    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
    }

    @Override
    public void freeGLResources() {

    }

    /**
     * Chooses the second rate when the frame rate is limited and the first one otherwise.
     */
    protected void updateVRS(int vrsValue, int vrsValueLimitFPS) {
        nativeGLES.updateVRS(isLimitFPS() ? vrsValueLimitFPS:vrsValue);
    }

    /**
     * Takes effect on the next drawRocks call, in both the depth pass and the visible pass.
     */
    public void setFloatingRocks(boolean value) {
        bFloatingRocks = value;
    }

    public void setGrassAmount(float value) {
        grassAmount = value;
    }
}

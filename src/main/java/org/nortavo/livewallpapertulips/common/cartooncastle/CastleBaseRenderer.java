/*
 * Renders an animated cartoon castle scene with OpenGL ES. Each frame advances the timers and the
 * camera path, then can draw a depth-only shadow pass from a light camera into an offscreen
 * framebuffer. It then draws the lit scene (castle, ground, waving flags, circling eagles, posed
 * and walking knights), additive wind ribbons and a multiplicative vignette. In blurred
 * lock-screen mode the scene is drawn into a Gaussian blur pass and copied back with a full-screen
 * quad. The light pass temporarily takes over the inherited mProjMatrix and mVMatrix, so the main
 * pass must restore them. onSurfaceChanged must run before drawing, because it creates the shadow
 * framebuffer, the blur pass and the quad buffer.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.FrameBufferObject;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GaussianBlurRenderPass;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.MinMagFilter;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.Spline3D;
import org.nortavo.livewallpapertulips.common.airport.CameraState;
import org.nortavo.livewallpapertulips.common.airport.SceneConfig;
import org.nortavo.livewallpapertulips.common.camera.CameraMode;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;
import org.nortavo.livewallpapertulips.common.cartooncastle.shaders.EagleAnimatedShader;
import org.nortavo.livewallpapertulips.common.cartooncastle.shaders.EagleDepthShader;
import org.nortavo.livewallpapertulips.common.cartooncastle.shaders.FlagDepthShader;
import org.nortavo.livewallpapertulips.common.cartooncastle.shaders.FlagSmShader;
import org.nortavo.livewallpapertulips.common.cartooncastle.shaders.KnightAnimatedShader;
import org.nortavo.livewallpapertulips.common.cartooncastle.shaders.KnightDepthShader;
import org.nortavo.livewallpapertulips.common.cartooncastle.shaders.VertexColorDepthShader;
import org.nortavo.livewallpapertulips.common.cartooncastle.shaders.VertexColorSmShader;
import org.nortavo.livewallpapertulips.common.cartooncastle.shaders.WindShader;
import org.nortavo.livewallpapertulips.common.dynamictime.DynamicTimeOfDay;
import org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.IDiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;
import org.nortavo.livewallpapertulips.common.shaders.IFogShader;
import org.nortavo.livewallpapertulips.common.shaders.VertexVignetteShader;
import org.nortavo.livewallpapertulips.common.shaders.shadowmaps.IShadowShader;
import org.nortavo.livewallpapertulips.common.utils.TimersMap;
import org.nortavo.nativeopengles.NativeGLES;

/**
 * Fields such as mVMatrix, mProjMatrix, mOrthoMatrix, screenWidth, screenHeight, framesCount and
 * lastFrameTime are not declared here and come from the superclass. The protected draw hooks
 * (drawKnights, drawEagles, drawWind, drawVignetteObject and others) are the points a subclass can
 * override.
 */
public class CastleBaseRenderer extends BaseRenderer implements RendererWithExposedMethods {
    /**
     * Lower bound handed to the camera interpolator, so even a short camera path lasts at least
     * this long.
     */
    private static final float CAMERA_MIN_DURATION = 18000;
    /**
     * Base path speed; randomizeCamera multiplies it by the chosen camera's own speedMultiplier
     * before passing it on.
     */
    private static final float CAMERA_SPEED = 1000000.0f;
    /**
     * Edge length of the square shadow-map textures; getShadowmapSize picks one of these three by
     * device class and battery state.
     */
    protected static final int SHADOWMAP_SIZE_HIGH = 2048;
    protected static final int SHADOWMAP_SIZE_MED = 1536;
    protected static final int SHADOWMAP_SIZE_LOW = 1350;

    protected final NativeGLES nativeGLES;
    protected final SettingsOverlay settingsOverlay;

    /**
     * Length of one flag-wave cycle, registered as the Flags timer in setupTimers.
     */
    private final float FLAGS_PERIOD = 800;

    /**
     * Scales the walk-related periods below; a larger value lengthens them and so slows the walk.
     */
    private final float WALK_ANIM_SPEED = 2;
    /**
     * Integer division runs first: 2500 / 2 = 1250, and times 2.0f gives 2500. ARM1_PERIOD and
     * STEP1_PERIOD work out to 1050 the same way.
     */
    private final float HEAD1_PERIOD = 2500 / 2 * WALK_ANIM_SPEED;
    private final float ARM1_PERIOD = 1050 / 2 * WALK_ANIM_SPEED;
    private final float ARM2_PERIOD = 2000;
    private final float STEP1_PERIOD = 1050 / 2 * WALK_ANIM_SPEED;
    /**
     * The three spline periods set how long knights take to cover their wall paths; drawKnights
     * shares them across several knights.
     */
    private final float SPLINE1_PERIOD = 37000;
    private final float SPLINE2_PERIOD = 11000;
    private final float SPLINE3_PERIOD = 18000;

    private final float WINGS_PERIOD = 3000;
    private final float BIRD_FLIGHT_PERIOD = 22000;

    /**
     * The three wind periods differ slightly, so the three ribbon batches drift out of step over
     * time.
     */
    private final float WIND_MOVE_PERIOD1 = 7000;
    private final float WIND_MOVE_PERIOD2 = 7500;
    private final float WIND_MOVE_PERIOD3 = 8000;
    /**
     * Sent as the second component of the wind shader's dimensions uniform.
     */
    protected static final float WIND_WIDTH = 0.07f;
    /**
     * Peak brightness of a wind ribbon, reached halfway through its cycle in drawWindBatch.
     */
    protected static final float WIND_COLOR = 0.12f;
    /**
     * Segment count passed to the wind draw call; it also scales the ribbon's y offset in
     * drawWindBatch.
     */
    protected static final int WIND_SEGMENTS = 50;

    protected static final float Z_NEAR = 10.0f;
    protected static final float Z_FAR = 2000.0f;
    /**
     * Used both as the camera FOV coefficient in setFOV and as aspect ratio 1 for the square
     * shadow-map projection in drawSceneObjects.
     */
    protected static final float FOV_NORMAL = 1.0f;
    /**
     * Field of view for width >= height; portrait surfaces use FOV_PORTRAIT, and setCameraFOV adds
     * the zoom on top.
     */
    private static final float FOV_LANDSCAPE = 35.0f;
    private static final float FOV_PORTRAIT = 60.0f;
    /**
     * Radius of the circles the eagles fly along in getBirdPosition.
     */
    protected final float BIRD_FLIGHT_RADIUS = 150.0f;

    /**
     * An anonymous subclass with an instance initializer sets nearest filtering for both
     * minification and magnification.
     */
    protected final MinMagFilter filterNearest = new MinMagFilter() {
        {
            minFilter = GLES20.GL_NEAREST;
            magFilter = GLES20.GL_NEAREST;
        }
    };

    /**
     * Current camera state and airport-camera index; currentCamera stays 0 here and selects the
     * pair used by updateCameraInterpolator.
     */
    private CameraState stateCamera = CameraState.Animating;
    private int currentCamera = 0;

    /**
     * Read by getFragmentPreprocessing to pick the colour-correction code injected into fragment
     * shaders.
     */
    protected ColorMode colorMode = ColorMode.Normal;

    /**
     * Multiplies the yaw change in onDrawFrame; setSpeed updates it.
     */
    protected float speedMultiplier = 1.0f;
    /**
     * When true, the next onSurfaceCreated clears the cache once and resets this flag.
     */
    protected Boolean bCleanUpCache = false;

    /**
     * Vertex layouts keyed by attribute location, filled in createShaders with the locations from
     * shaderDiffuse.
     */
    private Map<Integer, AttributeDescriptor> attribsDiffuseFP32 = new HashMap<>();
    private Map<Integer, AttributeDescriptor> attribsColorCompact = new HashMap<>();
    private Map<Integer, AttributeDescriptor> attribsDiffuseCompact = new HashMap<>();

    protected float fogStartDistance;

    /**
     * Order matters here: field initializers, including the camera interpolator, run before this
     * body. The speed and duration are set first. updateCameraInterpolator then loads the airport
     * camera pair, and randomizeCamera replaces it with a castle camera and seeds the light and
     * wind values.
     */
    public CastleBaseRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
        nativeGLES = new NativeGLES();
        nativeGLES.initialize();
        cameraPositionInterpolator.setSpeed(CAMERA_SPEED);
        cameraPositionInterpolator.setMinDuration(CAMERA_MIN_DURATION);
        updateCameraInterpolator();
        settingsOverlay = new SettingsOverlay(this);
        setupTimers();
        randomizeCamera();
        bDebug = false;
    }

    /**
     * Picks a new castle camera different from the current one. The step is 1 plus a random
     * integer from 0 to count-3. With 5 cameras the step is 1, 2 or 3, so from camera 4 the next
     * is 0, 1 or 2. The method also randomises path direction, light direction and the three wind
     * offsets.
     */
    protected void randomizeCamera() {
        int camerasCount = Cameras.CAMERAS.length;
        // With 2 or fewer cameras the random part is 0, so the step is always 1.
        currentRandomCamera = (currentRandomCamera + 1 + (int) (Math.random() * (camerasCount - 2))) % camerasCount;
        cameraPositionInterpolator.setReverse(Math.random() < 0.5);
        cameraPositionInterpolator.setSpeed(CAMERA_SPEED * Cameras.CAMERAS[currentRandomCamera].speedMultiplier);
        cameraPositionInterpolator.setPosition(Cameras.CAMERAS[currentRandomCamera]);
        cameraPositionInterpolator.reset();
        // A random value in [0, 2π) that positionCameraLight multiplies by 2π again to get its
        // angle.
        currentLightDirection = (float) Math.random() * (float) Math.PI * 2f;
        randomWindCoeff1 = (float) Math.random();
        randomWindCoeff2 = (float) Math.random();
        randomWindCoeff3 = (float) Math.random();
    }

    /**
     * Keyed by the Timers enum; draw code reads each value with timers.get and uses it as a phase,
     * mostly multiplied by 2π.
     */
    protected TimersMap<Timers> timers;

    /**
     * Each timer is registered with its period; updateTimers advances them all once per frame via
     * iterate.
     */
    protected void setupTimers() {
        timers = new TimersMap<>(Timers.class);
        timers.add(Timers.Flags, FLAGS_PERIOD);
        timers.add(Timers.HeadAnimation1, HEAD1_PERIOD);
        timers.add(Timers.ArmsAnimation1, ARM1_PERIOD);
        timers.add(Timers.ArmsAnimation2, ARM2_PERIOD);
        timers.add(Timers.Step1, STEP1_PERIOD);
        timers.add(Timers.Spline1, SPLINE1_PERIOD);
        timers.add(Timers.Spline2, SPLINE2_PERIOD);
        timers.add(Timers.Spline3, SPLINE3_PERIOD);
        timers.add(Timers.Wings, WINGS_PERIOD);
        timers.add(Timers.BirdsFly, BIRD_FLIGHT_PERIOD);
        timers.add(Timers.WindMove1, WIND_MOVE_PERIOD1);
        timers.add(Timers.WindMove2, WIND_MOVE_PERIOD2);
        timers.add(Timers.WindMove3, WIND_MOVE_PERIOD3);
    }

    /**
     * Shorthand for the GLSL ES 1.0 form, whose fragment output is gl_FragColor.
     */
    protected ShaderPreprocessing[] getFragmentPreprocessing() {
        return getFragmentPreprocessing(false);
    }

    protected ShaderPreprocessing[] getFragmentPreprocessing(boolean bIsModernGLSLVersion) {
        final String sFragColor = bIsModernGLSLVersion ? "fragColor" : "gl_FragColor";
        switch (colorMode) {
            // The grayscale helper uses luma weights 0.299, 0.587 and 0.114. brightnessContrast
            // maps each channel c to (c - 0.5) * contrast + 0.5 + brightness; for example, 0.4
            // with (0.3, 0.9) gives -0.09 + 0.5 + 0.3 = 0.71. Sepia brightens, converts to gray,
            // then tints by (0.74, 0.55, 0.3).
            case Sepia:
                return new ShaderPreprocessing[]{
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 grayscale(in vec4 color) {\n" +
                                        "  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                                        "  return vec4(y, y, y, color.a);\n" +
                                        "}\n" +
                                        "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/",
                                sFragColor + " = vec4(0.74, 0.55, 0.3, 1.0) * grayscale(brightnessContrast(" + sFragColor + ", 0.3, 0.9));"),
                };
            case Grayscale:
                return new ShaderPreprocessing[]{
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 grayscale(in vec4 color) {\n" +
                                        "  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                                        "  return vec4(y, y, y, color.a);\n" +
                                        "}\n" +
                                        "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/",
                                sFragColor + " = grayscale(brightnessContrast(" + sFragColor + ", 0.2, 1.1));"),
                };
            // Contrast 600 and brightness 100 push each channel to an extreme before the gray mix.
            // (c - 0.5) * 600 + 100.5 crosses zero near c = 0.3325, so channels above that go far
            // over 1 and channels below go far under 0.
            case BlackAndWhite:
                return new ShaderPreprocessing[]{
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 grayscale(in vec4 color) {\n" +
                                        "  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                                        "  return vec4(y, y, y, color.a);\n" +
                                        "}\n" +
                                        "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/",
                                sFragColor + " = grayscale(brightnessContrast(" + sFragColor + ", 100.0, 600.0));"),
                };
            case HighContrast:
                return new ShaderPreprocessing[]{
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/",
                                sFragColor + " = brightnessContrast(" + sFragColor + ", 0.1, 1.4);"),
                };
            case LowContrast:
                return new ShaderPreprocessing[]{
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/",
                                sFragColor + " = brightnessContrast(" + sFragColor + ", 0.0, 0.8);"),
                };
            // reduceColors with 2.0 rounds each channel to 0, 0.5 or 1. For example, 0.3 becomes
            // floor(0.6 + 0.5) / 2 = 0.5, and alpha is rounded too.
            case LimitedColors:
                return new ShaderPreprocessing[]{
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 reduceColors(in vec4 color, in float colors) {\n" +
                                        "  return floor(color * colors + 0.5) / colors;\n" +
                                        "}\n" +
                                        "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/",
                                sFragColor + " = reduceColors(brightnessContrast(" + sFragColor + ", 0.15, 1.5), 2.0);"),
                };
            default:
                return new ShaderPreprocessing[]{
                        // no color correction
                };
        }
    }

    private VertexColorSmShader shaderObjects;

    private VertexColorDepthShader shaderObjectsDepth;
    private FlagSmShader shaderFlag;
    private FlagDepthShader shaderFlagDepth;
    private WindShader shaderWind;
    private EagleAnimatedShader shaderEagle;
    private EagleDepthShader shaderEagleDepth;
    private KnightAnimatedShader shaderKnight;
    private KnightDepthShader shaderKnightDepth;
    protected DiffuseShader shaderDiffuseNoPreprocessing;
    protected VertexVignetteShader shaderVignette;

    protected FullModel fmCastleInner;
    protected FullModel fmCastleOuter;
    protected FullModel fmFlag1;
    protected FullModel fmFlag2;
    protected FullModel fmFlag3;
    protected FullModel fmGround;
    protected FullModel fmEagle;
    protected FullModel fmVignette;
    protected FullModel fmKnight;
    protected int texturePlaneShadowSdf = -1;
    protected int[] texturePalettes = new int[]{-1, -1, -1, -1};

    /**
     * testGlExtensions is called before any shader is built. Two DiffuseShader instances exist:
     * shaderDiffuseNoPreprocessing is used for the blur copy and the overlay, and shaderDiffuse
     * supplies attribute locations for the layout maps.
     */
    @Override
    protected void createShaders() {
        nativeGLES.testGlExtensions();
        shaderDiffuseNoPreprocessing = new DiffuseShader();
        shaderWind = new WindShader();

        shaderObjects = new VertexColorSmShader();
        shaderObjectsDepth = new VertexColorDepthShader();
        shaderFlag = new FlagSmShader();
        shaderFlagDepth = new FlagDepthShader();
        shaderEagle = new EagleAnimatedShader();
        shaderEagleDepth = new EagleDepthShader();
        shaderKnight = new KnightAnimatedShader();
        shaderKnightDepth = new KnightDepthShader();
        shaderVignette = new VertexVignetteShader();

        shaderDiffuse = new DiffuseShader();
        // FP32 layout: three floats (12 bytes) of position, then two normalised unsigned bytes at
        // offset 12, padded to a 16-byte stride.
        attribsDiffuseFP32.put(shaderDiffuse.getRm_Vertex(), new AttributeDescriptor(3, GLES20.GL_FLOAT, false, 16, 0));
        attribsDiffuseFP32.put(shaderDiffuse.getRm_TexCoord0(), new AttributeDescriptor(2, GLES20.GL_UNSIGNED_BYTE, true, 16, 12));

        // Compact layout: three half floats (6 bytes) of position, then two normalised unsigned
        // bytes at offset 6, for an 8-byte stride.
        attribsDiffuseCompact.put(shaderDiffuse.getRm_Vertex(), new AttributeDescriptor(3, GLES30.GL_HALF_FLOAT, false, 8, 0));
        attribsDiffuseCompact.put(shaderDiffuse.getRm_TexCoord0(), new AttributeDescriptor(2, GLES20.GL_UNSIGNED_BYTE, true, 8, 6));
    }

    /**
     * Runs the base cache clear, then asks the JVM for a garbage collection.
     */
    @Override
    protected void clearCache() {
        super.clearCache();
        System.gc();
    }

    /**
     * Uniform scale applied to the castle, ground and the castle's shadow uniforms; drawEagle
     * declares its own local SCALE.
     */
    protected float SCALE = 20;
    /**
     * -1 means the texture has not been created yet; initOffscreen unloads only handles other than
     * -1.
     */
    private int textureOffscreenColor = -1;
    private int textureOffscreenDepth = -1;

    /**
     * Loads every model by asset path, passing the previous instance to FullModel.loadModel. It
     * then gives the eagle and knight a compressed diffuse texture: ASTC on ES 3.2, with
     * low-precision decode only if the extension is listed, and ETC2 RGB8 otherwise. The settings
     * overlay is initialised last.
     */
    @Override
    protected void loadGLData() {
        fmCastleInner = FullModel.loadModel(fmCastleInner, mWallpaper.getContext(), "models/castle-inner");
        fmCastleOuter = FullModel.loadModel(fmCastleOuter, mWallpaper.getContext(), "models/castle-outer");
        fmGround = FullModel.loadModel(fmGround, mWallpaper.getContext(), "models/ground");
        fmFlag1 = FullModel.loadModel(fmFlag1, mWallpaper.getContext(), "models/flag1");
        fmFlag2 = FullModel.loadModel(fmFlag2, mWallpaper.getContext(), "models/flag2");
        fmFlag3 = FullModel.loadModel(fmFlag3, mWallpaper.getContext(), "models/flag3");
        fmKnight = FullModel.loadModel(fmKnight, mWallpaper.getContext(), "models/knightRed");
        fmEagle = FullModel.loadModel(fmEagle, mWallpaper.getContext(), "models/eagle");
        fmVignette = FullModel.loadModel(fmVignette, mWallpaper.getContext(), "models/vignette-round-vntao");
        if (isES32()) {
            getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));
            fmEagle.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/eagle.astc", 7));
            fmKnight.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/knightRed.astc", 7));
        } else {
            fmEagle.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/eagle.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmKnight.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/knightRed.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
        }
        settingsOverlay.initialize();
    }

    protected boolean bReloadScene = false;
    private boolean bResetScene = false;

    /**
     * Scales the yaw rate in onDrawFrame; it starts at 0 and is snapped to ±1 on the first frame.
     */
    private float rotationImpulse;
    private final boolean bAutoRotate = true;
    private final float autoRotationSpeed = 1;

    /**
     * Decays the rotation impulse, clamps it, and advances the yaw by elapsed milliseconds. It
     * then steps the timers, draws, and updates the debug fps log. lastFrameTime is stored only at
     * the end, so every step above sees the previous frame's time.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        long currentFrameTime = getSystemTime();
        final float ROTATION_IMPULSE_RESET_SPEED = 600;
        // An impulse other than ±1 shrinks by the factor (1 - dt / 600) each frame until its size
        // drops below 1, then snaps to -1 or 1. At dt = 16 ms the factor is about 0.973. A
        // starting value of 0 stays 0 and snaps to +1.
        if (rotationImpulse != 1 && rotationImpulse != -1) {
            rotationImpulse = rotationImpulse * (1 - (System.currentTimeMillis() - lastFrameTime) / ROTATION_IMPULSE_RESET_SPEED);
            if (Math.abs(rotationImpulse) < 1) {
                if (rotationImpulse < 0) {
                    rotationImpulse = -1;
                } else {
                    rotationImpulse = 1;
                }
            }
        }

        final float ROTATION_SPEED = 350;
        final float IMPULSE_MAX = 30;
        // Caps the impulse at ±30 before it is used.
        if (Math.abs(rotationImpulse) > IMPULSE_MAX) {
            if (rotationImpulse < 0) {
                rotationImpulse = -IMPULSE_MAX;
            } else {
                rotationImpulse = IMPULSE_MAX;
            }
        }
        // Example: dt 16 ms, impulse 1 and speed 1 add 16 / 350 ≈ 0.046 degrees. The modulo keeps
        // the yaw within (-360, 360).
        angleYaw += (System.currentTimeMillis() - lastFrameTime) / ROTATION_SPEED * rotationImpulse * speedMultiplier;
        angleYaw = angleYaw % 360;

        // Must run before drawObjects so the shadow-pass test and all animations read this frame's
        // timer values.
        updateTimers(currentFrameTime, lastFrameTime);

        drawObjects();

        framesCount++;
        // fps is frames since startTimeMillis over elapsed milliseconds; onSurfaceChanged resets
        // both.
        if (bDebug && framesCount % 100 == 0) {
            fps = framesCount * 1000 / (getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + String.valueOf(fps));
        }
        lastFrameTime = currentFrameTime;
        syncFPS();
    }

    /**
     * When the interpolator's timer reports 1, the current path is finished, so randomizeCamera
     * starts a new camera on the next frame.
     */
    protected void updateTimers(long currentFrameTime, long lastFrameTime) {
        timers.iterate();
        cameraPositionInterpolator.iterate(currentFrameTime);
        if (cameraPositionInterpolator.getTimer() == 1) {
            randomizeCamera();
        }
    }

    /**
     * Copies the interpolator's 16-float view matrix into mVMatrix and its position into
     * cameraPosition; the time argument is not read.
     */
    protected void positionCamera(double time) {
        System.arraycopy(cameraPositionInterpolator.getMatrix(), 0, mVMatrix, 0, 16);
        cameraPosition.x = cameraPositionInterpolator.getCameraPosition().x;
        cameraPosition.y = cameraPositionInterpolator.getCameraPosition().y;
        cameraPosition.z = cameraPositionInterpolator.getCameraPosition().z;
    }

    /**
     * Both steps read the same timestamp so setup and drawing agree.
     */
    @Override
    protected void drawObjects() {
        long time = getSystemTime();
        prepareDrawObjects(time);
        performDrawObjects(time);
    }

    protected boolean bLowEndDevice = false;

    /**
     * A surface whose shorter side is 800 px or less counts as low end; for example, 720x1280 is
     * low end and 1080x2400 is not. initOffscreen reads this flag through getShadowmapSize, so a
     * value set here affects the next surface change.
     */
    protected void prepareDrawObjects(long time) {
        bLowEndDevice = Math.min(screenWidth, screenHeight) < 801;
        // Config.timeOfDay is refreshed from the dynamic time of day before any colour getter
        // reads it this frame.
        dynamicTimeOfDay.updateTimeOfDay();
        updateConfigTimeOfDay();
        positionCamera(time);
        setFOV();
    }

    /**
     * Sets up the default framebuffer, then either draws the scene directly or draws it into the
     * blur pass and copies the blurred texture back with a full-screen quad. The settings overlay
     * is drawn on top only in preview.
     */
    protected void performDrawObjects(long time) {
        // Variable-rate shading is reset before drawing, and again after the scene and blur, so
        // the later full-screen draws do not inherit the scene's rate.
        nativeGLES.resetVRS();
        GLES20.glColorMask(true, true, true, true);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        positionCamera(time);
        setFOV();
        if (!isBlurredMode()) {
            drawSceneObjects(time);
        } else {
            // Clear and cull state are set again after switching targets, so the offscreen scene
            // starts from the same state as the direct path.
            blurredRenderPass.activateOffscreenFBO();

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);
            drawSceneObjects(time);
            nativeGLES.resetVRS();
            // Blurs the offscreen image with strength 0.82, using the smaller kernel when frame
            // rate is limited.
            blurredRenderPass.blur(0.82f, isLimitFPS() ? GaussianBlurRenderPass.BlurSize.KERNEL_3 : GaussianBlurRenderPass.BlurSize.KERNEL_4);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, screenWidth, screenHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);
            // The plain diffuse shader samples the blurred texture on unit 0; buffers are unbound
            // so the quad reads the client-side vertex array.
            shaderDiffuseNoPreprocessing.use();
            setTexture2D(0, blurredRenderPass.getTextureID(), shaderDiffuseNoPreprocessing.getSTexture());
            unbindBuffers();
            drawFullScreenQuad(shaderDiffuseNoPreprocessing);
        }

        nativeGLES.resetVRS();

        // getEngine can return null, which is checked before isPreview is called.
        WallpaperService.Engine engine = getEngine();
        if (engine != null && engine.isPreview()) {
            settingsOverlay.drawOverlay(shaderDiffuseNoPreprocessing);
        }
    }

    /**
     * Index into the castle Cameras table; getLightFov reads it for the per-camera light FOV
     * coefficient.
     */
    private int currentRandomCamera = 0;
    protected float currentLightDirection;
    /**
     * Scratch arrays are reused every frame. The colour getters return tempDiffuse, tempAmbient
     * and tempFog directly, so callers must read them before calling the getter again. Their
     * fourth element stays 1 from these initializers.
     */
    protected float[]
            tempDiffuse = new float[]{0, 0, 0, 1},
            tempAmbient = new float[]{0, 0, 0, 1},
            tempFog = new float[]{0, 0, 0, 1},
            pointLight = new float[]{0, 0, 0},
            mViewMatrixLight = new float[16],
            mProjMatrixLight = new float[16];

    /**
     * Scales the per-texel offset sent to the shadow shaders; see setBaseShadowUniforms.
     */
    protected final float SHADOWMAP_TEXEL_OFFSET_SCALE = 0.666f;

    /**
     * Flag anchor points for the small towers. The second entry is height, which drawCastleModels
     * maps to world z; the third entry becomes world y.
     */
    protected float[][]
            smallFlags2 = new float[][]{{-6, 2.9f, 0}, {3, 4.5f, 5.196f}, {-3, 2.5f, 5.196f}, {-3, 2.9f, -8.66f}},
            smallFlags3 = new float[][]{{-2, 2.9f, -13.856f}, {2, 2.9f, -13.856f}, {-.9f, 3.8f, -9.326f}};

    /**
     * Shared result object for getBirdPosition.
     */
    protected Point3D tempPoint = new Point3D();

    /**
     * Runs a depth-only light pass into fboOffscreen when due, then the lit colour pass into the
     * screen or the blur target, then wind and vignette. On frames that skip the light pass, the
     * previous depth texture and light matrices are reused. These stay consistent because
     * mViewMatrixLight and mProjMatrixLight change only in the light pass.
     */
    protected void drawSceneObjects(long time) {
        float[] bgColor = getFogColor();
        GLES20.glClearColor(bgColor[0], bgColor[1], bgColor[2], 1);

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        // shadow map is rendered every other frame, and always near camera path ends
        if (framesCount % 2 == 0 || cameraPositionInterpolator.getTimer() < 0.02 || cameraPositionInterpolator.getTimer() > 0.98) {
            // With colour writes off, only depth reaches the shadow framebuffer.
            GLES20.glColorMask(false, false, false, false);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboOffscreen.getFramebufferHandle());
            GLES20.glViewport(0, 0, fboOffscreen.getWidth(), fboOffscreen.getHeight());

            GLES20.glDepthMask(true);
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);

            // mProjMatrix is replaced with the light projection because drawing uses it.
            // mProjMatrixLight keeps a copy for the shadow lookup. Aspect 1 matches the square
            // map.
            float lightFov = getLightFov();
            setFOV(mProjMatrix, lightFov, FOV_NORMAL, Config.lightNear, Config.lightFar);
            setFOV(mProjMatrixLight, lightFov, FOV_NORMAL, Config.lightNear, Config.lightFar);
            // Also overwrites mVMatrix with the light view; positionCamera below puts the scene
            // camera back.
            positionCameraLight(currentLightDirection);
            drawCastleModels(true);
        }

        // Colour writes must be re-enabled before the clear, or the colour buffer would not be
        // cleared.
        GLES20.glColorMask(true, true, true, true);

        if (isBlurredMode()) {
            blurredRenderPass.switchToOffscreenFBO();
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, screenWidth, screenHeight);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The camera projection and view are restored after the light pass overwrote them.
        setFOV();
        positionCamera(0);
        // Picks one of two shading-rate values depending on whether frame rate is limited.
        updateVRS(38566, 38569);
        drawCastleModels(false);
        drawWind();

        // Blend factors (ZERO, SRC_COLOR) make each pixel dst * src, so a vignette colour of 0.5
        // halves the pixel. Depth testing is off so the overlay is never hidden by scene depth.
        if (bDrawVignette || isBlurredMode()) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
            drawVignetteObject();
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_BLEND);

        }
    }

    /**
     * Wind is skipped in blurred mode. Otherwise it draws nine ribbons, three per batch, with
     * additive blending and culling off so both sides show. Culling is turned back on afterwards
     * because the following passes expect it.
     */
    protected void drawWind() {
        if (isBlurredMode()) {
            return;
        }
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE);
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        shaderWind.use();

        // The fog uniforms match those given to the lit objects, so ribbons fade with distance the
        // same way.
        GLES30.glUniform2f(shaderWind.getDimensions(), 98.0f, WIND_WIDTH);
        GLES30.glUniform3f(shaderWind.getAmplitudes(), 0.6f, 0.4f, 1.2f);
        GLES30.glUniform3f(shaderWind.getFrequencies(), 0.032f, 0.05f, 0.02f);
        GLES30.glUniform1f(shaderWind.getFogStartDistance(), Config.fogStartDistance);
        GLES30.glUniform1f(shaderWind.getFogDistance(), Config.fogDistance);

        // Each batch pairs one wind timer with a slightly different phase step, a random sideways
        // shift and a depth value.
        drawWindBatch(timers.get(Timers.WindMove1), 0.36f, randomWindCoeff1, 80);
        drawWindBatch(timers.get(Timers.WindMove2), 0.37f, randomWindCoeff2, 100);
        drawWindBatch(timers.get(Timers.WindMove3), 0.38f, randomWindCoeff3, 170);

        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glEnable(GLES30.GL_CULL_FACE);
    }

    /**
     * Draws three ribbons whose phases are spaced by step and wrapped into [0, 1).
     */
    private void drawWindBatch(float offset, float step, float delta, float depth) {
        for (int i = 0; i < 3; i++) {
            float t = (offset + i * step) % 1;
            // sin²(πt) fades a ribbon in and out over its cycle: 0 at t = 0, peak 0.12 at t = 0.5,
            // and 0 again at t = 1.
            float aurora = (float) (Math.pow(Math.sin(t * Math.PI), 2)) * WIND_COLOR;
            GLES20.glUniform4f(shaderWind.getColor(), aurora, aurora, aurora, 1);
            // X is -26, -8 or 10 for i = 0, 1, 2, plus 18 * delta (0 to 18). All arithmetic is in
            // float, so Y is t * 880; for example, t = 0.5 gives 440.
            GLES20.glUniform3f(shaderWind.getOffset(), i * 18 - 26 + (18 * delta), t * 4.4f * WIND_SEGMENTS * 4 / 10 * 10, 0);
            shaderWind.draw(this,
                    0, -500f, depth, 0, 0, 0, 10, 1, 10,
                    WIND_SEGMENTS);
        }
    }

    /**
     * Random values in [0, 1) set by randomizeCamera; they shift each wind batch sideways.
     */
    protected float randomWindCoeff1;
    protected float randomWindCoeff2;
    protected float randomWindCoeff3;

    /**
     * Blurred mode needs both this flag, set by setBlurredLock, and a visible lock screen.
     */
    private boolean bBlurredLock = true;

    protected boolean isBlurredMode() {
        return bBlurredLock && isLockScreenVisible();
    }

    /**
     * A darker centre colour (0.4 instead of 0.5) is used in blurred mode; because of the
     * multiplicative blend, this darkens the blurred lock screen more.
     */
    protected void drawVignetteObject() {
        shaderVignette.use();

        if (isBlurredMode()) {
            GLES20.glUniform4f(shaderVignette.getColor0(), 0.4f, 0.4f, 0.4f, 1);
        } else {
            GLES20.glUniform4f(shaderVignette.getColor0(), 0.5f, 0.5f, 0.5f, 1);
        }
        GLES20.glUniform4f(shaderVignette.getColor1(), 1, 1, 1, 1);
        shaderVignette.drawVignette(this, fmVignette, true);
    }

    /**
     * Draws one flag model with its wave animation. The depth shader gets only the wave uniforms,
     * so the shadow outline moves with the flag. The colour path adds lighting, fog, tint (r, g,
     * b) and shadow uniforms for this transform.
     */
    protected void drawFlag(boolean bIsDepth, FullModel fmFlag,
                            float tX, float tY, float tZ,
                            float rX, float rY, float rZ,
                            float sX, float sY, float sZ, float r, float g, float b) {
        float[] color = getDiffuseColor();
        float[] ambient = getAmbientColor();
        IDrawableShader shader;
        if (bIsDepth) {
            shader = shaderFlagDepth;
            shaderFlagDepth.use();
            // Phase 2π(1 - timer) runs backward as the timer grows; for example, a timer of 0.25
            // gives 1.5π.
            GLES30.glUniform1f(shaderFlagDepth.getTime(), (float) Math.PI * 2 * (1 - timers.get(Timers.Flags)));
            GLES30.glUniform1f(shaderFlagDepth.getAmplitude(), Config.flagsAmplitude);
            GLES30.glUniform1f(shaderFlagDepth.getWaves(), Config.flagsWaves);
        } else {
            shader = shaderFlag;
            shaderFlag.use();
            GLES30.glUniform1f(shaderFlag.getTime(), (float) Math.PI * 2 * (1 - timers.get(Timers.Flags)));
            GLES30.glUniform1f(shaderFlag.getAmplitude(), Config.flagsAmplitude);
            GLES30.glUniform1f(shaderFlag.getWaves(), Config.flagsWaves);
            GLES30.glUniform4f(shaderFlag.getLightDir(), pointLight[0], pointLight[1], pointLight[2], 0);
            GLES30.glUniform4f(shaderFlag.getAmbient(), ambient[0], ambient[1], ambient[2], 0);
            GLES30.glUniform4f(shaderFlag.getDiffuse(), color[0], color[1], color[2], 0);
            GLES30.glUniform1f(shaderFlag.getDiffuseCoef(), Config.diffuseCoeff);
            GLES30.glUniform1f(shaderFlag.getDiffuseExponent(), Config.diffuseExponent);
            setFogUniforms(shaderFlag);
            GLES30.glUniform3f(shaderFlag.getLightVector(), pointLight[0], pointLight[1], pointLight[2]);
            GLES30.glUniform4f(shaderFlag.getColor(), r, g, b, 1);
            setBaseShadowUniforms(shaderFlag, tX, tY, tZ, rX, rY, rZ, sX, sY, sZ);
        }
        // Both passes call drawModel with the same transform, so the colour pass samples shadows
        // cast by the identical pose.
        shader.drawModel(this, fmFlag, tX, tY, tZ, rX, rY, rZ, sX, sY, sZ);
    }

    /**
     * wingsPhase is added in radians to the wing cycle, so eagles passing 0 to 5 flap out of step.
     * The wing angle swings between -0.4 and 0.4.
     */
    protected void drawEagle(boolean bIsDepth, float wingsPhase, float tX, float tY, float tZ, float rX, float rY, float rZ) {
        final float SCALE = 0.13f;
        float[] color = getDiffuseColor();
        float[] ambient = getAmbientColor();
        float wingsRotation = (float) Math.sin((float) Math.PI * 2 * timers.get(Timers.Wings) + wingsPhase) * 0.4f;

        IDrawableShader shader;
        if (bIsDepth) {
            shader = shaderEagleDepth;
            shaderEagleDepth.use();
            GLES30.glUniform1f(shaderEagleDepth.getWingsRotation(), wingsRotation);
        } else {
            shader = shaderEagle;
            shaderEagle.use();
            GLES30.glUniform4f(shaderEagle.getLightDir(), pointLight[0], pointLight[1], pointLight[2], 0);
            GLES30.glUniform4f(shaderEagle.getAmbient(), ambient[0], ambient[1], ambient[2], 0);
            GLES30.glUniform4f(shaderEagle.getDiffuse(), color[0], color[1], color[2], 0);
            GLES30.glUniform1f(shaderEagle.getDiffuseCoef(), Config.diffuseCoeff);
            GLES30.glUniform1f(shaderEagle.getDiffuseExponent(), Config.diffuseExponent);
            setFogUniforms(shaderEagle);
            GLES30.glUniform3f(shaderEagle.getLightVector(), pointLight[0], pointLight[1], pointLight[2]);
            GLES30.glUniform1f(shaderEagle.getWingsRotation(), wingsRotation);
            // The diffuse texture goes to unit 1 because setBaseShadowUniforms binds the depth map
            // to unit 0.
            setTexture2D(1, fmEagle.getDiffuseID(), shaderEagle.getsTexture());
            setBaseShadowUniforms(shaderEagle, tX, tY, tZ, rX, rY, rZ, SCALE, SCALE, SCALE);
        }
        shader.drawModel(this, fmEagle, tX, tY, tZ, rX, rY, rZ, SCALE, SCALE, SCALE);
    }

    /**
     * The light FOV from Config is scaled by a per-camera coefficient, so the shadow frustum
     * follows the chosen camera.
     */
    protected float getLightFov() {
        return Config.lightFov * Cameras.CAMERA_FOV_COEFFS[currentRandomCamera];
    }

    /**
     * Draws the whole scene with either depth or lit shaders, in the same order in both passes.
     * The lit pass uploads a palette of vec3 colours before each of the three static models; the
     * count is array length / 3. Flags, eagles and knights follow, each picking its own shader.
     */
    protected void drawCastleModels(boolean bIsDepth) {
        IDrawableShader shader;
        if (bIsDepth) {
            shader = shaderObjectsDepth;
            shaderObjectsDepth.use();
        } else {
            shader = shaderObjects;
            shaderObjects.use();
            float[] color = getDiffuseColor();
            float[] ambient = getAmbientColor();
            GLES30.glUniform4f(shaderObjects.getLightDir(), pointLight[0], pointLight[1], pointLight[2], 0);
            GLES30.glUniform4f(shaderObjects.getAmbient(), ambient[0], ambient[1], ambient[2], ambient[3]);
            GLES30.glUniform4f(shaderObjects.getDiffuse(), color[0], color[1], color[2], color[3]);
            GLES30.glUniform1f(shaderObjects.getDiffuseCoef(), Config.diffuseCoeff);
            GLES30.glUniform1f(shaderObjects.getDiffuseExponent(), Config.diffuseExponent);
            setFogUniforms(shaderObjects);
            GLES30.glUniform3f(shaderObjects.getLightVector(), pointLight[0], pointLight[1], pointLight[2]);
            // The static models share one transform (origin, no rotation, SCALE), so shadow
            // uniforms are set once for all three.
            setBaseShadowUniforms(shaderObjects, 0, 0, 0, 0, 0, 0, SCALE, SCALE, SCALE);
        }
        if (!bIsDepth) {
            GLES30.glUniform3fv(shaderObjects.getColors(), Colors.CASTLE_INNER_COLORS.length / 3, Colors.CASTLE_INNER_COLORS, 0);
        }
        shader.drawModel(this, fmCastleInner, 0, 0, 0, 0, 0, 0, SCALE, SCALE, SCALE);
        if (!bIsDepth) {
            GLES30.glUniform3fv(shaderObjects.getColors(), Colors.CASTLE_OUTER_COLORS.length / 3, Colors.CASTLE_OUTER_COLORS, 0);
        }
        shader.drawModel(this, fmCastleOuter, 0, 0, 0, 0, 0, 0, SCALE, SCALE, SCALE);
        if (!bIsDepth) {
            GLES30.glUniform3fv(shaderObjects.getColors(), Colors.GROUND_COLORS.length / 3, Colors.GROUND_COLORS, 0);
        }
        shader.drawModel(this, fmGround, 0, 0, 0, 0, 0, 0, SCALE, SCALE, SCALE);
        // Large flags at fixed world positions with blue-ish tint; x and y scale exceed z scale.
        drawFlag(bIsDepth, fmFlag1, -40, 0, 251, 0, 0, 0, 33, 33, 23, 0.4f, 0.4f, 1); //main tower
        drawFlag(bIsDepth, fmFlag1, -120, 0, 158, 0, 0, 0, 28, 28, 20, 0.4f, 0.4f, 1); //left tower

        // Example for {-6, 2.9, 0}: x = 120, y = 0, z = 2.9 * 20 + 14 = 72.
        for (float[] pos : smallFlags2) {
            drawFlag(bIsDepth, fmFlag2, pos[0] * -20, pos[2] * -20, pos[1] * 20 + 14, 0, 0, 0, 18, 20, 10, 0.85f, 0.85f, 0.35f);
        }

        for (float[] pos : smallFlags3) {
            drawFlag(bIsDepth, fmFlag3, pos[0] * -20, pos[2] * -20, pos[1] * 20 + 14, 0, 0, 0, 18, 20, 10, 0.55f, 0.2f, 0.55f);
        }
        drawEagles(bIsDepth);
        drawKnights(bIsDepth);

    }

    /**
     * Seven knights walk along wall splines that share three timers. The last two use the same
     * spline half a cycle apart. The posed groups follow.
     */
    protected void drawKnights(boolean bIsDepth) {
        drawWalkingKnight(bIsDepth, Spline.SPLINE_WALL_INNER_1, timers.get(Timers.Spline2), 0);
        drawWalkingKnight(bIsDepth, Spline.SPLINE_WALL_INNER_2, timers.get(Timers.Spline3), 0);
        drawWalkingKnight(bIsDepth, Spline.SPLINE_WALL_INNER_3, timers.get(Timers.Spline1), 0);
        drawWalkingKnight(bIsDepth, Spline.SPLINE_WALL_INNER_4, timers.get(Timers.Spline3), 0);
        drawWalkingKnight(bIsDepth, Spline.SPLINE_WALL_INNER_5, timers.get(Timers.Spline3), 0);
        drawWalkingKnight(bIsDepth, Spline.SPLINE_WALL_INNER_6, timers.get(Timers.Spline1), 0);
        // Adding 0.5 can push the phase past 1; drawWalkingKnight wraps it, so 0.7 + 0.5 becomes
        // 0.2.
        drawWalkingKnight(bIsDepth, Spline.SPLINE_WALL_INNER_6, timers.get(Timers.Spline1) + 0.5f, 0);

        drawTalkingNearSwordsKnights(bIsDepth);
        drawKnightRepairingCart(bIsDepth);
        drawKnightsNearCannons(bIsDepth);
        drawKnightsAboveEntrance(bIsDepth);
    }

    /**
     * Two knights whose head tilt follows HeadAnimation1 and whose arms follow ArmsAnimation2; the
     * +1 phase on the second head keeps the pair from moving in unison.
     */
    private void drawTalkingNearSwordsKnights(boolean bIsDepth) {
        float rotHead1, rotHead2, rotArm1, rotArm2, rotArm3, rotArm4;

        //bending heads with animation RH1, looking at weapons
        rotHead1 = (float) Math.sin(timers.get(Timers.HeadAnimation1) * Math.PI * 2) * 0.1f - 0.5f;
        rotHead2 = (float) Math.sin(timers.get(Timers.HeadAnimation1) * Math.PI * 2 + 1) * 0.1f + 0.4f;

        //lifting and dropping arms with animation RA2, watching other knights,
        rotArm2 = rotArm1 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.1f;
        rotArm3 = 1.5f + (float) -Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.1f;
        rotArm4 = 1.45f + (float) -Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.1f;
        drawKnight(bIsDepth, rotHead1, rotArm1, rotArm3, -35, 124, 0, 0, 0, 8.594367f);
        drawKnight(bIsDepth, rotHead2, rotArm2, rotArm4, -45, 137, 0, 0, 0, 97.40283f);
    }

    /**
     * One knight with both arms near 2 swinging by ±0.3; the +2 phase offsets the left arm from
     * the right.
     */
    private void drawKnightRepairingCart(boolean bIsDepth) {
        float rotHead1, rotArm1, rotArm2;
        rotHead1 = (float) Math.sin(timers.get(Timers.HeadAnimation1) * Math.PI * 2 + 1) * 0.04f + 0.2f;
        rotArm1 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2 + 2) * 0.3f + 2f;
        rotArm2 = (float) -Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.3f + 2f;
        drawKnight(bIsDepth, rotHead1, rotArm1, rotArm2, -41, 234, 0, 0.26f, 0, 63.02536f);
    }

    /**
     * All five angles follow ArmsAnimation2 with small amplitudes around fixed poses. The first
     * knight's right arm is held at 1.8.
     */
    private void drawKnightsNearCannons(boolean bIsDepth) {
        float rotHead1, rotHead2, rotArm1, rotArm2, rotArm3;
        //moving heads and arms with animation RA2, looking at cannon holes
        rotHead1 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.07f + 0.9f;
        rotArm1 = 0.4f + (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.05f;
        rotHead2 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.05f - 1.9f;
        rotArm2 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.08f + 1.9f;
        rotArm3 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2 + 1) * 0.08f + 1.9f;
        drawKnight(bIsDepth, rotHead1, rotArm1, 1.8f, 40, 123, 0, 0, 0, -189.07607f);
        drawKnight(bIsDepth, rotHead2, rotArm2, rotArm3, 49, 142, 0, 0, 0, -171.88734f);
    }

    /**
     * Four knights on the wall above the entrance, all at height 20. The third and fourth share
     * one head angle and swap which arm gets rotArm5 and which is fixed at 2.
     */
    private void drawKnightsAboveEntrance(boolean bIsDepth) {
        float rotHead3, rotHead2, rotHead1, rotArm5, rotArm4, rotArm3, rotArm2, rotArm1;

        //lowering and raising heads with animation RH1,
        //waving arms with animation RA2, observing the situation
        rotHead1 = (float) Math.sin(timers.get(Timers.HeadAnimation1) * Math.PI * 2) * 0.04f + 0.1f;
        rotArm1 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.09f;
        rotArm2 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2 + 1) * 0.09f;

        // Both head angles sway within ±0.04 around -0.1.
        rotHead3 = rotHead2 = (float) Math.sin(timers.get(Timers.HeadAnimation1) * Math.PI * 2) * 0.04f - 0.1f;

        rotArm3 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2) * 0.09f;
        rotArm4 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2 + 1) * 0.09f;

        //looking at enemy with animation RA2
        rotArm5 = (float) Math.sin((timers.get(Timers.ArmsAnimation2)) * Math.PI * 2 + 1) * 0.1f + 0.5f;

        drawKnight(bIsDepth, rotHead1, rotArm1, rotArm2, -30, -102, 20, 0, 0, 91.67325f);
        drawKnight(bIsDepth, rotHead2, rotArm3, rotArm4, 30, -102, 20, 0, 0, 34.37747f);
        drawKnight(bIsDepth, rotHead3, rotArm5, 2f, 83, -65, 20, 0, 0.13f, 148.96902f);
        drawKnight(bIsDepth, rotHead3, 2f, rotArm5, 136, 0, 20, 0, 0.13f, 206.2648f);
    }

    /**
     * Places a knight at phase t on the spline, wrapping only one step above 1. The walk pose
     * comes from the shared walk timers, offset by phase.
     */
    private void drawWalkingKnight(boolean bIsDepth, Spline3D spline, float t, float phase) {
        if (t > 1) {
            t -= 1;
        }
        float rotHead, rotArm1, rotArm2, mZOffset;
        //bending head with animation RH1,
        rotHead = (float) Math.sin(timers.get(Timers.HeadAnimation1) * Math.PI * 2 + phase) * 0.2f;

        // Arms swing by ±0.5 in opposite directions.
        rotArm1 = (float) Math.sin((timers.get(Timers.ArmsAnimation1)) * Math.PI * 2 + phase) * 0.5f;
        rotArm2 = (float) -Math.sin((timers.get(Timers.ArmsAnimation1)) * Math.PI * 2 + phase) * 0.5f;

        // The absolute sine gives two bobs of up to 1.2 per Step1 period, one for each footstep.
        mZOffset = (float) Math.abs(Math.sin((timers.get(Timers.Step1)) * Math.PI * 2 + phase)) * 1.2f;

        // The spline's x and y are passed swapped as the knight's tY and tX; its rotation z
        // becomes the heading.
        Point3D nXY = spline.getCurrentPoint(t);
        float rz = spline.getRotation(t).z;
        drawKnight(bIsDepth, rotHead, rotArm1, rotArm2,
                nXY.y, nXY.x, nXY.z + mZOffset,
                0,
                0,
                rz);
    }

    /**
     * Draws the knight model at scale 1.6 with head and arm angles as uniforms. The depth shader
     * gets only the pose, so shadows follow the animation.
     */
    protected void drawKnight(boolean bIsDepth, float rotHead, float rotLeftArm, float rotRightArm, float tX, float tY, float tZ, float rX, float rY, float rZ) {
        float[] color = getDiffuseColor();
        float[] ambient = getAmbientColor();
        final float scale = 1.6f;
        IDrawableShader shader;
        if (bIsDepth) {
            shader = shaderKnightDepth;
            shaderKnightDepth.use();
            GLES30.glUniform1f(shaderKnightDepth.getHeadRotationZ(), rotHead);
            GLES30.glUniform2f(shaderKnightDepth.getArmRotations(), rotLeftArm, rotRightArm);
        } else {
            shader = shaderKnight;
            shaderKnight.use();
            GLES30.glUniform4f(shaderKnight.getLightDir(), pointLight[0], pointLight[1], pointLight[2], 0);
            GLES30.glUniform4f(shaderKnight.getAmbient(), ambient[0], ambient[1], ambient[2], 0);
            GLES30.glUniform4f(shaderKnight.getDiffuse(), color[0], color[1], color[2], 0);
            GLES30.glUniform1f(shaderKnight.getDiffuseCoef(), Config.diffuseCoeff);
            GLES30.glUniform1f(shaderKnight.getDiffuseExponent(), Config.diffuseExponent);
            setFogUniforms(shaderKnight);
            GLES30.glUniform3f(shaderKnight.getLightVector(), pointLight[0], pointLight[1], pointLight[2]);
            setTexture2D(1, fmKnight.getDiffuseID(), shaderKnight.getsTexture());
            GLES30.glUniform1f(shaderKnight.getHeadRotationZ(), rotHead);
            GLES30.glUniform2f(shaderKnight.getArmRotations(), rotLeftArm, rotRightArm);
            setBaseShadowUniforms(shaderKnight, tX, tY, tZ, rX, rY, rZ, scale, scale, scale);
        }
        shader.drawModel(this, fmKnight, tX, tY, tZ, rX, rY, rZ, scale, scale, scale);
    }

    /**
     * Six eagles circle at heights 140 to 190. Half use angle, and half use -angle - π, which runs
     * the other way and starts on the opposite side of the circle.
     */
    protected void drawEagles(boolean bIsDepth) {
        float angle = (float) Math.PI * 2 * timers.get(Timers.BirdsFly);
        float angleOpposite = -angle - (float) Math.PI;
        // heading in degrees
        float rotationForward = -angle * 57.29578f;
        float rotationOpposite = 57.29578f * angle;

        // Each position is read right after its call because getBirdPosition overwrites the shared
        // point.
        Point3D position = getBirdPosition(angle, 80, -50);
        drawEagle(bIsDepth, 0, position.x, position.y, 140, 0, 0, rotationForward);
        position = getBirdPosition(angleOpposite, 0, 0);
        drawEagle(bIsDepth, 1, position.x, position.y, 190, 0, 0, rotationOpposite);
        position = getBirdPosition(angleOpposite, 0, 200);
        drawEagle(bIsDepth, 2, position.x, position.y, 150, 0, 0, rotationOpposite);
        position = getBirdPosition(angle, 80, 170);
        drawEagle(bIsDepth, 3, position.x, position.y, 160, 0, 0, rotationForward);
        position = getBirdPosition(angleOpposite, 100, 180);
        drawEagle(bIsDepth, 4, position.x, position.y, 180, 0, 0, rotationOpposite);
        position = getBirdPosition(angle, -100, 200);
        drawEagle(bIsDepth, 5, position.x, position.y, 170, 0, 0, rotationForward);
    }

    // returns shared tempPoint, read it before the next call
    private Point3D getBirdPosition(float angle, float offsetX, float offsetY) {
        tempPoint.x = (float) Math.sin(angle) * BIRD_FLIGHT_RADIUS + offsetX;
        tempPoint.y = (float) Math.cos(angle) * BIRD_FLIGHT_RADIUS + offsetY;
        return tempPoint;
    }

    /**
     * Indexed by Config.timeOfDay, which updateConfigTimeOfDay sets to 0 to 3.
     */
    private float[] getTimeOfDayBaseColor() {
        return Colors.BASE_COLORS[Config.timeOfDay];
    }

    private float getTimeOfDayAmbientCoeff() {
        return Colors.AMBIENT[Config.timeOfDay];
    }

    /**
     * Each channel is the mean of the scalar Config.diffuse and the time-of-day base colour; for
     * example, diffuse 0.8 and base 0.4 give 0.6.
     */
    protected float[] getDiffuseColor() {
        float[] baseColor = getTimeOfDayBaseColor();
        float diffuse = Config.diffuse;
        tempDiffuse[0] = diffuse * 0.5f + baseColor[0] * 0.5f;
        tempDiffuse[1] = diffuse * 0.5f + baseColor[1] * 0.5f;
        tempDiffuse[2] = diffuse * 0.5f + baseColor[2] * 0.5f;
        return tempDiffuse;
    }

    /**
     * Each channel is ambient * (0.5 + 0.5 * base); for example, ambient 0.6 and base 0.4 give 0.3
     * + 0.12 = 0.42.
     */
    protected float[] getAmbientColor() {
        float[] baseColor = getTimeOfDayBaseColor();
        float ambient = getTimeOfDayAmbientCoeff();
        tempAmbient[0] = ambient * 0.5f + ambient * 0.5f * baseColor[0];
        tempAmbient[1] = ambient * 0.5f + ambient * 0.5f * baseColor[1];
        tempAmbient[2] = ambient * 0.5f + ambient * 0.5f * baseColor[2];
        return tempAmbient;
    }

    /**
     * Averages Config.fogColor with the time-of-day base colour. The result is also the clear
     * colour, so distant objects fade into the background.
     */
    protected float[] getFogColor() {
        float[] baseColor = getTimeOfDayBaseColor();
        float[] defaultFogColor = Config.fogColor;
        tempFog[0] = defaultFogColor[0] * 0.5f + baseColor[0] * 0.5f;
        tempFog[1] = defaultFogColor[1] * 0.5f + baseColor[1] * 0.5f;
        tempFog[2] = defaultFogColor[2] * 0.5f + baseColor[2] * 0.5f;
        return tempFog;
    }

    /**
     * Resets the cache and fps counters, builds a projection for the new orientation and rebuilds
     * the offscreen targets. lastFrameTime is reset last so the next frame's elapsed time excludes
     * this work.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        clearCache();
        startTimeMillis = getSystemTime();
        framesCount = 0;

        float ratio = 1f;
        // A height of 0 would divide by zero, so the ratio stays 1 in that case.
        if (height > 0) {
            ratio = (float) width / height;
        }
        if (width >= height) {
            setFOV(mProjMatrix, FOV_LANDSCAPE, ratio, Z_NEAR, Z_FAR);
        } else {
            setFOV(mProjMatrix, FOV_PORTRAIT, ratio, Z_NEAR, Z_FAR);
        }
        // Must be stored before initOffscreen, which sizes the blur pass from these values.
        screenWidth = width;
        screenHeight = height;
        initOffscreen();
        lastFrameTime = getSystemTime();
    }

    /**
     * Low end with low battery gives 1350, low end alone gives 1536, otherwise low battery gives
     * 1536 and the default is 2048.
     */
    private int getShadowmapSize() {
        return bLowEndDevice ? (isLowBattery() ? SHADOWMAP_SIZE_LOW : SHADOWMAP_SIZE_MED) : (isLowBattery() ? SHADOWMAP_SIZE_MED : SHADOWMAP_SIZE_HIGH);
    }

    /**
     * Scales with shadow-map resolution; for 2048 it is about 0.00073.
     */
    private float getPcfBiasCorrection() {
        return 1.5f / fboOffscreen.getWidth();
    }

    /**
     * Binds the depth map to unit 0 and uploads the light projection and view, the model matrix,
     * texel size, shadow brightness and PCF bias. The model matrix uses the same transform the
     * caller passes to drawModel.
     */
    private void setBaseShadowUniforms(IShadowShader shadowShader,
                                       float tX, float tY, float tZ,
                                       float rX, float rY, float rZ,
                                       float sX, float sY, float sZ) {
        setTexture2D(0, textureOffscreenDepth, shadowShader.getSDepth());
        // For a 2048 map: 1 / 2048 * 0.666 ≈ 0.000325.
        GLES30.glUniform1f(shadowShader.getTexelSize(), 1f / fboOffscreen.getWidth() * SHADOWMAP_TEXEL_OFFSET_SCALE);
        GLES30.glUniformMatrix4fv(shadowShader.getProjectionMatrix(), 1, false, mProjMatrixLight, 0);
        // Refreshes mMMatrix for this transform so the upload below matches the object being
        // drawn.
        calculateMVPMatrix(tX, tY, tZ, rX, rY, rZ, sX, sY, sZ);
        GLES30.glUniformMatrix4fv(shadowShader.getModelMatrix(), 1, false, mMMatrix, 0);
        GLES30.glUniformMatrix4fv(shadowShader.getLightMatrix(), 1, false, mViewMatrixLight, 0);
        GLES30.glUniform1f(shadowShader.getShadowBrightnessFS(), Config.shadowBrightness);
        GLES30.glUniform1f(shadowShader.getPcfBiasCorrection(), getPcfBiasCorrection());
    }

    /**
     * The fog colour alpha comes from tempFog and stays 1.
     */
    private void setFogUniforms(IFogShader shader) {
        float[] fogColor = getFogColor();
        GLES30.glUniform4f(shader.getFogColor(), fogColor[0], fogColor[1], fogColor[2], fogColor[3]);
        GLES30.glUniform1f(shader.getFogStartDistance(), Config.fogStartDistance);
        GLES30.glUniform1f(shader.getFogDistance(), Config.fogDistance);
    }

    /**
     * Draws the 4-vertex strip from initOffscreen with the orthographic matrix. Each vertex holds
     * five floats, so the stride is 20 bytes. The view matrix is reset to look from the origin
     * along +z.
     */
    protected void drawFullScreenQuad(IDiffuseShader shader) {
        Matrix.setLookAtM(mVMatrix, 0, 0, 0, 0, 0, 0, 10, 0, 1, 0);
        // interleaved x, y, z, u, v
        ((Buffer) mTriangleVerticesVignette).position(0);
        // FloatBuffer positions count floats, so setting position 3 before the next call starts
        // texture coordinates 12 bytes in.
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
        ((Buffer) mTriangleVerticesVignette).position(3);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

    /**
     * Puts the light on a circle around the origin, looking at it with z as up. Day (0) and Night
     * (1) use the normal distance and height, and Dawn (2) and Dusk (3) use the Low variants. The
     * position is kept in pointLight for lighting uniforms, and the view is copied to
     * mViewMatrixLight.
     */
    private void positionCameraLight(float direction) {
        float distance;
        if (Config.timeOfDay != 0 && Config.timeOfDay != 1) {
            distance = Config.lightDistanceLow;
        } else {
            distance = Config.lightDistance;
        }
        float height = Config.timeOfDay != 0 && Config.timeOfDay != 1 ? Config.lightHeightLow : Config.lightHeight;
        // Example: direction 0.25 gives angle π/2, so x = distance and y = 0.
        double angle = direction * Math.PI * 2;
        float x = (float) Math.sin(angle) * distance;
        float y = (float) Math.cos(angle) * distance;
        pointLight[0] = x;
        pointLight[1] = y;
        pointLight[2] = height;
        Matrix.setLookAtM(mVMatrix, 0, x, y, height, 0, 0, 0, 0, 0, 1);
        System.arraycopy(mVMatrix, 0, mViewMatrixLight, 0, 16);
    }

    /**
     * Always rebuilds the blur pass at width 320 with the screen aspect. On ES 3 it also frees old
     * shadow textures and the framebuffer, creates square colour and depth textures at
     * getShadowmapSize, attaches them to a new FBO, and builds the full-screen quad buffer.
     */
    private void initOffscreen() {
        if (blurredRenderPass != null) {
            blurredRenderPass.freeGlData();
        }
        blurredRenderPass = new GaussianBlurRenderPass(this, blurredWidth, (float) screenWidth / screenHeight, getGLLoader());
        blurredRenderPass.createGlData();

        // Without ES 3 the function returns here, so no shadow FBO, shadow textures or quad buffer
        // are created.
        if (!isES3()) {
            return;
        }

        final int size = getShadowmapSize();

        if (textureOffscreenColor != -1) {
            getGLLoader().unloadTexture(textureOffscreenColor, "offscreen-color");
        }
        if (textureOffscreenDepth != -1) {
            getGLLoader().unloadTexture(textureOffscreenDepth, "offscreen-depth");
        }

        textureOffscreenColor = getGLLoader().createNPOTTexture("offscreen-color", size, size, false);
        checkGlError("offscreen textures 1");
        textureOffscreenDepth = getGLLoader().createDepthTexture("offscreen-depth", size, size, true);
        checkGlError("offscreen textures 2");

        if (fboOffscreen != null) {
            fboOffscreen.freeGLData();
        }
        fboOffscreen = new FrameBufferObject();
        fboOffscreen.setTextureHandle(textureOffscreenColor);
        fboOffscreen.setDepthTextureHandle(textureOffscreenDepth);
        fboOffscreen.setWidth(size);
        fboOffscreen.setHeight(size);
        fboOffscreen.createGLData();
        checkGlError("offscreen FBO");

        // full screen quad: x, y, z, u, v
        final float[] quadVertices = new float[]{
                -1, -1, -5, 0, 0,
                1, -1, -5, 1, 0,
                -1, 1, -5, 0, 1,
                1, 1, -5, 1, 1};
        // Direct buffer in native byte order, 4 bytes per float, rewound to 0 after filling so the
        // first read starts at vertex 0.
        mTriangleVerticesVignette = ByteBuffer.allocateDirect(quadVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mTriangleVerticesVignette.put(quadVertices)).position(0);

    }

    protected void setFOV() {
        setFOV(screenWidth, screenHeight);
    }

    protected void setFOV(int width, int height) {
        setCameraFOV(FOV_NORMAL, width, height);
    }

    /**
     * Picks 35 or 60 degrees by orientation, scales it by coeff, and adds m_zoom * 10. For
     * example, portrait with coeff 1 and zoom 0.5 gives 65.
     */
    protected void setCameraFOV(float coeff, int width, int height) {
        float ratio = 1f;
        if (screenHeight > 0) {
            ratio = (float) width / height;
        }
        float fov;
        if (width >= height) {
            fov = FOV_LANDSCAPE * coeff;
        } else {
            fov = FOV_PORTRAIT * coeff;
        }
        setFOV(mProjMatrix, fov + m_zoom * 10, ratio, Z_NEAR, Z_FAR);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // The cleanup runs once per request because the flag is cleared right after.
        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }
    }

    @Override
    public void freeGLResources() {
    }

    /**
     * Does nothing; models and textures are loaded in loadGLData instead.
     */
    @Override
    protected void loadTextures() {
    }

    @Override
    protected void loadModels() {
    }

    public void changeSpeed(float speed) {
    }

    @Override
    public void setXOffset(float xOffset) {
    }

    public void setResetScene(boolean bResetScene) {
        this.bResetScene = bResetScene;
    }

    /**
     * Takes effect on the next frame through the yaw step in onDrawFrame.
     */
    public void setSpeed(float speed) {
        speedMultiplier = speed;
    }

    /**
     * Only stores the mode; it matters the next time getFragmentPreprocessing is called.
     */
    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
    }


    /**
     * Selects the airport camera pairs for the current SceneConfig plane.
     */
    private CameraPositionPair[] getCamera() {
        return org.nortavo.livewallpapertulips.common.airport.Cameras.cameras[SceneConfig.currentPlane];
    }

    /**
     * Loads the pair at currentCamera into the interpolator and resets it; randomizeCamera later
     * replaces this position with a castle camera.
     */
    protected void updateCameraInterpolator() {
        CameraPositionPair[] cameras = getCamera();
        CameraPositionPair curPos = cameras[currentCamera];

        cameraPositionInterpolator.setMinDuration(CAMERA_MIN_DURATION);
        cameraPositionInterpolator.setPosition(curPos);
        cameraPositionInterpolator.reset();
    }

    protected Boolean bDrawVignette = true;

    /**
     * Width of the Gaussian blur target; its height follows the screen aspect.
     */
    protected final int blurredWidth = 320;

    protected GaussianBlurRenderPass blurredRenderPass;

    /**
     * Shadow framebuffer; its width also sets the texel size and PCF bias.
     */
    protected FrameBufferObject fboOffscreen;
    private DiffuseShader shaderDiffuse;

    public void setDrawVignette(boolean bDraw) {
        bDrawVignette = bDraw;
    }

    protected final Point3D cameraPosition = new Point3D(0, 0, 800);
    protected float[] viewDir = new float[]{0, 0, 0};
    protected final float[] upDir = new float[]{0, 0, 1};

    private final DynamicTimeOfDay dynamicTimeOfDay = new DynamicTimeOfDay();

    /**
     * Config.timeOfDay is updated at once, so colours change even before the next
     * prepareDrawObjects.
     */
    public void setTimeOfDay(TimeOfDay timeOfDay) {
        dynamicTimeOfDay.setTimeOfDay(timeOfDay);
        updateConfigTimeOfDay();
        bResetScene = true;
    }

    public void setBlurredLock(boolean blurredLock) {
        bBlurredLock = blurredLock;
    }


    private final CameraPositionInterpolator cameraPositionInterpolator = new CameraPositionInterpolator();
    private boolean previousCameraReverse = false;

    /**
     * The indices 0 to 3 chosen here index Colors.BASE_COLORS and AMBIENT and choose the light
     * distance in positionCameraLight.
     */
    protected void updateConfigTimeOfDay() {
        switch (dynamicTimeOfDay.getDynamicTimeOfDay()) {
            case Day:
                Config.timeOfDay = 0;
                break;
            case Night:
                Config.timeOfDay = 1;
                break;
            case Dawn:
                Config.timeOfDay = 2;
                break;
            case Dusk:
                Config.timeOfDay = 3;
                break;
        }
    }

    private CameraMode cameraMode = CameraMode.Rotating;

    /**
     * Forwards one of the two given values to the native shading-rate call, depending on whether
     * frame rate is limited.
     */
    protected void updateVRS(int valueNormal, int valueLimited) {
        nativeGLES.updateVRS(isLimitFPS() ? valueLimited : valueNormal);
    }
}

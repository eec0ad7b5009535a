/*
 * Renders an animated OpenGL ES wallpaper scene: a statue model on a table under a sky model, with
 * light shafts, additive dust point sprites, smoke sprites, a multiplicative vignette and optional
 * clock and settings overlays. onDrawFrame damps the rotation impulse into a yaw angle, advances
 * the periodic timers and calls drawObjects. On ES3 without shader depth fetch, drawObjects first
 * renders statue and table depth into an offscreen framebuffer whose depth texture the smoke pass
 * samples, then draws the visible scene. Setters only record values; changing statue, materials,
 * table or sky raises a reset flag that the next loadGLData consumes by freeing and reloading
 * assets. The color mode is compiled into three shaders when createShaders runs, and the
 * version-name suffix together with the context level picks texture formats and vertex layouts.
 */
package org.nortavo.livewallpapertulips.common.buddha;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.AppBuildVariant;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.DateTimeOverlay;
import org.nortavo.livewallpapertulips.common.FrameBufferObject;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.GLLoader;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.buddha.shaders.LMTableShader;
import org.nortavo.livewallpapertulips.common.buddha.shaders.SphericalMapLMShader;
import org.nortavo.livewallpapertulips.common.sensors.SensorsHelper;
import org.nortavo.livewallpapertulips.common.shaders.AbstractDepthReadColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.IDepthReadShader;
import org.nortavo.livewallpapertulips.common.shaders.LightShaftShader;
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteShader;
import org.nortavo.livewallpapertulips.common.shaders.SoftDiffuseColoredDepthFetchShader;
import org.nortavo.livewallpapertulips.common.shaders.SoftDiffuseColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.VertexVignetteShader;
import org.nortavo.nativeopengles.NativeGLES;

/**
 * Extends BaseRenderer with scene assets, camera motion and per-color-mode drawing, and keeps
 * protected hooks (prepareDrawObjects, loadStatueModels, useForceCompactVertexData, the draw
 * methods) that subclasses can override.
 */
public class BuddhaBaseRenderer extends BaseRenderer implements RendererWithExposedMethods {

    /**
     * Box over which fillParticles scatters dust patches, centred on the origin in x and y and
     * lifted by DUST_OFFSET_Z in z.
     */
    private static final Point3D SCENE_SIZE = new Point3D(350.0f, 350.0f, 200.0f);
    private static final float DUST_OFFSET_Z = 200;

    /**
     * Dust and smoke tints; the BW pair is chosen in Grayscale and Sepia modes so those modes get
     * neutral colors before the shader's own color pass.
     */
    private static final GLColor DUST_COLOR = new GLColor(20, 18, 15);
    private static final GLColor SMOKE_COLOR = new GLColor(75, 76, 92);
    private static final GLColor DUST_COLOR_BW = new GLColor(18, 18, 18);
    private static final GLColor SMOKE_COLOR_BW = new GLColor(78, 78, 78);
    /**
     * Period handed to RotatingTimer for the camera timer; subclasses see it as protected.
     */
    protected static final long CAMERA_TIMER_PERIOD = 120000L;
    /**
     * RotatingTimer periods; the draw code treats each timer's getTimer() value as a fraction of a
     * turn, multiplying it by 360 or by 2π.
     */
    private static final float DUST_SPEED = 350000.f;
    private static final float SMOKE_SPEED = 90333.f;
    private static final float DUST_FLICKER_SPEED = 10000f;
    /**
     * Number of dust patches; drawDust splits them at DUST_COUNT / 2 into two groups with opposite
     * rotation and separate flicker phases.
     */
    private static final int DUST_COUNT = 8;

    protected static final float FOV_NORMAL = 1.0f;
    /**
     * Bounds for the gyro X rotation; positionCamera clamps the sensor value into this range and
     * the max is also passed to SensorsHelper.
     */
    private static final float GYRO_X_MAX = 1.0f;
    private static final float GYRO_X_MIN = 0.0f;
    /**
     * Fraction of the shorter screen side used as the dust point size, so a 1080x2340 surface
     * gives 1080 × 0.18 = 194.4.
     */
    public static final float DUST_SPRITE_SIZE = 0.18f;
    public static final float SMOKE_SPRITE_SIZE = 15000.0f;

    /**
     * Base vertical field of view in degrees for wide and tall surfaces; setCameraFOV adds 9 ×
     * m_zoom on top.
     */
    private static final float FOV_LANDSCAPE = 25.0f;
    private static final float FOV_PORTRAIT = 40.0f;
    /**
     * Passed as the transition size uniform of the smoke depth-read shader in initDepthReadShader.
     */
    private static final float SMOKE_SOFTNESS = 0.08f;
    private static final float ADDITIONAL_CAMERA_SPEED = 77000f;
    /**
     * Uniform scales applied to each dust patch draw.
     */
    protected static final float DUST_SCALE = 0.75f;
    protected static final float SMOKE_SCALE = 0.75f;

    /**
     * Multiplies the camera timer period in the constructor, where it still holds its field value
     * of 1.0.
     */
    protected float speedMultiplier = 1.0f;

    protected NativeGLES nativeGLES;
    /**
     * Set once by fillBuildVesion from the version-name suffix; drawDiffuse and drawBuddha read it
     * to choose the compact vertex layout.
     */
    private AppBuildVariant buildVariant;

    // Lightmapped table
    protected LMTableShader shaderLMTable;
    protected FullModel fmTable;

    // Soft diffuse colored
    protected SoftDiffuseColoredShader shaderSoftDiffuseColored;
    /**
     * Created only when bShaderDepthFetch is set; drawSmoke then uses it instead of
     * shaderSoftDiffuseColored and no offscreen depth texture is bound.
     */
    protected SoftDiffuseColoredDepthFetchShader shaderSoftDiffuseColoredDepthFetch;
    @SuppressWarnings("WeakerAccess")
    protected FullModel fmQuad;

    /**
     * Built without color-mode preprocessing and used for the settings overlay, so the preview
     * controls keep their normal colors in every mode.
     */
    protected DiffuseShader shaderDiffuseNoPreprocessing;

    // Point sprite scaled colored
    protected PointSpriteScaledColoredShader shaderPointSpriteScaledColored;
    /**
     * World positions of the dust patches, filled once in the constructor and never moved;
     * animation comes from rotation and color only.
     */
    private Point3D [] dustCoordinates;
    @SuppressWarnings({"WeakerAccess", "unused"})
    protected FullModel fmDustPatch;
    // Sky
    protected DiffuseShader shaderDiffuse;
    protected FullModel fmSky;

    // Shafts
    protected LightShaftShader shaderShaft;
    protected FullModel fmShafts;

    // Vignette
    protected int textureSphericalMap;
    protected FullModel fmVignette;
    protected VertexVignetteShader shaderVertexVignette;

    @SuppressWarnings("WeakerAccess")
    protected SphericalMapLMShader shaderSphericalMapLM;
    @SuppressWarnings("WeakerAccess")
    protected FullModel fmStatue;


    /**
     * Offscreen target for the depth prepass; recreated by initOffscreen on every surface change
     * and null until then or on non-ES3 contexts.
     */
    protected FrameBufferObject fboOffscreen;

    // time-based or user related things
    protected RotatingTimer timerCamera;

    /**
     * Each timer is iterated once per frame in updateTimers and only read by the draw code.
     */
    private final RotatingTimer timerDustRotation;
    private final RotatingTimer timerSmokeRotation;
    private final RotatingTimer timerDustFlicker;
    private final RotatingTimer timerAdditionalCamera;

    /**
     * When set, the next onSurfaceCreated clears the cache and resets the flag, so the cleanup
     * runs once.
     */
    protected Boolean bCleanUpCache = false;

    private final DateTimeOverlay dateTimeOverlay;
    private final SettingsOverlay settingsOverlay;

    /**
     * With auto-rotation on, a decaying impulse settles at autoRotationSpeed instead of stopping
     * at zero.
     */
    private boolean bAutoRotate = true;
    private float autoRotationSpeed = 1.0f;
    /**
     * Gates changeSpeed; it is never cleared here, so speed changes are accepted unless a subclass
     * changes it.
     */
    private Boolean bRotationImpulse = true;
    /**
     * Signed yaw rate: each frame adds elapsed milliseconds / 350 × this value to angleYaw; its
     * magnitude is clamped to 30 per frame.
     */
    private float rotationImpulse;

    /**
     * Near and far planes for the per-frame projection in setCameraFOV and for the camera range
     * uniform of the smoke depth-read shader, so both must change together.
     */
    @SuppressWarnings("WeakerAccess")
    protected float Z_NEAR = 50.0f;
    @SuppressWarnings("WeakerAccess")
    protected float Z_FAR = 2000.f;

    /**
     * Set by the asset setters and consumed by loadGLData, which frees the old statue and textures
     * before reloading.
     */
    private boolean bResetScene = false;
    private Boolean bReloadScene = false;
    /**
     * Suffixes and names spliced into asset paths, e.g. m_buddhaStatue "2" loads "models/buddha2"
     * and "textures/buddha/buddha2_lm.pkm"; an empty string gives the unsuffixed paths.
     */
    protected String m_buddhaStatue = "";
    protected String m_buddhaMaterial = "";
    protected String m_tableMaterial = "";
    protected String m_skyMaterial = "";
    private Boolean bDrawVignette = true;
    private Boolean bDrawDust = true;
    /**
     * Multiplier on camera orbit radius and height, and on the vertical bob of the look-at point;
     * 1 leaves the base values.
     */
    private float distanceToCamera = 1;
    /**
     * GL texture names of the offscreen color and depth targets; -1 means none has been created
     * yet, so initOffscreen skips unloading.
     */
    private int textureOffscreenColorID = -1;
    private int textureOffscreenDepthID = -1;

    /**
     * Orbit radius, base height and distance-scaled extra height of the camera, plus the height of
     * the look-at point, all in scene units.
     */
    protected double CAMERA_DISTANCE = 460;
    protected double CAMERA_HEIGHT1 = 100;
    protected double CAMERA_HEIGHT2 = 150;
    protected float CAMERA_LOOKAT_HEIGHT = 75;
    /**
     * Camera position of the last positionCamera call, stored before the gyro height is added.
     */
    private Point3D cameraPosition = new Point3D();

    private SensorsHelper sensorsHelper;

    /**
     * Eighteen fixed smoke sprite positions; drawSmoke scales x and y by 1.6, maps z to 20 + 0.2 ×
     * z and rotates them around the vertical axis.
     */
    @SuppressWarnings("WeakIdentifier")
    private float[][] m_smokeCoordinates = new float[][] {
        { -219.18832f, -77.76588f, -32.00013f },
        { -164.91728f, -155.53175f, -3.268164f },
        { -74.09345f, -109.37942f, -100.97982f },
        { -54.972435f, -218.31369f, -125.00683f },
        { 68.940094f, -109.37942f, -57.75187f },
        { 54.972427f, -218.31369f, -46.009144f },
        { 209.9123f, -77.76588f, -144.10669f },
        { 164.91728f, -155.53175f, 37.45209f },
        { -237.27867f, -9.0E-6f, 63.92569f },
        { 224.91060f, -9.0E-6f, 69.07658f },
        { -219.18832f, 77.76587f, -143.54585f },
        { -74.09345f, 107.15379f, -18.438652f },
        { 68.94011f, 107.15382f, 9.984768f },
        { 209.9123f, 77.76587f, -87.094765f },
        { -164.9173f, 155.53175f, -42.64765f },
        { -54.972443f, 214.75269f, 36.233562f },
        { 54.972427f, 214.75269f, 29.778637f },
        { 164.91728f, 155.53175f, -194.97696f }
    };
    private Boolean bClock = false;
    /**
     * Read each frame to gate effects and pick tints; the shader-side color pass follows it only
     * after createShaders runs again.
     */
    private ColorMode colorMode = ColorMode.Normal;
    /**
     * When on, positionCamera turns and raises the camera from sensor readings and the
     * auto-rotation floor is reduced to 35 %.
     */
    private boolean bGyro = false;

    /**
     * Runs after BaseRenderer's constructor, so mWallpaper is available for getVersionName; no GL
     * calls are made here, since there is no context yet.
     */
    public BuddhaBaseRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);

        nativeGLES = new NativeGLES();
        nativeGLES.initialize();
        // Must follow super(), because reading the version name goes through the wallpaper's
        // context.
        fillBuildVesion();

        bDebug = false;

        fillParticles();

        // Uses speedMultiplier at construction time; later changes to it do not affect this
        // timer's period.
        timerCamera = new RotatingTimer(CAMERA_TIMER_PERIOD * speedMultiplier);
        timerDustRotation = new RotatingTimer(DUST_SPEED);
        timerSmokeRotation = new RotatingTimer(SMOKE_SPEED);
        timerDustFlicker = new RotatingTimer(DUST_FLICKER_SPEED);
        timerAdditionalCamera = new RotatingTimer(ADDITIONAL_CAMERA_SPEED);

        dateTimeOverlay = new DateTimeOverlay(this);
        // The helper is created here but started only from onSurfaceChanged or resume while gyro
        // mode is on.
        sensorsHelper = new SensorsHelper(context, GYRO_X_MAX);
        settingsOverlay = new SettingsOverlay(this);
    }

    /**
     * Scatters the dust patches at random inside SCENE_SIZE; they differ on each construction.
     */
    private void fillParticles() {
        dustCoordinates = new Point3D[DUST_COUNT];

        // 0.5 - Math.random() lies in (-0.5, 0.5], so x and y fall in (-175, 175] and z in (100,
        // 300] after the 200 offset.
        for (int i = 0; i < DUST_COUNT; i++) {
            dustCoordinates[i] = new Point3D(
                    (float) ((0.5 - Math.random()) * SCENE_SIZE.x),
                    (float) ((0.5 - Math.random()) * SCENE_SIZE.y),
                    (float) ((0.5 - Math.random()) * SCENE_SIZE.z) + DUST_OFFSET_Z);
        }
    }

    protected ShaderPreprocessing[] getFragmentPreprocessing() {
        switch (colorMode) {
        case Grayscale:
            // Replaces the color with its weighted luminance; pure red (1, 0, 0) becomes 0.299 in
            // every channel, with alpha kept.
            return new ShaderPreprocessing[] {
                    new ShaderPreprocessing("/*UNIFORMS*/", "vec4 grayscale(in vec4 color) {\n" +
                    "  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                    "  return vec4(y, y, y, color.a);\n" +
                    "}\n"),
                    new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = grayscale(gl_FragColor);")
            };
        // Draws diagonal black lines on white wherever gl_FragCoord.x ± y modulo 16 is at most 2;
        // each lower luminance band (below 1.0, 0.75, 0.5, 0.3) adds one more line set, so a
        // luminance of exactly 1.0 stays pure white.
        case Crosshatch:
            return new ShaderPreprocessing[] {
                    new ShaderPreprocessing("/*UNIFORMS*/",
                    "float luminance(in vec4 color) {\n" +
                    "  return 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                    "}\n" +
                    "void crosshatch(in float lum, in float gridSize, in float lineWidth, out vec4 color) {" +
                    "   color = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                    "   if (lum < 1.00) {\n" +
                    "       if (mod(gl_FragCoord.x + gl_FragCoord.y, gridSize) <= lineWidth) {\n" +
                    "           color = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                    "       }\n" +
                    "   }\n" +
                    "   if (lum < 0.75) {\n" +
                    "       if (mod(gl_FragCoord.x - gl_FragCoord.y, gridSize) <= lineWidth) {\n" +
                    "           color = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                    "       }\n" +
                    "   }\n" +
                    "   if (lum < 0.50) {\n" +
                    "       if (mod(gl_FragCoord.x + gl_FragCoord.y - gridSize / 2.0, gridSize) <= lineWidth) {\n" +
                    "           color = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                    "       }\n" +
                    "   }\n" +
                    "   if (lum < 0.3) {\n" +
                    "       if (mod(gl_FragCoord.x - gl_FragCoord.y - gridSize / 2.0, gridSize) <= lineWidth) {\n" +
                    "           color = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                    "       }\n" +
                    "   }" +
                    "}"),
                    new ShaderPreprocessing("/*POST_FRAGMENT*/", "crosshatch(luminance(gl_FragColor), 16.0, 2.0, gl_FragColor);")
            };
        // Contrast 600 with brightness 100 pushes each channel far past the 0..1 range: a channel
        // of 0.4 becomes 40.5 and one of 0.3 becomes -19.5, so channels flip near 0.3325 before
        // the luminance mix.
        case BlackAndWhite:
            return new ShaderPreprocessing[] {
                    new ShaderPreprocessing("/*UNIFORMS*/",
                    "vec4 grayscale(in vec4 color) {\n" +
                    "  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                    "  return vec4(y, y, y, color.a);\n" +
                    "}\n" +
                    "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n" +
                    "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                    "}\n"),
                    new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = grayscale(brightnessContrast(gl_FragColor, 100.0, 600.0));")
            };
        // Mild contrast 0.9 and +0.3 brightness (a mid-grey 0.5 becomes 0.8) are applied before
        // luminance, and the grey result is then multiplied by a warm brown tint.
        case Sepia:
            return new ShaderPreprocessing[] {
                    new ShaderPreprocessing("/*UNIFORMS*/",
                    "vec4 grayscale(in vec4 color) {\n" +
                    "  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
                    "  return vec4(y, y, y, color.a);\n" +
                    "}\n" +
                    "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n" +
                    "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                    "}\n"),
                    new ShaderPreprocessing("/*POST_FRAGMENT*/",
                            "gl_FragColor = vec4(0.74, 0.55, 0.3, 1.0) * grayscale(brightnessContrast(gl_FragColor, 0.3, 0.9));")
            };
        // Converts to luma and chroma with the matrices (GLSL fills them column by column), scales
        // both chroma components by 1.7 and converts back, so luma stays unchanged while
        // saturation rises.
        case HighContrast:
            return new ShaderPreprocessing[] {
                    new ShaderPreprocessing("/*UNIFORMS*/",
                    "const mat3 rgb_to_yuv = mat3(\n" +
                    "  vec3(0.2126, -0.099991, 0.615),\n" +
                    "  vec3(0.7152, -0.33609, -0.55861),\n" +
                    "  vec3(0.0722, 0.436, -0.05639)\n" +
                    ");\n" +
                    "const mat3 yuv_to_rgb = mat3(\n" +
                    "  vec3(1.0, 1.0, 1.0),\n" +
                    "  vec3(0.0, -0.21482, 2.12798),\n" +
                    "  vec3(1.28033, -0.38059, 0.0)\n" +
                    ");\n" +
                    "vec4 vibrance(in vec4 color, in float v) {\n" +
                    "  vec3 yuv = rgb_to_yuv * color.rgb;\n" +
                    "  yuv.gb *= v;\n" +
                    "  return vec4(yuv_to_rgb * yuv, color.a);\n" +
                    "}\n"),
                    new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = vibrance(gl_FragColor, 1.7);")
            };
        // Compresses every channel toward 0.5 by a factor of 0.8, so 1.0 becomes 0.9 and 0.0
        // becomes 0.1.
        case LowContrast:
            return new ShaderPreprocessing[] {
                    new ShaderPreprocessing("/*UNIFORMS*/",
                    "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n" +
                    "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                    "}\n"),
                    new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = brightnessContrast(gl_FragColor, 0.0, 0.8);")
            };
        // Boosts contrast by 1.5 and brightness by 0.15, then rounds each component to steps of
        // 1/3; a channel of 0.5 becomes 0.65, then floor(2.45) / 3 ≈ 0.667.
        case LimitedColors:
            return new ShaderPreprocessing[] {
                    new ShaderPreprocessing("/*UNIFORMS*/",
                    "vec4 reduceColors(in vec4 color, in float colors) {\n" +
                    "  return floor(color * colors + 0.5) / colors;\n" +
                    "}\n" +
                    "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n" +
                    "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                    "}\n"),
                    new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = reduceColors(brightnessContrast(gl_FragColor, 0.15, 1.5), 3.0);")
            };

        default:
            return new ShaderPreprocessing[0];
        }
    }

    /**
     * Builds every shader for the current context; only the sky, table and statue shaders and the
     * clock overlay, which shares the sky's shader, receive the color-mode code.
     */
    @Override
    protected void createShaders() {

        // Computed once so the three preprocessed shaders share the same substitutions.
        ShaderPreprocessing[] fragmentPreprocessing = getFragmentPreprocessing();

        shaderDiffuse = new DiffuseShader(null, fragmentPreprocessing);
        shaderDiffuseNoPreprocessing = new DiffuseShader();
        shaderSoftDiffuseColored = new SoftDiffuseColoredShader();
        shaderLMTable = new LMTableShader(null, fragmentPreprocessing);
        shaderSphericalMapLM = new SphericalMapLMShader(null, fragmentPreprocessing);
        shaderShaft = new LightShaftShader();
        shaderPointSpriteScaledColored = new PointSpriteScaledColoredShader();
        shaderVertexVignette = new VertexVignetteShader();

        // The depth-fetch variant is only built when the base class reports support; otherwise
        // drawSmoke relies on the offscreen depth texture.
        if (bShaderDepthFetch) {
            shaderSoftDiffuseColoredDepthFetch = new SoftDiffuseColoredDepthFetchShader();
        }

        nativeGLES.testGlExtensions();
    }

    /**
     * Adds an explicit garbage collection after the base cache clear, used on surface change, on
     * flagged surface creation and on scene reset.
     */
    @Override
    protected void clearCache() {
        super.clearCache();
        System.gc();
    }

    /**
     * Loads all models, then their textures, then the overlays; textures come last because
     * loadAdditionalTextures stores IDs on the loaded models.
     */
    @Override
    protected void loadGLData() {

        // A pending reset frees the statue completely and unloads the sky, table and sphere-map
        // textures before reloading with the new names.
        if (bResetScene) {
            clearCache();
            // Setting fmStatue to null makes loadStatueModels pass null, so the statue is loaded
            // from the new path rather than from the old model.
            if (fmStatue != null) {
                fmStatue.freeGLResources();
                fmStatue = null;
            }
            if (fmSky != null) {
                fmSky.unloadTextures();
            }
            if (fmTable != null) {
                fmTable.unloadTextures();
            }
            // The sphere map is a plain texture ID rather than a model texture, so it is unloaded
            // separately.
            unloadTexture(textureSphericalMap);
            System.gc();
            bResetScene = false;
        }

        // Each call receives the current model, which is null on first load.
        fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky");
        fmTable = FullModel.loadModel(fmTable, mWallpaper.getContext(), "models/table");
        fmShafts = FullModel.loadModel(fmShafts, mWallpaper.getContext(), "models/shafts");
        fmDustPatch = FullModel.loadModel(fmDustPatch, mWallpaper.getContext(), "models/particles_20");
        fmVignette = FullModel.loadModel(fmVignette, mWallpaper.getContext(), "models/vignette-round-vntao");
        fmQuad = FullModel.loadModel(fmQuad, mWallpaper.getContext(), "models/smoke100");
        // Kept in an overridable hook so subclasses can load different or extra statue models.
        loadStatueModels();
        // The dust texture is ETC1 on every build variant.
        fmDustPatch.setDiffuseID(getGLLoader().loadETC1Texture("textures/dust.pkm"));
        loadAdditionalTextures();
        dateTimeOverlay.initialize();
        settingsOverlay.initialize();
    }

    /**
     * Picks the statue mesh by the m_buddhaStatue suffix.
     */
    protected void loadStatueModels() {
        fmStatue = FullModel.loadModel(fmStatue, mWallpaper.getContext(), "models/buddha" + m_buddhaStatue);
    }

    /**
     * Model loading happens in loadGLData instead.
     */
    @Override
    protected void loadModels() {
    }

    @Override
    protected void loadTextures() {

    }

    /**
     * Loads textures whose format depends on the build: the sphere map and two lightmaps on every
     * build, then shafts, statue normal map, sky, table and smoke in a format chosen by the
     * version suffix and context level.
     */
    protected void loadAdditionalTextures() {
        String version = getVersionName();
        GLLoader glLoader = getGLLoader();

        // The material name selects the sphere image, e.g. "gold" loads
        // "textures/spheres/sphere_gold.png".
        textureSphericalMap = glLoader.loadTextureNonPremultiplied("textures/spheres/sphere_" + m_buddhaMaterial + ".png", false, false, false, null);
        // Both lightmaps are matched to the chosen statue, since the table lightmap name also
        // carries m_buddhaStatue.
        fmStatue.setLightMapID(getGLLoader().loadETC1Texture("textures/buddha/buddha" + m_buddhaStatue + "_lm.pkm"));
        fmTable.setLightMapID(getGLLoader().loadETC1Texture("textures/table/table_lm_buddha" + m_buddhaStatue + ".pkm", true));

        // ASTC needs both an ES 3.2 context and a version ending in ".5"; a suffix without its
        // matching context, or any other suffix, matches none of the branches and assigns none of
        // these five textures.
        if (isES32() && version.endsWith(".5")) {
            // Low-precision ASTC decoding is enabled exactly when the driver lists the decode-mode
            // extension.
            glLoader.setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));

            fmShafts.setDiffuseID(getGLLoader().loadASTCTexture("textures/astc/shafts.astc", 37812, 32, 256));
            fmStatue.setNormalMapID(getGLLoader().loadASTCTexture("textures/buddha/astc/buddha" + m_buddhaStatue + "_normal.astc",
                    37812, 512, 512, false, true));
            // Width and height are passed explicitly to the ASTC loader and come from getSkySize
            // and getTableSize, so those tables must match the shipped files.
            fmSky.setDiffuseID(getGLLoader().loadASTCTexture("textures/sky/astc/sky" + m_skyMaterial + ".astc", 37815, getSkySize()[0], getSkySize()[1]));
            fmTable.setDiffuseID(getGLLoader().loadASTCTexture("textures/table/astc/" + m_tableMaterial + ".astc", 37815, getTableSize()[0], getTableSize()[1]));
            fmQuad.setDiffuseID(glLoader.loadASTCTexture("textures/astc/smoke.astc", 37812, 128, 128));
        }
        else if (isES30() && version.endsWith(".4")) {
            fmShafts.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/shafts.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmStatue.setNormalMapID(getGLLoader().loadTextureNonPremultiplied("textures/buddha/buddha" + m_buddhaStatue + "_normal.png", false, false, false, null));
            fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/sky/etc2/sky" + m_skyMaterial + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmTable.setDiffuseID(getGLLoader().loadETC2Texture("textures/table/etc2/" + m_tableMaterial + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
            fmQuad.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/smoke.png", false, false, false, null));
        }
        else if (version.endsWith(".1")) {
            fmShafts.setDiffuseID(getGLLoader().loadETC1Texture("textures/shafts.pkm"));
            fmStatue.setNormalMapID(getGLLoader().loadTextureNonPremultiplied("textures/buddha/buddha" + m_buddhaStatue + "_normal.png", false, false, false, null));
            fmSky.setDiffuseID(getGLLoader().loadETC1Texture("textures/sky/sky" + m_skyMaterial + ".pkm"));
            fmTable.setDiffuseID(getGLLoader().loadETC1Texture("textures/table/" + m_tableMaterial + ".pkm"));
            fmQuad.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/smoke.png", false, false, false, null));
        }
    }

    /**
     * Subclasses return true to use the packed half-float and byte vertex layouts even when the
     * build variant does not select them.
     */
    protected boolean useForceCompactVertexData() {
        return false;
    }

    /**
     * Maps the version-name suffix to a build variant: ".5" gives GLES32, ".4" GLES30, and
     * anything else, including an empty name, Generic.
     */
    private void fillBuildVesion() {
        String version = getVersionName();
        if (version.endsWith(".5")) {
            buildVariant = AppBuildVariant.GLES32;
        }
        else if (version.endsWith(".4")) {
            buildVariant = AppBuildVariant.GLES30;
        }
        else {
            buildVariant = AppBuildVariant.Generic;
        }
    }

    /**
     * Sky texture size: 256x128 for sky material "1", 512x256 for every other value.
     */
    protected int[] getSkySize() {
        if (m_skyMaterial.equals("1")) {
            return new int[] {256, 128};
        }
        else {
            return new int[] {512, 256};
        }
    }

    /**
     * Texture dimensions per table material; unknown names fall back to 256x256.
     */
    protected int[] getTableSize() {
        switch (m_tableMaterial) {
            case "granite":
                return new int[] {256, 256};
            case "planks1":
                return new int[] {512, 512};
            case "tiles-2":
                return new int[] {512, 512};
            case "wood3":
                return new int[] {256, 256};
            case "tiles-green":
                return new int[] {512, 512};
            case "tiles-blue-1":
                return new int[] {512, 512};
            case "tiles-circles":
                return new int[] {512, 512};
            case "tiles-blue-ornament":
                return new int[] {512, 512};
            case "tiles-blue-2":
                return new int[] {512, 512};
            case "marble":
                return new int[] {256, 256};
            default:
                return new int[] {256, 256};
        }
    }

    /**
     * Per-frame entry: updates rotation and timers, draws, counts frames, then stores this frame's
     * time as lastFrameTime before frame pacing in syncFPS.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        long timeMillis = getSystemTime();

        // Values of exactly ±1 skip damping, so the default steady speed of 1 stays unchanged; the
        // initial 0 enters the branch and is raised to autoRotationSpeed on the first frame.
        if (rotationImpulse != 1 && rotationImpulse != -1) {
            // Damping scales with frame time. A 16 ms frame multiplies by 1 - 16/600 ≈ 0.973. A
            // gap of 600 ms or more clamps the factor to zero, so the value drops to the
            // auto-rotation floor at once, with its sign kept.
            float impulseSign = Math.signum(rotationImpulse);
            rotationImpulse *= Math.max(0f, 1.0f - (System.currentTimeMillis() - lastFrameTime) / 600.0f);

            // Once the decay drops below the auto speed, the impulse snaps to that floor with its
            // original sign, or to zero when auto-rotation is off; an impulse of 10 at 16 ms
            // frames reaches 1 after about 85 frames.
            if (Math.abs(rotationImpulse) < autoRotationSpeed) {
                if (bAutoRotate) {
                    // In gyro mode the floor is 35 % of the speed, so with speed 1 the impulse
                    // settles at 0.35, is damped below it and reset to 0.35 every frame.
                    rotationImpulse = (impulseSign < 0 ? -autoRotationSpeed : autoRotationSpeed) * (bGyro ? 0.35f : 1);
                } else {
                    rotationImpulse = 0;
                }
            }
        }

        // Caps the rate at ±30 so a long frame gap or a large setter value cannot spin the camera
        // wildly.
        if (Math.abs(rotationImpulse) > 30.0f) {
            rotationImpulse = rotationImpulse < 0 ? -30.0f : 30.0f;
        }

        // At rate 1 a 16 ms frame adds 16 / 350 ≈ 0.046 degrees; the modulo keeps angleYaw within
        // (-360, 360).
        angleYaw += (System.currentTimeMillis() - lastFrameTime) / 350.0f * rotationImpulse;
        angleYaw %= 360.0f;

        // Timers advance before drawing so this frame's positions use the current time.
        updateTimers(timeMillis, lastFrameTime);

        drawObjects();

        framesCount++;
        // Average fps since startTimeMillis, logged every 100 frames only in debug mode, which the
        // constructor turns off.
        if (bDebug && framesCount % 100L == 0L) {
            fps = (framesCount * 1000L) / (getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + fps);
        }

        lastFrameTime = timeMillis;
        syncFPS();
    }

    /**
     * Each timer receives the same current and previous frame times, keeping them in step.
     */
    protected void updateTimers(long timeMillis, long lastFrameTime) {
        timerCamera.iterate(timeMillis, lastFrameTime);
        timerDustRotation.iterate(timeMillis, lastFrameTime);
        timerSmokeRotation.iterate(timeMillis, lastFrameTime);
        timerDustFlicker.iterate(timeMillis, lastFrameTime);
        timerAdditionalCamera.iterate(timeMillis, lastFrameTime);
    }

    /**
     * Sets mVMatrix to orbit the origin with z up; the orbit angle comes from angleYaw, minus the
     * gyro Z reading in gyro mode, and height and look-at point bob with the additional camera
     * timer.
     */
    protected void positionCamera(double timeMillis) {
        // The clamp keeps the gyro height offset between 0 and 200.
        float rotX = clamp(sensorsHelper.getRotX(), GYRO_X_MIN, GYRO_X_MAX);

        // Sine of the bob timer in [-1, 1], shared by the camera height and the look-at height.
        double cameraAdditionalOffsetSine = Math.sin(timerAdditionalCamera.getTimer() * 2.0 * Math.PI);

        // Doubles angleYaw before converting to radians, so a full camera orbit takes 180 degrees
        // of yaw, and 360 maps to 4π, which keeps the modulo seamless.
        double angle = angleYaw * 2.0f / 360 * 2.0 * Math.PI;
        if (bGyro) {
            angle -= sensorsHelper.getRotZ();
        }
        // At angle 0 the camera sits at (0, 460) on the y axis; distanceToCamera then scales both
        // coordinates.
        double camX = CAMERA_DISTANCE * Math.sin(angle);
        double camY = CAMERA_DISTANCE * Math.cos(angle);
        // With distanceToCamera 1 and sine 0, camZ = 100 + 150 = 250.
        double camZ = CAMERA_HEIGHT1 + 50.0 * cameraAdditionalOffsetSine;
        camZ += CAMERA_HEIGHT2 * distanceToCamera;
        camX = camX * distanceToCamera;
        camY = camY * distanceToCamera;

        // Target height in z: 75 − 10 × (1 + sine) × distance, plus 20 × sin(angle); at angle 0,
        // sine 0 and distance 1 it is 65.
        double lookY = CAMERA_LOOKAT_HEIGHT + (-10.0f * (1.0 + cameraAdditionalOffsetSine)) * distanceToCamera;
        lookY += Math.sin(angle) * 20.0;

        // Stored before the gyro lift, so cameraPosition excludes the tilt offset.
        cameraPosition.x = (float) camX;
        cameraPosition.y = (float) camY;
        cameraPosition.z = (float) camZ;

        // Tilt raises the camera by 200 when rotX is 0 and by nothing when rotX is 1.
        if (bGyro) {
            camZ += 200 * (1.0f - rotX);
        }

        // The target is on the z axis, so the camera keeps facing the statue from any orbit angle.
        Matrix.setLookAtM(mVMatrix, 0, (float) camX, (float) camY, (float) camZ, 0.0f, 0.0f, (float) lookY, 0.0f, 0.0f, 1.0f);

    }

    /**
     * One timestamp is shared by preparation and drawing so both see the same time.
     */
    @Override
    protected void drawObjects() {
        long timeMillis = getSystemTime();

        prepareDrawObjects(timeMillis);

        performDrawObjects(timeMillis);
    }

    /**
     * Empty hook for subclasses to update state before the passes.
     */
    protected void prepareDrawObjects(long timeMillis) {
    }

    /**
     * Renders an optional depth prepass into fboOffscreen, then the visible scene into the default
     * framebuffer; camera and projection are set in each pass because drawVignette and the
     * overlays may overwrite the shared view matrix.
     */
    protected void performDrawObjects(long timeMillis) {
        nativeGLES.resetVRS();

        // The prepass runs only on ES3 without shader depth fetch, supplying the depth texture
        // that drawSmoke binds.
        if (!bShaderDepthFetch) {
            if (isES3()) {
                // Only depth is written in the prepass, so the color attachment is left untouched.
                GLES20.glColorMask(false, false, false, false);

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboOffscreen.getFramebufferHandle());
                GLES20.glViewport(0, 0, fboOffscreen.getWidth(), fboOffscreen.getHeight());

                GLES20.glDepthMask(true);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                GLES20.glClearColor(0, 1, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                positionCamera(timeMillis);
                setFOV();

                // Only statue and table go into the depth texture, the surfaces the smoke can
                // intersect.
                drawDepthObjects(timeMillis);
            }

            // Runs after the optional prepass, also on non-ES3 contexts.
            invalidateColorAttachment();
        }

        // Re-enables color writes switched off by the prepass; without this the visible pass would
        // draw nothing.
        GLES20.glColorMask(true, true, true, true);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, screenWidth, screenHeight);

        // Clears the on-screen buffers and restores opaque, back-face culled state before scene
        // drawing.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        positionCamera(timeMillis);
        setFOV();

        drawSceneObjects(timeMillis);
    }

    /**
     * Draws opaque geometry with depth writes, then blended layers with depth writes off, and
     * finishes by restoring depth writes and disabling blend for the next frame.
     */
    protected void drawSceneObjects(long timeMillis) {
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);

        // Each object gets a VRS level pair chosen by updateVRS, with the second value used when
        // FPS is limited.
        updateVRS(38566, 38569);
        drawStatue();

        updateVRS(38572, 38574);
        drawSky();

        // The table is drawn with alpha blending after the statue and sky, so its transparent
        // parts blend over them.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        updateVRS(38566, 38568);
        drawTable();

        // Blended effects test depth but do not write it, so they don't hide one another.
        GLES20.glDepthMask(false);

        // Shafts, dust and smoke are omitted in BlackAndWhite, Crosshatch and LimitedColors modes.
        if (colorMode != ColorMode.BlackAndWhite && colorMode != ColorMode.Crosshatch && colorMode != ColorMode.LimitedColors) {
            updateVRS(38572, 38574);
            drawShafts();

            updateVRS(38566, 38569);
            drawDust();

            updateVRS(38572, 38574);
            drawSmoke();
        }

        // The vignette is omitted in Crosshatch and LimitedColors modes.
        if (colorMode != ColorMode.Crosshatch && colorMode != ColorMode.LimitedColors) {
            updateVRS(38572, 38574);
            drawVignetteObject();
        }

        // VRS is reset so the overlays render at normal rate.
        nativeGLES.resetVRS();
        if (bClock) {
            dateTimeOverlay.drawDateOverlay(shaderDiffuse);
        }
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);

        // The settings overlay appears only in the wallpaper preview and uses the unpreprocessed
        // shader.
        WallpaperService.Engine engine = getEngine();
        if (engine != null && engine.isPreview()) {
            settingsOverlay.drawOverlay(shaderDiffuseNoPreprocessing);
        }


    }

    /**
     * Depth-only pass of statue and table; any fragment color is discarded by the disabled color
     * mask.
     */
    protected void drawDepthObjects(long timeMillis) {
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);

        drawStatue();
        drawTable();
    }

    /**
     * Draws a full-screen textured quad from mTriangleVerticesVignette with the ortho matrix; the
     * buffer exists only after initOffscreen ran on an ES3 context.
     */
    @Override
    protected void drawVignette() {
        Matrix.setLookAtM(mVMatrix, 0, 0, 0, 0, 0, 0, 10, 0.0f, 1.0f, 0.0f);

        // The interleaved stride is 5 floats (20 bytes); moving the position to 3 makes the
        // texture coordinate pointer start at the fourth float.
        mTriangleVerticesVignette.position(0);
        GLES20.glVertexAttribPointer(shaderDiffuse.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVerticesVignette);
        mTriangleVerticesVignette.position(3);
        GLES20.glEnableVertexAttribArray(shaderDiffuse.getRm_Vertex());
        GLES20.glVertexAttribPointer(shaderDiffuse.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVerticesVignette);
        GLES20.glEnableVertexAttribArray(shaderDiffuse.getRm_TexCoord0());

        GLES20.glUniformMatrix4fv(shaderDiffuse.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

    /**
     * Binds normal map, sphere map and statue lightmap to texture units 0 to 2, then draws the
     * statue untransformed.
     */
    protected void drawStatue() {
        shaderSphericalMapLM.use();
        setTexture2D(0, fmStatue.getNormalMapID(), shaderSphericalMapLM.getNormalMap());
        setTexture2D(1, textureSphericalMap, shaderSphericalMapLM.getSphereMap());
        setTexture2D(2, fmStatue.getLightMapID(), shaderSphericalMapLM.getAoMap());
        drawBuddhaVBOTranslatedRotatedScaled(shaderSphericalMapLM, fmStatue, 0, 0, 0, 0, 0, 0, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Draws the shaft model stretched 1.3 in z with a fixed color at 0.98 alpha; Grayscale and
     * Sepia get a neutral grey, other modes a slightly bluer tint.
     */
    protected void drawShafts() {
        shaderShaft.use();
        setTexture2D(0, fmShafts.getDiffuseID(), shaderShaft.getDiffuseMap());
        if (colorMode == ColorMode.Grayscale || colorMode == ColorMode.Sepia) {
            GLES20.glUniform4f(shaderShaft.getShaftColor(), 0.7137255f, 0.7137255f, 0.7137255f, 0.98f);
        }
        else {
            GLES20.glUniform4f(shaderShaft.getShaftColor(), 0.7058824f, 0.7058824f, 0.78431374f, 0.98f);
        }
        drawShaftVBOTranslatedRotatedScaled(shaderShaft, fmShafts, 0, 0, 0, 0, 0, 0, 1.0f, 1.0f, 1.3f);
    }

    /**
     * The sky model is scaled 7 horizontally and 3.5 vertically around the scene.
     */
    protected void drawSky() {
        shaderDiffuse.use();
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, 0, 0, 0, 0, 0, 0, 7.0f, 7.0f, 3.5f);
    }

    /**
     * Diffuse scale 5 is passed to the table shader together with the diffuse and lightmap
     * textures.
     */
    protected void drawTable() {
        shaderLMTable.use();
        setTexture2D(0, fmTable.getDiffuseID(), shaderLMTable.getsTexture());
        setTexture2D(1, fmTable.getLightMapID(), shaderLMTable.getsLM());
        GLES20.glUniform1f(shaderLMTable.getDiffuseScale(), 5f);
        drawLMVBOTranslatedRotatedScaled(shaderLMTable, fmTable, 0, 0, 0, 0, 0, 0, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Draws the dust patches as additive point sprites; does nothing when dust is disabled.
     */
    protected void drawDust() {
        if (!bDrawDust) {
            return;
        }

        // Additive ONE/ONE blending means darker dust colors are fainter, and a color scaled to
        // zero adds nothing.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);

        // Two brightness factors in [0, 1], a quarter turn apart: at timer 0 the first is 1 and
        // the second 0.5.
        float flickerTimer1 = 0.5f * (float)Math.cos(timerDustFlicker.getTimer() * 2.0 * Math.PI) + 0.5f;
        float flickerTimer2 = 0.5f * (float)Math.sin(timerDustFlicker.getTimer() * 2.0 * Math.PI) + 0.5f;

        shaderPointSpriteScaledColored.use();
        setTexture2D(0, fmDustPatch.getDiffuseID(), shaderPointSpriteScaledColored.getTex0());
        GLES20.glUniform1f(shaderPointSpriteScaledColored.getuThickness(), dustSpriteSize);
        if (colorMode == ColorMode.Grayscale || colorMode == ColorMode.Sepia) {
            GLES20.glUniform4f(shaderPointSpriteScaledColored.getColor(), flickerTimer1 * DUST_COLOR_BW.r, flickerTimer1 * DUST_COLOR_BW.g, flickerTimer1 * DUST_COLOR_BW.b, DUST_COLOR_BW.a);
        }
        else {
            GLES20.glUniform4f(shaderPointSpriteScaledColored.getColor(), flickerTimer1 * DUST_COLOR.r, flickerTimer1 * DUST_COLOR.g, flickerTimer1 * DUST_COLOR.b, DUST_COLOR.a);
        }

        // Opposite rotation angles; at timer 0.25 they are 90 and -90 degrees.
        float angle1 = timerDustRotation.getTimer() * 360;
        float angle2 = -timerDustRotation.getTimer() * 360;

        // Patches below DUST_COUNT / 2 rotate by (angle1, angle2, angle1) and the rest by the
        // reverse, so the halves spin in opposite directions.
        for (int i = 0; i < dustCoordinates.length; ++i) {
            if (i < dustCoordinates.length / 2) {
                drawPointSpritesVBOTranslatedRotatedScaled(shaderPointSpriteScaledColored, fmDustPatch,
                        (dustCoordinates[i].x), (dustCoordinates[i].y), (dustCoordinates[i].z),
                        angle1, angle2, angle1, DUST_SCALE, DUST_SCALE, DUST_SCALE);
            }
            else {
                drawPointSpritesVBOTranslatedRotatedScaled(shaderPointSpriteScaledColored, fmDustPatch,
                        (dustCoordinates[i].x), (dustCoordinates[i].y), (dustCoordinates[i].z),
                        angle2, angle1, angle2, DUST_SCALE, DUST_SCALE, DUST_SCALE);
            }

            // The color switches after patch 4 is drawn, so with 8 patches indices 0–4 use the
            // first flicker factor and 5–7 the second.
            if (i == dustCoordinates.length / 2) {
                if (colorMode == ColorMode.Grayscale || colorMode == ColorMode.Sepia) {
                    GLES20.glUniform4f(shaderPointSpriteScaledColored.getColor(), flickerTimer2 * DUST_COLOR_BW.r, flickerTimer2 * DUST_COLOR_BW.g, flickerTimer2 * DUST_COLOR_BW.b, DUST_COLOR_BW.a);
                }
                else {
                    GLES20.glUniform4f(shaderPointSpriteScaledColored.getColor(), flickerTimer2 * DUST_COLOR.r, flickerTimer2 * DUST_COLOR.g, flickerTimer2 * DUST_COLOR.b, DUST_COLOR.a);
                }
            }
        }

        // Restores the state drawSceneObjects expects after its blended layers.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
    }

    /**
     * Draws camera-facing smoke quads with additive blending; needs dust enabled and an ES3
     * context.
     */
    protected void drawSmoke() {
        if (!bDrawDust || !isES3()) {
            return;
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);

        // Rotation of the whole smoke ring around z, driven by the smoke timer.
        float rotationCos = (float)Math.cos(timerSmokeRotation.getTimer() * 2.0 * Math.PI);
        float rotationSin = (float)Math.sin(timerSmokeRotation.getTimer() * 2.0 * Math.PI);

        AbstractDepthReadColoredShader depthReadShader;
        // Without depth fetch, the offscreen depth texture goes to unit 2 together with the
        // inverse viewport size, which maps fragment coordinates to texture coordinates.
        if (!bShaderDepthFetch) {
            depthReadShader = shaderSoftDiffuseColored;
            depthReadShader.use();
            setTexture2D(2, textureOffscreenDepthID, shaderSoftDiffuseColored.getsDepth());
            GLES20.glUniform2f(shaderSoftDiffuseColored.getInvViewportSize(), 1.0f / screenWidth, 1.0f / screenHeight);
        }
        else {
            depthReadShader = shaderSoftDiffuseColoredDepthFetch;
            depthReadShader.use();
        }

        // Depth-range uniforms are set after use() so they reach the selected program.
        initDepthReadShader(depthReadShader);
        setTexture2D(0, fmQuad.getDiffuseID(), depthReadShader.getSTexture());
        if (colorMode == ColorMode.Grayscale || colorMode == ColorMode.Sepia) {
            GLES20.glUniform4f(depthReadShader.getColor(), SMOKE_COLOR_BW.r, SMOKE_COLOR_BW.g, SMOKE_COLOR_BW.b, 1.0f);
        }
        else {
            GLES20.glUniform4f(depthReadShader.getColor(), SMOKE_COLOR.r, SMOKE_COLOR.g, SMOKE_COLOR.b, 1.0f);
        }

        // Smoke uses full opacity in its color; the texture and blending decide visibility.
        for (int i = 0; i < m_smokeCoordinates.length; ++i) {
            // The first entry becomes (-350.70, -124.43, 13.60): x and y times 1.6, z as 20 +
            // (-32.0 × 0.2).
            float xx = m_smokeCoordinates[i][0] * 1.6f;
            float yy = m_smokeCoordinates[i][1] * 1.6f;
            float zz = 20f + m_smokeCoordinates[i][2] * 0.2f;

            // Each sprite starts 35 degrees from its neighbour and spins three turns per dust
            // timer cycle, even indices one way and odd the other.
            float angle = i * 35.0f + timerDustRotation.getTimer() * 3 * (i % 2 == 0 ? 360f : -360f);
            // The standard 2D rotation by the smoke angle turns the point around the vertical
            // axis.
            drawDiffuseVBOFacingCamera(depthReadShader, fmQuad, xx * rotationCos - yy * rotationSin, xx * rotationSin + yy * rotationCos, zz,
                    2.3f, 2.3f, 2.3f, angle);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
    }

    /**
     * Darkens the frame with a vertex-colored vignette model; does nothing when the vignette is
     * disabled.
     */
    protected void drawVignetteObject() {
        if (!bDrawVignette) {
            return;
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        // ZERO/SRC_COLOR blending multiplies the framebuffer by the vignette color, so 1.0 leaves
        // pixels unchanged and 0.4 keeps 40 %.
        GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
        shaderVertexVignette.use();
        // Sepia uses a darker edge color, 0.2 instead of 0.4.
        if (colorMode == ColorMode.Sepia) {
            GLES20.glUniform4f(shaderVertexVignette.getColor0(), 0.2f, 0.2f, 0.2f, 1.0f);
        }
        else {
            GLES20.glUniform4f(shaderVertexVignette.getColor0(), 0.4f, 0.4f, 0.4f, 1.0f);
        }
        GLES20.glUniform4f(shaderVertexVignette.getColor1(), 1.0f, 1.0f, 1.0f, 1.0f);
        drawVertexColorVignette(fmVignette);
    }

    /**
     * Draws the vignette model in screen space with the ortho matrix, reading a position and one
     * scalar per vertex.
     */
    protected void drawVertexColorVignette(FullModel fm) {
        bindBuffers(fm);
        GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRM_AO());

        // The stride is 9 floats (36 bytes); the scalar offset 256 / 8 = 32 bytes reads the ninth
        // float.
        GLES20.glVertexAttribPointer(shaderVertexVignette.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 9 * 4, 0);
        GLES20.glVertexAttribPointer(shaderVertexVignette.getRM_AO(), 1, GLES20.GL_FLOAT, false, 9 * 4, 256 / 8);

        GLES20.glUniformMatrix4fv(shaderVertexVignette.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

        // Indices are 16-bit, so each model is limited to 65536 distinct vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Draws a lightmapped model with two texture coordinate sets, choosing the layout from the
     * model's half-float flag.
     */
    protected void drawLMVBOTranslatedRotatedScaled(LMTableShader shader, FullModel fm, float translateX, float translateY, float translateZ, float rotationX, float rotationY, float rotationZ,
                                                    float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());

        // Half-float layout: 20-byte stride, position 12 bytes, each UV pair 4 bytes at offsets 12
        // and 16; the float layout uses a 28-byte stride with UVs at 12 and 20.
        if (fm.hasHalfFloats()) {
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GL_HALF_FLOAT_OES, false, 5 * 4, 3 * 4);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GL_HALF_FLOAT_OES, false, 5 * 4, 4 * 4);
        }
        else {
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 7 * 4, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 7 * 4, 3 * 4);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, 7 * 4, 5 * 4);
        }

        calculateMVPMatrix(translateX, translateY, translateZ, rotationX, rotationY, rotationZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Draws the shaft model and also uploads the view matrix that the shaft shader receives
     * separately from the combined matrix.
     */
    protected void drawShaftVBOTranslatedRotatedScaled(LightShaftShader shader, FullModel fm, float translateX, float translateY, float translateZ, float rotationX, float rotationY, float rotationZ,
                                                    float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());

        // 40-byte stride: position at 0, UV at 12, normal at 28; the floats at byte 20 are not
        // read.
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 10 * 4, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 10 * 4, 3 * 4);
        GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 10 * 4, 7 * 4);

        calculateMVPMatrix(translateX, translateY, translateZ, rotationX, rotationY, rotationZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_matrix(), 1, false, mVMatrix, 0);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Draws the model's vertices as points using its triangle index list, so shared vertices are
     * drawn once per reference.
     */
    protected void drawPointSpritesVBOTranslatedRotatedScaled(PointSpriteShader shader, FullModel fm, float translateX, float translateY, float translateZ, float rotationX, float rotationY, float rotationZ,
                                                           float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);
        GLES20.glEnableVertexAttribArray(shader.getaPosition());

        GLES20.glVertexAttribPointer(shader.getaPosition(), 3, GLES20.GL_FLOAT, false, 5 * 4, 0);

        calculateMVPMatrix(translateX, translateY, translateZ, rotationX, rotationY, rotationZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getuMvp(), 1, false, mMVPMatrix, 0);

        // numTriangles × 3 covers the whole index list even in point mode.
        GLES20.glDrawElements(GLES20.GL_POINTS, fm.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Draws the statue with two UV sets and a normal, in either a packed or a float vertex layout.
     */
    protected void drawBuddhaVBOTranslatedRotatedScaled(SphericalMapLMShader shader, FullModel fm, float translateX, float translateY, float translateZ, float rotationX, float rotationY, float rotationZ,
                                                           float scaleX, float scaleY, float scaleZ) {
        bindBuffers(fm);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());

        // The packed layout is used when forced by a subclass or on an ES3 context with a GLES3x
        // build variant; assets must match that choice.
        if (useForceCompactVertexData() || (isES3() && (buildVariant == AppBuildVariant.GLES30 || buildVariant == AppBuildVariant.GLES31 || buildVariant == AppBuildVariant.GLES32))) {
            GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, /*stride*/4 * 4, /*offset*/0);
            GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_UNSIGNED_BYTE, true, /*stride*/4 * 4, /*offset*/3 * 2);
            GLES30.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_UNSIGNED_BYTE, true, /*stride*/4 * 4, /*offset*/3 * 2 + 2);
            GLES30.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_BYTE, true, /*stride*/4 * 4, /*offset*/3 * 2 + 2 + 2);
        }
        else {
            // Float layout: 40-byte stride with position at 0, UV0 at 12, UV1 at 20 and normal at
            // 28.
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 10 * 4, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 10 * 4, 3 * 4);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, 10 * 4, 3 * 4 + 2 * 4);
            GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 10 * 4, 3 * 4 + 2 * 4 + 2 * 4);
        }

        calculateMVPMatrix(translateX, translateY, translateZ, rotationX, rotationY, rotationZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_matrix(), 1, false, mVMatrix, 0);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Draws a model with position and one UV set, in packed or float layout by the same rule as
     * the statue.
     */
    protected void drawDiffuseVBOTranslatedRotatedScaled(DiffuseShader shader, FullModel fm, float translateX, float translateY, float translateZ, float rotationX, float rotationY, float rotationZ,
                                                         float scaleX, float scaleY, float scaleZ) {

        bindBuffers(fm);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        // Packed layout: 8-byte stride with three half floats (6 bytes) of position and two
        // normalized bytes of UV at offset 6.
        if (useForceCompactVertexData() || (isES3() && (buildVariant == AppBuildVariant.GLES30 || buildVariant == AppBuildVariant.GLES31 || buildVariant == AppBuildVariant.GLES32))) {
            GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, /*stride*/4 * 2, /*offset*/0);
            GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_UNSIGNED_BYTE, true, /*stride*/4 * 2, /*offset*/3 * 2);
        }
        else {
            GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
            GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4);
        }

        calculateMVPMatrix(translateX, translateY, translateZ, rotationX, rotationY, rotationZ, scaleX, scaleY, scaleZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * With Z_NEAR 50 and Z_FAR 2000 the camera range is (100, 2050, 1950); these match the planes
     * set by setCameraFOV.
     */
    protected void initDepthReadShader(IDepthReadShader shader) {
        GLES20.glUniform3f(shader.getCameraRange(), Z_NEAR * 2, Z_NEAR + Z_FAR, Z_FAR - Z_NEAR);
        GLES20.glUniform1f(shader.getTransitionSize(), SMOKE_SOFTNESS);
    }

    /**
     * Draws a quad that keeps facing the camera, spun only about the view axis; always uses the
     * float layout.
     */
    protected void drawDiffuseVBOFacingCamera(DiffuseShader shader, FullModel fm, float translateX, float translateY, float translateZ, float scaleX, float scaleY, float scaleZ,
                                                         float rotationZ) {

        bindBuffers(fm);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4);

        calculateMVPMatrixForSprite(translateX, translateY, translateZ, scaleX, scaleY, scaleZ, rotationZ);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Builds translate-then-scale in mMMatrix, multiplies by the view, strips the rotation so the
     * quad faces the camera, applies the z spin, then multiplies by the projection.
     */
    @Override
    protected void calculateMVPMatrixForSprite(float translateX, float translateY, float translateZ, float scaleX, float scaleY, float scaleZ, float rotationZ) {
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, translateX, translateY, translateZ);
        Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        // Must run on view × model and before the projection so only the camera-space rotation is
        // removed and perspective stays intact.
        resetMatrixRotations(mMVPMatrix);
        rotateMatrix(mMVPMatrix, 0, rotationZ, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
    }

    /**
     * Overwrites the upper 3x3 with a uniform scale taken from the first column's length and
     * resets the last row to (0, 0, 0, 1), keeping the translation column.
     */
    @Override
    protected void resetMatrixRotations(float[] matrix) {
        // For a rigid view and model scale 2.3 the first column has length 2.3, so the diagonal
        // becomes 2.3.
        float scaleX = (float)Math.sqrt(matrix[0] * matrix[0] + matrix[1] * matrix[1] + matrix[2] * matrix[2]);
        matrix[0] = matrix[5] = matrix[10] = scaleX;
        matrix[1] = matrix[2] = matrix[4] = matrix[6] = matrix[8] = matrix[9] = 0.0f;
        matrix[3] = matrix[7] = matrix[11] = 0.0f;
        matrix[15] = 1.0f;
    }

    /**
     * Rebuilds size-dependent state: projection, frame stats, dust sprite size, offscreen targets,
     * and the sensors when gyro mode is on.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int screenWidth, int screenHeight) {
        super.onSurfaceChanged(gl, screenWidth, screenHeight);

        // The cache is cleared on every size change, including rotations between portrait and
        // landscape.
        clearCache();

        startTimeMillis = getSystemTime();
        framesCount = 0;

        // A zero height would divide by zero, so the ratio then stays 1.
        float ratio = 1.0f;
        if (screenHeight > 0) {
            ratio = (float) screenWidth / screenHeight;
        }

        // This projection uses planes 20 and 11000; each frame's setFOV replaces it with Z_NEAR
        // and Z_FAR.
        if (screenWidth >= screenHeight) {
            setFOV(mProjMatrix, FOV_LANDSCAPE, ratio, 20.0f, 11000.0f);
        }
        else {
            setFOV(mProjMatrix, FOV_PORTRAIT, ratio, 20.0f, 11000.0f);
        }

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // Uses the updated fields, so the size follows the new surface.
        dustSpriteSize = Math.min(this.screenHeight, this.screenWidth) * DUST_SPRITE_SIZE;

        // Resetting the frame time keeps the first frame's damping and yaw step from seeing the
        // time spent while the surface changed.
        lastFrameTime = getSystemTime();

        // Offscreen targets are recreated at full surface size every time, so they always match
        // the viewport used in the prepass.
        initOffscreen(screenWidth, screenHeight);

        if (bGyro) {
            sensorsHelper.start();
        }
    }

    /**
     * Applies the normal field of view to the current surface size.
     */
    protected void setFOV() {
        setFOV(screenWidth, screenHeight);
    }

    protected void setFOV(int width, int height) {
        setCameraFOV(FOV_NORMAL, width, height);
    }

    /**
     * Field of view in degrees is 9 × m_zoom plus relFov times the landscape or portrait base;
     * with m_zoom 1 and relFov 1 a landscape view gets 34 degrees.
     */
    protected void setCameraFOV(float relFov, int width, int height) {
        float ratio = 1.0f;
        if (screenHeight > 0) {
            ratio = (float) width / height;
        }
        // A square surface counts as landscape.
        if (width >= height) {
            setFOV(mProjMatrix, 9 * m_zoom + relFov * FOV_LANDSCAPE, ratio, Z_NEAR, Z_FAR);
        } else {
            setFOV(mProjMatrix, 9 * m_zoom + relFov * FOV_PORTRAIT, ratio, Z_NEAR, Z_FAR);
        }
    }

    /**
     * Calls the base setup first, then performs any cache cleanup requested through bCleanUpCache.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }
    }

    @Override
    public void freeGLResources() {

    }

    /**
     * Only the sign of speed matters: the impulse jumps to ±10 × autoRotationSpeed and then decays
     * back in onDrawFrame.
     */
    public void changeSpeed(float speed) {
        if (bRotationImpulse) {
            rotationImpulse = speed < 0 ? -autoRotationSpeed * 10.f : autoRotationSpeed * 10.f;
        }
    }

    /**
     * The scene is not reloaded here; the flag takes effect at the next loadGLData.
     */
    public void setResetScene(boolean bResetScene) {
        this.bResetScene = bResetScene;
        this.bReloadScene = bResetScene;
    }

    /**
     * Each asset setter stores the name and requests a reset so the next load uses the new paths.
     */
    public void setBuddha(String buddhaIndex) {
        m_buddhaStatue = buddhaIndex;
        setResetScene(true);
    }

    public void setBuddhaMaterial(String material) {
        m_buddhaMaterial = material;
        setResetScene(true);
    }

    /**
     * Sets the floor that decaying impulses settle at and the base of changeSpeed's jump; 0 lets
     * the rotation stop.
     */
    public void setSpeed(float speed) {
        autoRotationSpeed = speed;
    }

    public void setDrawVignette(Boolean bDrawVignette) {
        this.bDrawVignette = bDrawVignette;
    }

    /**
     * Also disables smoke, since drawSmoke checks the same flag.
     */
    public void setDrawDust(Boolean bDrawDust) {
        this.bDrawDust = bDrawDust;
    }

    public void setTableMaterial(String m_tableMaterial) {
        this.m_tableMaterial = m_tableMaterial;
        setResetScene(true);
    }

    public void setSkyMaterial(String m_skyMaterial) {
        this.m_skyMaterial = m_skyMaterial;
        setResetScene(true);
    }

    /**
     * Takes effect on the next positionCamera call.
     */
    public void setDistanceToCamera(float distanceToCamera) {
        this.distanceToCamera = distanceToCamera;
    }

    /**
     * Launcher page offsets are ignored; the camera does not follow home-screen scrolling.
     */
    @Override
    public void setXOffset(float xOffset) {
    }

    /**
     * Returns the installed package's version name, or an empty string when the package cannot be
     * found, which makes every suffix check fail.
     */
    protected String getVersionName() {
        String version;
        try {
            PackageInfo pInfo = mWallpaper.getContext().getPackageManager().getPackageInfo(mWallpaper.getContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    /**
     * On ES3 only, replaces the offscreen color and depth textures and the framebuffer at the
     * given size, and rebuilds the full-screen quad buffer used by drawVignette.
     */
    private void initOffscreen(int width, int height) {
        if (!isES3()) {
            return;
        }

        // Existing textures are unloaded first so repeated surface changes do not leave orphaned
        // textures.
        if (textureOffscreenColorID != -1) {
            getGLLoader().unloadTexture(textureOffscreenColorID, "offscreen-color");
        }
        if (textureOffscreenDepthID != -1) {
            getGLLoader().unloadTexture(textureOffscreenDepthID, "offscreen-depth");
        }

        textureOffscreenColorID = getGLLoader().createNPOTTexture("offscreen-color", width, height, false);
        checkGlError("offscreen textures 1");
        textureOffscreenDepthID = getGLLoader().createDepthTexture("offscreen-depth", width, height);
        checkGlError("offscreen textures 2");

        // The previous framebuffer is released before the new one is created from the fresh
        // textures.
        if (fboOffscreen != null) {
            fboOffscreen.freeGLData();
        }
        fboOffscreen = new FrameBufferObject();
        fboOffscreen.setTextureHandle(textureOffscreenColorID);
        fboOffscreen.setDepthTextureHandle(textureOffscreenDepthID);
        fboOffscreen.setWidth(width);
        fboOffscreen.setHeight(height);
        fboOffscreen.createGLData();
        checkGlError("offscreen FBO");

        // full-screen quad, x, y, z, u, v per vertex
        float[] vignetteVertices = {
                -1.0f, -1.0f, -5.0f, 0.0f, 0.0f,
                1.0f, -1.0f, -5.0f, 1.0f, 0.0f,
                -1.0f, 1.0f, -5.0f, 0.0f, 1.0f,
                1.0f, 1.0f, -5.0f, 1.0f, 1.0f
        };
        // A direct buffer in native byte order is needed for the client-side vertex pointer in
        // drawVignette; 4 vertices × 5 floats × 4 bytes = 80 bytes.
        mTriangleVerticesVignette = ByteBuffer.allocateDirect(vignetteVertices.length
                * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTriangleVerticesVignette.put(vignetteVertices).position(0);
    }

    public void setClock(Boolean bClock) {
        this.bClock = bClock;
    }

    /**
     * Draw-time checks use the new mode at once, but the preprocessed shader colors change only
     * when createShaders runs again.
     */
    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * Sensors are stopped on every pause, whether or not gyro mode is on.
     */
    @Override
    public void pause() {
        super.pause();
        sensorsHelper.stop();
    }

    /**
     * Sensors restart only in gyro mode.
     */
    @Override
    public void resume() {
        super.resume();
        if (bGyro) {
            sensorsHelper.start();
        }
    }

    /**
     * Turning gyro off stops the sensors immediately; turning it on starts them only at the next
     * surface change or resume.
     */
    public void setGyro(boolean bGyro) {
        this.bGyro = bGyro;
        if (!bGyro) {
            sensorsHelper.stop();
        }
    }

    /**
     * Sends the normal or battery quality value to NativeGLES depending on isLimitFPS; Crosshatch
     * mode always sends one fixed value regardless of the arguments.
     */
    protected void updateVRS(int qualityNormal, int qualityBattery) {
        if (colorMode != ColorMode.Crosshatch) {
            nativeGLES.updateVRS(isLimitFPS() ? qualityBattery : qualityNormal);
        }
        else {
            nativeGLES.updateVRS(38566);
        }
    }
}

/*
 * Renders a live-wallpaper scene of voxel airplanes flying in formation over scrolling terrain,
 * with wind stripes, clouds, an optional vignette and a blurred variant for the lock screen. Each
 * onDrawFrame advances the yaw from a decaying swipe impulse and iterates every RotatingTimer.
 * prepareDrawObjects then sets the camera and projection, and performDrawObjects draws either
 * straight to the screen or through the Gaussian blur pass. Plane and terrain changes are small
 * state machines: changePlane and changeTerrain record the next choice and start a transition, and
 * updateTimers completes it when the transition timer reads 1.0, swapping models or textures.
 * Shaders get their colour-mode GLSL snippets in createShaders, and models and textures are loaded
 * in loadGLData.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.nio.Buffer;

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
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.camera.CameraMode;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator;
import org.nortavo.livewallpapertulips.common.dynamictime.DynamicTimeOfDay;
import org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay;
import org.nortavo.livewallpapertulips.common.floatingislands.Preset;
import org.nortavo.livewallpapertulips.common.floatingislands.Presets;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseNoMipmapsShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseOneChannelShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.IDiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.VertexVignetteShader;
import org.nortavo.livewallpapertulips.common.voxelairplanes.shaders.DiffuseScrollingFilteredShader;
import org.nortavo.livewallpapertulips.common.voxelairplanes.shaders.DiffuseScrollingFilteredTransitionShader;
import org.nortavo.livewallpapertulips.common.voxelairplanes.shaders.DiffuseScrollingShader;
import org.nortavo.livewallpapertulips.common.voxelairplanes.shaders.GlassShader;
import org.nortavo.livewallpapertulips.common.voxelairplanes.shaders.PlaneBodyLitShader;
import org.nortavo.livewallpapertulips.common.voxelairplanes.shaders.WindStripeShader;
import org.nortavo.nativeopengles.NativeGLES;

public class VoxelAirplanesBaseRenderer extends BaseRenderer implements RendererWithExposedMethods {

    /**
     * Periods handed to RotatingTimer, on the getSystemTime clock that the fps code treats as
     * milliseconds. The camera and scenery periods are multiplied by cameraSpeedMultiplier or
     * speedMultiplier, so a larger multiplier gives a longer loop and slower motion.
     */
    protected final float CAMERA_PERIOD  = 97000.0f;
    protected final float GROUND_MOVEMENT_PERIOD = 12000.0f;
    protected final float GROUND2_MOVEMENT_PERIOD = 59840.0f;
    protected final float CLOUDS_PERIOD  = 13000.0f;

    protected final float WIND_PERIOD  = 2500.0f;
    protected final float WIND_PERIOD2  = 16000.0f;

    /**
     * Lengths of one terrain cross-fade and of one plane fly-away or fly-in. Both timers are
     * created with false as second argument, and updateTimers waits for them to read exactly 1.0.
     */
    protected final float TERRAIN_TRANSITION_PERIOD  = 2800.0f;
    protected final float PLANE_TRANSITION_PERIOD  = 1800.0f;

    protected final float PLANE_WONDER_PERIOD1  = 25000.0f;
    protected final float PLANE_WONDER_PERIOD2  = 6000.0f;
    protected final float PLANE_PROP_PERIOD  = 300.0f;

    protected final float GLASS_PERIOD  = 1300.0f;
    protected final float GLASS2_PERIOD  = 9000.0f;


    /**
     * Base field of view per orientation. onSurfaceChanged uses these directly, and setCameraFOV
     * adds zoom and cameraDistance to them.
     */
    private static final float FOV_LANDSCAPE = 25.0f;
    private static final float FOV_PORTRAIT = 35.0f;

    /**
     * Base interpolator speed; randomizeCamera multiplies it by the chosen preset's
     * speedMultiplier and by speedMultiplier.
     */
    private static final float CAMERA_SPEED = 0.005f;
    private static final float CAMERA_MIN_DURATION = 18000.0f;

    /**
     * drawWind draws ten stripes, places them up to ±300 across, recycles them over 2000 units
     * along the flight axis and sways them by up to ±180.
     */
    protected static final int WIND_COUNT = 10;
    protected static final float WIND_SPREAD_X = 300.0f;
    protected static final float WIND_SPREAD_Y = 1000.0f;
    protected static final float WIND_WONDER = 180.0f;

    private int textureOffscreenColorID = -1;
    private int textureOffscreenDepthID = -1;

    protected FrameBufferObject fboOffscreen;

    protected FullModel fmCloud;
    protected FullModel fmPlaneBody;
    protected FullModel fmPlaneGlass;
    protected FullModel fmProp;
    protected FullModel fmQuad;
    protected FullModel fmSky;
    protected FullModel fmVignette;

    protected float fogStartDistance;

    protected int textureGlass;
    protected int textureNoise;
    protected int[] texturePlane;
    protected int textureTerrain;
    protected int textureTargetTerrain;

    protected Boolean bCleanUpCache = false;

    protected boolean bLowEndDevice = false;
    protected boolean bFloatingRocks = false;
    protected float grassAmount = 1.5f;

    protected final float[] tmpPosition1 = new float[3];
    protected final float[] tmpPosition2 = new float[3];
    protected final float[] tmpPosition3 = new float[3];

    protected final float[] v1 = new float[3];
    protected final float[] v2 = new float[3];
    protected final float[] v3 = new float[3];

    private final boolean bAutoRotate = true;
    private final float autoRotationSpeed = 1.0f;
    /**
     * Signed yaw speed factor. changeSpeed sets it to ±10, onDrawFrame clamps it to ±30 and decays
     * it to ±1.
     */
    private float rotationImpulse;
    private final Boolean bRotationImpulse = true;

    private boolean bResetScene = false;

    protected Boolean bDrawVignette = false;

    protected ColorMode colorMode = ColorMode.Normal;
    private int currentRandomCamera = 0;
    protected final Point3D cameraPosition = new Point3D(0.0f, 0.0f, 800.0f);

    protected boolean bReloadScene = false;

    private final DynamicTimeOfDay dynamicTimeOfDay = new DynamicTimeOfDay();
    private final CameraPositionInterpolator cameraPositionInterpolator = new CameraPositionInterpolator();

    private CameraMode cameraMode = CameraMode.Rotating;

    protected float cloudsRotation = 0.0f;

    protected static final float Z_NEAR = 100.0f;
    protected static final float Z_FAR = 2000.0f;
    protected static final float FOV_NORMAL = 1.0f;
    protected static final float SMOKE_SOFTNESS = 0.012f;

    protected static final int TERRAIN_COUNT = 13;

    protected SceneConfig config = new SceneConfig();

    /**
     * The plane starts in FLY_IN, so the first timerPlaneTransition cycle brings it in, and
     * randomizePlane does nothing until that cycle has ended.
     */
    protected TerrainState stateTerrain = TerrainState.NORMAL;
    protected PlaneState statePlane = PlaneState.FLY_IN;
    /**
     * Chosen anew on each FLY_AWAY: the side is ±1 and the forward factor lies in [-1, 1).
     */
    protected float flyAwaySideDirection = -1;
    protected float flyAwayForwardSpeed = 0.0f;

    /**
     * Unit-length light direction: each component is ±1/√3, so the squares sum to 1.
     */
    private float[] lightDir = new float[] {-0.57735026f, -0.57735026f, 0.57735026f};

    /**
     * The instance initializer sets both filters. Nearest filtering is used for the palettes,
     * noise, glass and ASTC clouds; linear filtering is used only for the ASTC terrain.
     */
    protected final MinMagFilter filterNearest = new MinMagFilter() {
        {
            this.minFilter = GLES20.GL_NEAREST;
            this.magFilter = GLES20.GL_NEAREST;
        }
    };

    protected final MinMagFilter filterLinear = new MinMagFilter() {
        {
            this.minFilter = GLES20.GL_LINEAR;
            this.magFilter = GLES20.GL_LINEAR;
        }
    };

    protected boolean bRandomizePlane = true;
    protected boolean bRandomizeTerrain = true;
    protected boolean bRandomizeFormation = true;
    /**
     * Whole minutes between scene randomizations. lastRandomizationTime starts at 0, so the first
     * check measures from time zero.
     */
    protected long randomizationInterval = 1;
    protected long lastRandomizationTime = 0;
    /**
     * Added to the field of view in setCameraFOV, and any positive value also lifts the camera 130
     * units in positionCamera.
     */
    protected float cameraDistance = 0.0f;

    protected final NativeGLES nativeGLES;

    protected final RotatingTimer timerCamera;
    protected final RotatingTimer timerGroundMovement;
    protected final RotatingTimer timerGroundMovement2;
    protected final RotatingTimer timerClouds;
    protected final RotatingTimer timerWind;
    protected final RotatingTimer timerWind2;
    protected final RotatingTimer timerTerrainTransition;
    protected final RotatingTimer timerPlaneTransition;
    protected final RotatingTimer timerPlaneWonder1;
    protected final RotatingTimer timerPlaneWonder2;
    protected final RotatingTimer timerPlaneProp;
    protected final RotatingTimer timerGlass;
    protected final RotatingTimer timerGlass2;

    protected final SettingsOverlay settingsOverlay;

    private Preset getPreset() {
        switch (dynamicTimeOfDay.getDynamicTimeOfDay()) {
            case Dawn:
                return Presets.presets[0];
            case Dusk:
                return Presets.presets[2];
            case Night:
                return Presets.presets[3];
        }
        return Presets.presets[1];
    }

    protected DiffuseShader shaderDiffuseNoPreprocessing;
    protected DiffuseShader shaderDiffuse;
    protected PlaneBodyLitShader shaderPlaneBody;
    protected WindStripeShader shaderWindStripe;
    protected GlassShader shaderGlass;
    protected DiffuseOneChannelShader shaderDiffuseOneChannel;
    protected DiffuseScrollingFilteredShader shaderDiffuseScrollingFiltered;
    protected DiffuseScrollingFilteredTransitionShader shaderDiffuseScrollingFilteredTransition;
    protected VertexVignetteShader shaderVignette;

    /**
     * Fixed offscreen size at which the lock-screen scene is rendered and blurred, whatever the
     * screen size. The result is stretched over the screen by drawFullScreenQuad.
     */
    protected final int blurredWidth = 320, blurredHeight = 512;
    protected GaussianBlurRenderPass blurredRenderPass;
    private boolean bBlurredLock = true;

    protected ShaderPreprocessing[] getFragmentPreprocessing() {
        return getFragmentPreprocessing(false);
    }

    protected ShaderPreprocessing[] getFragmentPreprocessing(boolean inFragColor) {
        return getFragmentPreprocessing(inFragColor, colorMode);
    }
    protected ShaderPreprocessing[] getFragmentPreprocessing(boolean bInFragColor, ColorMode colorMode) {
        // GLSL ES 3 shaders write a declared fragColor output instead of gl_FragColor, so callers
        // say which name to rewrite.
        String outVariable = "gl_FragColor";
        if (bInFragColor) {
            outVariable = "fragColor";
        }
        switch (colorMode) {
            // The common Rec. 601 luma weights 0.299, 0.587 and 0.114 collapse each pixel to one
            // grey value and keep alpha.
            case Grayscale:
                return new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/", "vec4 grayscale(in vec4 color) {\n  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n  return vec4(y, y, y, color.a);\n}\n"
                                + "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", outVariable + " = grayscale(" + outVariable + ");")
                };
            // With contrast 600 and brightness 100, a channel maps to (c-0.5)*600+100.5, which
            // crosses zero near c = 0.3325. Darker channels go far below 0 and brighter ones far
            // above 1, so after the framebuffer clamps, each channel is close to pure black or
            // white before grayscale.
            case BlackAndWhite:
                return new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/", "vec4 grayscale(in vec4 color) {\n  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n  return vec4(y, y, y, color.a);\n}\n"
                                + "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", outVariable + " = grayscale(brightnessContrast(" + outVariable + ", 100.0, 600.0));")
                };
            // Softens the colour first, (c-0.5)*0.9+0.8, so c = 0.5 becomes 0.8. The grey value is
            // then tinted by multiplying with the brown vector (0.74, 0.55, 0.3).
            case Sepia:
                return new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/", "vec4 grayscale(in vec4 color) {\n  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n  return vec4(y, y, y, color.a);\n}\n"
                                + "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", outVariable + " = vec4(0.74, 0.55, 0.3, 1.0) * grayscale(brightnessContrast(" + outVariable + ", 0.3, 0.9));")
                };
            // rgb_to_yuv uses the Rec. 709 luma weights in its first row. vibrance scales only the
            // two chroma components, so 1.9 boosts saturation while keeping luma.
            case IsolatedColor:
            case HighContrast:
                return new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/", "const mat3 rgb_to_yuv = mat3(\n  vec3(0.2126, -0.099991, 0.615),\n  vec3(0.7152, -0.33609, -0.55861),\n  vec3(0.0722, 0.436, -0.05639)\n);\n"
                                + "const mat3 yuv_to_rgb = mat3(\n  vec3(1.0, 1.0, 1.0),\n  vec3(0.0, -0.21482, 2.12798),\n  vec3(1.28033, -0.38059, 0.0)\n);\n"
                                + "vec4 vibrance(in vec4 color, in float v) {\n  vec3 yuv = rgb_to_yuv * color.rgb;\n  yuv.gb *= v;\n  return vec4(yuv_to_rgb * yuv, color.a);\n}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", outVariable + " = vibrance(" + outVariable + ", 1.9);")
                };
            // The same vibrance helper with 0.6 keeps only 60% of the chroma, which desaturates
            // the image.
            case LowContrast:
                return new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/", "const mat3 rgb_to_yuv = mat3(\n  vec3(0.2126, -0.099991, 0.615),\n  vec3(0.7152, -0.33609, -0.55861),\n  vec3(0.0722, 0.436, -0.05639)\n);\n"
                                + "const mat3 yuv_to_rgb = mat3(\n  vec3(1.0, 1.0, 1.0),\n  vec3(0.0, -0.21482, 2.12798),\n  vec3(1.28033, -0.38059, 0.0)\n);\n"
                                + "vec4 vibrance(in vec4 color, in float v) {\n  vec3 yuv = rgb_to_yuv * color.rgb;\n  yuv.gb *= v;\n  return vec4(yuv_to_rgb * yuv, color.a);\n}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", outVariable + " = vibrance(" + outVariable + ", 0.6);")
                };
            // After brightness 0.15 and contrast 1.5, reduceColors rounds each of the four
            // components to halves. For example, 0.3 gives floor(1.1)/2 = 0.5, and 0.2 gives
            // floor(0.9)/2 = 0.
            case LimitedColors:
                return new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/", "vec4 reduceColors(in vec4 color, in float colors) {\n  return floor(color * colors + 0.5) / colors;\n}\n"
                                + "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", outVariable + " = reduceColors(brightnessContrast(" + outVariable + ", 0.15, 1.5), 2.0);")
                };
            default:
                return new ShaderPreprocessing[0];
        }
    }

    @Override
    public void setXOffset(float xOffset) {
    }

    public VoxelAirplanesBaseRenderer(Context iContext, IWallpaper iWallpaper) {
        super(iContext, iWallpaper);
        // Debug fps logging in onDrawFrame stays off for this renderer.
        bDebug = false;

        nativeGLES = new NativeGLES();
        nativeGLES.initialize();

        // One texture per plane palette. config.currentPalette indexes this array, so valid
        // palettes are 0 to 2.
        this.texturePlane = new int[3];

        // create all timers
        timerCamera = new RotatingTimer(CAMERA_PERIOD * cameraSpeedMultiplier);
        // Field initializers, including speedMultiplier and cameraSpeedMultiplier at 1, run after
        // super() and before this body, so every period starts unscaled.
        timerGroundMovement = new RotatingTimer(GROUND_MOVEMENT_PERIOD * speedMultiplier);
        timerGroundMovement2 = new RotatingTimer(GROUND2_MOVEMENT_PERIOD * speedMultiplier);
        timerClouds = new RotatingTimer(CLOUDS_PERIOD * speedMultiplier);
        timerWind = new RotatingTimer(WIND_PERIOD * speedMultiplier);
        timerWind2 = new RotatingTimer(WIND_PERIOD2 * speedMultiplier);
        // Transition timers take no speed multiplier, so fly-away, fly-in and terrain fades keep
        // their lengths whatever setSpeed receives.
        timerTerrainTransition = new RotatingTimer(TERRAIN_TRANSITION_PERIOD, false);
        timerPlaneTransition = new RotatingTimer(PLANE_TRANSITION_PERIOD, false);
        // Plane bobbing, propeller and glass timers also ignore speedMultiplier, and setSpeed
        // leaves them alone.
        timerPlaneWonder1 = new RotatingTimer(PLANE_WONDER_PERIOD1);
        timerPlaneWonder2 = new RotatingTimer(PLANE_WONDER_PERIOD2);
        timerPlaneProp = new RotatingTimer(PLANE_PROP_PERIOD);
        timerGlass = new RotatingTimer(GLASS_PERIOD);
        timerGlass2 = new RotatingTimer(GLASS2_PERIOD);

        cameraPositionInterpolator.setSpeed(CAMERA_SPEED);
        cameraPositionInterpolator.setMinDuration(CAMERA_MIN_DURATION);
        // Runs after setSpeed and setMinDuration, so the first camera preset overrides the base
        // speed with its own multiplier.
        randomizeCamera();

        settingsOverlay = new SettingsOverlay(this);

        // Stay -1 until loadGLData assigns real texture IDs.
        textureTerrain = -1;
        textureTargetTerrain = -1;
    }

    @Override
    protected void createShaders() {
        nativeGLES.testGlExtensions();

        // Built once here from the colorMode value current at this moment. A later setColorMode
        // only affects shaders created by a later createShaders call.
        ShaderPreprocessing[] preprocessingFragColor = getFragmentPreprocessing(true);
        ShaderPreprocessing[] preprocessingGrayscale = getFragmentPreprocessing(true, ColorMode.Grayscale);

        shaderDiffuseNoPreprocessing = new DiffuseNoMipmapsShader();
        shaderDiffuse = new DiffuseNoMipmapsShader();
        // In IsolatedColor mode both terrain shaders get the grayscale snippets, while the plane
        // and glass get the IsolatedColor case's vibrance of 1.9. The result is a grey ground
        // under strongly coloured planes.
        shaderDiffuseScrollingFiltered =
                new DiffuseScrollingFilteredShader(
                        null,
                        colorMode == ColorMode.IsolatedColor ? preprocessingGrayscale : preprocessingFragColor
                );
        shaderDiffuseScrollingFilteredTransition =
                new DiffuseScrollingFilteredTransitionShader(
                        null,
                        colorMode != ColorMode.IsolatedColor ? preprocessingFragColor : preprocessingGrayscale
                );
        // The plane body and glass always use the active colour mode's snippets.
        shaderPlaneBody = new PlaneBodyLitShader(null, preprocessingFragColor);
        shaderGlass = new GlassShader(null, preprocessingFragColor);
        shaderWindStripe = new WindStripeShader();
        shaderDiffuseOneChannel = new DiffuseOneChannelShader();
        shaderVignette = new VertexVignetteShader();

        // The blur pass allocates its GL objects here, so it exists before the first blurred
        // frame.
        blurredRenderPass = new GaussianBlurRenderPass(this, blurredWidth, blurredHeight, getGLLoader());
        blurredRenderPass.createGlData();
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        // Asks the JVM to collect after the base cache is cleared; the JVM is free to ignore the
        // request.
        System.gc();
    }

    // load all models & textures from resources and bind in video memory
    @Override
    protected void loadGLData() {
        // Runs before the models load. randomizePlane only records nextPlane and starts FLY_AWAY,
        // so the models below still come from config.currentPlane, and the new plane arrives
        // through loadNextPlane.
        randomizeScene();
        PlanePreset plane = PlanePresets.PLANE_PRESETS[config.currentPlane];
        fmQuad = FullModel.loadModel(fmQuad, mWallpaper.getContext(), "models/quad");
        fmCloud = FullModel.loadModel(fmCloud, mWallpaper.getContext(), "models/cloud");
        fmPlaneBody = FullModel.loadModel(fmPlaneBody, mWallpaper.getContext(), "models/" + plane.name + "-plane");
        fmPlaneGlass = FullModel.loadModel(fmPlaneGlass, mWallpaper.getContext(), "models/" + plane.name + "-glass");
        fmProp = FullModel.loadModel(fmProp, mWallpaper.getContext(), "models/prop");
        fmVignette = FullModel.loadModel(fmVignette, mWallpaper.getContext(), "models/vignette-round-vntao");
        // Palette textures use nearest filtering so neighbouring palette entries never blend.
        texturePlane[0] = getGLLoader().loadTextureNonPremultiplied("textures/palette0.png", false, false, false, filterNearest);
        texturePlane[1] = getGLLoader().loadTextureNonPremultiplied("textures/palette1.png", false, false, false, filterNearest);
        texturePlane[2] = getGLLoader().loadTextureNonPremultiplied("textures/palette2.png", false, false, false, filterNearest);

        // On GLES 3.2 the ASTC assets are loaded; elsewhere the ETC2/EAC versions of the same
        // textures are used.
        if (isES32()) {
            // Low-precision ASTC decoding is enabled only when the driver lists the decode-mode
            // extension.
            getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));
            fmCloud.setDiffuseID(getGLLoader().loadASTCTexture("textures/astc/clouds.astc", -1, -1, -1, false, false, -1, filterNearest));
            // Both the current terrain and the next terrain are uploaded, so a transition can
            // blend them without loading anything mid-frame.
            textureTerrain = getGLLoader().loadASTCTexture("textures/astc/ground" + config.currentTerrain + ".astc", -1, -1, -1, false, false, -1, filterLinear);
            textureTargetTerrain = getGLLoader().loadASTCTexture("textures/astc/ground" + config.nextTerrain + ".astc", -1, -1, -1, false, false, -1, filterLinear);
            textureNoise = getGLLoader().loadASTCTexture("textures/astc/blue-noise.astc", -1, -1, -1, false, false, -1, filterNearest);
            textureGlass = getGLLoader().loadASTCTexture("textures/astc/glass.astc", -1, -1, -1, false, false, -1, filterNearest);
        } else {
            fmCloud.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/clouds.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2, false, GLES20.GL_NEAREST, GLES20.GL_NEAREST));
            textureTerrain = getGLLoader().loadETC2Texture("textures/etc2/ground" + config.currentTerrain + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2);
            textureTargetTerrain = getGLLoader().loadETC2Texture("textures/etc2/ground" + config.nextTerrain + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2);
            // Blue noise is single channel (R11 EAC). The transition shader uses it as the
            // dissolve mask.
            textureNoise = getGLLoader().loadETC2Texture("textures/etc2/blue-noise.pkm", GLES30.GL_COMPRESSED_R11_EAC, false, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
            textureGlass = getGLLoader().loadETC2Texture("textures/etc2/glass.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2, false, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
        }
        // Runs after the textures are loaded.
        settingsOverlay.initialize();
    }

    @Override
    public void freeGLResources() {

    }

    @Override
    protected void loadModels() {
    }

    @Override
    protected void loadTextures() {
    }

    protected void randomizeScene() {
        long systemTime = getSystemTime();
        // Counts elapsed whole minutes with integer division. With an interval of 1, 59,999 ms
        // gives 0 and changes nothing, while 60,000 ms gives 1 and randomizes. An interval of 0
        // randomizes on every call with non-negative elapsed time.
        if ((systemTime - lastRandomizationTime) / 60000 >= randomizationInterval) {
            randomizePlane();
            randomizeTerrain();
            lastRandomizationTime = systemTime;
        }
    }

    public void randomizePlane() {
        if (bRandomizePlane && statePlane == PlaneState.NORMAL) {
            // The added offset runs from 1 to length-2, so the new index never equals the current
            // one. With 13 presets and current 12, the result is 0 to 10. The plane only changes
            // from the NORMAL state, so a fly-in or fly-away still running is never interrupted.
            changePlane((config.currentPlane + 1 + (int) (Math.random() * (PlanePresets.PLANE_PRESETS.length - 2))) % PlanePresets.PLANE_PRESETS.length);
        }
    }

    public void randomizeTerrain() {
        if (bRandomizeTerrain && stateTerrain == TerrainState.NORMAL) {
            // Same choice over the 13 terrains. It only starts when no terrain transition is
            // running.
            changeTerrain((config.currentTerrain + 1 + (int) (Math.random() * (TERRAIN_COUNT - 2))) % TERRAIN_COUNT);
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Captured once per frame. The same value drives updateTimers and becomes lastFrameTime at
        // the end.
        long systemTime = getSystemTime();
        if (bAutoRotate) {
            // The impulse decays toward ±1 and stays there, so ±1 is the resting rotation in the
            // sign of the last swipe. The initial 0 becomes +1 on the first frame. At a 16 ms
            // frame the factor is 1 - 16/600 ≈ 0.973; from 600 ms on it is 0, and the sign stays.
            if (rotationImpulse != 1.0f && rotationImpulse != -1.0f) {
                float impulseSign = Math.signum(rotationImpulse);
                rotationImpulse *= Math.max(0f, 1.0f - (System.currentTimeMillis() - lastFrameTime) / 600.0f);
                if (Math.abs(rotationImpulse) < 1.0f) {
                    if (impulseSign < 0.0f) {
                        rotationImpulse = -1.0f;
                    } else {
                        rotationImpulse = 1.0f;
                    }
                }
            }
            // Caps the impulse at ±30. With a 16 ms frame, the yaw step then cannot exceed about
            // 16/350*30 ≈ 1.4 per frame at unit speeds.
            if (Math.abs(rotationImpulse) > 30.0f) {
                if (rotationImpulse < 0.0f) {
                    rotationImpulse = -30.0f;
                } else {
                    rotationImpulse = 30.0f;
                }
            }
            // The yaw grows by the elapsed milliseconds divided by 350, times the impulse and
            // speed factors. At rest (impulse 1) a 16 ms frame adds about 0.046.
            angleYaw += (System.currentTimeMillis() - lastFrameTime) / 350.0f * rotationImpulse * autoRotationSpeed * speedMultiplier;
        }
        // Java's % keeps the sign, so a negative yaw stays in (-360, 0].
        angleYaw %= 360.0f;

        // Timers advance before drawing, so the frame shows positions for systemTime.
        updateTimers(systemTime, lastFrameTime);

        drawObjects();

        framesCount++;
        if (bDebug && (framesCount % 100 == 0)) {
            // Average fps since onSurfaceChanged reset startTimeMillis and framesCount.
            fps = framesCount * 1000 / (getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + fps);
        }
        // Stored after drawing, so the next frame's delta covers this whole frame.
        lastFrameTime = systemTime;

        syncFPS();
    }

    protected void updateTimers(long systemTime, long lastFrameTime) {
        // Every timer gets the same pair of timestamps, which keeps the bobbing, propellers,
        // terrain scroll and wind in step with one another.
        timerCamera.iterate(systemTime, lastFrameTime);
        timerGroundMovement.iterate(systemTime, lastFrameTime);
        timerGroundMovement2.iterate(systemTime, lastFrameTime);
        timerClouds.iterate(systemTime, lastFrameTime);
        timerWind.iterate(systemTime, lastFrameTime);
        timerWind2.iterate(systemTime, lastFrameTime);
        timerTerrainTransition.iterate(systemTime, lastFrameTime);
        timerPlaneTransition.iterate(systemTime, lastFrameTime);
        timerPlaneWonder1.iterate(systemTime, lastFrameTime);
        timerPlaneWonder2.iterate(systemTime, lastFrameTime);
        timerPlaneProp.iterate(systemTime, lastFrameTime);
        timerGlass.iterate(systemTime, lastFrameTime);
        timerGlass2.iterate(systemTime, lastFrameTime);

        // A completed FLY_IN becomes NORMAL. A completed FLY_AWAY swaps in the next plane's models
        // and starts FLY_IN from timer 0, so a plane change runs FLY_AWAY, then FLY_IN, then
        // NORMAL.
        if (timerPlaneTransition.getTimer() == 1.0f) {
            if (statePlane == PlaneState.FLY_IN) {
                setPlaneState(PlaneState.NORMAL);
            } else if (statePlane == PlaneState.FLY_AWAY) {
                loadNextPlane();
                timerPlaneTransition.reset();
                setPlaneState(PlaneState.FLY_IN);
            }
        }
        // Completing the fade makes the target texture the current one (see setTerrainState).
        if (timerTerrainTransition.getTimer() == 1.0f) {
            setTerrainState(TerrainState.NORMAL);
        }
    }

    private void setPlaneState(PlaneState state) {
        // Each fly-away or fly-in starts its animation from 0; entering NORMAL keeps the timer.
        if (state == PlaneState.FLY_AWAY || state == PlaneState.FLY_IN) {
            timerPlaneTransition.reset();
        }
        if (state == PlaneState.FLY_AWAY) {
            // Picks which side the plane peels off to and a forward drift between -1 and just
            // under 1.
            flyAwaySideDirection = Math.random() > 0.5 ? 1.0f : -1.0f;
            flyAwayForwardSpeed = (float)((Math.random() - 0.5) * 2.0);
        }
        if (state == PlaneState.FLY_IN) {
            if (bRandomizePlane) {
                // The factor 2.999 gives palette 0, 1 or 2, matching the three texturePlane
                // entries. The palette and formation only change on fly-in while plane
                // randomization is on.
                config.currentPalette = (int) (Math.random() * 2.999);
                if (bRandomizeFormation) {
                    config.formation = Formation.random();
                }
            }
        }
        statePlane = state;
    }

    private void setTerrainState(TerrainState state) {
        // A second changeTerrain during a fade updates nextTerrain but does not restart the timer.
        if (state == TerrainState.TRANSITION && stateTerrain != TerrainState.TRANSITION) {
            timerTerrainTransition.reset();
        } else if (state == TerrainState.NORMAL && stateTerrain != TerrainState.NORMAL) {
            // The old terrain texture is freed and the target ID moves into textureTerrain.
            // textureTargetTerrain keeps the same ID until it is replaced.
            unloadTexture(textureTerrain);
            textureTerrain = textureTargetTerrain;
            config.currentTerrain = config.nextTerrain;
        }
        stateTerrain = state;
    }

    protected void loadNextPlane() {
        // Frees the GPU data of the outgoing plane's models. The references are then cleared, so
        // loadModel receives null rather than the freed models.
        fmPlaneBody.freeGLResources();
        fmPlaneGlass.freeGLResources();
        fmPlaneBody = null;
        fmPlaneGlass = null;
        config.currentPlane = config.nextPlane;
        PlanePreset plane = PlanePresets.PLANE_PRESETS[config.currentPlane];
        fmPlaneBody = FullModel.loadModel(fmPlaneBody, mWallpaper.getContext(), "models/" + plane.name + "-plane");
        fmPlaneGlass = FullModel.loadModel(fmPlaneGlass, mWallpaper.getContext(), "models/" + plane.name + "-glass");
    }

    protected void positionCamera(double angle) {
        // The angle is in turns, 0 to 1, so one camera-timer cycle orbits once.
        double angle2 = angle * 2.0 * Math.PI;
        double sy = Math.sin(angle2);
        double sx = Math.cos(angle2);
        // The camera circles at radius 300 and rises and falls with sin, so z ranges from 300 to
        // 400. For example, angle 0.25 gives x = 300, y = 0, z = 400.
        float x = (float) (sy * 200.0 * 1.5);
        float y = (float) (sx * 200.0 * 1.5);
        float z = (float) (sy * 50.0 + 250.0 + 100.0);
        if (cameraDistance > 0.0f) {
            z += 130.0f;
        }
        // The camera always looks at (0, 0, 100), the height at which the planes are drawn, with
        // +Z as up.
        Matrix.setLookAtM(mVMatrix, 0, x, y, z, 0.0f, 0.0f, 100.0f, 0.0f, 0.0f, 1.0f);
    }

    @Override
    protected void drawObjects() {
        long systemTime = getSystemTime();

        prepareDrawObjects(systemTime);
        performDrawObjects(systemTime);
    }

    protected void prepareDrawObjects(long systemTime) {
        // Screens whose shorter side is 800 pixels or less count as low end.
        bLowEndDevice = Math.min(screenWidth, screenHeight) < 801;

        // A non-rotating camera stays at a fixed angle of 0.13 turns.
        positionCamera(cameraMode == CameraMode.Rotating ? timerCamera.getTimer() : 0.13);

        // The projection is rebuilt every frame, so zoom and cameraDistance changes apply at once.
        setFOV();
    }

    protected void clearColor() {
        GLES20.glClearColor(0.0f, 0.56f, 0.89f, 0.0f);
    }

    protected boolean isBlurredMode() {
        // The blurred path applies only while the lock screen is visible and the blurred-lock
        // setting is on.
        return bBlurredLock && isLockScreenVisible();
    }

    protected void performDrawObjects(long systemTime) {
        // VRS is reset at the start of every frame, before any pass sets its own rate.
        nativeGLES.resetVRS();

        clearColor();
        // Direct path: draws straight into the default framebuffer at full screen size.
        if (!isBlurredMode()) {
            GLES20.glColorMask(true, true, true, true);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, screenWidth, screenHeight);

            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);

            drawSceneObjects(systemTime);
        } else {
            // drawing to blurred render pass FBO
            blurredRenderPass.activateOffscreenFBO();

            // The offscreen FBO gets the same clear and cull state as the direct path before the
            // scene is drawn into it.
            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);

            drawSceneObjects(systemTime);

            // VRS is reset before the blur passes, so those full-screen passes don't inherit the
            // scene's shading rate.
            nativeGLES.resetVRS();

            // Uses the smaller kernel while the frame rate is limited.
            blurredRenderPass.blur(0.83f, isLimitFPS() ? GaussianBlurRenderPass.BlurSize.KERNEL_3 : GaussianBlurRenderPass.BlurSize.KERNEL_4);

            // drawing from blurred render pass FBO
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, screenWidth, screenHeight);

            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);

            // Copies the blurred texture to the screen with the shader that has no colour-mode
            // snippets, since the scene already carries them.
            shaderDiffuseNoPreprocessing.use();
            setTexture2D(0, blurredRenderPass.getTextureID(), shaderDiffuseNoPreprocessing.getSTexture());
            // drawFullScreenQuad feeds attributes from a client-side buffer, so any bound buffer
            // objects are released first.
            unbindBuffers();
            drawFullScreenQuad(shaderDiffuseNoPreprocessing); // draw offscreen FBO
        }

        nativeGLES.resetVRS();

        // draw settings overlay
        WallpaperService.Engine engine = getEngine();
        // The settings overlay appears only in the wallpaper preview, drawn on top of either path.
        if (engine != null && engine.isPreview()) {
            settingsOverlay.drawOverlay(shaderDiffuseNoPreprocessing);
        }
    }

    protected void drawSceneObjects(long systemTime) {
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glDisable(GLES20.GL_BLEND);

        // Each updateVRS call uses its second argument when isLimitFPS is true. Planes and terrain
        // share one pair of codes; wind and clouds use another.
        updateVRS(38566, 38569);

        // Opaque geometry is drawn first with depth writes on, so the translucent passes below can
        // depth-test against it.
        drawPlanes();

        updateVRS(38566, 38569);

        drawTerrain();

        // Blending ONE and ONE_MINUS_SRC_COLOR gives src + dst*(1-src), which can only brighten.
        // Turning depth writes off keeps overlapping translucent quads from hiding each other.
        GLES20.glDepthMask(false);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        updateVRS(38568, 38574);

        // Wind stripes are left out of the blurred lock-screen image.
        if (!isBlurredMode()) {
            drawWind();
        }
        drawClouds();

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);

        // Blending ZERO and SRC_COLOR multiplies the framebuffer by the vignette colour. With
        // depth testing off, the vignette covers everything drawn before it.
        if (bDrawVignette || isBlurredMode()) // show vignette over everything
        {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
            drawVignetteObject();

            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    protected void drawPlanes() {
        // The lead plane sits at the origin with zero phase. Wingmen get phase offsets so their
        // bobbing and propellers don't move in unison.
        drawPlane(0, 0, 0, 0.0f, 0.0f);

        // Wingmen per formation: Diamond adds three, Triangle and Line two each, Cross and
        // LargeTriangle four each. Any formation not listed draws only the lead plane.
        switch (config.formation) {
            case Diamond:
                drawPlane(90, -90, 0, 0.1f, 0.1f);
                drawPlane(-90, -90, 0, 0.2f, 0.3f);
                drawPlane(0, -190, 0, 0.2f, 0.2f);
                break;
            case Triangle:
                drawPlane(90, -90, 0, 0.1f, 0.1f);
                drawPlane(-90, -90, 0, 0.2f, 0.3f);
                break;
            case Line:
                drawPlane(140, 0, 0, 0.1f, 0.1f);
                drawPlane(-140, 0, 0, 0.2f, 0.3f);
                break;
            case Cross:
                drawPlane(110, -110, 0, 0.1f, 0.1f);
                drawPlane(-110, -110, 0, 0.2f, 0.3f);

                // The second pair in Cross sits ahead of the lead (positive y); the first pair
                // sits behind it.
                drawPlane(-110, 110, 0, 0.1f, 0.0f);
                drawPlane(110, 110, 0, 0.2f, 0.2f);
                break;
            case LargeTriangle:
                drawPlane(180, -180, 0, 0.1f, 0.1f);
                drawPlane(-180, -180, 0, 0.2f, 0.3f);

                drawPlane(90, -90, 0, 0.1f, 0.1f);
                drawPlane(-90, -90, 0, 0.2f, 0.3f);
                break;
        }
    }

    protected void drawPlane(float x, float y, float z, float phaseOffset, float propPhaseOffset) {
        PlanePreset plane = PlanePresets.PLANE_PRESETS[this.config.currentPlane];

        // The phase offset shifts each plane's timers, and % 1 wraps them back into [0, 1).
        float timer1 = (timerPlaneWonder1.getTimer() + phaseOffset) % 1.0f;
        float timer2 = (timerPlaneWonder2.getTimer() + phaseOffset) % 1.0f;
        float timerGlass = (this.timerGlass.getTimer() + phaseOffset) % 1.0f;
        float timerGlass2 = (this.timerGlass2.getTimer() + phaseOffset) % 1.0f;

        // Bobbing within ±4 on x at 3 cycles per period, ±4 on y at 5 cycles, and ±6 on z using
        // the second timer.
        float offsetX = x + (float) Math.sin(3.0f * timer1 * 2.0 * Math.PI) * 4;
        float offsetY = y + (float) Math.cos(timer1 * 5.0f * 2.0 * Math.PI) * 4;
        float offsetZ = z + (float) Math.cos(timer2 * 2.0 * Math.PI) * 6;

        // Roll in radians, up to a quarter of the preset's banking value, following the same sine
        // that shifts the terrain sideways.
        float rotationZ = 0.25f * plane.banking * getGroundSideMovementCoefficient();

        if (statePlane == PlaneState.FLY_AWAY) {
            // The different exponents make the roll lead the motion: at t = 0.5 the roll factor is
            // 0.35 but the drift factor only 0.18. At t = 1 the plane has moved 600 sideways,
            // dropped 50 and drifted up to ±400 forward or back.
            float progress2 = (float) Math.pow(timerPlaneTransition.getTimer(), 1.5);
            float progress3 = (float) Math.pow(timerPlaneTransition.getTimer(), 2.5);

            rotationZ += progress2 * flyAwaySideDirection * 0.8f;
            offsetZ += progress3 * -50.0f;
            offsetX += progress3 * 600.0f * flyAwaySideDirection;
            offsetY += progress3 * 400.0f * flyAwayForwardSpeed;
        } else if (statePlane == PlaneState.FLY_IN) {
            // Fly-in starts 240 units up and 200 units back, and (1-t)^2.5 eases it into place at
            // t = 1.
            float progress2 = (float) Math.pow(1.0 - timerPlaneTransition.getTimer(), 2.5);

            offsetZ += progress2 * 240.0f;
            offsetY += progress2 * -200.0f;
        }

        // GLASS
        shaderGlass.use();

        setTexture2D(0, textureGlass, shaderGlass.sTexture);
        GLES20.glUniform4f(shaderGlass.lightDir, lightDir[0], lightDir[1], lightDir[2], 0.0f);
        GLES20.glUniform4f(shaderGlass.ambient, 0.5f, 0.5f, 0.5f, 0.0f);
        GLES20.glUniform4f(shaderGlass.diffuse, 1.0f, 1.0f, 1.0f, 0.0f);
        GLES20.glUniform1f(shaderGlass.diffuseCoef, 1.0f);
        GLES20.glUniform1f(shaderGlass.diffuseExponent, 1.0f);
        GLES20.glUniform4f(shaderGlass.vColor, 0.6f, 0.6f, 1.0f, 0.0f);
        // uTime follows the glass timer only during the half of the glass2 period where the sine
        // is positive; otherwise it is held at 0.2.
        GLES20.glUniform1f(shaderGlass.uTime, Math.sin(timerGlass2 * 2.0 * Math.PI) > 0.0 ? timerGlass : 0.2f);

        // All plane parts are drawn 100 units up. The roll is converted from radians to degrees by
        // dividing by π/180.
        shaderGlass.drawModel(this, fmPlaneGlass, offsetX, offsetY, offsetZ + 100.0f, 0.0f, rotationZ / 0.0174533f, 0.0f, 1.0f, 1.0f, 1.0f);

        // BODY
        shaderPlaneBody.use();
        // The body shader's texture and lighting are set once here and reused by the propeller
        // draws below.
        setTexture2D(0, texturePlane[this.config.currentPalette], shaderPlaneBody.getSTexture());
        GLES20.glUniform4f(shaderPlaneBody.lightDir, lightDir[0], lightDir[1], lightDir[2], 0.0f);
        GLES20.glUniform4f(shaderPlaneBody.ambient, 0.5f, 0.5f, 0.5f, 0.0f);
        GLES20.glUniform4f(shaderPlaneBody.diffuse, 1.0f, 1.0f, 1.0f, 0.0f);
        GLES20.glUniform1f(shaderPlaneBody.diffuseCoef, 1.0f);
        GLES20.glUniform1f(shaderPlaneBody.diffuseExponent, 1.0f);

        for (int i = 0; i < plane.props.length; i++) {
            float[] prop = plane.props[i];
            // Each propeller is offset by a further 0.23 of a turn, so propellers on one plane
            // don't spin in step.
            float timerPlaneProp = (this.timerPlaneProp.getTimer() + propPhaseOffset + i * 0.23f) % 1.0f;
            drawProp(offsetX, offsetY, offsetZ, prop[0], prop[1], prop[2], timerPlaneProp, rotationZ);
        }

        // The body is drawn after its propellers with the same position and roll.
        shaderPlaneBody.drawModel(this, fmPlaneBody, offsetX, offsetY, offsetZ + 100.0f, 0.0f, rotationZ / 0.0174533f, 0.0f, 1.0f, 1.0f, 1.0f);
    }

    protected void drawProp(float x, float y, float z, float propX, float propY, float propZ, float timerProp, float rotationZ) {
        // These formulas reduce to x1 = propX·cos r + propZ·sin r and z1 = -propX·sin r +
        // propZ·cos r, which rotates the mount point by the plane's roll. With r = 0, the mount
        // stays at (propX, propZ).
        float x1 = (float) ((float) (propX * Math.sin(Math.PI / 2.0 + rotationZ)) + propZ * Math.sin(rotationZ));
        float z1 = (float) ((float) (propX * Math.cos(Math.PI / 2.0 + rotationZ)) + propZ * Math.cos(rotationZ));

        // The spin goes into the same rotation slot that carries the plane's roll for the body, so
        // a propeller turns through 360 degrees per prop period.
        shaderPlaneBody.drawModel(this, fmProp, x + x1, y + propY, z + z1 + 100.0f, 0.0f, timerProp * 360.0f, 0.0f, 1.0f, 1.0f, 1.0f);
    }

    protected void drawTerrain() {
        DiffuseScrollingShader shader;
        // While NORMAL a single texture scrolls. During TRANSITION the target terrain goes on unit
        // 1 and the noise mask on unit 2, driven by the fade timer.
        if (stateTerrain == TerrainState.NORMAL) {
            shader = shaderDiffuseScrollingFiltered;
            shader.use();
        } else {
            shader = shaderDiffuseScrollingFilteredTransition;
            shaderDiffuseScrollingFilteredTransition.use();
            setTexture2D(1, textureTargetTerrain, shaderDiffuseScrollingFilteredTransition.sTargetTexture);
            setTexture2D(2, textureNoise, shaderDiffuseScrollingFilteredTransition.sMaskTexture);
            GLES30.glUniform1f(shaderDiffuseScrollingFilteredTransition.uTransition, timerTerrainTransition.getTimer());
        }
        setTexture2D(0, textureTerrain, shader.getSTexture());
        float uvScale = 3.8f;
        // x shifts the ground sideways by up to ±0.2 with the banking sine, y scrolls it backwards
        // with the ground timer, and z carries the UV tiling factor 3.8.
        GLES20.glUniform3f(shader.uUvOffset, getGroundSideMovementCoefficient() * 0.2f, -timerGroundMovement.getTimer(), uvScale);
        // The unit quad is scaled 30 times to span the view.
        shader.drawModel(this, fmQuad, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0, 30.0f, 30.0f, 30.0f);
    }

    protected void drawWind() {
        shaderWindStripe.use();
        GLES20.glUniform4f(shaderWindStripe.uColor, 0.18f, 0.18f, 0.18f, 1.0f);
        for (int i = 0; i < WIND_COUNT; i++) {
            float position = (float) i / WIND_COUNT;
            // This reduces to 300·sin(i/10·22π). For example, i = 1 gives sin(2.2π) ≈ 0.588, so x
            // ≈ 176.
            float x = WIND_SPREAD_X * (float) ((Math.sin(position * Math.PI * 22.0) + 1) * 0.5) * 2.0f - WIND_SPREAD_X;
            // Each stripe travels from y = 1000 to -1000 per wind cycle, and the stripes are
            // staggered a tenth of a cycle apart.
            float y = WIND_SPREAD_Y - (float) ((timerWind.getTimer() + position) % 1) * WIND_SPREAD_Y * 2.0f;
            // Stripe width alternates between 75 and 125.
            float sx = 100.0f * ((i % 2 == 0) ? 0.75f : 1.25f);
            x += Math.cos(timerWind2.getTimer() * Math.PI * 2.0) * WIND_WONDER;
            shaderWindStripe.draw(this, x, y, sx, 0.0f, 0, 0, 0.03f, 0.6f, 1.0f);
        }
    }

    protected void drawClouds() {
        shaderDiffuse.use();
        setTexture2D(0, fmCloud.getDiffuseID(), shaderDiffuse.getSTexture());
        float timerClouds = this.timerClouds.getTimer();
        // Every frame within the first 1% of the cloud cycle rerolls the layer's rotation among 0,
        // 90, 180 and 270 degrees, so each pass can look different.
        if (timerClouds < 0.01) {
            cloudsRotation = (float) (Math.floor(Math.random() * 4) / 4.0f * 360.0f);
        }
        // The cloud layer slides from y = 1000 to -1000 over one cycle at height 170, scaled 9
        // times.
        shaderDiffuse.drawModel(this, fmCloud, 0.0f, 1000.0f - timerClouds * 2000.0f, 170.0f, 0.0f, 0, cloudsRotation, 9.0f, 9.0f, 9.0f);
    }

    protected float getGroundSideMovementCoefficient() {
        // Returns a value in [-1, 1]. It drives both the terrain's sideways UV shift and the
        // planes' banking, so the roll matches the ground's drift.
        return (float) Math.sin(timerGroundMovement2.getTimer() * Math.PI * 2.0);
    }

    protected void drawFullScreenQuad(IDiffuseShader shader) {
        // This overwrites the scene view matrix; positionCamera rebuilds it on the next frame.
        Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10.0f, 0.0f, 1.0f, 0.0f);

        ((Buffer) mTriangleVerticesVignette).position(0);
        // The quad buffer is interleaved, 5 floats (20 bytes) per vertex: 3 position floats, then
        // 2 texcoords. Moving the position to 3 makes the second pointer start at the first
        // texcoord.
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVerticesVignette);
        ((Buffer) mTriangleVerticesVignette).position(3);

        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVerticesVignette);
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        // The quad uses mOrthoMatrix alone, so it covers the screen whatever the camera does.
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        checkGlError("glDrawArrays");
    }

    protected void drawVignetteObject() {
        shaderVignette.use();
        // The vignette's inner colour is darker in blurred mode (0.33 against 0.4). With the
        // multiplicative blend, that darkens the lock-screen image more.
        if (isBlurredMode()) {
            GLES20.glUniform4f(shaderVignette.getColor0(), 0.33f, 0.33f, 0.33f, 1.0f);
        } else {
            GLES20.glUniform4f(shaderVignette.getColor0(), 0.4f, 0.4f, 0.4f, 1.0f);
        }
        GLES20.glUniform4f(shaderVignette.getColor1(), 1.0f, 1.0f, 1.0f, 1.0f);
        shaderVignette.drawVignette(this, fmVignette, true);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int iWidth, int iHeight) {

        super.onSurfaceChanged(unused, iWidth, iHeight);

        // Clears caches before the projection and sizes are recomputed for the new surface.
        clearCache();

        // Resets the fps statistics for the new surface.
        startTimeMillis = getSystemTime();
        framesCount = 0;

        float ratio = 1.0f;
        // A zero height keeps the ratio at 1 and avoids dividing by zero.
        if (iHeight > 0) {
            ratio = (float) iWidth / iHeight;
        }

        // this projection matrix is applied to object coordinates
        // in the onDrawFrame() method
        if ( iWidth >= iHeight) {
            // Sets the initial projection; prepareDrawObjects replaces it every frame through
            // setFOV.
            setFOV(mProjMatrix, FOV_LANDSCAPE, ratio, Z_NEAR, Z_FAR);
        } else { // portrait
            setFOV(mProjMatrix, FOV_PORTRAIT, ratio, Z_NEAR, Z_FAR);
        }

        screenWidth = iWidth;
        screenHeight = iHeight;

        // Restarting the frame clock keeps the first frame's delta small, so yaw and timers don't
        // jump after a resize.
        lastFrameTime = getSystemTime();
    }

    protected void setFOV() {
        setFOV(screenWidth, screenHeight);
    }

    protected void setFOV(int iWidth, int iHeight) {
        setCameraFOV(FOV_NORMAL, iWidth, iHeight);
    }

    /**
     * The field of view is FOV times the base value, plus m_zoom*10 and cameraDistance. For
     * example, portrait with zoom 0 and cameraDistance 10 gives 35 + 10 = 45.
     */
    protected void setCameraFOV(float FOV, int iWidth, int iHeight) {
        float ratio = 1.0f;
        if (screenHeight > 0) {
            ratio = (float) iWidth / iHeight;
        }

        // this projection matrix is applied to object coordinates
        // in the onDrawFrame() method
        if ( iWidth >= iHeight) {
            setFOV(mProjMatrix, FOV * FOV_LANDSCAPE + m_zoom*10+cameraDistance, ratio, Z_NEAR, Z_FAR);
        } else { // portrait
            setFOV(mProjMatrix, FOV * FOV_PORTRAIT + m_zoom*10+cameraDistance, ratio, Z_NEAR, Z_FAR);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);
        // The cache is cleared once per request; the flag is lowered afterwards.
        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }
    }

    public void setResetScene(boolean iReset) {
        bResetScene = iReset;
    }

    protected float speedMultiplier = 1.0f;
    protected float cameraSpeedMultiplier = 1.0f;

    public void setSpeed(float speedMultiplier) {
        // Only the ground, cloud and wind timers are rescaled. Note that speedMultiplier
        // multiplies periods, so 2 halves the scenery speed, while onDrawFrame multiplies the yaw
        // step by it.
        this.speedMultiplier = speedMultiplier;
        timerGroundMovement.setInterval(GROUND_MOVEMENT_PERIOD * this.speedMultiplier);
        timerGroundMovement2.setInterval(GROUND2_MOVEMENT_PERIOD * this.speedMultiplier);
        timerClouds.setInterval(CLOUDS_PERIOD * this.speedMultiplier);
        timerWind.setInterval(WIND_PERIOD * this.speedMultiplier);
        timerWind2.setInterval(WIND_PERIOD2 * this.speedMultiplier);
    }

    public void setCameraSpeed(float cameraSpeedMultiplier) {
        this.cameraSpeedMultiplier = cameraSpeedMultiplier;
        // Rescales only the orbit period, so a larger value slows the orbit.
        timerCamera.setInterval(CAMERA_PERIOD * cameraSpeedMultiplier);
    }

    public void setColorMode(ColorMode colorMode) {
        // Stored only; createShaders reads it when it builds the shader snippets.
        this.colorMode = colorMode;
    }

    protected void randomizeCamera() {
        // Same offset rule as randomizePlane, so a camera preset is never chosen twice in a row.
        // Direction and speed are rerolled each time.
        currentRandomCamera = (currentRandomCamera + 1 + (int)(Math.random() * (Presets.cameras.length - 2))) % Presets.cameras.length;
        cameraPositionInterpolator.setReverse(Math.random() < 0.5);
        cameraPositionInterpolator.setSpeed(Presets.cameras[currentRandomCamera].speedMultiplier * CAMERA_SPEED * speedMultiplier);
        cameraPositionInterpolator.setPosition(Presets.cameras[currentRandomCamera]);
        cameraPositionInterpolator.reset();
    }

    public void changeSpeed(float speed) {
        // A negative swipe speed sets an impulse of +10 and a positive one -10; onDrawFrame clamps
        // it and decays it back to ±1.
        if (bRotationImpulse) {
            if (speed < 0.0f) {
                rotationImpulse = 10.0f;
            } else {
                rotationImpulse = -10.0f;
            }
        }
    }

    public void setDrawVignette(boolean iDrawVignette) {
        bDrawVignette = iDrawVignette;
    }

    public void setTimeOfDay(TimeOfDay iTimeOfDay) {
        dynamicTimeOfDay.setTimeOfDay(iTimeOfDay);
        bResetScene = true;
    }

    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
    }

    protected void updateVRS(int mode, int modeLimited)
    {
        // Picks the limited-FPS code when frame limiting is on.
        nativeGLES.updateVRS(isLimitFPS() ? modeLimited : mode);
    }

    public void setFloatingRocks(boolean iFloatingRocks) {
        bFloatingRocks = iFloatingRocks;
    }

    public void setGrassAmount(float iGrassAmount) {
        grassAmount = iGrassAmount;
    }

    public void setPlane(int plane) {
        // Sets the index that loadGLData and drawPlane read directly; no fly-away runs.
        this.config.currentPlane = plane;
    }

    public void setTerrain(int terrain) {
        this.config.currentTerrain = terrain;
    }

    public void setFormation(Formation formation) {
        this.config.formation = formation;
    }

    public void setRandomizePlane(boolean bRandomizePlane) {
        this.bRandomizePlane = bRandomizePlane;
    }

    public void setRandomizeTerrain(boolean bRandomizeTerrain) {
        this.bRandomizeTerrain = bRandomizeTerrain;
    }

    public void setRandomizeFormation(boolean bRandomizeFormation) {
        this.bRandomizeFormation = bRandomizeFormation;
    }

    public void setRandomizationInterval(float randomizationIntervalInMinutes) {
        // The value is truncated to whole minutes, so 0.5 becomes 0 and 2.9 becomes 2.
        this.randomizationInterval = (long) randomizationIntervalInMinutes;
    }

    public void setPlanePalette(int planePalette) {
        // The value indexes texturePlane, so it must be 0, 1 or 2.
        config.currentPalette = planePalette;
    }

    public void changePlane(int plane) {
        // Records the target and starts FLY_AWAY; updateTimers loads it when the fly-away
        // completes.
        this.config.nextPlane = plane;
        setPlaneState(PlaneState.FLY_AWAY);
    }

    public void changeTerrain(int terrain) {
        // The target texture is the one loaded as textureTargetTerrain in loadGLData.
        config.nextTerrain = terrain;
        setTerrainState(TerrainState.TRANSITION);
    }

    public void setCameraDistance(float cameraDistance) {
        // Widens the field of view by this amount, and any positive value also raises the orbit by
        // 130.
        this.cameraDistance = cameraDistance;
    }

    public void setBlurredLock(boolean iBLurredLock) {
        // Turning this off keeps the lock screen on the direct, unblurred path.
        bBlurredLock = iBLurredLock;
    }
}

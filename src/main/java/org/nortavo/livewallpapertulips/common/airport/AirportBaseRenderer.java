/*
 * Renders an airport scene with OpenGL ES: a parked airliner with two moving buses and an optional
 * loader, ground with a plane-shadow mask, trees, the airport, two circling distant planes with
 * trails, and rotating clouds. In each frame, onDrawFrame decays the swipe impulse and advances
 * the RotatingTimer fields and the camera interpolator through updateTimers. drawObjects then
 * refreshes the time of day, builds the view and projection matrices, and draws the airplane
 * before the ground. Scene colors and palette textures follow the dynamic time of day, while plane
 * models, the shadow texture, presets and camera paths are all indexed by
 * SceneConfig.currentPlane. The camera moves back and forth along one camera pair, then makes a
 * short, wider-FOV transition to the middle of the next pair.
 */
package org.nortavo.livewallpapertulips.common.airport;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.MatrixUtils;
import org.nortavo.livewallpapertulips.common.MinMagFilter;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.Vector;
import org.nortavo.livewallpapertulips.common.airport.shaders.CloudShader;
import org.nortavo.livewallpapertulips.common.airport.shaders.ColorShader;
import org.nortavo.livewallpapertulips.common.airport.shaders.DiffuseTwoColoredSdfShader;
import org.nortavo.livewallpapertulips.common.airport.shaders.PlaneBodyLitShader;
import org.nortavo.livewallpapertulips.common.airport.shaders.PlaneTracesShader;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;
import org.nortavo.livewallpapertulips.common.dynamictime.DynamicTimeOfDay;
import org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.nativeopengles.NativeGLES;

/**
 * Base class for renderers that shares common materials and draw methods
 */
public class AirportBaseRenderer extends BaseRenderer implements RendererWithExposedMethods {

    /**
     * Multiplier to all times
     */
    protected float speedMultiplier = 1;

    /**
     * Set as the interpolator speed in the constructor. CAMERA_MIN_DURATION is its normal minimum
     * duration; setCameraState shortens it to CAMERA_TRANSITION_PERIOD for transitions, and
     * updateCameraInterpolator restores it.
     */
    private static final float CAMERA_SPEED = 1000000.0f;
    private static final float CAMERA_MIN_DURATION = 18000f;
    /**
     * Base field-of-view angles that setCameraFOV multiplies by its fovDegrees factor.
     * FOV_LANDSCAPE is chosen when width >= height, so with FOV_NORMAL of 1 a portrait screen gets
     * 55 and a landscape one 25.
     */
    private static final float FOV_PORTRAIT = 55f;
    private static final float FOV_LANDSCAPE = 25f;
    protected static final float FOV_NORMAL = 1.0f;
    /**
     * Extra angle added to the field of view during a transition. It is scaled by sin² of the
     * interpolator timer, so the full 30 applies only at the midpoint.
     */
    private static final float FOV_TRANSITION = 30f;
    /**
     * Near and far clip distances used by every projection set in this class; the far plane is
     * 1400 times the near one.
     */
    protected static final float Z_NEAR = 200.0f;
    protected static final float Z_FAR = 280000.0f; // long draw distance
    protected float fogStartDistance;
    /**
     * Created and initialized in the constructor, then used for the GL extension test and for
     * resetting and updating variable rate shading around each draw.
     */
    protected final NativeGLES nativeGLES;
    /**
     * One-shot request checked in onSurfaceCreated: when true, the cache is cleared after the base
     * surface setup and the flag drops back to false.
     */
    protected Boolean bCleanUpCache = false;

    /**
     * Vertex layout for fmGroundColored, keyed by shaderDiffuse attribute locations: three 32-bit
     * floats at byte 0 (12 bytes), then two normalized unsigned bytes of texture coordinate at
     * byte 12, in a 16-byte stride. It is filled in createShaders, because the keys exist only
     * after the shader is built.
     */
    private final Map<Integer, AttributeDescriptor> attribsDiffuseFP32 = new HashMap<Integer, AttributeDescriptor>();
    /**
     * Position-only layout for fmPlaneDistant, keyed by the shaderColor vertex location: three
     * half floats (6 bytes) at byte 0 in an 8-byte stride.
     */
    private final Map<Integer, AttributeDescriptor> attribsColorCompact = new HashMap<Integer, AttributeDescriptor>();
    /**
     * Compact textured layout for fmPlaneUnlit: three half floats at byte 0, then two normalized
     * unsigned bytes at byte 6, together filling the 8-byte stride.
     */
    private final Map<Integer, AttributeDescriptor> attribsDiffuseCompact = new HashMap<Integer, AttributeDescriptor>();

    // auto rotation
    private final boolean bAutoRotate = true;
    private final float autoRotationSpeed = 1;
    /**
     * Swipe rotation impulse, limited to ±30 in onDrawFrame. It starts at 0 and settles to ±1 once
     * a swipe has decayed.
     */
    private float rotationImpulse;

    // flag for gl data reloading
    private boolean bResetScene = false;

    // flag on whether to draw vignette
    protected Boolean bDrawVignette = false;

    // colors
    protected ColorMode colorMode = ColorMode.Normal;

    // models
    protected FullModel fmSky;
    /**
     * Shader programs are created in createShaders and models in loadGLData; the draw methods
     * assume both have run.
     */
    private CloudShader shaderCloud;
    private ColorShader shaderColor;
    private DiffuseShader shaderDiffuse;
    /**
     * Separate diffuse program handed to settingsOverlay.drawOverlay in performDrawObjects.
     */
    protected DiffuseShader shaderDiffuseNoPreprocessing;
    private DiffuseTwoColoredSdfShader shaderDiffuseTwoColoredSdf;
    private FullModel fmGroundColored;
    private FullModel fmGround;
    private FullModel fmLoader;
    private FullModel fmBus;
    private FullModel fmPlaneShadow;
    private FullModel fmPlaneDistant;
    private FullModel fmPlaneTraces;
    private FullModel fmTrees;
    private FullModel fmClouds;
    private FullModel fmPlaneUnlit;
    private FullModel fmPlaneLit;
    private PlaneTracesShader shaderPlaneTraces;
    private PlaneBodyLitShader shaderPlaneBody;
    /**
     * Name of the plane-shadow distance-field texture, -1 until loadGLData loads it. drawGround
     * binds it for the shadow mask.
     */
    protected int texturePlaneShadowSdf = -1;

    /**
     * Same as the boolean overload with false, so the color expression targets gl_FragColor.
     */
    protected ShaderPreprocessing[] getFragmentPreprocessing() {
        return getFragmentPreprocessing(false);
    }

    protected ShaderPreprocessing[] getFragmentPreprocessing(boolean bFragColor) {
        String fragColorName;
        if (bFragColor) {
            fragColorName = "fragColor";
        } else {
            fragColorName = "gl_FragColor";
        }

        // brightnessContrast maps each RGB channel c to (c - 0.5) * contrast + 0.5 + brightness
        // and keeps alpha. For example, with 0.2 and 1.1, a channel of 0.5 becomes 0.7.
        switch (colorMode) {
            case Grayscale:
                return new ShaderPreprocessing[] {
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

            // With brightness 100 and contrast 600, the result jumps past 0 or 1 except in a
            // narrow band around c ≈ 0.3325. For example, 0.30 gives -19.5 and 0.34 gives 4.5.
            // Once the gray is stored in a normalized color buffer, the image becomes nearly pure
            // black and white.
            case BlackAndWhite:
                return new ShaderPreprocessing[] {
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

            // Sepia is the softened gray (brightness 0.3, contrast 0.9) multiplied by a fixed warm
            // tint per channel, with alpha multiplied by 1.0.
            case Sepia:
                return new ShaderPreprocessing[] {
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

            case HighContrast:
                return new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/",
                        "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                        "{\n" +
                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColorName + " = brightnessContrast(" + fragColorName + ", 0.1, 1.4);")
                };

            case LowContrast:
                return new ShaderPreprocessing[] {
                        new ShaderPreprocessing("/*UNIFORMS*/",
                                "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                                        "{\n" +
                                        "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                                        "}\n"),
                        new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColorName + " = brightnessContrast(" + fragColorName + ", 0.0, 0.8);")
                };

            // reduceColors with 2.0 rounds every component, alpha included, to one of 0, 0.5 or 1.
            // For example, 0.2 gives floor(0.9)/2 = 0, 0.3 gives floor(1.1)/2 = 0.5, and 0.8 gives
            // floor(2.1)/2 = 1.
            case LimitedColors:
                return new ShaderPreprocessing[] {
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

            // Normal mode adds no code, like the fallback after the switch.
            case Normal:
                return new ShaderPreprocessing[] {

                };

        }

        // no preprocessing for other color modes
        return new ShaderPreprocessing[] {};

    }

    /**
     * Palette texture names in the order day, night, dawn, dusk, matching both the loading order
     * in loadGLData and the indices used by getTexturePalette. Each stays -1 until loaded.
     */
    protected final int[] texturePalettes = {
            -1, -1, -1, -1
    };

    /**
     * Camera eye copied from the interpolator in positionCamera. viewDir holds the normalized
     * direction from the look-at target back to the eye, and upDir is the world +Z axis it is
     * measured against.
     */
    protected final Point3D cameraPosition = new Point3D(0, 0, 800);
    protected final float[] viewDir = {0,0,0};
    protected final float[] upDir = {0,0,1};

    // load-on-demand related things
    protected boolean bReloadScene = false;

    /**
     * Object that encapsulates dynamic timer of the day
     */
    private final DynamicTimeOfDay dynamicTimeOfDay = new DynamicTimeOfDay();

    /**
     * Interpolates camera position between keypoints
     */
    private final CameraPositionInterpolator cameraPositionInterpolator = new CameraPositionInterpolator();
    /**
     * Direction flag saved when a transition starts and restored when animation resumes, so the
     * camera continues the way it was heading.
     */
    private boolean previousCameraReverse = false;

    // airplane-related stuff
    private static final float CAMERA_PERIOD = /* camera rotation period ms */ 87000;
    /**
     * Timer periods in milliseconds: a distant plane circles once per 82.2 s, cloud pulsing
     * repeats every 15 s, one cloud turn takes 500 s, and a bus crosses in 60 s.
     */
    private static final float CAMERA_TRANSITION_PERIOD = 1500;
    private static final float DISTANT_PLANE_PERIOD = 82200;
    private static final float CLOUDS_ANIMATION_PERIOD = 15000;
    private static final float CLOUDS_ROTATION_PERIOD = 500000;
    private static final float BUS_PERIOD = 60000;
    /**
     * A bus moves along x from BUS_X_START to BUS_X_END at fixed y BUS_Y. BUS_TRAVEL is the span,
     * 199605.636.
     */
    private static final float BUS_X_START = -94150.05f;
    private static final float BUS_X_END = 105455.586f;
    private static final float BUS_TRAVEL = BUS_X_END - BUS_X_START;
    private static final float BUS_Y = 4612.632f;
    /**
     * Looping timers whose getTimer value is used here as a phase from 0 up to 1; each advances in
     * updateTimers.
     */
    private final RotatingTimer timerCamera;
    private final RotatingTimer timerDistantPlaneRotating;
    private final RotatingTimer timerCloudsAnimation;
    private final RotatingTimer timerCloudsRotation;
    private final RotatingTimer timerBus;

    /**
     * Camera view angle, used for contrast calculation
     */
    private float viewAngle = 0;

    /**
     * Texture filter with minimum/magnification being GL_NEAREST
     */
    protected final MinMagFilter filterNearest = new MinMagFilter() {{
        // Nearest filtering stops the sampler from blending neighbouring palette texels; it is
        // used for the palette textures.
        minFilter = GLES20.GL_NEAREST;
        magFilter = GLES20.GL_NEAREST;
    }};

    /**
     * The state starts as Animating, so the nextCamera call in the first onSurfaceCreated makes a
     * real transition to camera index 1. currentCamera indexes the current plane's camera array.
     */
    private CameraState stateCamera = CameraState.Animating;
    private int currentCamera = 0;

    /**
     * Object that takes care of the settings indicator overlay
     */
    protected final SettingsOverlay settingsOverlay;

    /**
     * Initializes a new instance of the renderer
     * 
     */
    public AirportBaseRenderer(Context context, IWallpaper wallPaper) {
        // At this point speedMultiplier still holds its initializer value of 1, so the camera and
        // distant-plane timers get the plain CAMERA_PERIOD and DISTANT_PLANE_PERIOD. A later
        // setSpeed does not change these periods.
        super(context, wallPaper);
        // With bDebug false, the fps logging in onDrawFrame never runs.
        bDebug = false;
        nativeGLES = new NativeGLES();
        nativeGLES.initialize();
        timerCamera = new RotatingTimer(CAMERA_PERIOD * speedMultiplier);
        timerDistantPlaneRotating = new RotatingTimer(DISTANT_PLANE_PERIOD * speedMultiplier);
        timerCloudsAnimation = new RotatingTimer(CLOUDS_ANIMATION_PERIOD);
        timerCloudsRotation = new RotatingTimer(CLOUDS_ROTATION_PERIOD);
        timerBus = new RotatingTimer(BUS_PERIOD);
        cameraPositionInterpolator.setSpeed(CAMERA_SPEED);
        cameraPositionInterpolator.setMinDuration(CAMERA_MIN_DURATION);
        // Loads camera pair 0 of the current plane, so SceneConfig.currentPlane must already index
        // a valid camera array when the renderer is built.
        updateCameraInterpolator();
        // The overlay gets this renderer; it is initialized at the end of loadGLData and drawn
        // only in preview mode.
        settingsOverlay = new SettingsOverlay(this);
    }

    @Override
    protected void createShaders() {
        // The extension test runs first, before any shader object is created.
        nativeGLES.testGlExtensions();

        // Shaders are created before the attribute maps are filled, because the maps are keyed by
        // the attribute locations these programs report.
        shaderDiffuseNoPreprocessing = new DiffuseShader();
        shaderDiffuse = new DiffuseShader();
        shaderDiffuseTwoColoredSdf = new DiffuseTwoColoredSdfShader();
        shaderColor = new ColorShader();
        shaderCloud = new CloudShader();
        shaderPlaneTraces = new PlaneTracesShader();
        shaderPlaneBody = new PlaneBodyLitShader();

        //noinspection ConstantConditions
        attribsDiffuseFP32.put(shaderDiffuse.getRm_Vertex(), new AttributeDescriptor(3, GLES20.GL_FLOAT, false, 16, 0));
        //noinspection ConstantConditions
        attribsDiffuseFP32.put(shaderDiffuse.getRm_TexCoord0(), new AttributeDescriptor(2, GLES20.GL_UNSIGNED_BYTE, true, 16, 12));
        //noinspection ConstantConditions
        attribsColorCompact.put(shaderColor.getRm_Vertex(), new AttributeDescriptor(3, GLES30.GL_HALF_FLOAT, false, 8, 0));
        //noinspection ConstantConditions
        attribsDiffuseCompact.put(shaderDiffuse.getRm_Vertex(), new AttributeDescriptor(3, GLES30.GL_HALF_FLOAT, false, 8, 0));
        //noinspection ConstantConditions
        attribsDiffuseCompact.put(shaderDiffuse.getRm_TexCoord0(), new AttributeDescriptor(2, GLES20.GL_UNSIGNED_BYTE, true, 8, 6));
    }

    /**
     * Call when we need to clear all caches
     */
    @Override
    protected void clearCache() {
        super.clearCache();
        // The garbage collection request follows the base cache clear, which releases those
        // references first.
        System.gc(); // order a garbage collection
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos.opengles.GL10)
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // conventional frames counting...

        long systemTime = getSystemTime();
        // Process swipe auto rotation impulse:
        if(rotationImpulse != 1 && rotationImpulse != -1) {
            // Each frame keeps a fraction of the swipe impulse equal to 1 - elapsed/600 ms, so a
            // 60 ms frame keeps 90%. Once its size falls below 1, it snaps to -1 or 1, so rotation
            // carries on slowly in the last swipe direction. The field starts at 0, which snaps to
            // 1 on the first frame. A frame of 600 ms or more keeps none, and the sign stays.
            float impulseSign = Math.signum(rotationImpulse);
            rotationImpulse *= Math.max(0f, 1 - (System.currentTimeMillis() - lastFrameTime) / 600f);
            if(Math.abs(rotationImpulse) < 1) {
                if(impulseSign < 0) {
                    rotationImpulse = -1;
                } else {
                    rotationImpulse = 1;
                }
            }
        }
        // Limits the impulse to ±30, so a hard swipe turns at most 30 times the resting speed.
        if(Math.abs(rotationImpulse) > 30) {
            if(rotationImpulse < 0) {
                rotationImpulse = -30;
            } else {
                rotationImpulse = 30;
            }
        }

        // Each 350 ms of elapsed time turns the yaw by one unit times the impulse and
        // speedMultiplier. A 16 ms frame at impulse 1 adds about 0.046, and at impulse 30 about
        // 1.37. The modulo keeps the value between -360 and 360.
        angleYaw += ((System.currentTimeMillis() - lastFrameTime) / 350f * rotationImpulse) * speedMultiplier;
        angleYaw %= 360;
        // Timers advance before drawing, so this frame is drawn with the new phases.
        updateTimers(systemTime, lastFrameTime);
        drawObjects();
        framesCount++; // how many frames we've drawn
        if (bDebug && (framesCount % 100) == 0) // time for friendly logging
        {
            // Average fps since startTimeMillis. For example, 600 frames in 10000 ms gives 60.
            fps = (framesCount * 1000) / (getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + fps);
        }
        // Uses the time captured at the start of the frame, so the next frame's elapsed time
        // includes this frame's drawing.
        lastFrameTime = systemTime;
        syncFPS();
    }

    /**
     * Update all timers.<br>
     * Must be called from base classes
     * 
     * @param time
     *            Current system time
     * @param lastTime
     *            Last frame time
     */
    protected void updateTimers(long time, long lastTime) {
        // Every timer receives the same pair of times, keeping all animations in step.
        timerCamera.iterate(time, lastTime);
        timerDistantPlaneRotating.iterate(time, lastTime);
        timerCloudsAnimation.iterate(time, lastTime);
        timerCloudsRotation.iterate(time, lastTime);
        timerBus.iterate(time, lastTime);
        // The interpolator is advanced by absolute time. The check below matches only when its
        // timer is exactly 1f: in Animating the direction flips and the run restarts, so the
        // camera moves back and forth over one pair; at the end of a transition, animation starts
        // on the next pair.
        cameraPositionInterpolator.iterate(time);
        if (cameraPositionInterpolator.getTimer() == 1f) {
            // switch animation direction or start animating next position
            if (stateCamera == CameraState.Animating) {
                cameraPositionInterpolator.setReverse(!cameraPositionInterpolator.getReverse());
                cameraPositionInterpolator.reset();
            } else {
                setCameraState(CameraState.Animating);
            }
        }
    }

    /**
     * Setup OpenGL view matrix for a frame
     */
    protected void positionCamera(double time) {
        // The interpolator's rotation point is used as the look-at target, with +Z as the up
        // vector.
        float eyeX = cameraPositionInterpolator.getCameraPosition().x;
        float eyeY = cameraPositionInterpolator.getCameraPosition().y;
        float eyeZ = cameraPositionInterpolator.getCameraPosition().z;
        float centerX = cameraPositionInterpolator.getCameraRotation().x;
        float centerY = cameraPositionInterpolator.getCameraRotation().y;
        float centerZ = cameraPositionInterpolator.getCameraRotation().z;
        Matrix.setLookAtM(mVMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, 0f, 0f, 1f);
        this.cameraPosition.x = eyeX;
        this.cameraPosition.y = eyeY;
        this.cameraPosition.z = eyeZ;
        // viewDir points from the target back to the eye. For example, an eye at (1000, 0, 1000)
        // looking at the origin gives about (0.707, 0, 0.707) after normalizing, so viewAngle is
        // about 0.707.
        this.viewDir[0] = eyeX - centerX;
        this.viewDir[1] = eyeY - centerY;
        this.viewDir[2] = eyeZ - centerZ;
        MatrixUtils.normalize(viewDir);
        viewAngle = Vector.dot(viewDir, upDir);
    }

    @Override
    protected void drawObjects() {
        // One time value is used for both phases. The time of day and camera are updated in
        // prepareDrawObjects before any color or palette lookup in the drawing phase.
        long time = getSystemTime();
        prepareDrawObjects(time);
        performDrawObjects(time);
    }

    /**
     * Prepare render - must be called from base classes
     */
    protected void prepareDrawObjects(long time) {
        // The time of day is refreshed first, so getSceneColors and getTexturePalette give the
        // same preset for the whole frame.
        dynamicTimeOfDay.updateTimeOfDay();
        positionCamera(time);
        setFOV();
    }

    protected void clearColor() {
        // The sky color serves as the clear color, so pixels no model covers show sky. Alpha is
        // forced to 1.
        float[] color = getSceneColors().SKY;
        GLES20.glClearColor(color[0], color[1], color[2], 1.0f);
    }

    /**
     * Actual rendering step, must be called from subclasses
     */
    protected void performDrawObjects(long time) {
        // Shading rate is reset before clearing and again after the scene, so the overlay draws at
        // the default rate.
        nativeGLES.resetVRS();
        clearColor();
        GLES20.glColorMask(true, true, true, true);
        // Binds the default framebuffer with a full-screen viewport before the clear, then sets
        // the state the draw methods expect: no blending and back-face culling. drawGround turns
        // blending on for trails and switches it off again.
        GLES20.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, screenWidth, screenHeight);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        // Recomputes view and projection from the interpolator's current state. With no timer step
        // since prepareDrawObjects, the matrices come out the same.
        positionCamera(time);
        setFOV();
        drawSceneObjects(time);
        nativeGLES.resetVRS();

        WallpaperService.Engine engine = getEngine();
        // The overlay is drawn only when the engine exists and runs as a preview.
        if (engine != null && engine.isPreview()) {
            // draw overlay
            settingsOverlay.drawOverlay(shaderDiffuseNoPreprocessing);
        }
    }

    /**
     * Draw all objects in the scene, should be called from the subclass
     */
    protected void drawSceneObjects(long time) {
        // plane
        drawAirplane();
        // ground with airport
        drawGround();
    }

    protected int getTexturePalette() {
        // Day, and any value not listed, uses palette 0; Night uses 1, Dawn 2 and Dusk 3, which
        // hold the day, night, sunrise and sunset images loaded in loadGLData.
        switch (dynamicTimeOfDay.getDynamicTimeOfDay()) {
            case Day:
            default:
                return texturePalettes[0];
            case Night:
                return texturePalettes[1];
            case Dawn:
                return texturePalettes[2];
            case Dusk:
                return texturePalettes[3];
        }
    }

    protected TimeOfDayPreset getSceneColors() {
        // Uses the same index mapping as getTexturePalette, but returns the preset from
        // SceneConfig.timesOfDay, so textures and flat colors always match.
        switch (dynamicTimeOfDay.getDynamicTimeOfDay()) {
            case Day:
            default:
                return SceneConfig.timesOfDay[0];
            case Night:
                return SceneConfig.timesOfDay[1];
            case Dawn:
                return SceneConfig.timesOfDay[2];
            case Dusk:
                return SceneConfig.timesOfDay[3];
        }
    }

    protected void drawAirplane() {
        // The preset is picked by SceneConfig.currentPlane, the same index used to load the plane
        // models and cameras, so they describe the same aircraft.
        PlanePreset plane = PlanePresets.presets[SceneConfig.currentPlane];
        TimeOfDayPreset colors = getSceneColors();

        // airplane unlit
        updateVRS(38566, 38568);
        // The unlit parts use the palette texture and the compact half-float layout. A different
        // shading-rate pair is chosen for each pass through updateVRS.
        shaderDiffuse.use();
        setTexture2D(0, getTexturePalette(), shaderDiffuse.getSTexture()); // set palette texture
        //noinspection ConstantConditions
        shaderDiffuse.drawModel(this, fmPlaneUnlit, 0, 0, 0, 0, 0, 0, 1, 1, 1, attribsDiffuseCompact); // draw the rest
        // airplane
        updateVRS(38566, 38569);
        shaderPlaneBody.use();
        setTexture2D(0, getTexturePalette(), shaderPlaneBody.getSTexture());
        // Both light directions are sent with w = 0, which marks them as directions rather than
        // positions. The ambient terms come from the plane and ground shadow colors, and the
        // diffuse term from the body color of the current time of day.
        GLES30.glUniform4f(shaderPlaneBody.getLightDir(), plane.lightDir[0], plane.lightDir[1], plane.lightDir[2],
                0);
        //noinspection ConstantConditions
        GLES30.glUniform4f(shaderPlaneBody.getLightDir2(), plane.lightDir2[0], plane.lightDir2[1], plane.lightDir2[2],
                0);
        //noinspection ConstantConditions
        GLES30.glUniform4f(shaderPlaneBody.getAmbient(), colors.PLANE_SHADOW[0], colors.PLANE_SHADOW[1],
                colors.PLANE_SHADOW[2], 0);
        //noinspection ConstantConditions
        GLES30.glUniform4f(shaderPlaneBody.getAmbient2(), colors.GROUND_SHADOW[0], colors.GROUND_SHADOW[1],
                colors.GROUND_SHADOW[2], 0);
        //noinspection ConstantConditions
        GLES30.glUniform4f(shaderPlaneBody.getDiffuse(), colors.PLANE_BODY[0], colors.PLANE_BODY[1],
                colors.PLANE_BODY[2], 0);
        //noinspection ConstantConditions
        GLES30.glUniform1f(shaderPlaneBody.getDiffuseCoef(), plane.diffuseCoef);
        //noinspection ConstantConditions
        GLES30.glUniform1f(shaderPlaneBody.getDiffuseCoef2(), plane.diffuseCoef2);
        //noinspection ConstantConditions
        GLES30.glUniform1f(shaderPlaneBody.getDiffuseExponent(), 124);
        // The bus and loader are drawn with the same bound program, so they reuse every lighting
        // uniform set above.
        shaderPlaneBody.drawModel(this, fmPlaneLit, 0, 0, 0, 0, 0, 0, 1, 1, 1);
        // draw bus animation
        shaderPlaneBody.drawModel(this, fmBus, BUS_X_START + BUS_TRAVEL * timerBus.getTimer(), BUS_Y, 0, 0, 0, 0, 1,
                1, 1);
        // The second bus runs half a period behind the first. At timer 0.7 the first bus is at
        // phase 0.7 and the second at (1.2 % 1) = 0.2, which is x = -94150.05 + 199605.636 * 0.2 ≈
        // -54228.9.
        shaderPlaneBody.drawModel(this, fmBus, BUS_X_START + BUS_TRAVEL * ((0.5f + timerBus.getTimer()) % 1f), BUS_Y,
                0, 0, 0, 0, 1, 1, 1);
        // The loader is drawn only for presets whose drawLoader flag is set.
        if (plane.drawLoader) {
            // boarding loader
            shaderPlaneBody.drawModel(this, fmLoader, 0, 0, 0, 0, 0, 0, 1, 1, 1);
        }
    }

    protected void drawGround() {
        float[] colorGround = getSceneColors().GROUND;
        float[] colorGroundShadow = getSceneColors().GROUND_SHADOW;
        float[] colorTrees = getSceneColors().TREES;
        float[] colorClouds = getSceneColors().CLOUDS;

        // The contrast grows with camera elevation: the full sdfContrastMax is added when looking
        // straight down, and none when viewAngle is zero or negative, thanks to the max.
        float maskContrast = SceneConfig.sdfContrast + Math.max(viewAngle, 0f) * SceneConfig.sdfContrastMax;

        // ground shadow mask
        updateVRS(38574, 38574);
        shaderDiffuseTwoColoredSdf.use();
        // The shadow distance-field texture is mixed between the ground color (color1) and the
        // ground shadow color (color2) with the brightness and contrast given above.
        setTexture2D(0, texturePlaneShadowSdf, shaderDiffuseTwoColoredSdf.getSTexture());
        //noinspection ConstantConditions
        GLES20.glUniform2f(shaderDiffuseTwoColoredSdf.getBrightnessContrast(), SceneConfig.sdfBrightness, maskContrast);
        //noinspection ConstantConditions
        GLES20.glUniform4f(shaderDiffuseTwoColoredSdf.getColor1(), colorGround[0], colorGround[1], colorGround[2], 1);
        //noinspection ConstantConditions
        GLES20.glUniform4f(shaderDiffuseTwoColoredSdf.getColor2(), colorGroundShadow[0], colorGroundShadow[1],
                colorGroundShadow[2], 1);
        shaderDiffuseTwoColoredSdf.drawModel(this, fmPlaneShadow, 0f, 0f, 0f, 0f, 0f, 0f, 1, 1, 1);
        // ground behind airport
        shaderColor.use();
        // The flat ground and then the trees share one color program; only the color uniform
        // changes between the two draws.
        GLES20.glUniform4f(shaderColor.getColor(), colorGroundShadow[0], colorGroundShadow[1], colorGroundShadow[2], 1);
        shaderColor.drawModel(this, fmGround, 0f, 0f, 0f, 0f, 0f, 0f, 1, 1, 1);
        // trees
        GLES20.glUniform4f(shaderColor.getColor(), colorTrees[0], colorTrees[1], colorTrees[2], 1);
        shaderColor.drawModel(this, fmTrees, 0f, 0f, 0f, 0f, 0f, 0f, 1, 1, 1);
        // airport
        shaderDiffuse.use();
        // The airport model uses the FP32 vertex layout, unlike the compact layout of the unlit
        // plane parts.
        setTexture2D(0, getTexturePalette(), shaderDiffuse.getSTexture()); // set palette texture
        //noinspection ConstantConditions
        shaderDiffuse.drawModel(this, fmGroundColored, 0f, 0f, 0f, 0f, 0f, 0f, 1, 1, 1, attribsDiffuseFP32);
        // distant planes
        drawDistantPlane(0, 0);
        // The second distant plane is half a circle (π) ahead and 3500 units higher, so the two
        // never meet.
        drawDistantPlane((float) Math.PI, 3500);
        // clouds
        GLES30.glDepthMask(false);
        // Clouds are depth-tested but write no depth, so the trails drawn after them are not
        // rejected by cloud depth. Depth writes are restored straight after.
        shaderCloud.use();
        GLES20.glUniform4f(shaderCloud.getColor(), colorClouds[0], colorClouds[1], colorClouds[2], 1);
        // The cloud time uniform follows sin(2π·phase), swinging from -1 to 1 and back once per 15
        // s.
        GLES20.glUniform1f(shaderCloud.getTime(), (float) Math.sin(2.0d * Math.PI * timerCloudsAnimation.getTimer()));
        // The cloud layer turns about Z around a fixed x,y offset, one full turn per cloud
        // rotation period, and is scaled 1.15 in x and y.
        shaderCloud.drawModel(this, fmClouds, -7737.234f, -28334.416f, 0, 0f, 0f, 360f * timerCloudsRotation.getTimer(),
                1.15f, 1.15f, 1f);
        GLES30.glDepthMask(true);
        // plane traces
        GLES30.glEnable(GLES20.GL_BLEND);
        // RGB is alpha-blended, while the alpha factors (zero for source, one for destination)
        // leave the framebuffer alpha unchanged. Blending is switched off afterwards, as
        // performDrawObjects expects.
        GLES30.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE);
        drawDistantPlaneTraces(0, 0);
        drawDistantPlaneTraces((float) Math.PI, 3500);
        GLES30.glDisable(GLES20.GL_BLEND);
    }

    protected void drawDistantPlane(float phaseOffset, float holding){
        float[] color = getSceneColors().PLANE_DISTANT;
        // Phase 0 to 1 becomes an angle on a circle of radius 50000 around the origin at height
        // 5500 + holding. The heading rz = π - angle keeps the plane tangent to the circle. For
        // example, at phase 0.25 the plane is at about (50000, 0) with rz = π/2. The -0.471
        // banking is about -27 degrees.
        float angle = timerDistantPlaneRotating.getTimer() * (float) Math.PI * 2 + phaseOffset;
        calculateTransformMatricesWithBanking((float) (Math.sin(angle) * 50000.0f), (float) (Math.cos(angle) * 50000.0f), 5500 + holding, 0, 0, (float) Math.PI - angle, 0.4f, 0.4f, 0.4f, -0.47123894f);
        shaderColor.use();
        //noinspection ConstantConditions
        GLES20.glUniform4f(shaderColor.getColor(), color[0], color[1], color[2], 1);
        // The matrices built just above are used as they are, so no position is passed to this
        // draw.
        shaderColor.drawModelWithoutTransform(this, fmPlaneDistant, attribsColorCompact);
    }

    protected void drawDistantPlaneTraces(float phaseOffset, float holding){
        float[] color = getSceneColors().PLANE_DISTANT_TRACES;
        float angle = timerDistantPlaneRotating.getTimer() * (float) Math.PI * 2 + phaseOffset;
        // Uses the same transform as drawDistantPlane with the same arguments, so each trail lines
        // up with its plane.
        calculateTransformMatricesWithBanking((float) (Math.sin(angle) * 50000.0f), (float) (Math.cos(angle) * 50000.0f), 5500 + holding, 0, 0, (float) Math.PI - angle, 0.4f, 0.4f, 0.4f, -0.47123894f);
        shaderPlaneTraces.use();
        //noinspection ConstantConditions
        GLES20.glUniform4f(shaderPlaneTraces.getColor(), color[0], color[1], color[2], 1);
        shaderPlaneTraces.drawModelWithoutTransform(this, fmPlaneTraces, null);
    }

    /**
     * Builds model and MVP matrices with an extra banking rotation around X axis.
     * Rotation angles are in radians.
     */
    private void calculateTransformMatricesWithBanking(float tx, float ty, float tz, float rx, float ry, float rz,
            float sx, float sy, float sz, float banking) {
        // With Android column-vector matrices, the last rotation applies to vertices first. Each
        // vertex is banked about the model X axis, rotated by rz, ry, rx, scaled, then translated.
        // The MVP below is projection × view × model.
        Matrix.setIdentityM(mMMatrix, 0);
        rotateMatrix(mVMatrix, 0, 0, 1, 0, 0);
        Matrix.translateM(mMMatrix, 0, tx, ty, tz);
        Matrix.scaleM(mMMatrix, 0, sx, sy, sz);
        // radians to degrees
        rotateMatrix(mMMatrix, 0, rx / 0.0174533f, 1, 0, 0);
        rotateMatrix(mMMatrix, 0, ry / 0.0174533f, 0, 1, 0);
        rotateMatrix(mMMatrix, 0, rz / 0.0174533f, 0, 0, 1);
        rotateMatrix(mMMatrix, 0, banking / 0.0174533f, 1, 0, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        // Every surface size change clears the cache and restarts fps counting.
        clearCache();
        startTimeMillis = getSystemTime();
        framesCount = 0;
        // A zero height falls back to an aspect of 1, so the division cannot fail.
        float aspect = (height > 0) ? ((float) width / height) : (1f);
        if (width >= height) {
            setFOV(mProjMatrix, FOV_LANDSCAPE, aspect, Z_NEAR, Z_FAR);
        } else {
            setFOV(mProjMatrix, FOV_PORTRAIT, aspect, Z_NEAR, Z_FAR);
        }

        screenWidth = width;
        screenHeight = height;
        // Resetting lastFrameTime keeps the first frame after a resize from seeing a long elapsed
        // time in the impulse decay and yaw step.
        lastFrameTime = getSystemTime();
    }

    /**
     * Sets default field of view
     */
    protected void setFOV() {
        setFOV(screenWidth, screenHeight);
    }

    /**
     * Sets default field of view
     *
     * @param width  Screen width
     * @param height Screen height
     */
    protected void setFOV(int width, int height) {
        // Passes FOV_NORMAL, so the base angle is used unchanged before zoom and transition
        // widening.
        setCameraFOV(FOV_NORMAL, width, height);
    }

    /**
     * Set field of view, widened during transitions
     */
    protected void setCameraFOV(float fovDegrees, int width, int height) {
        float aspect = (screenHeight > 0) ? ((float) width / height) : (1f);
        // The angle is the base angle times fovDegrees, plus 10 per unit of m_zoom. During a
        // transition, sin²(π·t)·30 is added, which is 0 at both ends and 30 at t = 0.5. For
        // example, a portrait screen at zero zoom and t = 0.25 gets 55 + 15 = 70.
        float fov = fovDegrees * ((width >= height) ? FOV_LANDSCAPE : FOV_PORTRAIT) + (m_zoom * 10f);
        if (stateCamera == CameraState.Transitioning) {
            fov += (float) Math.pow(Math.sin(cameraPositionInterpolator.getTimer() * Math.PI), 2) * FOV_TRANSITION;
        }
        setFOV(mProjMatrix, fov, aspect, Z_NEAR, Z_FAR);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Randomizes at most once per day of month. The first call only stores the Calendar; a
        // later surface creation on a different day randomizes the scene and sets bReloadScene
        // before the base surface setup runs.
        if (bRandomize) {
            Calendar cal = Calendar.getInstance();
            if (prevCalendar == null) {
                prevCalendar = cal;
            }
            if (cal.get(Calendar.DAY_OF_MONTH) != prevCalendar.get(Calendar.DAY_OF_MONTH)) {
                randomizeScene();
                bReloadScene = true;
            }
            prevCalendar = cal;
        }

        super.onSurfaceCreated(gl, config);

        if (bCleanUpCache) {
            clearCache();
            bCleanUpCache = false;
        }

        // Each surface creation starts a transition to the next camera. This happens only from
        // Animating; when a transition is already running, the call just keeps the Transitioning
        // state.
        nextCamera();
    }

    private void nextCamera()
    {
        setCameraState(CameraState.Transitioning);
    }

    @Override
    protected void loadModels() {
        // we don't need other models
    }

    @Override
    protected void loadTextures() {
        // we don't need other textures
    }

    @Override
    protected void loadGLData() {

        // bResetScene is set by setPlane, setTimeOfDay or setResetScene. The plane-specific models
        // and the shadow texture are freed and nulled so they reload from the current plane's
        // files below.
        if (bResetScene) {
            clearCache();
            if (fmPlaneShadow != null) {
                fmPlaneShadow.freeGLResources();
                fmPlaneShadow = null;
            }
            if (fmPlaneUnlit != null) {
                fmPlaneUnlit.freeGLResources();
                fmPlaneUnlit = null;
            }
            if (fmPlaneLit != null) {
                fmPlaneLit.freeGLResources();
                fmPlaneLit = null;
            }
            unloadTexture(texturePlaneShadowSdf);
            System.gc();
            bResetScene = false;
        }
        // load models
        fmGround = FullModel.loadModel(fmGround, mWallpaper.getContext(), "models/ground");
        fmGroundColored = FullModel.loadModel(fmGroundColored, mWallpaper.getContext(), "models/ground-colored");
        fmTrees = FullModel.loadModel(fmTrees, mWallpaper.getContext(), "models/trees");
        fmClouds = FullModel.loadModel(fmClouds, mWallpaper.getContext(), "models/clouds");
        fmBus = FullModel.loadModel(fmBus, mWallpaper.getContext(), "models/bus");
        fmLoader = FullModel.loadModel(fmLoader, mWallpaper.getContext(), "models/loader");
        fmPlaneDistant = FullModel.loadModel(fmPlaneDistant, mWallpaper.getContext(), "models/plane-distant");
        fmPlaneTraces = FullModel.loadModel(fmPlaneTraces, mWallpaper.getContext(), "models/plane-traces");
        // load plane-dependent models
        String planeId = String.valueOf(SceneConfig.currentPlane + 1);
        fmPlaneShadow = FullModel.loadModel(fmPlaneShadow, mWallpaper.getContext(), "models/plane-shadow-" + planeId);
        fmPlaneUnlit = FullModel.loadModel(fmPlaneUnlit, mWallpaper.getContext(), "models/plane-unlit-" + planeId);
        fmPlaneLit = FullModel.loadModel(fmPlaneLit, mWallpaper.getContext(), "models/plane-lit-" + planeId);
        // On ES 3.2 the shadow distance field comes from an ASTC texture, with low-precision
        // decode turned on only when the decode-mode extension is listed. Otherwise a
        // single-channel ETC2 R11 EAC texture is used.
        if(isES32()) {
            getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));
            texturePlaneShadowSdf = getGLLoader().loadAstcRgbaTexture("textures/astc/plane-shadow-" + (SceneConfig.currentPlane + 1) + "-sdf.astc");
        } else {
            texturePlaneShadowSdf = getGLLoader().loadETC2Texture("textures/etc2/plane-shadow-" + (SceneConfig.currentPlane + 1) + "-sdf.pkm", GLES30.GL_COMPRESSED_R11_EAC);
        }
        // load textures
        // palette textures are force-loaded as non-premultiplied
        texturePalettes[0] = getGLLoader().loadTextureNonPremultiplied("textures/palette-day.png", true, false, false, filterNearest);
        texturePalettes[1] = getGLLoader().loadTextureNonPremultiplied("textures/palette-night.png", true, false, false, filterNearest);
        texturePalettes[2] = getGLLoader().loadTextureNonPremultiplied("textures/palette-sunrise.png", true, false, false, filterNearest);
        texturePalettes[3] = getGLLoader().loadTextureNonPremultiplied("textures/palette-sunset.png", true, false, false, filterNearest);

        // The overlay is initialized after all scene resources are loaded.
        settingsOverlay.initialize();
    }

    /**
     * Override to randomize scene
     */
    protected void randomizeScene()
    {
        // do nothing by default
    }

    @Override
    public void freeGLResources() {
    }

    /**
     * Dummy interface method
     */
    @Override
    public void setXOffset(float xOffset) {

    }

    /**
     * Set whether or not to reset the scene
     *
     * @param resetScene Flag that determines resetting the scene
     */
    public void setResetScene(boolean resetScene) {
        // Only sets the flag; the reload happens the next time loadGLData runs.
        this.bResetScene = resetScene;
    }

    /**
     * Set speed multiplier
     * @param speedMultiplier Multiplies all speed-related times
     */
    public void setSpeed(float speedMultiplier) {
        // Read every frame in the yaw step of onDrawFrame. The timer periods set in the
        // constructor are not recomputed.
        this.speedMultiplier = speedMultiplier;
    }

    /**
     * Set color mode
     * @param colorMode Color mode applied in fragment shaders
     */
    public void setColorMode(ColorMode colorMode) {
        // Read in getFragmentPreprocessing, so the new mode applies to shader source built after
        // the change.
        this.colorMode = colorMode;
    }

    private CameraPositionPair[] getCamera() {
        // Camera pairs for the current plane; currentCamera must stay within this array's length.
        return Cameras.cameras[SceneConfig.currentPlane];
    }

    /**
     * Update camera interpolator to the current one
     */
    protected void updateCameraInterpolator()
    {
        // Restores the long minimum duration that a transition shortened, then loads the pair and
        // restarts its timer.
        CameraPositionPair camera = getCamera()[this.currentCamera];
        cameraPositionInterpolator.setMinDuration(CAMERA_MIN_DURATION); // restore long duration
        cameraPositionInterpolator.setPosition(camera);
        cameraPositionInterpolator.reset();
    }

    /**
     * Switches camera state between animating and transitioning
     *
     * @param newState State to set
     */
    protected void setCameraState(CameraState newState)
    {
        // Moving from Animating to Transitioning advances the camera index modulo the array
        // length; with 3 cameras, index 2 wraps to 0. The new target is the midpoint of the next
        // pair.
        if (stateCamera == CameraState.Animating && newState == CameraState.Transitioning) {
            // from animating to transitioning
            currentCamera = (currentCamera + 1) % getCamera().length;
            final CameraPositionPair camera = getCamera()[currentCamera];
            cameraPositionInterpolator.setMinDuration(CAMERA_TRANSITION_PERIOD); // make transition short
            cameraPositionInterpolator.setPosition(new CameraPositionPair() {{
                // add current eye and center to start
                start = new CameraPosition() {{
                    // Start values are read while this object is built, before setPosition
                    // replaces the pair, so the transition starts exactly where the camera is now.
                    position = new Point3D(
                            cameraPositionInterpolator.getCameraPosition().x,
                            cameraPositionInterpolator.getCameraPosition().y,
                            cameraPositionInterpolator.getCameraPosition().z
                    );
                    rotation = new Point3D(
                            cameraPositionInterpolator.getCameraRotation().x,
                            cameraPositionInterpolator.getCameraRotation().y,
                            cameraPositionInterpolator.getCameraRotation().z
                    );
                }};
                // add end as a middle of the next camera animation spline
                end = new CameraPosition() {{
                    // Each end coordinate is the midpoint of the next pair. For example, a start x
                    // of 1000 and an end x of 3000 give 2000.
                    position = new Point3D(
                            (camera.end.position.x - camera.start.position.x) / 2f + camera.start.position.x,
                            (camera.end.position.y - camera.start.position.y) / 2f + camera.start.position.y,
                            (camera.end.position.z - camera.start.position.z) / 2f + camera.start.position.z
                    );
                    rotation = new Point3D(
                            (camera.end.rotation.x - camera.start.rotation.x) / 2f + camera.start.rotation.x,
                            (camera.end.rotation.y - camera.start.rotation.y) / 2f + camera.start.rotation.y,
                            (camera.end.rotation.z - camera.start.rotation.z) / 2f + camera.start.rotation.z
                    );
                }};
            }});
            // The transition always runs forward over the short duration; the saved direction is
            // restored when animation resumes.
            previousCameraReverse = cameraPositionInterpolator.getReverse();
            cameraPositionInterpolator.setReverse(false);
            cameraPositionInterpolator.reset();

        } else if (stateCamera == CameraState.Transitioning && newState == CameraState.Animating) {
            // from transitioning to animating
            updateCameraInterpolator();
            cameraPositionInterpolator.setReverse(previousCameraReverse);
            cameraPositionInterpolator.setTimer(0.5f);
        }
        stateCamera = newState;
    }

    public void changeSpeed(float amount) {
        // Only the sign of amount matters: below zero selects forward and zero or above selects
        // reverse. On a real direction change, the timer is mirrored as 1 - t, so 0.3 becomes 0.7;
        // when already moving that way, nothing changes.
        final boolean reverse = cameraPositionInterpolator.getReverse();
        if (amount < 0) {
            if (reverse) {
                cameraPositionInterpolator.setReverse(false);
                cameraPositionInterpolator.setTimer(1f - cameraPositionInterpolator.getTimer());
            }
        } else {
            if (!reverse) {
                cameraPositionInterpolator.setReverse(true);
                cameraPositionInterpolator.setTimer(1f - cameraPositionInterpolator.getTimer());
            }
        }
    }

    public void setDrawVignette(boolean en) {
        bDrawVignette = en;
    }

    public void setTimeOfDay(TimeOfDay time) {
        // Also requests a scene reset, so loadGLData reloads the plane-specific resources next
        // time it runs.
        dynamicTimeOfDay.setTimeOfDay(time);
        bResetScene = true;
    }

    public void setPlane(Integer plane) {
        // Updates the shared plane index, requests a reload, and jumps straight to camera 1 of
        // that plane's camera pairs. The array must therefore hold at least two pairs.
        SceneConfig.currentPlane = plane;
        bResetScene = true;
        currentCamera = 1;
        updateCameraInterpolator();
    }

    public void setRandomize(boolean randomize) {
        this.bRandomize = randomize;
    }

    /**
     * Updates variable rate shading, using the second rate when FPS is limited
     * @param i Rate used normally
     * @param iFixed Rate used when FPS is limited
     */
    protected void updateVRS(int i, int iFixed)
    {
        // The second rate is used when isLimitFPS reports that the frame rate is limited.
        nativeGLES.updateVRS(isLimitFPS() ? iFixed : i);
    }

}

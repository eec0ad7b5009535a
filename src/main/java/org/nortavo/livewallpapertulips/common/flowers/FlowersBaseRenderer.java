/*
 * Renders a live-wallpaper meadow: ground, sky, instanced flowers and grass, ants, butterflies,
 * dust or fireflies, and an optional additive glare. Each onDrawFrame decays the fling impulse
 * into a yaw angle, advances the shared rotating timers and the camera interpolator, then runs
 * drawObjects. That runs prepareDrawObjects (sky reload on a time-of-day change, camera, FOV,
 * flower-tile culling) and then performDrawObjects (clear, base GL state, scene, preview overlay).
 * The Preset for the current time of day supplies colors, lighting and which creatures appear.
 * colorMode is injected into the shader source as GLSL when createShaders runs. Public setters
 * only flip fields that the next frame reads.
 */
package org.nortavo.livewallpapertulips.common.flowers;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.camera.CameraMode;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator;
import org.nortavo.livewallpapertulips.common.dynamictime.DynamicTimeOfDay;
import org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay;
import org.nortavo.livewallpapertulips.common.flowers.shaders.AntsShader;
import org.nortavo.livewallpapertulips.common.flowers.shaders.ButterflyShader;
import org.nortavo.livewallpapertulips.common.flowers.shaders.DiffuseColoredVertexAlphaShader;
import org.nortavo.livewallpapertulips.common.flowers.shaders.GlareShader;
import org.nortavo.livewallpapertulips.common.flowers.shaders.InstancedTexturePositionsColoredShader;
import org.nortavo.livewallpapertulips.common.flowers.shaders.InstancedTexturePositionsGrassAnimatedShader;
import org.nortavo.livewallpapertulips.common.flowers.shaders.InstancedTexturePositionsGrassAtShader;
import org.nortavo.livewallpapertulips.common.flowers.shaders.InstancedTexturePositionsGrassShader;
import org.nortavo.livewallpapertulips.common.particles.Dust;
import org.nortavo.livewallpapertulips.common.particles.DustConfig;
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseNoMipmapsColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.utils.BoundingBoxVisibility;
import org.nortavo.nativeopengles.NativeGLES;

/**
 * Base renderer that subclasses extend through hooks such as randomizeScene, clearColor,
 * drawSceneObjects and the fragment preprocessing methods; every draw helper reads the current
 * Preset itself instead of receiving it.
 */
public class FlowersBaseRenderer extends BaseRenderer implements RendererWithExposedMethods {

  /**
   * Scale factor that setCameraFOV applies to the orientation's base angle; at 1.0 the angle is
   * the base angle plus the zoom term.
   */
  protected static final float FOV_NORMAL = 1.0f;

  /**
   * Base field-of-view angles picked by orientation; width >= height counts as landscape, so a
   * square surface gets 20.
   */
  private static final float FOV_LANDSCAPE = 20.0f;
  private static final float FOV_PORTRAIT = 30.0f;

  /**
   * Projection clip planes; the camera also starts at height Z_FAR before the first positionCamera
   * call.
   */
  protected static final float Z_NEAR = 10.0f;
  protected static final float Z_FAR = 800.0f;

  /**
   * Ant path sizes are divided by ANTS_SCALE before upload so the shader receives model-space
   * values, e.g. radius 50 / 0.005 = 10000 and spread 75 / 0.005 = 15000.
   */
  protected static final float[] ANTS_RADIUS = new float[]{50, 30};
  /**
   * Instances per drawInstanced call; drawAnts makes two calls, so 68 ants normally and 44 when
   * FPS is limited or the battery is low.
   */
  protected static final int ANTS_COUNT = 34;
  protected static final int ANTS_COUNT_LIMITED = 22;
  protected static final float ANTS_SCALE = 0.005f;
  protected static final float ANTS_SPREAD = 75;
  /**
   * Period of timerAnts; drawAnts multiplies the timer value by 2π before sending it as the time
   * uniform.
   */
  protected static final float ANTS_PERIOD = 18000;

  /**
   * Butterfly sizes are divided by BUTTERFLIES_SCALE like the ant values, e.g. spread 80 / 0.06 ≈
   * 1333.3 and radius 30 / 0.06 = 500.
   */
  protected static final float[] BUTTERFLIES_RADIUS = new float[]{50, 30};
  protected static final int BUTTERFLIES_COUNT = 4;
  protected static final float BUTTERFLIES_SCALE = 0.06f;
  protected static final float BUTTERFLIES_SPREAD = 80;
  /**
   * Packed with 1 / BUTTERFLIES_COUNT (0.25) into the single vec4 uButterflyParams uniform in
   * drawButterflies.
   */
  protected static final float BUTTERFLIES_SIZE_X = 74;
  protected static final float BUTTERFLIES_ANIMATION_AMPLITUDE = 60;
  protected static final float BUTTERFLIES_FLIGHT_Z_AMPLITUDE = 50;

  private static final float GRASS_PATCH_SCALE = 28;
  /**
   * Period of timerGrassWind; drawGrass sends the sine and cosine of its phase, so a timer of 0.25
   * uploads (1, 0).
   */
  protected static final float WIND_PERIOD = 5000;
  /**
   * Uploaded only when the wind-animated grass shader is in use.
   */
  private static final float WIND_STIFFNESS = 2;
  private static final float WIND_OFFSET = 7;
  private static final float WIND_HEIGHT_COEFF = 0.06f;
  /**
   * Two timers drive butterflies: the slow one sets the flight phase and the fast one (350) the
   * wing animation phase, both converted to radians.
   */
  protected static final float BUTTERFLY_PERIOD = 5000;
  protected static final float BUTTERFLY_ANIMATION_PERIOD = 350;
  private static final float DUST_ROTATION_SPEED = 8003333f;
  /**
   * Base camera speed; randomizeCamera multiplies it by the chosen camera's speedMultiplier and by
   * the user speedMultiplier.
   */
  private static final float CAMERA_SPEED = 0.005f;
  private static final float CAMERA_MIN_DURATION = 9000;
  /**
   * Fraction of the shorter screen side used for dust sprites, e.g. 1080 × 0.33 = 356.4 on a
   * 1080-wide portrait screen; it also serves as the dust model scale.
   */
  public static final float DUST_SPRITE_SIZE = 0.33f;

  /**
   * Scales the yaw step in onDrawFrame and, after the next randomizeCamera, the camera
   * interpolator speed.
   */
  protected float speedMultiplier = 1.0f;

  /**
   * Checked in onSurfaceCreated, which clears the cache once and resets this flag.
   */
  protected Boolean bCleanUpCache = false;

  /**
   * Widths of the fp16 position textures loaded in loadGLData; each texture is count × 2 texels.
   */
  private final int GRASS1_COUNT = 339;
  private final int GRASS2_COUNT = 157;
  private final int FLOWERS_COUNT = 15;

  /**
   * Densities passed to drawTiles; drawSceneObjects picks low battery first, then limited FPS,
   * otherwise normal.
   */
  private final float GRASS_DENSITY_NORMAL = 1.0f;
  private final float GRASS_DENSITY_LOW_BATTERY = 0.5f;
  private final float GRASS_DENSITY_LIMITED_FPS = 0.7f;

  /**
   * After a fling decays, the impulse settles at ±autoRotationSpeed when bAutoRotate is set and at
   * 0 otherwise.
   */
  private boolean bAutoRotate = true;
  private float autoRotationSpeed = 1.0f;
  /**
   * Gate checked by changeSpeed before a fling sets a new impulse.
   */
  private Boolean bRotationImpulse = true;
  /**
   * Set by setResetScene and setTimeOfDay; prepareDrawObjects clears it only after the sky texture
   * is reloaded, so a request made before fmSky exists waits for it.
   */
  private boolean bResetScene = false;
  /**
   * drawDust tests this with Boolean.FALSE.equals, so a null value behaves like true.
   */
  protected Boolean bDrawDust = true;
  protected Boolean bDrawVignette = false;
  /**
   * Read by createShaders to build the GLSL filters, and read every frame for the dust colors and
   * the glare check.
   */
  protected ColorMode colorMode = ColorMode.Normal;
  protected FullModel fmGround;
  protected FullModel fmDandelion0Stem;
  protected FullModel fmRoundGrass;
  protected FullModel fmGrassPatch;
  protected FullModel fmAnt;
  protected FullModel fmButterfly;
  protected FullModel fmSky;
  protected FullModel fmDandelion0Petals;
  protected FullModel fmDandelion0Leaves;
  protected FullModel fmDustPatch;
  protected FullModel fmSphere;
  protected DiffuseColoredVertexAlphaShader shaderDiffuseColoredVertexAlpha;
  protected DiffuseShader shaderDiffuseNoPreprocessing;
  protected InstancedTexturePositionsColoredShader shaderInstancedTexturePositionsColored;
  protected InstancedTexturePositionsGrassShader shaderInstancedTexturePositionsGrass;
  protected InstancedTexturePositionsGrassAtShader shaderInstancedTexturePositionsGrassAt;
  protected InstancedTexturePositionsGrassAnimatedShader shaderInstancedTexturePositionsGrassAnimated;
  protected DiffuseNoMipmapsColoredShader shaderDiffuseNoMipmapsColored;
  protected GlareShader shaderGlare;
  /**
   * Signed rotation rate; onDrawFrame adds gap / 350 × rotationImpulse × speedMultiplier degrees
   * to angleYaw, e.g. 1.0 over a 16 ms frame gives about 0.046 degrees.
   */
  private float rotationImpulse;
  protected AntsShader shaderAnts;
  protected PointSpriteScaledColoredShader shaderPointSpriteScaledColored;
  protected ButterflyShader shaderButterfly;
  /**
   * Index into Presets.cameras chosen by randomizeCamera.
   */
  private int currentRandomCamera = 0;
  /**
   * Written by positionCamera each frame and uploaded as the view position for grass, stem and
   * leaf lighting.
   */
  protected Point3D cameraPosition = new Point3D(0, 0, Z_FAR);
  /**
   * bRandomize enables the day-of-month check in onDrawFrame; bReloadScene is set when that check
   * sees a new day.
   */
  protected boolean bRandomize = false;
  protected boolean bReloadScene = false;
  /**
   * uScale pairs: FLOWERS_SCALE is shared by petals, stems and leaves, ROUND_GRASS_SCALE by the
   * round grass.
   */
  private final float[] FLOWERS_SCALE = new float[]{0.056410257f, 0.012820513f};
  private final float[] ROUND_GRASS_SCALE = new float[]{0.018032787f, 0.0040983604f};

  /**
   * GL texture names returned by loadFp16Texture; the instanced shaders read per-instance
   * placement from them.
   */
  protected int textureFlowersPositions;
  protected int textureGrass1Positions;
  protected int textureGrass2Positions;

  protected boolean bDrawGlare = true;

  /**
   * dynamicTimeOfDay selects the Preset; cameraPositionInterpolator supplies the view in every
   * camera mode except Rotating.
   */
  private final DynamicTimeOfDay dynamicTimeOfDay = new DynamicTimeOfDay();
  private final CameraPositionInterpolator cameraPositionInterpolator = new CameraPositionInterpolator();
  private CameraMode cameraMode = CameraMode.RandomPositions;
  protected NativeGLES nativeGLES;

  /**
   * Built with this renderer; prepareDrawObjects rebuilds its culling matrix and culls the flower
   * tiles against it each frame.
   */
  private final BoundingBoxVisibility bboxVisibility;
  protected final SettingsOverlay settingsOverlay;

  /**
   * Maps the dynamic time of day to a preset slot: Dawn 3, Dusk 1, Night 2, and any other value 0.
   * It is called many times per frame, each time reading the current time of day.
   */
  private Preset getPreset() {
    switch (dynamicTimeOfDay.getDynamicTimeOfDay()) {
      case Dawn:
        return Presets.presets[3];
      case Dusk:
        return Presets.presets[1];
      case Night:
        return Presets.presets[2];
      default:
        return Presets.presets[0];
    }
  }

  /**
   * Variant for shaders that write gl_FragColor.
   */
  protected ShaderPreprocessing[] getFragmentPreprocessing() {
    return getFragmentPreprocessing(false);
  }

  protected ShaderPreprocessing[] getFragmentPreprocessing(boolean bSpecifyFragColor) {
    final String fragColor = bSpecifyFragColor ? "fragColor" : "gl_FragColor";
    switch (colorMode) {
      // Luma with weights 0.299/0.587/0.114 after a mild brighten; pure red becomes r 1.25, g and
      // b 0.15, then y ≈ 0.479.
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
                  "}\n"
                ),
                new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColor + " = grayscale(brightnessContrast(" + fragColor + ", 0.2, 1.1));"),
        };
      // Contrast 600 and brightness 100 push each channel far from the range, with the zero point
      // at about 0.3325 (0.4 gives 40.5, 0.3 gives −19.5). The gray result is nearly binary once a
      // normalized color buffer clamps it.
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
                          "}\n"
                ),
                new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColor + " = grayscale(brightnessContrast(" + fragColor + ", 100.0, 600.0));"),
        };
      // Gray multiplied by a fixed tint; mid-gray 0.5 becomes 0.8 after (0.3, 0.9), and the tint
      // then gives (0.592, 0.44, 0.24, alpha).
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
                          "}\n"
                ),
                new ShaderPreprocessing("/*POST_FRAGMENT*/", fragColor + " = vec4(0.74, 0.55, 0.3, 1.0) * grayscale(brightnessContrast(" + fragColor + ", 0.3, 0.9));"),
        };
      // Stretches around mid-gray: 0.25 stays 0.25 and 0.75 becomes 0.95.
      case HighContrast:
        return new ShaderPreprocessing[] {
                new ShaderPreprocessing("/*UNIFORMS*/",
                  "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                  "{\n" +
                  "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                  "}\n"
                ),
                new ShaderPreprocessing("/*POST_FRAGMENT*/",
                  fragColor + " = brightnessContrast(" + fragColor + ", 0.1, 1.4);"
                ),
        };
      // Compresses toward mid-gray: 0 becomes 0.1 and 1 becomes 0.9.
      case LowContrast:
        return new ShaderPreprocessing[] {
                new ShaderPreprocessing("/*UNIFORMS*/",
                  "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                  "{\n" +
                  "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                  "}\n"
                ),
                new ShaderPreprocessing("/*POST_FRAGMENT*/",
                  fragColor + " = brightnessContrast(" + fragColor + ", 0.0, 0.8);"
                ),
        };
      // reduceColors with 2.0 snaps every component, alpha included, to half steps: 0.3 becomes
      // floor(1.1) / 2 = 0.5 and 0.2 becomes floor(0.9) / 2 = 0.
      case LimitedColors:
        return new ShaderPreprocessing[] {
                new ShaderPreprocessing("/*UNIFORMS*/",
                  "vec4 reduceColors(in vec4 color, in float colors) {\n" +
                  "  return floor(color * colors + 0.5) / colors;\n" +
                  "}\n" +
                  "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
                  "{\n" +
                  "  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
                  "}\n"
                ),
                new ShaderPreprocessing("/*POST_FRAGMENT*/",
                  fragColor + " = reduceColors(brightnessContrast(" + fragColor + ", 0.15, 1.5), 2.0);"
                ),
        };
    }

    // Normal and any mode without a case get no filter.
    return new ShaderPreprocessing[0];
  }


  /**
   * Field initializers, including both DustConfig objects, run before this body, so the Dust
   * instances receive filled configs. bDebug turns on the fps log every 100 frames.
   * randomizeCamera at the end picks the first camera with speedMultiplier still 1.
   */
  public FlowersBaseRenderer(Context context, IWallpaper wallpaper) {
    super(context, wallpaper);
    nativeGLES = new NativeGLES();
    nativeGLES.initialize();
    bDebug = true;

    bboxVisibility = new BoundingBoxVisibility(this);

    m_dust = new Dust(this, m_dustConfig);
    m_fireflies = new Dust(this, m_firefliesConfig);
    timerDustRotation = new RotatingTimer(DUST_ROTATION_SPEED);
    timerGrassWind = new RotatingTimer(WIND_PERIOD);
    timerAnts = new RotatingTimer(ANTS_PERIOD);
    timerButterfly = new RotatingTimer(BUTTERFLY_PERIOD);
    timerButterflyAnimation = new RotatingTimer(BUTTERFLY_ANIMATION_PERIOD);

    cameraPositionInterpolator.setSpeed(CAMERA_SPEED);
    cameraPositionInterpolator.setMinDuration(CAMERA_MIN_DURATION);
    randomizeCamera();

    settingsOverlay = new SettingsOverlay(this);

  }

  /**
   * Extensions are queried before any shader is built. The ground shader gets the gl_FragColor
   * filter and most others the fragColor one. The preview overlay, glare and point-sprite shaders
   * get none, so the color mode does not reach them and drawDust recolors particles instead.
   */
  @Override
  protected void createShaders() {

    nativeGLES.testGlExtensions();

    final ShaderPreprocessing[] fragPreprocessing = getFragmentPreprocessing(false);
    final ShaderPreprocessing[] fragColorPreprocessing = getFragmentPreprocessing(true);

    shaderDiffuseNoPreprocessing = new DiffuseShader(); // Preview overlay
    shaderDiffuseColoredVertexAlpha = new DiffuseColoredVertexAlphaShader(null, fragPreprocessing); // Scene ground
    shaderInstancedTexturePositionsColored = new InstancedTexturePositionsColoredShader(null, fragColorPreprocessing); // Flowers
    shaderInstancedTexturePositionsGrass = new InstancedTexturePositionsGrassShader(null, fragColorPreprocessing); // Stems
    shaderInstancedTexturePositionsGrassAt = new InstancedTexturePositionsGrassAtShader(null, fragColorPreprocessing); // Leaves
    shaderInstancedTexturePositionsGrassAnimated = new InstancedTexturePositionsGrassAnimatedShader(null, fragColorPreprocessing);
    shaderDiffuseNoMipmapsColored = new DiffuseNoMipmapsColoredShader(null, fragColorPreprocessing); // Sky
    shaderGlare = new GlareShader();
    shaderAnts = new AntsShader(null, fragColorPreprocessing);
    shaderPointSpriteScaledColored = new PointSpriteScaledColoredShader();
    shaderButterfly = new ButterflyShader(null, fragColorPreprocessing);
  }

  /**
   * Clears the base cache, then asks the VM to collect the released objects.
   */
  @Override
  protected void clearCache() {
    super.clearCache();
    System.gc();
  }


  /**
   * Six models go through loadModelAndTexture. The rest load separately because their textures
   * need other calls: dust is always ETC1, the glare sphere gets no texture, and petals, leaves
   * and sky use their own ASTC or ETC2 arguments. The sky texture name comes from the current
   * preset, which is why prepareDrawObjects reloads it on a time-of-day change.
   */
  @Override
  protected void loadGLData() {

    final Preset preset = getPreset();

    fmGround = loadModelAndTexture(fmGround, "ground-vntao", "ground", false, 10);
    fmDandelion0Stem = loadModelAndTexture(fmDandelion0Stem, "dandelion0_stem", "stem", false, 7);
    fmRoundGrass = loadModelAndTexture(fmRoundGrass, "small-grass2", "round-grass2", false, 6);
    fmGrassPatch = loadModelAndTexture(fmGrassPatch, "grass_twosided2", "grass", false, 8);
    fmAnt = loadModelAndTexture(fmAnt, "ant", "ant", true, 5);
    fmButterfly = loadModelAndTexture(fmButterfly, "butterfly", "butterfly-all", true, 8);


    fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky-half", false);
    fmSphere = FullModel.loadModel(fmSphere, mWallpaper.getContext(), "models/sphere10", false);

    fmDandelion0Petals = FullModel.loadModel(fmDandelion0Petals, mWallpaper.getContext(), "models/dandelion0_petals", false);
    fmDandelion0Leaves = FullModel.loadModel(fmDandelion0Leaves, mWallpaper.getContext(), "models/dandelion0_leaves", false);
    fmDustPatch = FullModel.loadModel(fmDustPatch, mWallpaper.getContext(), "models/particles_20");
    // Dust uses ETC1 on every GL version, unlike the other textures.
    fmDustPatch.setDiffuseID(getGLLoader().loadETC1Texture("textures/dust.pkm"));

    // The ASTC decode-mode setting is refreshed before ASTC uploads.
    if (isES32()) {
      getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));

      fmSky.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/" + preset.skyTexture + ".astc"));
      fmDandelion0Petals.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/petal", 6, true));
      fmDandelion0Leaves.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/leaves", 9, true));
    } else {
      fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/" + preset.skyTexture + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
      fmDandelion0Petals.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/petal.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
      // Leaves use punch-through alpha so cut-out edges survive in ETC2, while petals and sky use
      // plain RGB.
      fmDandelion0Leaves.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/leaves.pkm", GLES30.GL_COMPRESSED_RGB8_PUNCHTHROUGH_ALPHA1_ETC2));
    }

    // Each position texture is count texels wide and 2 rows high; nearest filtering keeps
    // neighboring instances' values from blending.
    textureFlowersPositions = getGLLoader().loadFp16Texture("textures/flowers.rgb.fp16", FLOWERS_COUNT, 2, GLES20.GL_NEAREST, GLES20.GL_NEAREST, true, 3);
    textureGrass1Positions = getGLLoader().loadFp16Texture("textures/grass1.rgb.fp16", GRASS1_COUNT, 2, GLES20.GL_NEAREST, GLES20.GL_NEAREST, true, 3);
    textureGrass2Positions = getGLLoader().loadFp16Texture("textures/grass2.rgb.fp16", GRASS2_COUNT, 2, GLES20.GL_NEAREST, GLES20.GL_NEAREST, true, 3);

    // The overlay is initialized after every scene texture is loaded.
    settingsOverlay.initialize();

  }

  /**
   * Loads "models/<modelName>" and attaches one diffuse texture. useAlphaTextureFormat matters
   * only on the ETC2 path and blocksize only on the ASTC path. For example, ("ant", "ant", true,
   * 5) loads "textures/astc/ant.astc" with block size 5 or "textures/etc2/ant.pkm" as
   * punch-through ETC2.
   */
  protected FullModel loadModelAndTexture(FullModel currentModel, String modelName, String textureName, boolean useAlphaTextureFormat, int blocksize) {
    FullModel loadedModel = FullModel.loadModel(currentModel, mWallpaper.getContext(), "models/" + modelName, false);

    if (isES32()) {
      getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));

      loadedModel.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/" + textureName + ".astc", blocksize));
    } else {
      loadedModel.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/" + textureName + ".pkm", useAlphaTextureFormat ? GLES30.GL_COMPRESSED_RGB8_PUNCHTHROUGH_ALPHA1_ETC2 : GLES30.GL_COMPRESSED_RGB8_ETC2));
    }

    return loadedModel;

  }

  /**
   * Steps run in a fixed order: day check, impulse decay and clamp, yaw step, timers, drawing, fps
   * log, then lastFrameTime. The yaw step and the timers both depend on lastFrameTime still
   * holding the previous frame's time.
   */
  @Override
  public void onDrawFrame(GL10 unused) {
    // Only the day-of-month field is compared; the first frame just records the calendar.
    if (bRandomize) {
      final Calendar calendar = Calendar.getInstance();
      if (prevCalendar == null)
        prevCalendar = calendar;

      if (calendar.get(Calendar.DAY_OF_MONTH) != prevCalendar.get(Calendar.DAY_OF_MONTH)) {
        randomizeScene();
        bReloadScene = true;
      }

      prevCalendar = calendar;
    }

    final long currentTimeMillis = getSystemTime();

    // applying rotation impulse
    if (rotationImpulse != 1 && rotationImpulse != -1) {
      // Decay scales with the frame gap. At 16 ms the factor is 1 - 16/600 ≈ 0.973. A gap of 600
      // ms or more clamps the factor to zero, and the sign is kept.
      float impulseSign = Math.signum(rotationImpulse);
      rotationImpulse *= Math.max(0f, 1 - (System.currentTimeMillis() - lastFrameTime) / 600.0f); // decay
      // The sign is captured before decay because a factor of zero would lose it. With
      // autoRotationSpeed 1 the snapped value is ±1, which the guard above skips, so steady
      // auto-rotation is not decayed again. A fling of 10 at 16 ms per frame falls below 1 after
      // about 85 frames.
      if (Math.abs(rotationImpulse) < autoRotationSpeed) {
        if (bAutoRotate) {
          if (impulseSign < 0)
            rotationImpulse = -autoRotationSpeed;
          else
            rotationImpulse = autoRotationSpeed;
        } else {
          rotationImpulse = 0;
        }
      }
    }

    // Caps the yaw rate: at 30 and a 16 ms gap the step is about 1.37 degrees per frame.
    final float MAX_ROTATION_SPEED = 30;

    // limiting the maximum rotation impulse
    if (Math.abs(rotationImpulse) > MAX_ROTATION_SPEED) {
      if (rotationImpulse < 0)
        rotationImpulse = -MAX_ROTATION_SPEED;
      else
        rotationImpulse = MAX_ROTATION_SPEED;
    }

    // At impulse 1 and speed 1 the scene turns one degree per 350 ms, about 126 s per full turn.
    // Java's % keeps the sign, so angleYaw stays inside (−360, 360).
    angleYaw += (System.currentTimeMillis() - lastFrameTime) / 350.0f * rotationImpulse * speedMultiplier;
    angleYaw %= 360;

    // Timers receive the previous frame time so each advances by the same gap.
    updateTimers(currentTimeMillis, lastFrameTime);

    drawObjects();

    ++framesCount;
    // Average fps since onSurfaceChanged last reset startTimeMillis and framesCount, not the rate
    // of recent frames.
    if (bDebug && framesCount % 100 == 0) {
      fps = (1000 * framesCount) / (getSystemTime() - startTimeMillis);
      Log.d(TAG, "fps: " + fps);
    }

    // Updated after drawing so the next frame's decay, yaw and timers measure the full gap.
    lastFrameTime = currentTimeMillis;

    syncFPS();
  }


  protected float dustSpriteSize;
  protected DiffuseShader shaderDiffuse;


  /**
   * Anonymous DustConfig subclasses set their fields in instance initializers; color stays mutable
   * because drawDust rewrites it every frame.
   */
  private final DustConfig m_dustConfig = new DustConfig() {
    {
      dustSpeed = 350000;
      dustFlickerSpeed = 10000;
      particlesCount = 9;
      sceneSize = new Point3D(150, 150, 145);
      offsetZ = 0;
      color = Presets.dustColor;
      spriteSize = 1.0f;
      modelScale = DUST_SPRITE_SIZE;
    }
  };
  private final Dust m_dust;

  /**
   * Compared with dust, fireflies flicker much faster (900 against 10000), are fewer, fill a lower
   * volume (height 60) and use larger sprites.
   */
  private final DustConfig m_firefliesConfig = new DustConfig() {
    {
      dustSpeed = 80000;
      dustFlickerSpeed = 900;
      particlesCount = 6;
      sceneSize = new Point3D(150, 150, 60);
      offsetZ = 0;
      color = Presets.firefliesColor;
      spriteSize = 1.5f;
      modelScale = 0.6f;
    }
  };
  private final Dust m_fireflies;

  private final RotatingTimer timerDustRotation;
  private final RotatingTimer timerGrassWind;
  private final RotatingTimer timerAnts;
  private final RotatingTimer timerButterfly;
  private final RotatingTimer timerButterflyAnimation;


  /**
   * All timers advance with the same timestamp pair. The camera interpolator is iterated before
   * its timer is read, and a value of exactly 1 starts the next random camera move.
   */
  protected void updateTimers(long currentTimeMillis, long lastFrameTime) {
    // Updating the timers
    timerDustRotation.iterate(currentTimeMillis, lastFrameTime);
    timerGrassWind.iterate(currentTimeMillis, lastFrameTime);
    timerAnts.iterate(currentTimeMillis, lastFrameTime);
    timerButterfly.iterate(currentTimeMillis, lastFrameTime);
    timerButterflyAnimation.iterate(currentTimeMillis, lastFrameTime);
    m_dust.updateTimers(currentTimeMillis, lastFrameTime);
    m_fireflies.updateTimers(currentTimeMillis, lastFrameTime);
    cameraPositionInterpolator.iterate(currentTimeMillis);
    if (cameraPositionInterpolator.getTimer() == 1)
      randomizeCamera();

  }

  /**
   * Rotating mode orbits (29, −11) at radius 77 while the height swings between 20 and 60 at twice
   * the orbit rate, looking at (29, −11, 20) with z up. At angleYaw 90 the camera sits at (106,
   * −11, 20). Other modes copy the interpolator's matrix and position.
   */
  protected void positionCamera(final double timeMillis) {

    // camera positioning
    if (cameraMode == CameraMode.Rotating) {
      final double angleRelativeToCenter = (angleYaw) / 360.0 * 2 * Math.PI;

      final float sin = (float) Math.sin(angleRelativeToCenter);
      final float cos = (float) Math.cos(angleRelativeToCenter);
      final float cosQuick = (float) Math.cos(2 * angleRelativeToCenter);
      cameraPosition.x = 29 + (77) * sin;
      cameraPosition.y = -11 + (77) * cos;
      cameraPosition.z = 40 + 20 * cosQuick;
      Matrix.setLookAtM(mVMatrix, 0,
              cameraPosition.x, cameraPosition.y, cameraPosition.z,
              29, -11, 20,
              0f, 0.0f, 1.0f);
    } else {
      mVMatrix = cameraPositionInterpolator.getMatrix();
      cameraPosition.x = cameraPositionInterpolator.getCameraPosition().x;
      cameraPosition.y = cameraPositionInterpolator.getCameraPosition().y;
      cameraPosition.z = cameraPositionInterpolator.getCameraPosition().z;
    }

  }


  /**
   * One timestamp serves both phases so preparation and drawing see the same time.
   */
  @Override
  protected void drawObjects() {
    final long currentTimeMillis = getSystemTime();
    prepareDrawObjects(currentTimeMillis);
    performDrawObjects(currentTimeMillis);
  }

  /**
   * A shorter screen side under 801 px turns on bLimitFPS; this method never turns it off. A 720 ×
   * 1600 screen is limited, while 1080 × 2400 is not.
   */
  protected void prepareDrawObjects(final long currentTimeMillis) {
    if (Math.min(screenWidth, screenHeight) < 801)
      bLimitFPS = true;

    // scene changes - daytime
    {
      // Only the sky texture depends on the preset, so a scene change reloads just that texture
      // and clears the cache around it.
      final boolean bSceneChanged = dynamicTimeOfDay.updateTimeOfDay();
      if (bResetScene || bSceneChanged) {
        if (fmSky != null) {
          clearCache();
          final Preset preset = getPreset();

          fmSky.unloadTextures();
          if (isES32()) {
            getGLLoader().setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"));

            fmSky.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/" + preset.skyTexture + ".astc"));
          } else {
            fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/" + preset.skyTexture + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
          }
          System.gc();
          bResetScene = false;
        }
      }
    }

    // The camera and FOV are set before the culling matrix is built, so culling uses this frame's
    // view and projection.
    positionCamera(currentTimeMillis);
    setFOV();

    // preparing frustum culling
    bboxVisibility.prepareCullingMatrix();

    // culling flower tiles against the view frustum
    GrassPositions.TILES_FLOWERS.cull(bboxVisibility);


  }


  /**
   * Hook for subclasses to change the clear color.
   */
  protected void clearColor() {
    GLES20.glClearColor(0.0f, 0.8f, 0.09f, 1.0f);
  }

  /**
   * Draws to the default framebuffer over the full screen and clears color and depth. It sets the
   * base state that drawSceneObjects expects: blending off and back-face culling on.
   */
  protected void performDrawObjects(final long currentTimeMillis) {

    clearColor();

    GLES20.glColorMask(true, true, true, true);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLES30.glViewport(0, 0, screenWidth, screenHeight);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

    GLES30.glDisable(GLES30.GL_BLEND);
    GLES30.glEnable(GLES20.GL_CULL_FACE);
    GLES30.glCullFace(GLES20.GL_BACK);

    // camera configuration
    positionCamera(currentTimeMillis);
    setFOV();

    drawSceneObjects(currentTimeMillis);

    // The engine is read once into a local so the null check and the isPreview call use the same
    // reference.
    final WallpaperService.Engine wallpaperEngineCopy = getEngine();
    if (wallpaperEngineCopy != null && wallpaperEngineCopy.isPreview()) {
      settingsOverlay.drawOverlay(shaderDiffuseNoPreprocessing);
    }

  }

  /**
   * Opaque passes run first (butterflies, grass and flowers, ants, sky), then blending is enabled
   * for the ground, particles and glare. The GL state after the glare block is restored whether or
   * not glare ran, so the next frame starts with depth test and writes on, back culling and
   * blending off.
   */
  protected void drawSceneObjects(final long currentTimeMillis) {
    final Preset preset = getPreset();

    updateVRS(38566, 38569);

    drawButterflies();
    // e.g. low battery gives 0.5 even when FPS is also limited; limited FPS alone gives 0.7.
    drawGrass(bLowBattery ? GRASS_DENSITY_LOW_BATTERY : bLimitFPS ? GRASS_DENSITY_LIMITED_FPS : GRASS_DENSITY_NORMAL);

    drawAnts();

    updateVRS(38572, 38574);

    drawSkyObject();

    GLES30.glEnable(GLES30.GL_BLEND);
    GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);

    updateVRS(38566, 38572);

    shaderDiffuseColoredVertexAlpha.use();
    setTexture2D(0, fmGround.getDiffuseID(), shaderDiffuseColoredVertexAlpha.getSTexture());
    // Ground tint is the preset color scaled by its brightness, with alpha 1.
    GLES30.glUniform4f(shaderDiffuseColoredVertexAlpha.getColor(), preset.groundColor[0] * preset.groundColorBrightness, preset.groundColor[1] * preset.groundColorBrightness, preset.groundColor[2] * preset.groundColorBrightness, 1.0f);
    shaderDiffuseColoredVertexAlpha.drawModel(this, fmGround, 0, 0, 0, 0, 0, 0, 1.05f, 1.05f, 1.05f);

    nativeGLES.resetVRS();

    drawDust();

    drawFireflies();

    // Glare is skipped in Grayscale and LimitedColors because its shader has no color filter. It
    // draws the inside of a sphere scaled 32 with front-face culling, no depth test or writes, and
    // additive ONE/ONE blending.
    if (bDrawGlare && !preset.noGlare && colorMode != ColorMode.Grayscale && colorMode != ColorMode.LimitedColors) {
      updateVRS(38572, 38574);

      GLES30.glDepthMask(false);
      GLES30.glCullFace(GLES30.GL_FRONT);
      GLES30.glDisable(GLES30.GL_DEPTH_TEST);
      GLES30.glEnable(GLES30.GL_BLEND);
      GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE);
      shaderGlare.use();
      GLES30.glUniform4f(shaderGlare.getLightDir(), preset.lightDir[0], preset.lightDir[1], preset.lightDir[2], 0);
      GLES30.glUniform1f(shaderGlare.getGlareExponent(), preset.glareExponent);
      GLES30.glUniform4f(shaderGlare.getGlareColor(), preset.glareColor[0] * preset.glareBrightness, preset.glareColor[1] * preset.glareBrightness, preset.glareColor[2] * preset.glareBrightness, 1.0f);
      shaderGlare.drawModel(this, fmSphere, 0, 0, 0, 0, 0, 0, 32, 32, 32);
    }

    GLES30.glDepthMask(true);
    GLES30.glCullFace(GLES30.GL_BACK);
    GLES30.glEnable(GLES30.GL_DEPTH_TEST);
    GLES30.glDisable(GLES30.GL_BLEND);

    nativeGLES.resetVRS();

  }

  protected void drawDust() {
    final Preset preset = getPreset();
    // Dust and fireflies are mutually exclusive: the preset's drawFireflies flag picks which one
    // may be drawn.
    if (preset.drawFireflies || Boolean.FALSE.equals(bDrawDust))
      return;

    // Particle shaders take no color filter, so the color mode reaches dust only through this
    // swap. BlackAndWhite and the remaining modes keep the normal color.
    m_dustConfig.color = colorMode == ColorMode.Grayscale || colorMode == ColorMode.Sepia ? Presets.dustColorBw : Presets.dustColor;
    m_dust.drawParticles(shaderPointSpriteScaledColored, fmDustPatch);
  }

  protected void drawFireflies() {
    final Preset preset = getPreset();
    if (!preset.drawFireflies)
      return;

    m_firefliesConfig.color = colorMode == ColorMode.Grayscale || colorMode == ColorMode.Sepia ? Presets.firefliesColorBw : Presets.firefliesColor;
    m_fireflies.drawParticles(shaderPointSpriteScaledColored, fmDustPatch);
  }


  /**
   * Culling is off so both faces of the wings render. Two batches of four use mirrored phases: the
   * second uses 1 − t and the opposite rotation at a different origin, so a timer of 0.25 gives
   * phases π/2 and 3π/2.
   */
  protected void drawButterflies() {
    final Preset preset = getPreset();
    if (!preset.drawButterflies)
      return;

    GLES30.glDisable(GLES30.GL_CULL_FACE);

    shaderButterfly.use();
    GLES30.glUniform2f(shaderButterfly.getuSpread(), BUTTERFLIES_SPREAD / BUTTERFLIES_SCALE, BUTTERFLIES_SPREAD / BUTTERFLIES_SCALE);
    GLES30.glUniform2f(shaderButterfly.getuRadius(), BUTTERFLIES_RADIUS[0] / BUTTERFLIES_SCALE, BUTTERFLIES_RADIUS[1] / BUTTERFLIES_SCALE);
    GLES30.glUniform4f(shaderButterfly.getuButterflyParams(), BUTTERFLIES_SIZE_X, BUTTERFLIES_ANIMATION_AMPLITUDE, BUTTERFLIES_FLIGHT_Z_AMPLITUDE, 1f / BUTTERFLIES_COUNT);
    setTexture2D(0, fmButterfly.getDiffuseID(), shaderButterfly.getSTexture());
    GLES30.glUniform1f(shaderButterfly.getuAnimationTime(), timerButterflyAnimation.getTimer() * (float) (Math.PI * 2));
    GLES30.glUniform1f(shaderButterfly.getuTime(), timerButterfly.getTimer() * (float) (Math.PI * 2));
    GLES30.glUniform1f(shaderButterfly.getuRotation(), (float) (-Math.PI / 2));
    shaderButterfly.drawInstanced(this, fmButterfly, -5, 0, 40, 0, 0, 0, BUTTERFLIES_SCALE, BUTTERFLIES_SCALE, BUTTERFLIES_SCALE, BUTTERFLIES_COUNT);
    GLES30.glUniform1f(shaderButterfly.getuTime(), (1 - timerButterfly.getTimer()) * (float) (Math.PI * 2));
    GLES30.glUniform1f(shaderButterfly.getuRotation(), (float) (Math.PI / 2));
    shaderButterfly.drawInstanced(this, fmButterfly, 0, 5, 50, 0, 0, 0, BUTTERFLIES_SCALE, BUTTERFLIES_SCALE, BUTTERFLIES_SCALE, BUTTERFLIES_COUNT);

    // Restores the back-face culling that later passes expect.
    GLES30.glEnable(GLES30.GL_CULL_FACE);
  }


  /**
   * Same two-batch scheme as the butterflies, both batches at height 0.1. The preset tint is
   * uploaded once because both calls share the program.
   */
  protected void drawAnts() {
    final Preset preset = getPreset();
    if (!preset.drawAnts)
      return;

    shaderAnts.use();
    setTexture2D(0, fmAnt.getDiffuseID(), shaderAnts.getSTexture());

    GLES30.glUniform2f(shaderAnts.getuSpread(), ANTS_SPREAD / ANTS_SCALE, ANTS_SPREAD / ANTS_SCALE);
    GLES30.glUniform2f(shaderAnts.getuRadius(), ANTS_RADIUS[0] / ANTS_SCALE, ANTS_RADIUS[1] / ANTS_SCALE);
    GLES30.glUniform4f(shaderAnts.getColor(), preset.antsColor[0] * preset.antsColorBrightness, preset.antsColor[1] * preset.antsColorBrightness, preset.antsColor[2] * preset.antsColorBrightness, 1);
    GLES30.glUniform1f(shaderAnts.getuTime(), timerAnts.getTimer() * (float) (Math.PI * 2));
    GLES30.glUniform1f(shaderAnts.getuRotation(), (float) (-Math.PI / 2));
    shaderAnts.drawInstanced(this, fmAnt, 0, 0, 0.1f, 0, 0, 0, ANTS_SCALE, ANTS_SCALE, ANTS_SCALE, !bLimitFPS && !bLowBattery ? ANTS_COUNT : ANTS_COUNT_LIMITED);
    GLES30.glUniform1f(shaderAnts.getuTime(), (1 - timerAnts.getTimer()) * (float) (Math.PI * 2));
    GLES30.glUniform1f(shaderAnts.getuRotation(), (float) (Math.PI / 2));
    shaderAnts.drawInstanced(this, fmAnt, 0, 0, 0.1f, 0, 0, 0, ANTS_SCALE, ANTS_SCALE, ANTS_SCALE, !bLimitFPS && !bLowBattery ? ANTS_COUNT : ANTS_COUNT_LIMITED);
  }


  /**
   * Sky half-dome drawn at scale 3, tinted by the preset sky color and brightness.
   */
  protected void drawSkyObject() {
    final Preset preset = getPreset();
    shaderDiffuseNoMipmapsColored.use();
    GLES30.glUniform4f(shaderDiffuseNoMipmapsColored.getColor(), preset.skyColor[0] * preset.skyColorBrightness, preset.skyColor[1] * preset.skyColorBrightness, preset.skyColor[2] * preset.skyColorBrightness, 1.0f);
    setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuseNoMipmapsColored.getSTexture());
    shaderDiffuseNoMipmapsColored.drawModel(this, fmSky, 0, 0, 0, 0, 0, 0, 3, 3, 3);
  }

  /**
   * Petals and round grass share one program. The round-grass pass changes only textures and
   * uScale, so it keeps the petal color uniform. Stems and leaves reuse the flower positions
   * texture, so each stem and leaf lines up with a petal instance. Flowers always use density 1;
   * only grass uses grassDensity.
   */
  protected void drawGrass(final float grassDensity) {
    updateVRS(38569, 38572);

    final Preset preset = getPreset();

    // Draw instanced flowers
    shaderInstancedTexturePositionsColored.use(); // flowers
    setTexture2D(0, textureFlowersPositions, shaderInstancedTexturePositionsColored.getsPositions());
    setTexture2D(1, fmDandelion0Petals.getDiffuseID(), shaderInstancedTexturePositionsColored.getSTexture());
    GLES30.glUniform4f(shaderInstancedTexturePositionsColored.getColor(), preset.flowerColor[0] * preset.flowerColorBrightness, preset.flowerColor[1] * preset.flowerColorBrightness, preset.flowerColor[2] * preset.flowerColorBrightness, 1.0f);
    GLES30.glUniform2f(shaderInstancedTexturePositionsColored.getuScale(), FLOWERS_SCALE[0], FLOWERS_SCALE[1]);
    // Culling is off for the flat petals and turned back on right after.
    GLES30.glDisable(GLES30.GL_CULL_FACE);
    GrassPositions.TILES_FLOWERS.drawTiles(shaderInstancedTexturePositionsColored, fmDandelion0Petals, this, 1);
    GLES30.glEnable(GLES30.GL_CULL_FACE);
    GLES30.glCullFace(GLES30.GL_BACK);

    // Draw instanced round grass
    setTexture2D(0, textureGrass2Positions, shaderInstancedTexturePositionsColored.getsPositions());
    setTexture2D(1, fmRoundGrass.getDiffuseID(), shaderInstancedTexturePositionsColored.getSTexture());
    GLES30.glUniform2f(shaderInstancedTexturePositionsColored.getuScale(), ROUND_GRASS_SCALE[0], ROUND_GRASS_SCALE[1]);
    GrassPositions.TILES_GRASS2.drawTiles(shaderInstancedTexturePositionsColored, fmRoundGrass, this, grassDensity);

    // Draw instanced grass, animated by wind unless on low battery or limited FPS
    final InstancedTexturePositionsGrassShader grassShader = bLowBattery || bLimitFPS ?
      shaderInstancedTexturePositionsGrass : shaderInstancedTexturePositionsGrassAnimated;

    grassShader.use(); // instanced grass
    setTexture2D(0, textureGrass1Positions, grassShader.getsPositions());
    setTexture2D(1, fmGrassPatch.getDiffuseID(), grassShader.getSTexture());

    GLES30.glUniform4f(grassShader.getLightDir(), preset.lightDir[0], preset.lightDir[1], preset.lightDir[2], 0);
    GLES30.glUniform1f(grassShader.getDiffuseCoef(), preset.diffuseCoeff);
    GLES30.glUniform1f(grassShader.getDiffuseExponent(), 1);
    GLES30.glUniform2f(grassShader.getuScale(), 0.032142855f, 0.028571429f);
    GLES30.glUniform3f(grassShader.getViewPos(), cameraPosition.x, cameraPosition.y, cameraPosition.z);

    // for grass
    GLES30.glUniform4f(grassShader.getuSpecularColor(), preset.grassSpecularColor[0] * preset.grassSpecularColorBrightness, preset.grassSpecularColor[1] * preset.grassSpecularColorBrightness, preset.grassSpecularColor[2] * preset.grassSpecularColorBrightness, 1.0f);
    GLES30.glUniform1f(grassShader.getuSpecularPower(), preset.grassSpecularPower);
    GLES30.glUniform1f(grassShader.getuSpecularStrength(), preset.grassSpecularStrength);
    GLES30.glUniform4f(grassShader.getAmbient(),
      preset.lightAmbientGrass[0] * preset.lightAmbientGrassBrightness,
      preset.lightAmbientGrass[1] * preset.lightAmbientGrassBrightness,
      preset.lightAmbientGrass[2] * preset.lightAmbientGrassBrightness, 0);
    GLES30.glUniform4f(grassShader.getDiffuse(),
      preset.lightDiffuseGrass[0] * preset.lightDiffuseGrassBrightness,
      preset.lightDiffuseGrass[1] * preset.lightDiffuseGrassBrightness,
      preset.lightDiffuseGrass[2] * preset.lightDiffuseGrassBrightness, 0);

    if (!bLowBattery && !bLimitFPS) {
      // The cast matches the shader selection above, because the same condition picks the animated
      // shader.
      InstancedTexturePositionsGrassAnimatedShader animatedShader = (InstancedTexturePositionsGrassAnimatedShader) grassShader;

      GLES30.glUniform2f(animatedShader.getuTime(), (float) Math.sin(timerGrassWind.getTimer() * Math.PI * 2), (float) Math.cos(timerGrassWind.getTimer() * Math.PI * 2));
      GLES30.glUniform1f(animatedShader.getStiffness(), WIND_STIFFNESS);
      GLES30.glUniform1f(animatedShader.getHeightCoeff(), 0.002142857f);
      GLES30.glUniform1f(animatedShader.getWindOffset(), WIND_OFFSET);
    }

    GrassPositions.TILES_GRASS1.drawTiles(grassShader, fmGrassPatch, this, grassDensity);


    // Drawing dandelions

    shaderInstancedTexturePositionsGrass.use(); // stems
    // lamp configuration
    GLES30.glUniform4f(shaderInstancedTexturePositionsGrass.getLightDir(), -preset.lightDir[0], -preset.lightDir[1], -preset.lightDir[2], 0);
    GLES30.glUniform1f(shaderInstancedTexturePositionsGrass.getDiffuseCoef(), preset.diffuseCoeff);
    GLES30.glUniform1f(shaderInstancedTexturePositionsGrass.getDiffuseExponent(), 1);
    GLES30.glUniform3f(shaderInstancedTexturePositionsGrass.getViewPos(), cameraPosition.x, cameraPosition.y, cameraPosition.z);

    setTexture2D(0, textureFlowersPositions, shaderInstancedTexturePositionsGrass.getsPositions());
    setTexture2D(1, fmDandelion0Stem.getDiffuseID(), shaderInstancedTexturePositionsGrass.getSTexture());

    GLES30.glUniform4f(shaderInstancedTexturePositionsGrass.getAmbient(),
      preset.lightAmbient[0] * preset.lightAmbientBrightness,
      preset.lightAmbient[1] * preset.lightAmbientBrightness,
      preset.lightAmbient[2] * preset.lightAmbientBrightness, 0);
    GLES30.glUniform4f(shaderInstancedTexturePositionsGrass.getDiffuse(),
      preset.lightDiffuse[0] * preset.lightDiffuseBrightness,
      preset.lightDiffuse[1] * preset.lightDiffuseBrightness,
      preset.lightDiffuse[2] * preset.lightDiffuseBrightness, 0);

    GLES30.glUniform2f(shaderInstancedTexturePositionsGrass.getuScale(), FLOWERS_SCALE[0], FLOWERS_SCALE[1]);

    // for dandelion0_stem
    GLES30.glUniform4f(shaderInstancedTexturePositionsGrass.getuSpecularColor(), preset.stemSpecularColor[0] * preset.stemSpecularColorBrightness, preset.stemSpecularColor[1] * preset.stemSpecularColorBrightness, preset.stemSpecularColor[2] * preset.stemSpecularColorBrightness, 1.0f);
    GLES30.glUniform1f(shaderInstancedTexturePositionsGrass.getuSpecularPower(), preset.stemSpecularPower);
    GLES30.glUniform1f(shaderInstancedTexturePositionsGrass.getuSpecularStrength(), preset.stemSpecularStrength);

    GrassPositions.TILES_FLOWERS.drawTiles(shaderInstancedTexturePositionsGrass, fmDandelion0Stem, this, 1);

    // Drawing leaves of the dandelions
    shaderInstancedTexturePositionsGrassAt.use(); // leaves
    // lamp configuration
    GLES30.glUniform4f(shaderInstancedTexturePositionsGrassAt.getLightDir(), -preset.lightDir[0], -preset.lightDir[1], -preset.lightDir[2], 0);
    GLES30.glUniform1f(shaderInstancedTexturePositionsGrassAt.getDiffuseCoef(), preset.diffuseCoeff);
    GLES30.glUniform1f(shaderInstancedTexturePositionsGrassAt.getDiffuseExponent(), 1);
    GLES30.glUniform3f(shaderInstancedTexturePositionsGrassAt.getViewPos(), cameraPosition.x, cameraPosition.y, cameraPosition.z);

    setTexture2D(0, textureFlowersPositions, shaderInstancedTexturePositionsGrassAt.getsPositions());
    setTexture2D(1, fmDandelion0Leaves.getDiffuseID(), shaderInstancedTexturePositionsGrassAt.getSTexture());

    GLES30.glUniform4f(shaderInstancedTexturePositionsGrassAt.getAmbient(),
      preset.lightAmbient[0] * preset.lightAmbientBrightness,
      preset.lightAmbient[1] * preset.lightAmbientBrightness,
      preset.lightAmbient[2] * preset.lightAmbientBrightness, 0);
    GLES30.glUniform4f(shaderInstancedTexturePositionsGrassAt.getDiffuse(),
      preset.lightDiffuse[0] * preset.lightDiffuseBrightness,
      preset.lightDiffuse[1] * preset.lightDiffuseBrightness,
      preset.lightDiffuse[2] * preset.lightDiffuseBrightness, 0);

    GLES30.glUniform2f(shaderInstancedTexturePositionsGrassAt.getuScale(), FLOWERS_SCALE[0], FLOWERS_SCALE[1]);

    // for dandelion0_leaves
    GLES30.glUniform4f(shaderInstancedTexturePositionsGrassAt.getuSpecularColor(), preset.leavesSpecularColor[0] * preset.leavesSpecularColorBrightness, preset.leavesSpecularColor[1] * preset.leavesSpecularColorBrightness, preset.leavesSpecularColor[2] * preset.leavesSpecularColorBrightness, 1.0f);
    GLES30.glUniform1f(shaderInstancedTexturePositionsGrassAt.getuSpecularPower(), preset.leavesSpecularPower);
    GLES30.glUniform1f(shaderInstancedTexturePositionsGrassAt.getuSpecularStrength(), preset.leavesSpecularStrength);

    // Switches the shading mode before the leaves are drawn.
    updateVRS(38566, 38569);

    GLES30.glEnable(GLES30.GL_CULL_FACE);
    GLES30.glCullFace(GLES30.GL_BACK);

    GrassPositions.TILES_FLOWERS.drawTiles(shaderInstancedTexturePositionsGrassAt, fmDandelion0Leaves, this, 1);

  }

  /**
   * Resets the fps average, sets the projection by orientation (height 0 gives ratio 1), stores
   * the size and sizes particles from the shorter side. lastFrameTime is reset so the first frame
   * does not see a long gap and jump the yaw or timers.
   */
  @Override
  public void onSurfaceChanged(GL10 ignored, int width, int height) {
    super.onSurfaceChanged(ignored, width, height);
    clearCache();
    startTimeMillis = getSystemTime();
    framesCount = 0;

    float ratio = height > 0 ? (float) width / height : 1;
    if (width >= height) {
      setFOV(mProjMatrix, FOV_LANDSCAPE, ratio, Z_NEAR, Z_FAR);
    } else {
      setFOV(mProjMatrix, FOV_PORTRAIT, ratio, Z_NEAR, Z_FAR);
    }

    screenWidth = width;
    screenHeight = height;
    dustSpriteSize = Math.min(screenHeight, screenWidth) * DUST_SPRITE_SIZE;
    m_dust.updateScreenSize(Math.min(screenHeight, screenWidth));
    m_fireflies.updateScreenSize(Math.min(screenHeight, screenWidth));

    lastFrameTime = getSystemTime();
  }

  /**
   * Uses the stored screen size; runs every frame so zoom changes take effect.
   */
  protected void setFOV() {
    setFOV(screenWidth, screenHeight);
  }

  protected void setFOV(int width, int height) {
    setCameraFOV(FOV_NORMAL, width, height);
  }

  /**
   * The angle is the scaled orientation base plus ten per zoom unit, e.g. portrait at scale 1 with
   * m_zoom 0.5 gives 35. The ratio falls back to 1 while no screen height is stored.
   */
  protected void setCameraFOV(float fovScale, int width, int height) {
    float ratio = screenHeight > 0 ? (float) width / height : 1;

    float f = fovScale * (width >= height ? FOV_LANDSCAPE : FOV_PORTRAIT)
      + m_zoom * 10;
    setFOV(mProjMatrix, f, ratio, Z_NEAR, Z_FAR);
  }

  @Override
  public void onSurfaceCreated(GL10 ignored, EGLConfig config) {

    super.onSurfaceCreated(ignored, config);

    // One-shot cache clear requested through bCleanUpCache.
    if (bCleanUpCache) {
      clearCache();
      bCleanUpCache = false;
    }
  }


  /**
   * Models and textures load in loadGLData instead.
   */
  @Override
  protected void loadModels() {
    // see other functions
  }

  @Override
  protected void loadTextures() {
    // see other functions
  }

  /**
   * Hook that onDrawFrame calls on a new day when bRandomize is set.
   */
  protected void randomizeScene() {
    // to be inherited
  }

  /**
   * The next prepareDrawObjects reloads the sky texture for the current preset.
   */
  public void setResetScene(boolean bResetScene) {
    this.bResetScene = bResetScene;
  }

  /**
   * Home-screen scroll offsets are ignored, so scrolling does not move the view.
   */
  @Override
  public void setXOffset(float xOffset) {
    // not necessary
  }


  /**
   * Pushes the camera timer near its end so the next move, which picks up the new speed, starts
   * soon.
   */
  public void setSpeed(float newSpeed) {
    speedMultiplier = newSpeed;
    cameraPositionInterpolator.setTimer(0.99);
  }

  public void setDrawDust(Boolean bDraw) {
    bDrawDust = bDraw;
  }

  /**
   * Only stored here: shader filters change when createShaders runs again, particle colors on the
   * next frame.
   */
  public void setColorMode(ColorMode colorMode) {
    this.colorMode = colorMode;
  }

  /**
   * The step is 1 + floor(r × (n − 2)), which ranges from 1 to n − 2 for n ≥ 3, so the new index
   * always differs from the current one. For n = 5, index 0 and r = 0.7 give step 3 and index 3.
   * The direction is random and the speed combines the camera preset, CAMERA_SPEED and
   * speedMultiplier.
   */
  protected void randomizeCamera() {
    final int cameraCount = Presets.cameras.length;
    currentRandomCamera = (currentRandomCamera + 1 + (int) (Math.random() * (cameraCount - 2))) % cameraCount;
    cameraPositionInterpolator.setReverse(Math.random() < 0.5);
    cameraPositionInterpolator.setSpeed(Presets.cameras[currentRandomCamera].speedMultiplier * CAMERA_SPEED * speedMultiplier);
    cameraPositionInterpolator.setPosition(Presets.cameras[currentRandomCamera]);
    cameraPositionInterpolator.reset();
  }

  public void setRandomize(boolean bRandomize) {
    this.bRandomize = bRandomize;
  }

  /**
   * A negative distanceX gives a positive impulse of ten times the auto speed; onDrawFrame then
   * decays it back.
   */
  public void changeSpeed(float distanceX) {
    if (bRotationImpulse) {
      if (distanceX < 0)
        rotationImpulse = 10 * autoRotationSpeed;
      else
        rotationImpulse = -10 * autoRotationSpeed;
    }
  }

  public void setDrawVignette(boolean bDrawVignette) {
    this.bDrawVignette = bDrawVignette;
  }

  /**
   * Forces a sky reload even when updateTimeOfDay reports no change.
   */
  public void setTimeOfDay(TimeOfDay timeOfDay) {
    dynamicTimeOfDay.setTimeOfDay(timeOfDay);
    bResetScene = true;
  }

  /**
   * Takes effect at the next positionCamera call.
   */
  public void setCameraMode(CameraMode cameraMode) {
    this.cameraMode = cameraMode;
  }


  @Override
  public void freeGLResources() {
  }

  /**
   * Chooses the second argument when FPS is limited and the first otherwise, then passes it to
   * NativeGLES unchanged.
   */
  protected void updateVRS(int objectModeEXT, int spriteModeEXT) {
    nativeGLES.updateVRS(isLimitFPS() ? spriteModeEXT : objectModeEXT);
  }
}

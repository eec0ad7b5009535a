/*
 * Renders a live-wallpaper scene: a textured rose and stem in front of a textured sky sphere,
 * darkened by a multiplicative vignette, with a settings overlay shown only in preview. Each
 * frame, onDrawFrame decays the rotation impulse, advances the yaw, advances the timers and camera
 * jitter, then drawObjects reloads the scene if a setter flagged it and draws through
 * prepareDrawObjects, performDrawObjects and drawSceneObjects. The settings setters only store
 * values and raise bReloadScene, so texture changes take effect at the start of the next drawn
 * frame. The colour mode is read when shaders are built and textures are loaded. Several protected
 * hooks are empty here and are meant to be filled by subclasses.
 */
package org.nortavo.livewallpapertulips.common.rose;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.nio.Buffer;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.DateTimeOverlay;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.particles.Dust;
import org.nortavo.livewallpapertulips.common.particles.DustConfig;
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.rose.shaders.ExternalATShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.IDiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.VertexVignetteShader;

public class RoseBaseRenderer extends BaseRenderer implements RendererWithExposedMethods {
  private static final float   FOV_LANDSCAPE = 50;
  private static final float   FOV_PORTRAIT  = 60;
  protected static final float FOV_NORMAL    = 1.0f;
  /**
   * Period in ms of timerCamera. It is multiplied by speedMultiplier once in the constructor, when
   * speedMultiplier is still 1.0, so changing speedMultiplier later does not retime the camera.
   */
  protected static final long  CAMERA_TIMER_PERIOD       = 2 * 60 * 1000; // 2 min
  private static final Point3D SCENE_SIZE = new Point3D(350, 350, 200);
  /**
   * When true, onSurfaceCreated clears the cache once and resets this flag.
   */
  protected Boolean   bCleanUpCache = false;

  // dust particles constants
  private static final int      DUST_COUNT           = 8;
  private static final float    DUST_SPEED           = 350000;            // in ms per 360 degrees
  private static final float    DUST_FLICKER_SPEED   = 10000;             // in ms per 360 degrees
  private static final GLColor DUST_COLOR           = new GLColor(20, 18, 15); // color of the particles
  private static final GLColor SMOKE_COLOR          = new GLColor(75, 76, 92); // color of the smoke
  protected static final float DUST_SCALE            = 0.75f;             // scale of the dust sprites
  protected static final float SMOKE_SCALE           = 0.75f;             // scale of the smoke sprites
  private static final float    SMOKE_SOFTNESS       = 0.08f;
  private static final float    SMOKE_SPEED          = 90333;             // in ms per 360 degrees
  private static final GLColor DUST_COLOR_BW        = new GLColor(18, 18, 18); // color of the particles in BW mode
  private static final GLColor SMOKE_COLOR_BW       = new GLColor(78, 78, 78); // color of the smoke in BW mode
  private static final float DUST_OFFSET_Z = 200f;

  public static final float DUST_SPRITE_SIZE = 0.18f;

  private static final float    Z_NEAR                    = 50;    // the closest distance to the camera
  private static final float    Z_FAR                     = 2000;  // the farthest distance to the camera

  private static final float  ADDITIONAL_CAMERA_SPEED = 77000;

  // GLSL helper functions injected into the fragment shaders
  private static final String GRAYSCALE_FUNCTION = "vec4 grayscale(in vec4 color) {\n  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n  return vec4(y, y, y, color.a);\n}\n";
  /**
   * Scales each channel around mid-grey 0.5 and then shifts it. For example, contrast 1.3 with
   * brightness 0 maps 0.8 to (0.3 × 1.3) + 0.5 = 0.89 and 0.2 to 0.11.
   */
  private static final String BRIGHTNESS_CONTRAST_FUNCTION = "vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n{\n  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n}\n";

  protected float speedMultiplier = 1.0f;
  protected DiffuseShader shaderDiffuse;
  protected DiffuseShader shaderDiffuseNoPreprocessing;
  protected ExternalATShader shaderEAT;
  protected VertexVignetteShader shaderVertexVignette;
  protected PointSpriteScaledColoredShader shaderPointSpriteScaledColored;
  protected FullModel fmSphere, fmRose, fmStem, fmVignette;
  // dust FullModel is the same for all the particles
  protected FullModel fmDustPatch;
  // dust particles
  private Dust m_dust;
  private Point3D[] dustCoordinates;
  /**
   * dust size is identical for all x, y,z
   */
  protected float    dustSpriteSize;
  /**
   * Signed yaw speed used by onDrawFrame. It starts at 0, and on the first frame with auto-rotate
   * on it snaps to +autoRotationSpeed.
   */
  private float    rotationImpulse;
  private boolean  bAutoRotate                          = true;
  private float    autoRotationSpeed                    = 1.0f;
  private Boolean  bRotationImpulse                     = true;
  private boolean  bResetScene                          = false;
  private Boolean  bReloadScene                        = false;
  /**
   * Copies the initial value of bRotationImpulse (true) at construction; later it changes only
   * through setDrawVignette.
   */
  private Boolean  bDrawVignette                       = bRotationImpulse;
  private float    distanceToCamera                     = 1.0f;
  private Point3D  cameraPosition                       = new Point3D();
  private Boolean  bClock                               = false;
  private ColorMode colorMode                                   = ColorMode.Normal;
  private String   backgroundTexture                    = "1";
  private String   roseTexture                          = "1";
  /**
   * Amplitude in degrees of the circular camera wobble computed in updateTimers.
   */
  private final float CAMERA_JITTER = 8;
  // Pitch angle is adjusted for the 3D effect based on the scroll position
  private final float ROSE_PITCH = -25;
  /**
   * Tilt from scrolling stays within ROSE_PITCH ± this value, so anglePitch ranges from −40 to
   * −10.
   */
  private final float ROSE_PITCH_LIMITS = 15;
  /**
   * Sign applied to the ±50 impulse in changeSpeed.
   */
  private int rotationDirection = - 1;
  private boolean bTilt = true;
  private Boolean bDrawDust = true;
  // /////////////////////////////////////////////////////////////////////////////
  // Timers
  //
  /**
   * Camera timer
   */
  protected RotatingTimer timerCamera;
  /**
   * Dust rotation timer
   */
  private RotatingTimer timerDustRotation;
  /**
   * Smoke rotation timer
   */
  private RotatingTimer timerSmokeRotation;
  /**
   * Dust flicker timer
   */
  private RotatingTimer timerDustFlicker;
  /**
   * Additional camera timer
   */
  private RotatingTimer timerAdditionalCamera;

  // /////////////////////////////////////////////////////////////////////////////
  // Overlays
  //
  private DateTimeOverlay dateTimeOverlay;  // Overlay for the time display
  protected SettingsOverlay  settingsOverlay;
  /**
   * Creates the dust particles
   */
  private void fillParticles() {
    // The anonymous subclass's initializer block overrides DustConfig fields: six particles in a
    // small 2×5×5 scene with white colour and a tiny model scale.
    DustConfig config = new DustConfig() {
      {
        dustSpeed = DUST_SPEED;
        dustFlickerSpeed = DUST_FLICKER_SPEED;
        particlesCount = 6;
        sceneSize = new Point3D(2, 5, 5);
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        color = new GLColor(255, 255, 255);
        spriteSize = 0.088f;
        modelScale = 0.0001f;
      }
    };
    // The Dust object keeps its own timers. updateTimers advances them and onSurfaceChanged gives
    // it the screen size.
    m_dust = new Dust(this, config);
  }
  protected ShaderPreprocessing[] getFragmentPreprocessing(ColorMode colorMode) {
    switch (colorMode) {
      case Normal:
        return new ShaderPreprocessing[] {};
      case Sepia:
        return new ShaderPreprocessing[] { new ShaderPreprocessing("/*UNIFORMS*/", GRAYSCALE_FUNCTION + BRIGHTNESS_CONTRAST_FUNCTION),
            new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = vec4(0.74, 0.55, 0.3, 1.0) * grayscale(brightnessContrast(gl_FragColor, 0.3, 0.9));") };
      case LowContrast:
        return new ShaderPreprocessing[] { new ShaderPreprocessing("/*UNIFORMS*/", BRIGHTNESS_CONTRAST_FUNCTION),
            new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = brightnessContrast(gl_FragColor, 0.0, 0.8);") };
      case HighContrast:
        return new ShaderPreprocessing[] { new ShaderPreprocessing("/*UNIFORMS*/", BRIGHTNESS_CONTRAST_FUNCTION),
            new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = brightnessContrast(gl_FragColor, 0.0, 1.3);") };
      case Grayscale:
        return new ShaderPreprocessing[] { new ShaderPreprocessing("/*UNIFORMS*/", GRAYSCALE_FUNCTION + BRIGHTNESS_CONTRAST_FUNCTION),
            new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = grayscale(brightnessContrast(gl_FragColor, 0.0, 1.3));") };
      case BlackAndWhite:
        return new ShaderPreprocessing[] { new ShaderPreprocessing("/*UNIFORMS*/", GRAYSCALE_FUNCTION + BRIGHTNESS_CONTRAST_FUNCTION),
            new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = grayscale(brightnessContrast(gl_FragColor, 160.0, 500.0));") };
      case IsolatedColor:
        return new ShaderPreprocessing[] { new ShaderPreprocessing("/*UNIFORMS*/", GRAYSCALE_FUNCTION + BRIGHTNESS_CONTRAST_FUNCTION),
        	new ShaderPreprocessing("/*POST_FRAGMENT*/", "gl_FragColor = grayscale(brightnessContrast(gl_FragColor, 0.0, 0.9));") };
      default:
        return new ShaderPreprocessing[] {};
    }
  }
  @Override
  protected void createShaders() {
    // colorMode is read here, so a new mode affects shading only once createShaders runs again.
    ShaderPreprocessing[] preprocessing = getFragmentPreprocessing(colorMode);
    ShaderPreprocessing[] highContrastPreprocessing = getFragmentPreprocessing(ColorMode.HighContrast);
    // In IsolatedColor mode the rose and stem shader gets colour-keeping high contrast, while
    // shaderDiffuse, used for the sky, gets grayscale, so the flower stays coloured against a grey
    // background.
    if (colorMode == ColorMode.IsolatedColor) {
      shaderEAT = new ExternalATShader(null, highContrastPreprocessing);
    } else {
    shaderEAT = new ExternalATShader(null, preprocessing);
    }
    shaderDiffuse = new DiffuseShader(null, preprocessing);
    // An unprocessed diffuse shader, used for the settings overlay so it keeps its real colours in
    // every mode.
    shaderDiffuseNoPreprocessing = new DiffuseShader();
    shaderVertexVignette = new VertexVignetteShader();
    shaderPointSpriteScaledColored = new PointSpriteScaledColoredShader();
  }
  /**
   * Particles are created before the timers. The pitch starts at the untilted ROSE_PITCH.
   */
  public RoseBaseRenderer(Context context, IWallpaper service) {
    super(context, service);
    bDebug = false;
    fillParticles();
    anglePitch = ROSE_PITCH;
    timerCamera = new RotatingTimer(CAMERA_TIMER_PERIOD * speedMultiplier);
    timerDustRotation = new RotatingTimer(DUST_SPEED);
    timerSmokeRotation = new RotatingTimer(SMOKE_SPEED);
    timerDustFlicker = new RotatingTimer(DUST_FLICKER_SPEED);
    timerAdditionalCamera = new RotatingTimer(ADDITIONAL_CAMERA_SPEED);
    dateTimeOverlay = new DateTimeOverlay(this);
    settingsOverlay = new SettingsOverlay(this);
  }
  @Override
  public void freeGLResources() {
  }
  @Override
  protected void clearCache() {
    super.clearCache();
  }
  @Override
  protected void loadModels() {
  }
  @Override
  protected void loadTextures() {
  }
  @Override
  protected void loadGLData() {
    // A pending reset is consumed here, so it lasts for exactly one load.
    if (bResetScene) {
      bResetScene = false;
    }
    // These models are reloaded from the asset paths. refreshScene nulls fmSphere and fmRose
    // before calling this method.
    fmSphere = FullModel.loadModel(fmSphere, mWallpaper.getContext(), "models/sphere");
    fmRose = FullModel.loadModel(fmRose, mWallpaper.getContext(), "models/rose");
    fmStem = FullModel.loadModel(fmStem, mWallpaper.getContext(), "models/stem");
    // BlackAndWhite always uses the first petal texture and ignores roseTexture.
    if (colorMode == ColorMode.BlackAndWhite) {
      fmRose.setDiffuseID(getGLLoader().loadETC1Texture("textures/petal-1.pkm"));
      fmRose.setAlphaID(getGLLoader().loadETC1Texture("textures/petal-1-alpha.pkm"));
    } else {
      fmRose.setDiffuseID(getGLLoader().loadETC1Texture("textures/petal-" + roseTexture + ".pkm"));
      fmRose.setAlphaID(getGLLoader().loadETC1Texture("textures/petal-" + roseTexture + "-alpha.pkm"));
    }
    fmStem.setDiffuseID(getGLLoader().loadETC1Texture("textures/leaves.pkm"));
    fmStem.setAlphaID(getGLLoader().loadETC1Texture("textures/leaves-alpha.pkm"));
    fmVignette = FullModel.loadModel(fmVignette, mWallpaper.getContext(), "models/vignette-round-vntao");
    // Dust FullModel is the same for all the particles
    fmDustPatch = FullModel.loadModel(fmDustPatch, mWallpaper.getContext(), "models/particles_20");
    fmDustPatch.setDiffuseID(getGLLoader().loadETC1Texture("textures/dust.pkm"));
    // On an ES 3.2 context the sky uses an ASTC texture; otherwise it falls back to a WebP file
    // with the same number.
    if (isES32()) {
      fmSphere.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/sphere-" + backgroundTexture + ".astc"));
    } else {
      fmSphere.setDiffuseID(getGLLoader().loadTexture("textures/sphere-" + backgroundTexture + ".webp", false));
    }
    // The overlays are re-initialised on every load, including reloads triggered by settings.
    dateTimeOverlay.initialize();
    settingsOverlay.initialize();
  }
  /**
   * Horizontal scrolling is ignored; yaw comes only from the rotation impulse.
   */
  @Override
  public void setXOffset(float xOffset) {
  }
  @Override
  public void onDrawFrame(GL10 gl) {
    long t = getSystemTime();
    // Only a value of exactly ±1 skips the decay. With an autoRotationSpeed other than 1, the
    // impulse is decayed and then snapped back to ±autoRotationSpeed on every frame.
    if (rotationImpulse != 1.0f && rotationImpulse != -1.0f) {
      // Calculate the impulse with time decay
      rotationImpulse = rotationImpulse * (1.0f - (System.currentTimeMillis() - lastFrameTime) / 600.0f);
      // Once the impulse falls below the auto speed, it settles at the auto speed with the same
      // sign, or at 0 when auto-rotate is off.
      if (Math.abs(rotationImpulse) < autoRotationSpeed) {
        if (bAutoRotate) {
          if (rotationImpulse < 0) {
            rotationImpulse = -autoRotationSpeed;
          } else {
            rotationImpulse = autoRotationSpeed;
          }
        } else {
          rotationImpulse = 0;
        }
      }
    }
    // Limit the absolute value of the impulse
    if (Math.abs(rotationImpulse) > 30) {
      if (rotationImpulse < 0) {
        rotationImpulse = -30;
      } else {
        rotationImpulse = 30;
      }
    }
    if (bRotate) {
      // Yaw grows by gap/350 × impulse degrees. At impulse 1 a full turn takes 350 × 360 ms = 126
      // s.
      angleYaw += (System.currentTimeMillis() - lastFrameTime) / 350.f * rotationImpulse;
    }
    // Java's % keeps the sign, so yaw stays between −360 and 360.
    angleYaw %= 360.0f;
    // The previous frame's timestamp is passed as lastTime, so updateTimers sees the elapsed time
    // as t - lastTime.
    updateTimers(t, lastFrameTime);
    // RENDER FRAME
    drawObjects();
    framesCount++;
    // bDebug is set false in the constructor, so the fps log runs only if a subclass turns it on.
    // It logs every 100 frames.
    if (bDebug && (framesCount % 100 == 0)) {
      fps = (framesCount * 1000) / (getSystemTime() - startTimeMillis);
      Log.d(TAG, "fps: " + fps);
    }
    lastFrameTime = t;
    // Compares the day of month with the previous frame's calendar. On the first frame
    // prevCalendar is set to now, so nothing fires. A day change randomizes the scene and flags a
    // reload for the next drawObjects.
    if (bRandomize) {
      Calendar calendar = Calendar.getInstance();
      if (prevCalendar == null) {
        prevCalendar = calendar;
      }
      // Check each day
      if (calendar.get(Calendar.DAY_OF_MONTH) != prevCalendar.get(Calendar.DAY_OF_MONTH)) {
        randomizeScene();
        bReloadScene = true;
      }
      prevCalendar = calendar;
    }
  }
  protected void updateTimers(long t, long lastTime) {
    timerCamera.iterate(t, lastTime);
    timerDustRotation.iterate(t, lastTime);
    timerSmokeRotation.iterate(t, lastTime);
    timerDustFlicker.iterate(t, lastTime);
    timerAdditionalCamera.iterate(t, lastTime);
    m_dust.updateTimers(t, lastTime);
    if (bRotate) {
      // cameraTimer advances by gap/25000 and wraps at 1, so the wobble completes one circle every
      // 25 s.
      cameraTimer = cameraTimer + (t - lastTime) / 25000.0d;
      cameraTimer %= 1;
      // 6.283185f is 2 * PI
      float x = (float) (Math.sin(cameraTimer * 6.283185f) * CAMERA_JITTER);
      float y = (float) (Math.cos(cameraTimer * 6.283185f) * CAMERA_JITTER);
      // jitterX is halved, giving ±4 degrees, while jitterY spans ±8. When rotation stops, both
      // return to 0.
      jitterX = x / 2;
      jitterY = y;
    } else {
      jitterX = 0;
      jitterY = 0;
    }
  }
  protected void positionCamera(double time) {
  }
  @Override
  protected void drawObjects() {
    long t = getSystemTime();
    // The reload happens before preparing and drawing, so this frame already uses the new models
    // and textures.
    if (bReloadScene) {
      refreshScene();
      bReloadScene = false;
    }
    prepareDrawObjects(t);
    performDrawObjects(t);
  }
  protected void prepareDrawObjects(long t) {
  }
  /**
   * Frees the current models and reloads the GL data.
   */
  protected void refreshScene() {
    if (fmRose != null) {
      fmSphere.freeGLResources();
      fmRose.freeGLResources();
      fmStem.freeGLResources();
      fmSphere = null;
      fmRose = null;
    }
    if (fmStem != null) {
      clearCache();
      loadGLData();
    }
    bReloadScene = false;
  }
  protected void randomizeScene() {
  }
  protected void performDrawObjects(long t) {
    // Binds the default framebuffer with a full-screen viewport and clears colour and depth to
    // black before each frame.
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLES20.glViewport(0, 0, screenWidth, screenHeight);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    // position the camera
    positionCamera(t);
    // This rebuilds mProjMatrix through setCameraFOV on every frame, replacing the projection set
    // in onSurfaceChanged.
    setFOV();
    drawSceneObjects(t);
  }
  protected void drawSceneObjects(long t) {
    // The rose and stem are drawn with culling off, so petals and leaves show both faces, and with
    // blending off. Culling is then switched on for the sky.
    GLES20.glDisable(GLES20.GL_CULL_FACE);
    GLES20.glDisable(GLES20.GL_BLEND);
    shaderEAT.use();
    drawAT(fmRose);
    drawAT(fmStem);
    GLES20.glEnable(GLES20.GL_CULL_FACE);
    GLES20.glCullFace(GLES20.GL_BACK);
    shaderDiffuse.use();
    // In BlackAndWhite mode the sky is skipped and the cleared black background shows instead.
    if (colorMode != ColorMode.BlackAndWhite) {
      drawSky();
    }
    // The vignette is drawn after the scene because it multiplies whatever is already in the
    // colour buffer.
    drawVignetteObject();
    WallpaperService.Engine engine = getEngine();
    if (engine != null && engine.isPreview()) {
      settingsOverlay.drawOverlay(shaderDiffuseNoPreprocessing);
    }
  }
  protected void drawDust() {
    if (!bDrawDust) {
      return;
    }
    m_dust.drawParticles(shaderPointSpriteScaledColored, fmDustPatch);
  }
  /**
   * The vertex data is interleaved as 5 floats (20 bytes), with position at float 0 and texture
   * coordinates at float 3. The client-side pointer captures the buffer's current position, so the
   * position is moved before each glVertexAttribPointer call. The four vertices form a quad as a
   * triangle strip under the orthographic matrix.
   */
  @Override
  protected void drawVignette() {
    Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0f, 10.0f, 0f, 1.0f, 0.0f);
    ((Buffer) mTriangleVerticesVignette).position(0);
    GLES20.glVertexAttribPointer(shaderDiffuse.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
    ((Buffer) mTriangleVerticesVignette).position(3);
    GLES20.glEnableVertexAttribArray(shaderDiffuse.getRm_Vertex());
    GLES20.glVertexAttribPointer(shaderDiffuse.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
    GLES20.glEnableVertexAttribArray(shaderDiffuse.getRm_TexCoord0());
    GLES20.glUniformMatrix4fv(shaderDiffuse.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    checkGlError("glDrawArrays");
  }
  protected void drawSky() {
    Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0f, 10.0f, 0f, 1.0f, 0.0f);
    Matrix.setIdentityM(mMMatrix, 0);
    // setRotateM overwrites the look-at result, leaving a pure rotation. Pitch and jitter are
    // halved here and yaw jitter is halved, so the background moves less than the rose.
    Matrix.setRotateM(mVMatrix, 0, (anglePitch + jitterX) / 2.0f, 1, 0, 0);
    rotateMatrix(mVMatrix, 0, angleYaw + jitterY / 2.0f, 0.0f, 1.0f, 0.0f);
    // The model matrix is identity, and the next line builds the MVP directly as projection ×
    // view.
    Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
    Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
    setTexture2D(0, fmSphere.getDiffuseID(), shaderDiffuse.getSTexture());
    drawDiffuseVBO(shaderDiffuse, fmSphere);
    checkGlError("drawSky");
  }
  /**
   * Draws the vignette over everything drawn before.
   */
  protected void drawVignetteObject() {
    if (bDrawVignette) {
      // Multiplicative blending: final_c = source_c * dest_c
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
      shaderVertexVignette.use();

      // Sepia uses a darker first vignette colour (0.2 instead of 0.33), while the second colour
      // stays white.
      if (colorMode == ColorMode.Sepia) {
      GLES20.glUniform4f(shaderVertexVignette.getColor0(), 0.2f, 0.2f, 0.2f, 1.0f);
      } else {
        GLES20.glUniform4f(shaderVertexVignette.getColor0(), 0.33f, 0.33f, 0.33f, 1.0f);
      }
      GLES20.glUniform4f(shaderVertexVignette.getColor1(), 1.0f, 1.0f, 1.0f, 1.0f);
      drawVertexColorVignette(fmVignette);
    }
  }
  private void drawAT(FullModel fm) {
    // The camera sits at z = −5.5 and looks at the origin.
    Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, -5.5f, 0.0f, 0f, 0.0f, 0f, 1.0f, 0.0f);
    Matrix.setIdentityM(mMMatrix, 0);
    // Pitch plus jitterX is applied about X, then yaw plus jitterY about Y.
    Matrix.setRotateM(mMMatrix, 0, anglePitch + jitterX, 1, 0, 0);
    rotateMatrix(mMMatrix, 0, angleYaw + jitterY, 0.0f, 1.0f, 0.0f);
    float stretchFactor = 0.1f;
    Matrix.scaleM(mMMatrix, 0, stretchFactor, stretchFactor, stretchFactor);
    // Because translateM post-multiplies, the shift is in scaled model units. At pitch −25 it is
    // −6.25 units, or −0.625 after the 0.1 scale, along the rotated Y axis.
    Matrix.translateM(mMMatrix, 0, 0.0f, anglePitch / 4, 0.0f);
    Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
    Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
    // Diffuse texture goes on unit 0 and alpha texture on unit 1, matching the shader's two
    // samplers.
    setTexture2D(0, fm.getDiffuseID(), shaderEAT.getSTexture());
    setTexture2D(1, fm.getAlphaID(), shaderEAT.getSAlpha());
    drawDiffuseVBO(shaderEAT, fm);
    checkGlError("drawAT");
  }
  /**
   * Vertices are 36 bytes (9 floats). Position is read from byte 0 and one ambient-occlusion float
   * from byte 32. Like drawVignette, it uses the orthographic matrix rather than the perspective
   * MVP.
   */
  protected void drawVertexColorVignette(FullModel fm) {
    // Reference the vertex buffer
    bindBuffers(fm);
    // Enable the vertex and AO attributes
    GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRm_Vertex());
    GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRM_AO());
    // Point to our buffers
    GLES20.glVertexAttribPointer(shaderVertexVignette.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 36, 0);
    GLES20.glVertexAttribPointer(shaderVertexVignette.getRM_AO(), 1, GLES20.GL_FLOAT, false, 36, 32);
    GLES20.glUniformMatrix4fv(shaderVertexVignette.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
    checkGlError("glDrawElements");
  }
  /**
   * Vertices are 20 bytes: 3 position floats followed by 2 texture floats at byte 12. The caller
   * must fill mMVPMatrix first, because it is uploaded as it stands.
   */
  protected void drawDiffuseVBO(IDiffuseShader sp, FullModel fm) {
    // Reference the vertex buffer
    bindBuffers(fm);
    // Enable the vertex and texture coordinate attributes
    GLES20.glEnableVertexAttribArray(sp.getRm_Vertex());
    GLES20.glEnableVertexAttribArray(sp.getRm_TexCoord0());
    // Point to our buffers
    GLES20.glVertexAttribPointer(sp.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
    GLES20.glVertexAttribPointer(sp.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, 12);
    GLES20.glUniformMatrix4fv(sp.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
    // The index count passed is getNumTriangles() times three. Indices are unsigned 16-bit, so a
    // model addresses at most 65536 vertices.
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, fm.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
    checkGlError("glDrawElements");
  }
  protected void drawDiffuseVBOTranslatedRotatedScaled(IDiffuseShader sp, FullModel fm, float x, float y, float z, float angleX, float angleY, float angleZ, float scaleX,
          float scaleY, float scaleZ) {
    calculateMVPMatrix(x, y, z, angleX, angleY, angleZ, scaleX, scaleY, scaleZ);
    drawDiffuseVBO(sp, fm);
  }
  /**
   * The rotations by 0 leave identity. Because each call post-multiplies, a vertex is rotated
   * about Z, then Y, then X, then scaled, then translated. The current mVMatrix is used, whatever
   * last set it.
   */
  @Override
  public void calculateMVPMatrix(float x, float y, float z, float angleX, float angleY, float angleZ, float scaleX, float scaleY, float scaleZ) {
    Matrix.setIdentityM(mMMatrix, 0);
    Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
    rotateMatrix(mMMatrix, 0, 0, 0.0f, 1.0f, 0.0f);
    Matrix.translateM(mMMatrix, 0, x, y, z);
    Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
    rotateMatrix(mMMatrix, 0, angleX, 1.0f, 0.0f, 0.0f);
    rotateMatrix(mMMatrix, 0, angleY, 0.0f, 1.0f, 0.0f);
    rotateMatrix(mMMatrix, 0, angleZ, 0.0f, 0.0f, 1.0f);
    Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
    Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
  }
  @Override
  public void onSurfaceChanged(GL10 unused, int width, int height) {
    super.onSurfaceChanged(unused, width, height);
    // Fps counting and lastFrameTime restart here, so the first frame's gap does not include the
    // time the surface was gone.
    clearCache();
    startTimeMillis = getSystemTime();
    framesCount = 0;
    float ratio = 1f;
    // A zero height keeps ratio 1 instead of dividing by zero.
    if (height > 0) {
      ratio = (float) width / height;
    }
    // A square surface counts as landscape.
    if (width >= height) {
      // Landscape
      setFOV(mProjMatrix, FOV_LANDSCAPE, ratio, 2.0f, 250.0f);
    } else {
      // Portrait
      setFOV(mProjMatrix, FOV_PORTRAIT, ratio, 2.0f, 250.0f);
    }
    this.screenWidth = width;
    this.screenHeight = height;
    // Dust is sized by the shorter screen side.
    m_dust.updateScreenSize(Math.min(screenHeight, screenWidth));
    lastFrameTime = getSystemTime();
  }
  protected void setFOV() {
    setFOV(screenWidth, screenHeight);
  }
  protected void setFOV(int width, int height) {
    setCameraFOV(FOV_NORMAL, width, height);
  }
  protected void setCameraFOV(float cameraFOV, int width, int height) {
    float ratio = 1f;
    if (screenHeight > 0) {
      ratio = (float) width / height;
    }
    // The near plane moves closer as m_zoom grows. At m_zoom 0, near is 2, so the ±1 vertical
    // frustum gives about 2 × atan(1/2) ≈ 53 degrees. A closer near plane widens the view.
    float near = 2.0f - m_zoom * 0.4f;
    Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1, 1, near, 250.0f);
  }
  @Override
  public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    super.onSurfaceCreated(unused, config);
    if (bCleanUpCache) {
      clearCache();
      bCleanUpCache = false;
    }
  }
  /**
   * Only the sign of speed matters. For example, direction −1 with a positive speed gives −1 × −50
   * = 50, which onDrawFrame clamps to 30 and then decays back to the auto speed. This is ignored
   * when auto-rotate is off.
   */
  public void changeSpeed(float speed) {
    if (bAutoRotate) {
      if (speed < 0) {
        rotationImpulse = rotationDirection * 50;
      } else {
        rotationImpulse = rotationDirection * -50;
      }
    }
  }
  /**
   * Both flags are set. The reload runs refreshScene on the next frame, and loadGLData clears the
   * reset flag.
   */
  public void setResetScene(boolean bResetScene) {
    this.bResetScene = bResetScene;
    this.bReloadScene = bResetScene;
  }
  public void setSpeed(float speed) {
    this.autoRotationSpeed = speed;
  }
  public void setDrawVignette(Boolean drawVignette) {
    this.bDrawVignette = drawVignette;
  }
  /**
   * Only the mode is stored. It affects textures when loadGLData runs and shaders when
   * createShaders runs.
   */
  public void setColorMode(ColorMode colorMode) {
    this.colorMode = colorMode;
  }
  @Override
  public void setRotationDirection(int rotationDirection) {
    this.rotationDirection = rotationDirection;
  }
  /**
   * Turning tilt off snaps the pitch back to ROSE_PITCH but keeps the accumulated yOffset.
   */
  @Override
  public void setTilt(boolean bTilt) {
    this.bTilt = bTilt;
    if (!bTilt) {
      anglePitch = ROSE_PITCH;
    }
  }
  @Override
  public void setYOffset(float yOffset) {
    if (bTilt) {
      // A quarter of each scroll delta is accumulated and clamped to ±rotationSwipeSize.
      this.yOffset = this.yOffset + (yOffset / 4.0f);
      if (this.yOffset > rotationSwipeSize) {
        this.yOffset = rotationSwipeSize;
      }
      if (this.yOffset < -rotationSwipeSize) {
        this.yOffset = -rotationSwipeSize;
      }
      // Maps the offset linearly: +rotationSwipeSize gives −25 + 15 = −10 degrees and
      // −rotationSwipeSize gives −40.
      anglePitch = ROSE_PITCH + (this.yOffset / rotationSwipeSize) * ROSE_PITCH_LIMITS;
    } else {
      anglePitch = ROSE_PITCH;
    }
  }
  /**
   * The name is placed into the petal-<name>.pkm asset paths; the reload happens on the next drawn
   * frame.
   */
  public void setRoseTexture(String roseTexture) {
    this.roseTexture = roseTexture;
    this.bReloadScene = true;
  }
  public void setBackgroundTexture(String backgroundTexture) {
    this.backgroundTexture = backgroundTexture;
    this.bReloadScene = true;
  }
  public void setRandomize(boolean bRandomize) {
    this.bRandomize = bRandomize;
  }
  /**
   * With auto-rotate off, the impulse decays to 0 and the rose stops turning.
   */
  public void setAutoRotate(boolean bAutoRotate) {
    this.bAutoRotate = bAutoRotate;
  }
  public void setDrawDust(Boolean bDrawDust) {
    this.bDrawDust = bDrawDust;
  }
}

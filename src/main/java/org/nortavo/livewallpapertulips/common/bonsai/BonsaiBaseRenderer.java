/*
 * Renders a live-wallpaper scene of a potted tree on a ground patch under a sky, with falling
 * petals, dust or snow particles, light shafts and a vignette, either fully lit or as black
 * silhouettes over a colour gradient. Each frame, onDrawFrame decays the user's swipe impulse into
 * the yaw angle and advances the rotating timers. It then positions the camera, sets the
 * projection and draws either straight to the screen or into an offscreen framebuffer that is
 * Gaussian-blurred and drawn back as a full-screen quad. loadGLData loads the meshes and picks a
 * texture compression family from the GL ES level and the package version suffix. Setters only
 * store flags or indices; tree, landscape and pot changes raise bReloadScene, which the next
 * loadGLData consumes by freeing and reloading every model.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.AppBuildVariant;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.GaussianBlurRenderPass;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.MatrixUtils;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.LightmapShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.LightmapSnowShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.LightmapVertexAlphaShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.ScreenSpaceGradientShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.SolidColorAlphaShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.SolidColorDiscardShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.SolidColorShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitLeavesShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitShader;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitShaderGlitter;
import org.nortavo.livewallpapertulips.common.bonsai.shaders.VertexLitSnowShader;
import org.nortavo.livewallpapertulips.common.particles.Dust;
import org.nortavo.livewallpapertulips.common.particles.DustConfig;
import org.nortavo.livewallpapertulips.common.particles.Snow;
import org.nortavo.livewallpapertulips.common.particles.SnowConfig;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredOffsetShader;
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.IDiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.LightShaftShader;
import org.nortavo.livewallpapertulips.common.shaders.VertexVignetteShader;
import org.nortavo.nativeopengles.NativeGLES;

/**
 * Keeps all scene state, timers, models and shader programs in fields; the view, projection and
 * MVP matrices, texture helpers and frame pacing it uses come from the inherited renderer.
 */
public class BonsaiBaseRenderer extends BaseRenderer implements RendererWithExposedMethods
{
	/**
	 * Set once in the constructor from the version-name suffix; canUseHalfFloats reads it to
	 * choose the vertex layout every draw helper uses.
	 */
	private AppBuildVariant buildVariant;

	/**
	 * Resting positions of the petals, filled once by fillParticles; drawPetals derives each
	 * frame's position from them without changing them.
	 */
	private Point3D [] petalCoordinates;
	/**
	 * Signed yaw speed multiplier: onDrawFrame adds dt/350 × this value in degrees, so +1 turns
	 * the scene 1° every 350 ms and the sign sets the direction.
	 */
	private float rotationImpulse;

	/**
	 * Petal count and the vertical band they fall through; drawPetals wraps z into 0..90 and
	 * swings each petal around its base point at PETALS_WANDER_RADIUS.
	 */
	protected static final int PETALS_COUNT = 15;
	protected static final int PETALS_FLOOR = 0;
	protected static final int PETALS_CEILING = 90;
	protected static final float PETALS_WANDER_RADIUS = 20;

	/**
	 * Petal base points lie on a ring from PETALS_MIN_RADIUS to PETALS_MIN_RADIUS + PETALS_RADIUS,
	 * that is 30 to 55 units from the tree axis.
	 */
	protected static final int PETALS_RADIUS = 25;
	protected static final float PETALS_MIN_RADIUS = 30;

	protected static final float PETALS_SHRINK_COEFF = 40;

	/**
	 * Horizontal distance of both endpoints of a random camera flight from the tree axis.
	 */
	protected static final float RANDOM_CAMERA_RADIUS = 130;

	/**
	 * Multiplier for the rotating camera; setFOV picks it when neither silhouette mode nor random
	 * positions apply.
	 */
	protected static final float FOV_NORMAL = 1;

	/**
	 * Base angles in degrees chosen by aspect; setCameraFOV scales them by one of the multipliers,
	 * e.g. FOV_RANDOM_CAMERA in portrait gives 0.66 × 45 = 29.7° plus m_zoom × 7.
	 */
	protected static final float FOV_PORTRAIT       = 45;
	protected static final float FOV_LANDSCAPE      = 30;
	protected static final float FOV_BW             = 1.3f;
	protected static final float FOV_RANDOM_CAMERA  = 0.66f;

	/**
	 * When set, onSurfaceCreated calls randomizeScene and requests a reload whenever the day of
	 * month differs from the previous surface creation.
	 */
	protected boolean bRandomize;

	/**
	 * Decides where a decayed impulse settles: at ±1/cameraSpeed, keeping the last direction, when
	 * true, or at 0 so the scene stops when false.
	 */
	private boolean bAutoRotate = true;
	/**
	 * Scales the camera timer period (21000 ms × cameraSpeed) and divides both the resting and the
	 * swipe impulse, so larger values slow the camera and the rotation.
	 */
	private float   cameraSpeed = 1f;
	/**
	 * Flags read every frame: bRotationImpulse gates changeSpeed, bDrawVignette the multiplicative
	 * vignette, bDrawDust both the particles and the petals, bRays the light shafts.
	 */
	private Boolean bRotationImpulse = true;
	private Boolean bDrawVignette = true;
	private Boolean bDrawDust = true;
	private Boolean bRays = true;

	/**
	 * Ignored while isBW is set; positionCamera then always uses the fixed silhouette camera.
	 */
	private CameraMode cameraMode = CameraMode.RandomPositions;

	/**
	 * Last camera timer reading; positionRandomCamera starts a new flight whenever the timer reads
	 * lower than this, i.e. after it wraps. The initial 10 makes the first call start one as long
	 * as the timer begins below 10.
	 */
	private float previousCameraCoeff = 10;
	/**
	 * Endpoints of the current straight camera flight, overwritten in place each time the camera
	 * timer wraps.
	 */
	private Point3D randomCameraStart = new Point3D();
	private Point3D randomCameraEnd = new Point3D();

	/**
	 * Silhouette mode; switches the camera, the FOV multiplier and the draw path to black shapes
	 * over a gradient.
	 */
	protected boolean isBW = true;

	/**
	 * Read per frame for the blur, shaft and vignette choices, but baked into the shader programs
	 * only when createShaders builds them.
	 */
	private ColorMode colorMode = ColorMode.Normal;

	/**
	 * Both start false: the chained initializer assigns bCleanUpCache, then bReloadScene.
	 * loadGLData consumes both; onSurfaceCreated also consumes bCleanUpCache.
	 */
	protected Boolean bCleanUpCache, bReloadScene = bCleanUpCache = false;

	/**
	 * Builds everything that needs no GL context: the native GL wrapper, dust and snow systems,
	 * timers, petal positions, build variant and overlay. Shader programs and textures are created
	 * later in createShaders and loadGLData.
	 */
	public BonsaiBaseRenderer(Context context, IWallpaper wallpaper)
	{
		super(context, wallpaper);
		mNormalMatrix = new float[9];
		nativeGLES = new NativeGLES();
		nativeGLES.initialize();

		bDebug = false;

		// Settings go in through an initializer block on an anonymous DustConfig subclass, so the
		// fields are assigned right after the config's own constructor runs.
		m_dust = new Dust(this, new DustConfig()
		{{
			dustSpeed = 350000;
			dustFlickerSpeed = 10000;
			particlesCount = 8;
			sceneSize = new Point3D(60, 60, 40);
			offsetZ = 20;
			color = new GLColor(20, 18, 15);
			spriteSize = 0.044f;
			modelScale = 0.1f;
		}});

		// Snow is set up alongside dust; drawDust picks one of the two per frame from the tree's
		// hasSnow flag.
		m_snow = new Snow(this, new SnowConfig()
		{{
			particlesCount = 10;
			sceneSize = new Point3D(40, 40, 80);
			offsetZ = 35;
			color = new GLColor(40, 40, 50);
			spriteSize = 0.09f;
			modelScale = 0.12f;

			snowFallSpeed = 26000;
			snowRotateSpeed = 130000;
			spritesCount = 8;
			spriteRotateSpeed = 8000;
		}});

		// The camera period is 21000 ms × cameraSpeed (1 here); setSpeed later changes the
		// interval of this same timer.
		timerCamera = new RotatingTimer(cameraSpeed * CAMERA_TIMER_PERIOD);
		timerAdditionalCamera = new RotatingTimer(ADDITIONAL_CAMERA_SPEED);

		timerPetals = new RotatingTimer(PETALS_TIMER_PERIOD);
		timerPetalsRotation = new RotatingTimer(PETALS_ROTATION_PERIOD);

		fillParticles();

		// Reads the package version through the wallpaper's context, so the variant is fixed for
		// the life of this renderer.
		fillBuildVariant();

		settingsOverlay = new SettingsOverlay(this);
	}

	/**
	 * Returns the installed package's versionName, or an empty string after printing the stack
	 * trace if the lookup throws NameNotFoundException.
	 */
	protected String getVersionName()
	{
		try
		{
			PackageInfo pinfo = mWallpaper.getContext().getPackageManager().getPackageInfo(mWallpaper.getContext().getPackageName(), 0);
			return pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Maps the version-name suffix: a name ending in ".5" gives GLES32, one ending in ".4" gives
	 * GLES30, anything else, including the empty string from a failed lookup, gives Generic.
	 */
	private void fillBuildVariant()
	{
		String version = getVersionName();

		if (version.endsWith(".5"))
		{
			buildVariant = AppBuildVariant.GLES32;
		}
		else if (version.endsWith(".4"))
		{
			buildVariant = AppBuildVariant.GLES30;
		}
		else
		{
			buildVariant = AppBuildVariant.Generic;
		}
	}

	/**
	 * Needs both a runtime ES 3 context and one of the listed variants. When true, every VBO draw
	 * helper except the gradient and alpha-ground ones reads 16-byte half-float vertices,
	 * otherwise 28- or 32-byte float vertices, so the mesh buffers are read with that layout.
	 */
	protected boolean canUseHalfFloats()
	{
		return isES3() && (buildVariant == AppBuildVariant.GLES30 || buildVariant == AppBuildVariant.GLES31 || buildVariant == AppBuildVariant.AEP || buildVariant == AppBuildVariant.GLES32);
	}

	protected ShaderPreprocessing[] getFragmentPreprocessing(ColorMode colorMode)
	{
		switch (colorMode)
		{
			case Normal:
				return new ShaderPreprocessing[0];
			// Grayscale: contrast 1.3 around mid-grey, then Rec. 601 luma. Example: (0.8, 0.4,
			// 0.2) becomes (0.89, 0.37, 0.11), then y ≈ 0.266 + 0.217 + 0.013 ≈ 0.496.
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
										"}\n"
						),
						new ShaderPreprocessing("/*POST_FRAGMENT*/",
								"gl_FragColor = grayscale(brightnessContrast(gl_FragColor, 0.0, 1.3));")
				};
			// Sepia: contrast 0.9 and brightness +0.3, luma, then a warm tint. Mid-grey 0.5
			// becomes 0.8, giving (0.59, 0.44, 0.24).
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
										"}\n"
						),
						new ShaderPreprocessing("/*POST_FRAGMENT*/",
								"gl_FragColor = vec4(0.74, 0.55, 0.3, 1.0) * grayscale(brightnessContrast(gl_FragColor, 0.3, 0.9));")
				};
			// IsolatedColor: a near-neutral grayscale (contrast 0.92); createShaders gives the
			// leaves shader the HighContrast block instead, so only the foliage keeps colour.
			case IsolatedColor:
				return new ShaderPreprocessing[]{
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
						new ShaderPreprocessing("/*POST_FRAGMENT*/",
								"gl_FragColor = grayscale(brightnessContrast(gl_FragColor, 0.0, 0.92));")
				};
			// HighContrast: moves the colour into YUV, multiplies both chroma components by 1.8
			// and converts back, leaving luma. A neutral grey has zero chroma and passes
			// unchanged.
			case HighContrast:
				return new ShaderPreprocessing[]{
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
										"}\n"
						),
						new ShaderPreprocessing("/*POST_FRAGMENT*/",
								"gl_FragColor = vibrance(gl_FragColor, 1.8);")
				};
			// LowContrast: lifts dark tones by 0.25 × (1 − luma)^2.5 (black +0.25, luma 0.5 about
			// +0.044, white +0), then applies contrast 0.85 and brightness −0.1.
			case LowContrast:
				return new ShaderPreprocessing[]{
						new ShaderPreprocessing("/*UNIFORMS*/",
								"float luminance(in vec4 color) {\n" +
										"  return 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
										"}\n" +

										"vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
										"{\n" +
										"  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
										"}\n"
						),
						new ShaderPreprocessing("/*POST_FRAGMENT*/",
								"float a = 0.25 * pow(1.0 - luminance(gl_FragColor), 2.5); gl_FragColor.rgb += a; gl_FragColor = brightnessContrast(gl_FragColor, -0.1, 0.85);")
				};
			// LimitedColors: contrast 1.3, then every channel, alpha included, rounds to the
			// nearest sixth. A channel of 0.4 gives floor(2.4 + 0.5)/6 = 2/6 ≈ 0.333.
			case LimitedColors:
				return new ShaderPreprocessing[]{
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
								"gl_FragColor = reduceColors(brightnessContrast(gl_FragColor, 0.0, 1.3), 6.0);")
				};
		}
		return new ShaderPreprocessing[0];
	}

	/**
	 * Picks a uniform angle, a radius uniform in [30, 55) and a height uniform in [0, 90) for each
	 * petal. Math.random gives each renderer instance a new layout.
	 */
	private void fillParticles()
	{
		petalCoordinates = new Point3D[PETALS_COUNT];

		for (int i = 0; i < PETALS_COUNT; ++i)
		{
			double a = Math.random() * 2 * Math.PI;
			double r = Math.random() * PETALS_RADIUS + PETALS_MIN_RADIUS;

			petalCoordinates[i] = new Point3D((float) (Math.cos(a) * r), (float) (Math.sin(a) * r),
					(float) (Math.random() * (PETALS_CEILING - PETALS_FLOOR)));
		}
	}

	/**
	 * Runs the base cleanup, then asks the JVM to collect garbage.
	 */
	@Override
	protected void clearCache()
	{
		super.clearCache();
		System.gc();
	}

	/**
	 * Indexes the static tree table with currentTreeIndex without a range check, so an
	 * out-of-range index throws ArrayIndexOutOfBoundsException on the next load or frame that asks
	 * for the tree.
	 */
	protected TreeConfig getTree()
	{
		return Trees.configs[currentTreeIndex];
	}

	/**
	 * Same lookup for the landscape table, with the same out-of-range behaviour.
	 */
	protected LandscapeConfig getLandscape()
	{
		return Landscapes.configs[currentLandscapeIndex];
	}

	/**
	 * Steps run in order: a pending scene reload frees the old models, a pending cache cleanup
	 * runs, meshes load, then textures. The texture family depends on the GL ES level and the
	 * version suffix: ES 3.2 with ".5" uses ASTC, ES 3.0 with ".4" uses ETC2/EAC plus PNG alphas,
	 * any ".1" uses ETC1 plus PNG. Any other combination ends the process, e.g. a ".5" build on a
	 * device without ES 3.2.
	 */
	@Override
	protected void loadGLData()
	{
		String version;
		try
		{
			PackageInfo pinfo = mWallpaper.getContext().getPackageManager().getPackageInfo(mWallpaper.getContext().getPackageName(), 0);
			version = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			version = "";
		}

		long lStart = getSystemTime();

		if (bReloadScene)
		{
			refreshScene();
			bReloadScene = false;
		}

		if (bCleanUpCache)
		{
			clearCache();
			bCleanUpCache = false;
			System.gc();
		}

		// Each loadModel call receives the field's current reference; after refreshScene these are
		// null. Optional parts follow the tree's flags, and the fields they skip stay null after a
		// reload.
		if (getTree().hasTrunk1())
			fmTrunk1 = FullModel.loadModel(fmTrunk1, mWallpaper.getContext(), "models/plant" + getTree().name + "_trunk1_diffuse");
		if (getTree().hasTrunk2())
		{
			fmTrunk2 = FullModel.loadModel(fmTrunk2, mWallpaper.getContext(), "models/plant" + getTree().name + "_trunk2_diffuse");
			fmTrunk2VertexLit = FullModel.loadModel(fmTrunk2VertexLit, mWallpaper.getContext(), "models/plant" + getTree().name + "_trunk2_vertexlit");
		}
		fmLeaves = FullModel.loadModel(fmLeaves, mWallpaper.getContext(), "models/plant" + getTree().name + "_leaves");
		fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky");
		fmGroundOpaque = FullModel.loadModel(fmGroundOpaque, mWallpaper.getContext(), "models/ground_flat_opaque_diffuse");
		if (getTree().hasGround)
			fmPlantGround = FullModel.loadModel(fmPlantGround, mWallpaper.getContext(), "models/plant" + getTree().name + "_ground_diffuse");
		fmPot = FullModel.loadModel(fmPot, mWallpaper.getContext(), "models/plant" + getTree().name + "_pot_diffuse");
		fmGroundTransparent = FullModel.loadModel(fmGroundTransparent, mWallpaper.getContext(), "models/ground_flat_transparent-vttr");
		if (getTree().hasShafts)
			fmShafts = FullModel.loadModel(fmShafts, mWallpaper.getContext(), "models/shafts_plant" + getTree().name);
		fmStones = FullModel.loadModel(fmStones, mWallpaper.getContext(), "models/stones1");

		// The leaves' normal-map slot holds a full-alpha PNG; in blurred mode
		// drawSceneObjectsNormal binds that slot as the alpha map, so the leaves draw without
		// their cut-outs.
		fmLeaves.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/" + "plant" + getTree().getLeafDiffuse()));
		fmLeaves.setNormalMapID(getGLLoader().loadTextureNonPremultiplied("textures/full-alpha.png", false, false, false, null));

		fmGrass = FullModel.loadModel(fmGrass, mWallpaper.getContext(), "models/grass1");
		fmGrass.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/grass.pkm"));

		fmDustPatch = FullModel.loadModel(fmDustPatch, mWallpaper.getContext(), "models/particles_20");
		// One particle mesh takes a snowflake or a dust texture from hasSnow, matching drawDust's
		// choice between the snow and dust systems.
		fmDustPatch.setDiffuseID(getGLLoader().loadETC1Texture(getTree().hasSnow ? "textures/snowflake.pkm" : "textures/dust.pkm"));

		fmPetal = FullModel.loadModel(fmPetal, mWallpaper.getContext(), "models/petal");

		if (getTree().hasSnow)
			fmSnow = FullModel.loadModel(fmSnow, mWallpaper.getContext(), "models/plant" + getTree().name + "_snow");

		if (getTree().hasFlower())
		{
			fmFlowers = FullModel.loadModel(fmFlowers, mWallpaper.getContext(), "models/plant" + getTree().name + "_flowers");
			fmFlowers.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/" + "plant" + getTree().name + "_flower_diffuse_" + getTree().flowerTexture + ".pkm"));
		}
		fmVignette = FullModel.loadModel(fmVignette, mWallpaper.getContext(), "models/vignette-round-vntao");

		// Textures loading
		if (isES32() && version.endsWith(".5")) {
			fmLeaves.setAlphaID(getGLLoader().loadAstcRgbaTexture("textures/astc/plant" + getTree().getLeafAlpha() + ".astc"));

			// The ground's diffuse slot holds its main texture and its normal-map slot the "_7"
			// variant; getGroundTexture returns the latter in blurred mode.
			fmGroundOpaque.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/" + getLandscape().groundTexture + ".astc", 9));
			fmGroundOpaque.setNormalMapID(getGLLoader().loadAstcRgbaTexture("textures/astc/" + getLandscape().groundTexture + "_7.astc"));

			fmStones.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/rocks_atlas.astc"));

			// The tree's baked lightmap goes to trunk1 if the tree has one, otherwise to trunk2;
			// drawSceneObjectsNormal picks the same model when it binds the lightmap.
			fmGroundOpaque.setLightMapID(getGLLoader().loadAstcRgbaTexture("textures/astc/lm_ground_flat_plant" + getTree().name + ".astc"));

			if (getTree().hasTrunk1())
				fmTrunk1.setLightMapID(getGLLoader().loadAstcRgbaTexture("textures/astc/plant" + getTree().name + "_lm.astc"));
			else
				fmTrunk2.setLightMapID(getGLLoader().loadAstcRgbaTexture("textures/astc/plant" + getTree().name + "_lm.astc"));
			if (getTree().hasGround)
				fmPlantGround.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/plant" + getTree().name + "_ground.astc"));
			fmSky.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/" + getLandscape().backgroundTexture + ".astc"));

			// The pot file name joins currentPot and the landscape suffix, e.g. pot "1" with
			// suffix "_b" gives pot_diffuse_1_b.astc.
			fmPot.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/pot_diffuse_" + currentPot + getLandscape().potTextureSuffix + ".astc"));

			if (getTree().hasTrunk1())
				fmTrunk1.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/plant" + getTree().name + "_1.astc"));
			if (getTree().hasTrunk2())
				fmTrunk2.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/plant" + getTree().name + "_2.astc"));
			if (getTree().hasShafts)
				fmShafts.setDiffuseID(getGLLoader().loadAstcRgbaTexture("textures/astc/shafts.astc"));

			if (getTree().hasFlower())
			{
				fmFlowers.setAlphaID(getGLLoader().loadAstcRgbaTexture("textures/astc/plant" + getTree().name + "_flower_alpha.astc"));
			}
			else
			{
				// Without flowers, the petal model takes plant3's flower textures in every asset
				// branch.
				fmPetal.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/plant3_flower_diffuse_1.pkm"));
				fmPetal.setAlphaID(getGLLoader().loadAstcRgbaTexture("textures/astc/plant3_flower_alpha.astc"));
			}
		}
		else if (isES30() && version.endsWith(".4"))
		{
			fmLeaves.setAlphaID(getGLLoader().loadTextureNonPremultiplied("textures/plant" + getTree().getLeafAlpha() + ".png", false, false, false, null));

			fmGroundOpaque.setDiffuseID(getGLLoader().loadETC1TextureWithMipmaps("textures/etc1/" + getLandscape().groundTexture + ".pkm", 9));
			fmGroundOpaque.setNormalMapID(getGLLoader().loadETC1Texture("textures/etc1/" + getLandscape().groundTexture + "_7.pkm"));

			// The ETC2 loader receives the GL internal format: RGB8 ETC2 for colour textures,
			// single-channel R11 EAC for lightmaps.
			fmStones.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/rocks_atlas.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));

			fmGroundOpaque.setLightMapID(getGLLoader().loadETC2Texture("textures/etc2/lm_ground_flat_plant" + getTree().name + ".pkm", GLES30.GL_COMPRESSED_R11_EAC));

			if (getTree().hasTrunk1())
				fmTrunk1.setLightMapID(getGLLoader().loadETC2Texture("textures/etc2/plant" + getTree().name + "_lm.pkm", GLES30.GL_COMPRESSED_R11_EAC));
			else
				fmTrunk2.setLightMapID(getGLLoader().loadETC2Texture("textures/etc2/plant" + getTree().name + "_lm.pkm", GLES30.GL_COMPRESSED_R11_EAC));

			if (getTree().hasGround)
				fmPlantGround.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/plant" + getTree().name + "_ground.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
			fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/" + getLandscape().backgroundTexture + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));

			fmPot.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/pot_diffuse_" + currentPot + getLandscape().potTextureSuffix + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));

			if (getTree().hasTrunk1())
				fmTrunk1.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/plant" + getTree().name + "_1.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
			if (getTree().hasTrunk2())
				fmTrunk2.setDiffuseID(getGLLoader().loadETC2Texture("textures/etc2/plant" + getTree().name + "_2.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2));
			if (getTree().hasShafts)
				fmShafts.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/shafts.png", false, false, false, null));

			if (getTree().hasFlower())
			{
				fmFlowers.setAlphaID(getGLLoader().loadTextureNonPremultiplied("textures/plant" + getTree().name + "_flower_alpha.png", false, false, false, null));
			}
			else
			{
				fmPetal.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/plant3_flower_diffuse_1.pkm"));
				fmPetal.setAlphaID(getGLLoader().loadTextureNonPremultiplied("textures/plant3_flower_alpha.png", false, false, false, null));
			}
		}
		else if (version.endsWith(".1"))
		{
			fmLeaves.setAlphaID(getGLLoader().loadTextureNonPremultiplied("textures/plant" + getTree().getLeafAlpha() + ".png", false, false, false, null));

			fmGroundOpaque.setDiffuseID(getGLLoader().loadETC1TextureWithMipmaps("textures/etc1/" + getLandscape().groundTexture + ".pkm", 9));
			fmGroundOpaque.setNormalMapID(getGLLoader().loadETC1Texture("textures/etc1/" + getLandscape().groundTexture + "_7.pkm"));

			fmStones.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/rocks_atlas.pkm"));

			fmGroundOpaque.setLightMapID(getGLLoader().loadETC1Texture("textures/etc1/lm_ground_flat_plant" + getTree().name + ".pkm"));

			if (getTree().hasTrunk1())
				fmTrunk1.setLightMapID(getGLLoader().loadETC1Texture("textures/etc1/plant" + getTree().name + "_lm.pkm"));
			else
				fmTrunk2.setLightMapID(getGLLoader().loadETC1Texture("textures/etc1/plant" + getTree().name + "_lm.pkm"));

			if (getTree().hasGround)
				fmPlantGround.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/plant" + getTree().name + "_ground.pkm"));
			fmSky.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/" + getLandscape().backgroundTexture + ".pkm"));

			fmPot.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/pot_diffuse_" + currentPot + getLandscape().potTextureSuffix + ".pkm"));

			if (getTree().hasTrunk1())
				fmTrunk1.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/plant" + getTree().name + "_1.pkm"));
			if (getTree().hasTrunk2())
				fmTrunk2.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/plant" + getTree().name + "_2.pkm"));
			if (getTree().hasShafts)
				fmShafts.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/shafts.png", false, false, false, null));

			if (getTree().hasFlower())
			{
				fmFlowers.setAlphaID(getGLLoader().loadTextureNonPremultiplied("textures/plant" + getTree().name + "_flower_alpha.png", false, false, false, null));
			}
			else
			{
				fmPetal.setDiffuseID(getGLLoader().loadETC1Texture("textures/etc1/plant3_flower_diffuse_1.pkm"));
				fmPetal.setAlphaID(getGLLoader().loadTextureNonPremultiplied("textures/plant3_flower_alpha.png", false, false, false, null));
			}
		}
		else
		{
			// Reached when the device and the version suffix match none of the three asset
			// families; the process ends here and no later step of this method runs.
			System.exit(0);
		}

		// Logs the load time only in debug builds of the renderer; the constructor sets bDebug to
		// false.
		if (bDebug)
			Log.d(TAG, ":" + (getSystemTime() - lStart) + " ms.");

		// The overlay initializes after the scene textures, inside the same GL context.
		settingsOverlay.initialize();

		checkGlError("loadGLData");
	}

	/**
	 * Per-frame order: impulse decay and clamp, yaw update, timers, drawing, fps log,
	 * lastFrameTime, then syncFPS. lastFrameTime is set only after drawing, so the next frame's dt
	 * spans the whole previous frame.
	 */
	@Override
	public void onDrawFrame(GL10 gl)
	{
		long lTimeNow = getSystemTime();

		// The impulse decays only while it is off the resting values ±1. Each frame it is scaled
		// by 1 − dt/600, so 16 ms gives ×0.973. A gap of 600 ms or more clamps the factor to
		// zero, and the impulse keeps its previous sign.
		if (rotationImpulse != 1 && rotationImpulse != -1)
		{
			float impulseSign = Math.signum(rotationImpulse);
			rotationImpulse *= Math.max(0f, 1
					- (System.currentTimeMillis() - lastFrameTime) / 600.0f);
			// Below the resting magnitude the impulse snaps to rest. With cameraSpeed 2 the rest
			// is ±0.5, which the decay pulls just below each frame and this block restores, so the
			// rotation holds steady at ±0.5.
			if (Math.abs(rotationImpulse) < 1 / cameraSpeed)
			{
				if (bAutoRotate)
				{
					if (impulseSign < 0)
						rotationImpulse = -1 / cameraSpeed;
					else
						rotationImpulse = 1 / cameraSpeed;
				}
				else
				{
					rotationImpulse = 0;
				}
			}
		}

		// Caps the impulse at ±30; at 30 a 16 ms frame turns 16/350 × 30 ≈ 1.37°.
		if (Math.abs(rotationImpulse) > 30)
		{
			if (rotationImpulse < 0)
				rotationImpulse = -30;
			else
				rotationImpulse = 30;
		}

		// Yaw grows by dt/350 × impulse degrees; at impulse 1 a 16 ms frame adds about 0.046°.
		angleYaw += (float) (System.currentTimeMillis() - lastFrameTime)
				/ 350 * rotationImpulse;

		// Java's % keeps the sign, so yaw stays within (−360, 360) rather than [0, 360).
		angleYaw = angleYaw % 360;

		updateTimers(lTimeNow, lastFrameTime);

		drawObjects();

		framesCount++;

		// Every 100 frames the debug log reports 1000 × frames / elapsed ms; 600 frames over 10000
		// ms reports 60.
		if (bDebug && framesCount % 100 == 0)
		{
			fps = 1000 * framesCount
					/ (getSystemTime() - startTimeMillis);
			Log.d(TAG, "fps: " + fps);
		}

		lastFrameTime = lTimeNow;

		syncFPS();
	}

	/**
	 * Advances every timer and both particle systems with the same pair of times so all animations
	 * stay in step.
	 */
	protected void updateTimers(long lTimeNow, long lastFrameTime)
	{
		timerCamera.iterate(lTimeNow, lastFrameTime);
		timerAdditionalCamera.iterate(lTimeNow, lastFrameTime);
		timerPetals.iterate(lTimeNow, lastFrameTime);
		timerPetalsRotation.iterate(lTimeNow, lastFrameTime);

		m_dust.updateTimers(lTimeNow, lastFrameTime);
		m_snow.updateTimers(lTimeNow, lastFrameTime);
	}

	/**
	 * Silhouette mode takes precedence over cameraMode. The 3×3 normal matrix is rebuilt from the
	 * new view matrix so that the snow lightmap shader, which uploads it, sees the current camera.
	 */
	@Override
	protected void positionCamera()
	{
		if (isBW)
		{
			positionCameraBW();
		}
		else if (cameraMode == CameraMode.Rotating)
		{
			positionRotatingCamera();
		}
		else if (cameraMode == CameraMode.RandomPositions)
		{
			positionRandomCamera();
		}

		MatrixUtils.mat3normalFromMat4(mNormalMatrix, mVMatrix);
	}

	/**
	 * The eye circles at radius 80 following angleYaw while bobbing between z 20 and 30 on the
	 * secondary timer. The look-at target dips between z 15 and 25 in step, then the result is
	 * also rotated by angleYaw about z. Example: timer 0.25 gives sin = 1, eye z 30, target z 15.
	 */
	protected void positionRotatingCamera()
	{
		float angleCameraZ = 0;
		angleCameraZ += (float) (Math.PI * 2f * timerAdditionalCamera.getTimer());

		float cameraZ = 5 * (float) Math.sin(angleCameraZ) + 25;
		double cameraX = Math.sin((angleYaw * Math.PI * 2f / 360.0f)) * 80.0f
				* 1;
		double cameraY = Math.cos((angleYaw * Math.PI * 2f / 360.0f)) * 80.0f
				* 1;

		double centerZ = 25.0f + (Math.sin(angleCameraZ) + 1) * -5 * 1;

		Matrix.setLookAtM(mVMatrix, 0, (float) cameraX, (float) cameraY,
				cameraZ, 0, 0, (float) centerZ, 0.0f, 0.0f, 1.0f);

		rotateMatrix(mVMatrix, 0, angleYaw, 0, 0, 1);
	}

	/**
	 * LimitedColors always renders through the blur pass; other modes only when the blurred-lock
	 * option is on and the lock screen is showing.
	 */
	protected boolean isBlurredMode()
	{
		return colorMode == ColorMode.LimitedColors || (bBlurredLock && isLockScreenVisible());
	}

	/**
	 * Fixed eye at (80, 0, 7.5) looking up at (0, 0, 18), rotated about z by angleYaw.
	 */
	protected void positionCameraBW()
	{
		Matrix.setLookAtM(mVMatrix, 0, 80, 0, 7.5f, 0.0f, 0, 18.0f, 0.0f, 0.0f,
				1.0f);

		rotateMatrix(mVMatrix, 0, angleYaw, 0, 0, 1);
	}

	/**
	 * Flies the eye along a straight line between two points on a circle of radius 130, with the
	 * camera timer as progress. A new pair is chosen whenever the timer wraps; the view always
	 * targets (0, 0, 25) with +z up.
	 */
	protected void positionRandomCamera()
	{
		float coeff = timerCamera.getTimer();

		if (coeff < previousCameraCoeff)
		{
			// n is in [4, 7), so the flight spans 2π/n, about 51° to 90° of the circle, in a
			// randomly chosen direction. Example: a = 0, n = 4 starts at (0, 130) and ends at
			// (±130, 0).
			double a = Math.random() * 2.0f * Math.PI;
			double n = 4.0 + Math.random() * 3.0;
			double r = 2.0 * Math.PI / n;

			double b;
			if (Math.random() > 0.5) // direct
				b = a + r;
			else
				b = a - r;

			randomCameraStart.x = (float) Math.sin(a) * RANDOM_CAMERA_RADIUS;
			randomCameraStart.y = (float) Math.cos(a) * RANDOM_CAMERA_RADIUS;
			// Heights fall in [6, 46), each endpoint drawn independently.
			randomCameraStart.z = 30 + (float) (Math.random() - 0.6) * 40;

			randomCameraEnd.x = (float) Math.sin(b) * RANDOM_CAMERA_RADIUS;
			randomCameraEnd.y = (float) Math.cos(b) * RANDOM_CAMERA_RADIUS;
			randomCameraEnd.z = 30 + (float) (Math.random() - 0.6) * 40;
		}

		// Linear interpolation follows the chord, not the arc, so the eye comes closer mid-flight:
		// the example above passes (±65, 65), about 92 units from the axis.
		double newX = randomCameraStart.x + (randomCameraEnd.x - randomCameraStart.x) * coeff;
		double newY = randomCameraStart.y + (randomCameraEnd.y - randomCameraStart.y) * coeff;
		double newZ = randomCameraStart.z + (randomCameraEnd.z - randomCameraStart.z) * coeff;

		Matrix.setLookAtM(mVMatrix, 0, (float) newX, (float) newY, (float) newZ, 0.0f, 0.0f, 25.0f, 0.0f, 0.0f, 1.0f);

		// Stored for the wrap check on the next frame.
		previousCameraCoeff = timerCamera.getTimer();
	}

	/**
	 * prepareDrawObjects is an empty hook in this class; both steps receive the same timestamp.
	 */
	@Override
	protected void drawObjects()
	{
		long lTimeNow = getSystemTime();

		prepareDrawObjects(lTimeNow);

		performDrawObjects(lTimeNow);
	}

	/**
	 * Runs only once models exist (fmGroundOpaque is non-null): it frees the GL resources of every
	 * loaded model and nulls most fields so loadGLData loads new ones. fmSky stays referenced, and
	 * that non-null reference then triggers clearCache.
	 */
	protected void refreshScene()
	{
		if (fmGroundOpaque != null)
		{
			if (fmTrunk1 != null)
				fmTrunk1.freeGLResources();
			if (fmTrunk2 != null)
				fmTrunk2.freeGLResources();
			if (fmTrunk2VertexLit != null)
				fmTrunk2VertexLit.freeGLResources();
			fmLeaves.freeGLResources();
			if (fmPlantGround != null)
				fmPlantGround.freeGLResources();
			fmPot.freeGLResources();
			fmStones.freeGLResources();
			fmGrass.freeGLResources();
			fmGroundOpaque.freeGLResources();
			fmGroundTransparent.freeGLResources();
			fmPetal.freeGLResources();
			if (fmShafts != null)
				fmShafts.freeGLResources();
			if (fmSnow != null)
				fmSnow.freeGLResources();
			fmVignette.freeGLResources();
			if (fmFlowers != null)
				fmFlowers.freeGLResources();
			fmSky.freeGLResources();

			fmTrunk1 = null;
			fmTrunk2 = null;
			fmTrunk2VertexLit = null;
			fmLeaves = null;
			fmPlantGround = null;
			fmPot = null;
			fmStones = null;
			fmGrass = null;
			fmGroundOpaque = null;
			fmGroundTransparent = null;
			fmShafts = null;
			fmSnow = null;
			fmVignette = null;
			fmFlowers = null;
		}

		if (fmSky != null)
			clearCache();

		bReloadScene = false;
	}

	/**
	 * Empty per-frame hook run before performDrawObjects.
	 */
	protected void prepareDrawObjects(long lTimeNow)
	{
	}

	/**
	 * The direct path draws the scene into framebuffer 0. The blurred path draws it offscreen,
	 * blurs it, then draws the result as a full-screen quad. In both, the preview overlay goes
	 * last.
	 */
	protected void performDrawObjects(long lTimeNow)
	{
		GLES20.glClearColor(0, 1, 0, 1);

		if (!isBlurredMode())
		{
			// Rebinds the default framebuffer and full viewport every frame, so the scene always
			// reaches the screen whatever target was bound before.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glViewport(0, 0, screenWidth, screenHeight);

			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_BACK);

			positionCamera();
			setFOV();

			drawSceneObjects(lTimeNow);
		}
		else
		{
			// The offscreen target is sized blurredWidth × blurredHeight (380 × 620 by default)
			// when createShaders builds the pass.
			blurredRenderPass.activateOffscreenFBO();

			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_BACK);

			positionCamera();
			setFOV();

			drawSceneObjects(lTimeNow);

			// LimitedColors blurs at strength 1.0, other modes at 0.75; a frame-rate limit picks
			// the smaller kernel.
			float blurCoef = colorMode == ColorMode.LimitedColors ? 1.0f : 0.75f;
			blurredRenderPass.blur(blurCoef, isLimitFPS() ? GaussianBlurRenderPass.BlurSize.KERNEL_3 : GaussianBlurRenderPass.BlurSize.KERNEL_4);

			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glViewport(0, 0, screenWidth, screenHeight);

			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_BACK);

			// LimitedColors draws the blurred image through the reduced-colour shader, which
			// quantizes it; other modes use the main diffuse shader built for the current mode.
			DiffuseShader currentDiffuseShader = colorMode != ColorMode.LimitedColors ? shaderDiffuse : shaderDiffuseReducedColors;

			currentDiffuseShader.use();
			setTexture2D(0, blurredRenderPass.getTextureID(), currentDiffuseShader.getSTexture());

			// drawVignette reads vertices from a client-side buffer, which GL uses only when no
			// array buffer is bound, so the VBOs are unbound first.
			unbindBuffers();

			drawVignette(currentDiffuseShader);
		}

		// The settings overlay shows only in preview and uses the unprocessed shader, so colour
		// modes and blur don't touch it.
		WallpaperService.Engine engine = getEngine();
		if (engine != null && engine.isPreview())
			settingsOverlay.drawOverlay(shaderDiffuseNotProcessed);
	}

	protected void drawSceneObjects(long lTimeNow)
	{
		if (isBW)
		{
			drawSceneObjectsBW(lTimeNow);
		}
		else
		{
			drawSceneObjectsNormal(lTimeNow);
		}
	}

	/**
	 * Blurred mode swaps the ground's diffuse texture for the variant stored in its normal-map
	 * slot.
	 */
	protected int getGroundTexture()
	{
		if (isBlurredMode())
			return fmGroundOpaque.getNormalMapID();
		else
			return fmGroundOpaque.getDiffuseID();
	}

	/**
	 * Draw order: double-sided foliage, flowers and petals; opaque vertex-lit and lightmapped
	 * parts; the sky; then, with blending on and depth writes off, the transparent ground fringe
	 * and the effects. The native shading rate is reset or changed between groups.
	 */
	protected void drawSceneObjectsNormal(long lTimeNow)
	{
		nativeGLES.resetVRS();
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		shaderVertexLitLeaves.use();

		// Texture unit 0 takes the base map and unit 1 the alpha map; blurred mode binds the
		// full-alpha texture to unit 1.
		setTexture2D(0, fmLeaves.getDiffuseID(), shaderVertexLitLeaves.getBaseMap());
		if (isBlurredMode())
			setTexture2D(1, fmLeaves.getNormalMapID(), shaderVertexLitLeaves.getAlphaMap());
		else
			setTexture2D(1, fmLeaves.getAlphaID(), shaderVertexLitLeaves.getAlphaMap());

		// Lighting uniforms are per program, so each shader used below gets the same ambient,
		// diffuse and light direction again; 0.57735 is 1/√3, making (1, −1, −1)/√3 a unit vector.
		GLES20.glUniform4f(shaderVertexLitLeaves.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1);
		GLES20.glUniform4f(shaderVertexLitLeaves.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1);
		GLES20.glUniform4f(shaderVertexLitLeaves.getLightDir(), 0.57735f, -0.57735f, -0.57735f, 0);
		GLES20.glUniform1f(shaderVertexLitLeaves.getDiffuseCoef(), 1.5f);
		GLES20.glUniform1f(shaderVertexLitLeaves.getDiffuseExponent(), 1.0f);

		drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLitLeaves, fmLeaves, 0, 0, 0, 0, 0, 0, 1, 1, 1);

		// Flowers reuse the leaves program with a weaker diffuse term; those uniforms and textures
		// remain bound for drawPetals.
		if (getTree().hasFlower())
		{
			setTexture2D(0, fmFlowers.getDiffuseID(), shaderVertexLitLeaves.getBaseMap());
			setTexture2D(1, fmFlowers.getAlphaID(), shaderVertexLitLeaves.getAlphaMap());
			GLES20.glUniform1f(shaderVertexLitLeaves.getDiffuseCoef(), 0.5f);
			GLES20.glUniform1f(shaderVertexLitLeaves.getDiffuseExponent(), 1.5f);
			drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLitLeaves, fmFlowers, 0, 0, 0, 0, 0, 0, 1, 1, 1);
		}
		else
		{
			setTexture2D(0, fmPetal.getDiffuseID(), shaderVertexLitLeaves.getBaseMap());
			setTexture2D(1, fmPetal.getAlphaID(), shaderVertexLitLeaves.getAlphaMap());
		}

		// drawPetals draws with the leaves program and whatever textures are bound at this point.
		drawPetals();

		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);

		shaderVertexLit.use();

		GLES20.glUniform4f(shaderVertexLit.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1);
		GLES20.glUniform4f(shaderVertexLit.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1);
		GLES20.glUniform4f(shaderVertexLit.getLightDir(), 0.57735f, -0.57735f, -0.57735f, 0);

		// The trunk2 diffuse texture is drawn here on the separate vertex-lit mesh; trunk2 itself
		// is drawn again below with its lightmap.
		if (fmTrunk2 != null)
		{
			GLES20.glUniform1f(shaderVertexLit.getDiffuseCoef(), 1.8f);
			GLES20.glUniform1f(shaderVertexLit.getDiffuseExponent(), 0.2f);

			setTexture2D(0, fmTrunk2.getDiffuseID(), shaderVertexLit.getBaseMap());
			drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLit, fmTrunk2VertexLit, 0,0,0,0,0,0,1,1,1);
		}

		// Grass is drawn double-sided, then culling is turned back on.
		if (getLandscape().hasGrass)
		{
			GLES20.glDisable(GLES20.GL_CULL_FACE);

			setTexture2D(0, fmGrass.getDiffuseID(), shaderVertexLit.getBaseMap());
			GLES20.glUniform1f(shaderVertexLit.getDiffuseCoef(), 1.0f);
			GLES20.glUniform1f(shaderVertexLit.getDiffuseExponent(), 1.0f);
			drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLit, fmGrass, 0, 0, 0, 0, 0, 0, 1, 1, 1);

			GLES20.glEnable(GLES20.GL_CULL_FACE);
		}

		// Snowy trees draw the stones with a snow shader that takes the ground texture as its snow
		// map.
		if (getTree().hasSnow)
		{
			shaderVertexLitSnow.use();

			setTexture2D(0, fmStones.getDiffuseID(), shaderVertexLitSnow.getBaseMap());
			setTexture2D(1, getGroundTexture(), shaderVertexLitSnow.getSnowMap());

			GLES20.glUniform4f(shaderVertexLitSnow.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1);
			GLES20.glUniform4f(shaderVertexLitSnow.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1);
			GLES20.glUniform4f(shaderVertexLitSnow.getLightDir(), 0.57735f, -0.57735f, -0.57735f, 0);
			GLES20.glUniform1f(shaderVertexLitSnow.getDiffuseCoef(), 1.8f);
			GLES20.glUniform1f(shaderVertexLitSnow.getDiffuseExponent(), 0.5f);
			GLES20.glUniform2f(shaderVertexLitSnow.getSnowScale(), 1.4f, 0.35f);

			drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLitSnow, fmStones, 0,0,0,0,0,0,1,1,1);
		}
		else
		{
			GLES20.glUniform1f(shaderVertexLit.getDiffuseCoef(), 1.8f);
			GLES20.glUniform1f(shaderVertexLit.getDiffuseExponent(), 0.5f);

			setTexture2D(0, fmStones.getDiffuseID(), shaderVertexLit.getBaseMap());
			drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLit, fmStones, 0,0,0,0,0,0,1,1,1);
		}

		// The snow mesh gets the glittering vertex-lit shader with the ground texture as its base.
		if (getTree().hasSnow)
		{
			shaderVertexLitGlitter.use();

			GLES20.glUniform4f(shaderVertexLitGlitter.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1);
			GLES20.glUniform4f(shaderVertexLitGlitter.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1);
			GLES20.glUniform4f(shaderVertexLitGlitter.getLightDir(), 0.57735f, -0.57735f, -0.57735f, 0);
			GLES20.glUniform1f(shaderVertexLitGlitter.getDiffuseCoef(), 1.8f);
			GLES20.glUniform1f(shaderVertexLitGlitter.getDiffuseExponent(), 0.2f);
			setTexture2D(0, getGroundTexture(), shaderVertexLitGlitter.getBaseMap());

			drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLitGlitter, fmSnow, 0,0,0,0,0,0,1,1,1);
		}

		if (getTree().hasSnow)
		{
			shaderLightmapSnow.use();

			GLES20.glUniform4f(shaderLightmapSnow.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1);
			GLES20.glUniform4f(shaderLightmapSnow.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1);
		}
		else
		{
			shaderLightmap.use();

			GLES20.glUniform4f(shaderLightmap.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1);
			GLES20.glUniform4f(shaderLightmap.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1);
		}

		// Picks trunk1 if loaded, else trunk2, matching where loadGLData put the tree's lightmap.
		FullModel trunk = fmTrunk1 != null ? fmTrunk1 : fmTrunk2;
		setTexture2D(1, trunk.getLightMapID(), getTree().hasSnow ? shaderLightmapSnow.getLightMap() : shaderLightmap.getLightMap());
		if (getTree().hasGround)
		{
			if (getTree().hasSnow)
			{
				GLES20.glUniform1f(shaderLightmapSnow.getDiffuseScale(), 1.0f);
				GLES20.glUniformMatrix3fv(shaderLightmapSnow.getView_matrix(), 1, false, mNormalMatrix, 0);
				setTexture2D(0, fmPlantGround.getDiffuseID(), shaderLightmapSnow.getBaseMap());
				drawLMVBOTranslatedRotatedScaled(shaderLightmapSnow, fmPlantGround, 0,0,0,0,0,0,1,1,1);

				// After the snowy plant ground, the plain lightmap program is reactivated and unit
				// 1 rebound, because the trunk and pot draws below use shaderLightmap's uniforms.
				shaderLightmap.use();

				GLES20.glUniform4f(shaderLightmap.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1);
				GLES20.glUniform4f(shaderLightmap.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1);
				setTexture2D(1, trunk.getLightMapID(), shaderLightmap.getLightMap());
			}
			else
			{
				setTexture2D(0, fmPlantGround.getDiffuseID(), shaderLightmap.getBaseMap());
				drawLMVBOTranslatedRotatedScaled(shaderLightmap, fmPlantGround, 0,0,0,0,0,0,1,1,1);
			}
		}

		// shading rate values passed to the native VRS extension
		if (!isBlurredMode())
			updateVRS(38566, 38568);
		if (fmTrunk1 != null)
		{
			setTexture2D(0, fmTrunk1.getDiffuseID(), shaderLightmap.getBaseMap());
			drawLMVBOTranslatedRotatedScaled(shaderLightmap, fmTrunk1, 0,0,0,0,0,0,1,1,1);
		}

		if (fmTrunk2 != null)
		{
			setTexture2D(0, fmTrunk2.getDiffuseID(), shaderLightmap.getBaseMap());
			drawLMVBOTranslatedRotatedScaled(shaderLightmap, fmTrunk2, 0,0,0,0,0,0,1,1,1);
		}

		setTexture2D(0, fmPot.getDiffuseID(), shaderLightmap.getBaseMap());
		drawLMVBOTranslatedRotatedScaled(shaderLightmap, fmPot, 0,0,0,0,0,0,1,1,1);

		if (getTree().hasSnow)
		{
			shaderLightmapSnow.use();

			GLES20.glUniform4f(shaderLightmapSnow.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1);
			GLES20.glUniform4f(shaderLightmapSnow.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1);
			GLES20.glUniform1f(shaderLightmapSnow.getDiffuseScale(), 0.5f);
			GLES20.glUniformMatrix3fv(shaderLightmapSnow.getView_matrix(), 1, false, mNormalMatrix, 0);

			setTexture2D(0, getGroundTexture(), shaderLightmapSnow.getBaseMap());
			setTexture2D(1, fmGroundOpaque.getLightMapID(), shaderLightmapSnow.getLightMap());
			drawLMVBOTranslatedRotatedScaled(shaderLightmapSnow, fmGroundOpaque, 0,0,0,0,0,0,1,1,1);
		}
		else
		{
			setTexture2D(0, getGroundTexture(), shaderLightmap.getBaseMap());
			setTexture2D(1, fmGroundOpaque.getLightMapID(), shaderLightmap.getLightMap());
			drawLMVBOTranslatedRotatedScaled(shaderLightmap, fmGroundOpaque, 0,0,0,0,0,0,1,1,1);
		}

		if (!isBlurredMode())
			updateVRS(38572, 38574);

		// The sky is drawn after the opaque scene, lowered by 35 units and scaled by 1.25.
		shaderDiffuse.use();
		setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
		shaderDiffuse.drawModel(this, fmSky, 0,0,-35,0,0,0,1.25f,1.25f,1.25f);

		// Depth writes stay off for the transparent ground fringe and the effects so they blend
		// without hiding each other; they are restored at the end of this method.
		GLES20.glDepthMask(false);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		if (!isBlurredMode())
			nativeGLES.updateVRS(38568);

		shaderLightmapVertexAlpha.use();

		GLES20.glUniform4f(shaderLightmapVertexAlpha.getAmbient(), 0.80784315f, 0.80784315f, 0.8039216f, 1);
		GLES20.glUniform4f(shaderLightmapVertexAlpha.getDiffuse(), 0.4117647f, 0.49019608f, 0.59607846f, 1);

		setTexture2D(0, getGroundTexture(), shaderLightmapVertexAlpha.getBaseMap());
		setTexture2D(1, fmGroundOpaque.getLightMapID(), shaderLightmapVertexAlpha.getLightMap());
		// The transparent fringe samples the opaque ground's textures and lightmap, so it blends
		// seamlessly into it.
		drawLMAlphaVBOTranslatedRotatedScaled(shaderLightmapVertexAlpha, fmGroundTransparent, 0,0,0,0,0,0,1,1,1);
		nativeGLES.resetVRS();

		// Dust, shafts and the vignette are drawn only on the direct path.
		if (!isBlurredMode())
		{
			drawDust();
			updateVRS(38569, 38574);
			drawShafts();
			drawVignetteObject();
		}

		GLES20.glDepthMask(true);
		GLES20.glDisable(GLES20.GL_BLEND);

		nativeGLES.resetVRS();
	}

	/**
	 * Draws the tree, pot and ground in solid black, with alpha-tested leaves and flowers, then
	 * fills the remaining background with a screen-space gradient on the sky mesh.
	 */
	protected void drawSceneObjectsBW(long lTimeNow)
	{
		nativeGLES.resetVRS();

		GLES20.glDisable(GLES20.GL_CULL_FACE);

		shaderSolidColorAlpha.use();
		setTexture2D(1, fmLeaves.getAlphaID(), shaderSolidColorAlpha.getAlphaMap());
		GLES20.glUniform4f(shaderSolidColorAlpha.getuColor(), 0, 0, 0, 1);
		GLES20.glUniform1f(shaderSolidColorAlpha.getuDiscardHeight(), 5);
		drawSolidColorAlphaVBOTranslatedRotatedScaled(shaderSolidColorAlpha, fmLeaves, 0,0,0,0,0,0,1,1,1);

		if (getTree().hasFlower())
		{
			setTexture2D(1, fmFlowers.getAlphaID(), shaderSolidColorAlpha.getAlphaMap());
			drawSolidColorAlphaVBOTranslatedRotatedScaled(shaderSolidColorAlpha, fmFlowers, 0,0,0,0,0,0,1,1,1);
		}

		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);

		if (!isBlurredMode())
			nativeGLES.updateVRS(38574);

		shaderSolidColor.use();
		GLES20.glUniform4f(shaderSolidColor.getuColor(), 0, 0, 0, 1);

		if (fmTrunk1 != null)
			drawSolidColorVBOTranslatedRotatedScaled(shaderSolidColor, fmTrunk1, 0,0,0,0,0,0,1,1,1);
		if (fmTrunk2 != null)
			drawSolidColorVBOTranslatedRotatedScaled(shaderSolidColor, fmTrunk2, 0,0,0,0,0,0,1,1,1);
		drawSolidColorVBOTranslatedRotatedScaled(shaderSolidColor, fmPot, 0,0,0,0,0,0,1,1,1);
		if (getTree().hasGround)
			drawSolidColorVBOTranslatedRotatedScaled(shaderSolidColor, fmPlantGround, 0,0,0,0,0,0,1,1,1);
		// A z scale of 0 flattens the ground mesh onto the z = 0 plane.
		drawSolidColorVBOTranslatedRotatedScaled(shaderSolidColor, fmGroundOpaque, 0,0,0,0,0,0,1,1,0);

		nativeGLES.resetVRS();

		if (fmTrunk2VertexLit != null)
		{
			shaderSolidColorDiscard.use();
			GLES20.glUniform4f(shaderSolidColorDiscard.getuColor(), 0, 0, 0, 1);
			GLES20.glUniform1f(shaderSolidColorDiscard.getuDiscardHeight(), 5);
			drawSolidColorLitVBOTranslatedRotatedScaled(shaderSolidColorDiscard, fmTrunk2VertexLit, 0,0,0,0,0,0,1,1,1);
		}

		if (!isBlurredMode())
			nativeGLES.updateVRS(38568);

		shaderScreenSpaceGradient.use();
		// The gradient runs from the user's background colour to white across the viewport size
		// passed here.
		GLES20.glUniform4f(shaderScreenSpaceGradient.getuColor1(), colorBackground.r, colorBackground.g, colorBackground.b, 1);
		GLES20.glUniform4f(shaderScreenSpaceGradient.getuColor2(), 1, 1, 1, 1);
		GLES20.glUniform2f(shaderScreenSpaceGradient.getuViewportSize(), screenWidth, screenHeight);

		drawScreenSpaceGradientVBOTranslatedRotatedScaled(shaderScreenSpaceGradient, fmSky, 0,0,0,0,0,0,1,1,1);

		nativeGLES.resetVRS();
	}

	/* Particles should be drawn individually, because each has
	 * z-index depending on global time. */
	protected void drawPetals()
	{
		// Petals show only for trees with flowers and only while dust is enabled.
		if (!getTree().hasFlower())
			return;

		if (!bDrawDust)
			return;

		for (int i = 0; i < PETALS_COUNT; ++i)
		{
			// Petals fall 90 units per petal-timer period and wrap. Example: base z 10 at timer
			// 0.5 gives 10 − 45 = −35, wrapped to 55.
			float z = petalCoordinates[i].z - timerPetals.getTimer()
					* PETALS_CEILING;
			if (z < 0)
				z += PETALS_CEILING;

			float xOffset, yOffset;
			// Even petals circle one way and odd ones the other, each offset in phase by i/2
			// radians.
			if (i % 2 == 0)
			{
				xOffset = (float) Math.cos(timerPetals.getTimer() * 2.f * Math.PI + i / 2.0);
				yOffset = (float) Math.sin(timerPetals.getTimer() * 2.f * Math.PI + i / 2.0);
			}
			else
			{
				xOffset = (float) Math.cos(-timerPetals.getTimer() * 2.f * Math.PI + i / 2.0);
				yOffset = (float) Math.sin(-timerPetals.getTimer() * 2.f * Math.PI + i / 2.0);
			}

			float x = petalCoordinates[i].x + xOffset * PETALS_WANDER_RADIUS;
			float y = petalCoordinates[i].y + yOffset * PETALS_WANDER_RADIUS;

			// Spin multipliers vary by index: petal 0 gets (1, 1, 1) full turns per period, petal
			// 1 gets (0, 2, 2), petal 3 gets (0, 1, 0).
			float rotX = timerPetals.getTimer() * ((i + 1) % 2) * 360;
			float rotY = timerPetals.getTimer() * ((i + 1) % 3) * 360;
			float rotZ = timerPetals.getTimer() * ((i + 1) % 4) * 360;

			float s = 1;
			// Below z 2.25 a petal shrinks linearly to nothing, e.g. z 1.125 gives scale 0.5.
			if (z <= 2.25f)
				s = z / 2.25f; // shrinking petal

			drawVertexLitVBOTranslatedRotatedScaled(shaderVertexLitLeaves,
					fmPetal, x, y, z, rotX, rotY, rotZ, s, s, s);
		}
	}


	/**
	 * Draws a vertex-lit mesh with position, UV and normal attributes, uploading both the MVP and
	 * the view matrix.
	 */
	protected void drawVertexLitVBOTranslatedRotatedScaled(VertexLitShader shader, FullModel m, float x, float y, float z, float xr, float yr, float zr, float sx, float sy, float sz) {
		bindBuffers(m);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
		GLES20.glEnableVertexAttribArray(shader.getRm_Normal());

		// Half floats: position 6 bytes at 0, UV 4 at 6, normal 6 at 10, 16-byte stride. Floats:
		// 12 at 0, 8 at 12, 12 at 20, 32-byte stride.
		if (canUseHalfFloats())
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 16, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES30.GL_HALF_FLOAT, false, 16, 6);
			GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES30.GL_HALF_FLOAT, false, 16, 10);
		}
		else
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,GLES20.GL_FLOAT, false, 32, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 32, 12);
			GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, 32, 20);
		}

		// The MVP combines the translate, rotate and scale arguments with the current view and
		// projection; the view matrix goes along for view-space lighting.
		calculateMVPMatrix(x, y, z, xr, yr, zr, sx, sy, sz);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(shader.getView_matrix(), 1, false, mVMatrix, 0);

		// Three indices per triangle. Indices are 16-bit, so a mesh
		// can address at most 65536 vertices.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 3 * m.getNumTriangles(), GLES20.GL_UNSIGNED_SHORT, 0);

		checkGlError("glDrawElements");
	}

	/**
	 * Same layout as the vertex-lit draw but without normals, for alpha-tested silhouettes.
	 */
	protected void drawSolidColorAlphaVBOTranslatedRotatedScaled(SolidColorAlphaShader shader, FullModel m, float x, float y, float z, float xr, float yr, float zr, float sx, float sy, float sz) {
		bindBuffers(m);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

		if (canUseHalfFloats())
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 16, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES30.GL_HALF_FLOAT, false, 16, 6);
		}
		else
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,GLES20.GL_FLOAT, false, 32, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 32, 12);
		}

		calculateMVPMatrix(x, y, z, xr, yr, zr, sx, sy, sz);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 3 * m.getNumTriangles(), GLES20.GL_UNSIGNED_SHORT, 0);

		checkGlError("glDrawElements");
	}

	/**
	 * Position only; the 28-byte float stride matches the lightmapped meshes (position plus two UV
	 * pairs) this draws in silhouette mode.
	 */
	protected void drawSolidColorVBOTranslatedRotatedScaled(SolidColorShader shader, FullModel m, float x, float y, float z, float xr, float yr, float zr, float sx, float sy, float sz) {
		bindBuffers(m);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());

		if (canUseHalfFloats())
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 16, 0);
		}
		else
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,GLES20.GL_FLOAT, false, 28, 0);
		}

		calculateMVPMatrix(x, y, z, xr, yr, zr, sx, sy, sz);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 3 * m.getNumTriangles(), GLES20.GL_UNSIGNED_SHORT, 0);

		checkGlError("glDrawElements");
	}

	/**
	 * Position only, with the 32-byte float stride of vertex-lit meshes, used for the vertex-lit
	 * trunk mesh in silhouette mode.
	 */
	protected void drawSolidColorLitVBOTranslatedRotatedScaled(SolidColorShader shader, FullModel m, float x, float y, float z, float xr, float yr, float zr, float sx, float sy, float sz) {
		bindBuffers(m);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());

		if (canUseHalfFloats())
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 16, 0);
		}
		else
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,GLES20.GL_FLOAT, false, 32, 0);
		}

		calculateMVPMatrix(x, y, z, xr, yr, zr, sx, sy, sz);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 3 * m.getNumTriangles(), GLES20.GL_UNSIGNED_SHORT, 0);

		checkGlError("glDrawElements");
	}

	/**
	 * Always reads float positions with a 20-byte stride (five floats per vertex), ignoring
	 * canUseHalfFloats.
	 */
	protected void drawScreenSpaceGradientVBOTranslatedRotatedScaled(ScreenSpaceGradientShader shader, FullModel m, float x, float y, float z, float xr, float yr, float zr, float sx, float sy, float sz) {
		bindBuffers(m);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());

		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);

		calculateMVPMatrix(x, y, z, xr, yr, zr, sx, sy, sz);
		GLES20.glUniformMatrix4fv(
				shader.getView_proj_matrix(), 1, false,
				mMVPMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 3 * m.getNumTriangles(), GLES20.GL_UNSIGNED_SHORT, 0);

		checkGlError("glDrawElements");
	}

	/**
	 * Draws a 4-vertex strip from the client-side buffer of interleaved x, y, z, u, v floats, with
	 * the orthographic matrix. The buffer position is moved to 0 and then 3 because each pointer
	 * call takes the buffer's current position as its start.
	 */
	protected void drawVignette(IDiffuseShader shader)
	{
		mTriangleVerticesVignette.position(0);
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3 /* size */,
				GLES20.GL_FLOAT, false, 20 /* stride */, mTriangleVerticesVignette);

		mTriangleVerticesVignette.position(3);
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2 /*size*/,
				GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false,
				mOrthoMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		checkGlError("glDrawArrays");
	}

	/**
	 * Lightmapped meshes carry position, diffuse UV and lightmap UV. Half floats: 6 + 4 + 4 bytes
	 * padded to 16; floats: 12 + 8 + 8 = 28.
	 */
	protected void drawLMVBOTranslatedRotatedScaled(LightmapShader shader, FullModel m, float x, float y, float z, float xr, float yr, float zr, float sx, float sy, float sz) {
		bindBuffers(m);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoordDiffuse());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoordLm());

		if (canUseHalfFloats())
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 16, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordDiffuse(), 2, GLES30.GL_HALF_FLOAT, false, 16, 6);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordLm(), 2, GLES30.GL_HALF_FLOAT, false, 16, 10);
		}
		else
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 28, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordDiffuse(), 2, GLES20.GL_FLOAT, false, 28, 12);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordLm(), 2, GLES20.GL_FLOAT, false, 28, 20);
		}

		calculateMVPMatrix(x, y, z, xr, yr, zr, sx, sy, sz);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 3 * m.getNumTriangles(), GLES20.GL_UNSIGNED_SHORT, 0);

		checkGlError("glDrawElements");
	}

	/**
	 * The layout comes from the model's own hasHalfFloats flag, not canUseHalfFloats. The compact
	 * form is a float position at 0, half UVs at 12 and 16 and a normalized byte AO at 20 (21-byte
	 * stride); the float form is 12 + 8 + 8 + 4 = 32.
	 */
	protected void drawLMAlphaVBOTranslatedRotatedScaled(LightmapVertexAlphaShader shader, FullModel m, float x, float y, float z, float xr, float yr, float zr, float sx, float sy, float sz) {
		bindBuffers(m);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoordDiffuse());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoordLm());
		GLES20.glEnableVertexAttribArray(shader.getRm_AO());

		if (m.hasHalfFloats())
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 21, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordDiffuse(), 2, GL_HALF_FLOAT_OES, false, 21, 12);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordLm(), 2, GL_HALF_FLOAT_OES, false, 21, 16);
			GLES20.glVertexAttribPointer(shader.getRm_AO(), 1, GLES20.GL_UNSIGNED_BYTE, true, 21, 20);
		}
		else
		{
			GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 32, 0);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordDiffuse(), 2, GLES20.GL_FLOAT, false, 32, 12);
			GLES20.glVertexAttribPointer(shader.getRm_TexCoordLm(), 2, GLES20.GL_FLOAT, false, 32, 20);
			GLES20.glVertexAttribPointer(shader.getRm_AO(), 1, GLES20.GL_FLOAT, false, 32, 28);
		}

		calculateMVPMatrix(x, y, z, xr, yr, zr, sx, sy, sz);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 3 * m.getNumTriangles(), GLES20.GL_UNSIGNED_SHORT, 0);

		checkGlError("glDrawElements");
	}

	/**
	 * Both particle systems live for the renderer's whole life; the constructor creates them.
	 */
	private final Dust m_dust;
	private final Snow m_snow;

	/**
	 * Snowy trees draw snow with the offset point-sprite shader, others draw dust; both use the
	 * same particle mesh.
	 */
	protected void drawDust()
	{
		if (!bDrawDust)
			return;

		if (getTree().hasSnow)
		{
			m_snow.drawParticles(shaderPointSpriteScaledColoredOffset, fmDustPatch);
		}
		else
		{
			m_dust.drawParticles(shaderPointSpriteScaledColored, fmDustPatch);
		}
	}

	/**
	 * Blended shafts tinted per colour mode at 0.88 alpha, drawn only when shafts are enabled and
	 * the tree has them.
	 */
	protected void drawShafts()
	{
		if (bRays && getTree().hasShafts)
		{
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glDepthMask(false);

			shaderShaft.use();
			setTexture2D(0, fmShafts.getDiffuseID(), shaderShaft.getDiffuseMap());

			if (colorMode == ColorMode.Grayscale)
				GLES20.glUniform4f(shaderShaft.getShaftColor(),
						(float) 0.549019608, (float) 0.549019608,
						(float) 0.549019608, (float) 0.88);
			else if (colorMode == ColorMode.Sepia)
				GLES20.glUniform4f(shaderShaft.getShaftColor(),
						(float) 0.52, (float) 0.38,
						(float) 0.21, (float) 0.88);
			else
				GLES20.glUniform4f(shaderShaft.getShaftColor(),
						(float) 0.705882353, (float) 0.705882353,
						(float) 0.784313725, (float) 0.88);

			shaderShaft.drawModel(this, fmShafts, 0, 0, 0, 0, 0, 0, 1, 1, 1);
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glDepthMask(false);
		}
	}

	/**
	 * Empty: horizontal offset changes have no effect on this renderer.
	 */
	@Override
	public void setXOffset(float xOffset)
	{
	}

	/**
	 * Blending with GL_ZERO, GL_SRC_COLOR multiplies the framebuffer by the vignette colour: white
	 * leaves pixels unchanged, 0.5 halves them, and the 0.2 used for Sepia darkens far more.
	 */
	protected void drawVignetteObject()
	{
		if (bDrawVignette)
		{
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);

			shaderVertexVignette.use();

			if (isBlurredMode())
			{
				if (colorMode == ColorMode.Sepia)
					GLES20.glUniform4f(shaderVertexVignette.getColor0(), 0.2f,
							0.2f, 0.2f, 1);
				else
					GLES20.glUniform4f(shaderVertexVignette.getColor0(), 0.66f,
							0.66f, 0.66f, 1);
			}
			else
			{
				if (colorMode == ColorMode.Sepia)
					GLES20.glUniform4f(shaderVertexVignette.getColor0(), 0.2f,
							0.2f, 0.2f, 1);
				else
					GLES20.glUniform4f(shaderVertexVignette.getColor0(), 0.5f,
							0.5f, 0.5f, 1);
			}

            GLES20.glUniform4f(shaderVertexVignette.getColor1(), 1, 1, 1, 1);

            shaderVertexVignette.drawVignette(this, fmVignette, canUseHalfFloats());
		}
	}

	/**
	 * Empty here; refreshScene frees the models.
	 */
	@Override
	public void freeGLResources()
	{
	}

	/**
	 * Builds every program from the current colorMode, so a later setColorMode reaches the shading
	 * only when this runs again. Leaves in IsolatedColor get the HighContrast block, and the blur
	 * pass is sized from blurredWidth and blurredHeight.
	 */
	@Override
	protected void createShaders()
	{
		nativeGLES.testGlExtensions();

		ShaderPreprocessing[] shaderPreprocessingNormal = getFragmentPreprocessing(colorMode);
		ShaderPreprocessing[] shaderPreprocessingHighContrast = getFragmentPreprocessing(ColorMode.HighContrast);
		ShaderPreprocessing[] shaderPreprocessingLimitedColor = getFragmentPreprocessing(ColorMode.LimitedColors);

		shaderDiffuseNotProcessed = new DiffuseShader();
		shaderDiffuseReducedColors = new DiffuseShader(null, shaderPreprocessingLimitedColor);

		shaderDiffuse = new DiffuseShader(null, shaderPreprocessingNormal);
		shaderLightmap = new LightmapShader(null, shaderPreprocessingNormal);
		shaderLightmapVertexAlpha = new LightmapVertexAlphaShader(null, shaderPreprocessingNormal);

		shaderVertexLit = new VertexLitShader(null, shaderPreprocessingNormal);
		// Only the leaves switch block sets by mode; every other scene shader uses the current
		// mode's block.
		shaderVertexLitLeaves = colorMode == ColorMode.IsolatedColor ? new VertexLitLeavesShader(null, shaderPreprocessingHighContrast) : new VertexLitLeavesShader(null, shaderPreprocessingNormal);
		shaderVertexLitGlitter = new VertexLitShaderGlitter(null, shaderPreprocessingNormal);
		shaderVertexLitSnow = new VertexLitSnowShader(null, shaderPreprocessingNormal);
		shaderLightmapSnow = new LightmapSnowShader(null, shaderPreprocessingNormal);

		shaderPointSpriteScaledColored = new PointSpriteScaledColoredShader();
		shaderVertexVignette = new VertexVignetteShader();
		shaderShaft = new LightShaftShader();
		shaderPointSpriteScaledColoredOffset = new PointSpriteScaledColoredOffsetShader();

		// The blur pass's GL objects are created here, while the GL context is current.
		blurredRenderPass = new GaussianBlurRenderPass(this, blurredWidth, blurredHeight, getGLLoader());
		blurredRenderPass.createGlData();

		shaderSolidColor = new SolidColorShader();
		shaderSolidColorAlpha = new SolidColorAlphaShader();
		shaderSolidColorDiscard = new SolidColorDiscardShader();
		shaderScreenSpaceGradient = new ScreenSpaceGradientShader();
	}

	/**
	 * Empty: models and textures load in loadGLData.
	 */
	@Override
	protected void loadModels()
	{
	}

	@Override
	protected void loadTextures()
	{
	}

	/**
	 * Resets the fps counters, sets a first projection, stores the screen size and sizes the
	 * particles by the smaller screen side. lastFrameTime is reset so the first frame's dt starts
	 * from the resize.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		super.onSurfaceChanged(gl, width, height);

		startTimeMillis = getSystemTime();
		framesCount = 0;

		float ratio;

		// A zero height falls back to ratio 1 instead of dividing by zero.
		if (height > 0)
			ratio = (float) width / height;
		else
			ratio = 1;

		// Landscape gets 25°, portrait 40°, near plane 20; each frame setFOV in performDrawObjects
		// recomputes mProjMatrix with near plane 10 and the mode's angle.
		if (width >= height)
		{
			setFOV(mProjMatrix, 25.0f, ratio, 20.0f, 1000.0f);
		}
		else
		{
			setFOV(mProjMatrix, 40.0f, ratio, 20.0f, 1000.0f);
		}

		GLES20.glClearColor(0, 0, 0, 1);

		screenWidth = width;
		screenHeight = height;

		m_dust.updateScreenSize(Math.min(screenHeight, screenWidth));
		m_snow.updateScreenSize(Math.min(screenHeight, screenWidth));

		lastFrameTime = getSystemTime();
	}

	/**
	 * Silhouette mode wins, then random positions, then the rotating camera's multiplier.
	 */
	protected void setFOV(int width, int height) {
		setCameraFOV(isBW ? FOV_BW : cameraMode == CameraMode.RandomPositions ? FOV_RANDOM_CAMERA : FOV_NORMAL, width, height);
	}

	/**
	 * Landscape with the normal multiplier and zoom 0 gives 30°; portrait silhouette gives 1.3 ×
	 * 45 = 58.5°. Each zoom step adds 7°.
	 */
	protected void setCameraFOV(float cameraFov, int width, int height) {
		float ratio;
		if (height > 0)
			ratio = (float) width / height;
		else
			ratio = 1;

		float fov;
		if (width >= height)
			fov = cameraFov * FOV_LANDSCAPE + m_zoom * 7;
		else
			fov = cameraFov * FOV_PORTRAIT + m_zoom * 7;

		setFOV(mProjMatrix, fov, ratio, 10.0f, 1000.0f);
	}

	protected void setFOV() {
		setFOV(screenWidth, screenHeight);
	}

	/**
	 * Only the sign of speed matters: the impulse jumps to ±10/cameraSpeed and onDrawFrame decays
	 * it. At 16.7 ms frames, factor about 0.972, it takes roughly 82 frames, about 1.4 s, to fall
	 * from 10 to 1.
	 */
	public void changeSpeed(float speed)
	{
		if (bRotationImpulse)
		{
			if (speed < 0)
				rotationImpulse = -10f / cameraSpeed;
			else
				rotationImpulse = 10f / cameraSpeed;
		}
	}

	@Override
	public void setTexture2D(int iTextureID, int iTextureIDValue, int locationShader)
	{
		super.setTexture2D(iTextureID, iTextureIDValue, locationShader);
	}

	/**
	 * Index and pot changes only flag a reload; the new scene appears after the next loadGLData.
	 */
	public void setCurrentTreeIndex(int currentTreeIndex)
	{
		this.currentTreeIndex = currentTreeIndex;
		bReloadScene = true;
	}

	public void setCurrentLandscapeIndex(int currentLandscapeIndex)
	{
		this.currentLandscapeIndex = currentLandscapeIndex;
		bReloadScene = true;
	}

	public void setCurrentPot(String currentPot)
	{
		this.currentPot = currentPot;
		bReloadScene = true;
	}

	/**
	 * Drawing flags take effect on the next frame.
	 */
	public void setDrawVignette(Boolean bDrawVignette)
	{
		this.bDrawVignette = bDrawVignette;
	}

	public void setDrawDust(Boolean bDrawDust)
	{
		this.bDrawDust = bDrawDust;
	}

	public void setCameraMode(CameraMode mode)
	{
		this.cameraMode = mode;
	}

	/**
	 * The timer interval becomes 21000 ms × speed, so speed 2 gives a 42 s flight. The resting
	 * impulse ±1/speed changes when the impulse next settles.
	 */
	public void setSpeed(float speed)
	{
		this.cameraSpeed = speed;
		timerCamera.setInterval(CAMERA_TIMER_PERIOD * cameraSpeed);
	}

	public void setRays(Boolean State)
	{
		this.bRays = State;
	}

	public void setRandomize(boolean bRandomize)
	{
		this.bRandomize = bRandomize;
	}

	protected void randomizeScene()
	{
	}

	public void setBlurredLock(boolean bBlurredLock)
	{
		this.bBlurredLock = bBlurredLock;
	}

	public void setSilhouette(boolean isBW)
	{
		this.isBW = isBW;
	}

	/**
	 * Channels are scaled to 0..1, e.g. 0xFF8040 gives r = 1.0, g ≈ 0.502, b ≈ 0.251.
	 */
	public void setBgColor(int color)
	{
		colorBackground.r = android.graphics.Color.red(color) / 255.0f;
		colorBackground.g = android.graphics.Color.green(color) / 255.0f;
		colorBackground.b = android.graphics.Color.blue(color) / 255.0f;
	}

	/**
	 * Only stores the mode: per-frame choices use it at once, shader programs after the next
	 * createShaders.
	 */
	public void setColorMode(ColorMode colorMode)
	{
		this.colorMode = colorMode;
	}

	/**
	 * Passes the second rate while the frame rate is limited, otherwise the first.
	 */
	protected void updateVRS(int rateNormal, int rateLimitedFPS)
	{
		nativeGLES.updateVRS(isLimitFPS() ? rateLimitedFPS : rateNormal);
	}

	/**
	 * The day check runs before the super call, so a reload request is already pending when
	 * surface setup proceeds. The first call only records today; a later call on a different day
	 * of month randomizes.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		if (bRandomize)
		{
			Calendar cal = Calendar.getInstance();
			if (prevCalendar == null)
				prevCalendar = cal;
			if (cal.get(Calendar.DAY_OF_MONTH) != prevCalendar.get(Calendar.DAY_OF_MONTH))//if it's time
			{
				randomizeScene();
				bReloadScene = true;
			}
			prevCalendar = cal;
		}

		super.onSurfaceCreated(gl, config);
		if (bCleanUpCache)
		{
			clearCache();
			bCleanUpCache = false;
		}
	}

    /**
     * Timer periods in milliseconds: one camera flight, one full petal fall, one petal rotation
     * cycle and one camera bob cycle.
     */
    protected static final long CAMERA_TIMER_PERIOD = 21000;
    protected static final long PETALS_TIMER_PERIOD = 30000;
	protected static final long PETALS_ROTATION_PERIOD = 10000;
	private static final float ADDITIONAL_CAMERA_SPEED = 46000.0f;

	/**
	 * All four advance together in updateTimers.
	 */
	protected final RotatingTimer timerCamera;
	protected final RotatingTimer timerAdditionalCamera;
	protected final RotatingTimer timerPetals;
	protected final RotatingTimer timerPetalsRotation;

	protected NativeGLES nativeGLES;

	protected SettingsOverlay settingsOverlay;

	/**
	 * Table indices and pot name read by loadGLData when building asset paths.
	 */
	protected int currentTreeIndex = 0;
	protected int currentLandscapeIndex = 0;
	protected String currentPot = "1";

	/**
	 * Null until loadGLData loads them; refreshScene frees them and nulls most of them.
	 */
	protected FullModel fmLeaves, fmVignette;
	protected FullModel fmTrunk1, fmTrunk2, fmTrunk2VertexLit, fmPlantGround, fmPot;
	protected FullModel fmGrass, fmGroundOpaque, fmGroundTransparent, fmShafts, fmSnow;
	protected FullModel fmSky;
	protected FullModel fmDustPatch;
	protected FullModel fmPetal;
	protected FullModel fmStones;
	protected FullModel fmFlowers;

	/**
	 * All programs are created in createShaders; every scene draw above assumes they exist.
	 */
	protected VertexLitShader shaderVertexLit;
	protected LightmapShader shaderLightmap;
	protected VertexLitLeavesShader shaderVertexLitLeaves;
	protected DiffuseShader shaderDiffuse, shaderDiffuseNotProcessed, shaderDiffuseReducedColors;
	protected PointSpriteScaledColoredShader shaderPointSpriteScaledColored;
	protected LightShaftShader shaderShaft;
	protected VertexVignetteShader shaderVertexVignette;
	protected SolidColorShader shaderSolidColor;
	protected SolidColorAlphaShader shaderSolidColorAlpha;
	protected SolidColorDiscardShader shaderSolidColorDiscard;
	protected LightmapVertexAlphaShader shaderLightmapVertexAlpha;
	protected ScreenSpaceGradientShader shaderScreenSpaceGradient;
	protected PointSpriteScaledColoredOffsetShader shaderPointSpriteScaledColoredOffset;
	protected VertexLitShaderGlitter shaderVertexLitGlitter;
	protected VertexLitSnowShader shaderVertexLitSnow;
	protected LightmapSnowShader shaderLightmapSnow;

	protected GaussianBlurRenderPass blurredRenderPass;

	/**
	 * Offscreen resolution for blurred mode, fixed regardless of screen size.
	 */
	protected int blurredWidth = 380;
	protected int blurredHeight = 620;
	private boolean bBlurredLock = true;
	/**
	 * 3×3 normal matrix derived from the view matrix in positionCamera.
	 */
	protected float[] mNormalMatrix = new float[9];

	/**
	 * Gradient start colour for silhouette mode, set by setBgColor.
	 */
	private GLColor colorBackground = new GLColor();
}

/*
 * Renders an animated live-wallpaper scene: a character made of cloth, body, scythe and eye
 * meshes, with a rotating sky, dust point sprites, soft smoke sprites, dark bent stripes and a
 * vignette. The character's per-frame vertex positions and normals are baked into floating-point
 * textures. createShaders builds every shader object with post-processing snippets chosen by
 * colorMode, so the color mode must be set before it runs. loadGLData must then load or reload the
 * models and textures, because every draw dereferences them with !!. Each onDrawFrame decays the
 * rotation impulse, advances the yaw and all RotatingTimer fields, then calls performDrawObjects.
 * When depth fetch is unavailable, that method first renders a depth-only prepass into an
 * offscreen framebuffer for the smoke shader to sample, then draws the full scene to the screen.
 */
package org.nortavo.livewallpapertulips.common.reaper

import android.content.Context
import android.opengl.GLES30
import android.opengl.Matrix
import android.util.Log

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sin

import org.nortavo.livewallpapertulips.common.BaseRenderer
import org.nortavo.livewallpapertulips.common.ColorMode
import org.nortavo.livewallpapertulips.common.FloatingPointTextureFormat
import org.nortavo.livewallpapertulips.common.FrameBufferObject
import org.nortavo.livewallpapertulips.common.FullModel
import org.nortavo.livewallpapertulips.common.GLColor
import org.nortavo.livewallpapertulips.common.IWallpaper
import org.nortavo.livewallpapertulips.common.MathUtils
import org.nortavo.livewallpapertulips.common.Point3D
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods
import org.nortavo.livewallpapertulips.common.RotatingTimer
import org.nortavo.livewallpapertulips.common.SettingsOverlay
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing
import org.nortavo.livewallpapertulips.common.TextureAnimationChunked
import org.nortavo.livewallpapertulips.common.camera.CameraMode
import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator
import org.nortavo.livewallpapertulips.common.museum.shaders.DiffuseAlphaShader
import org.nortavo.livewallpapertulips.common.reaper.shaders.AtAnimatedTextureChunkedShader
import org.nortavo.livewallpapertulips.common.reaper.shaders.BendShader
import org.nortavo.livewallpapertulips.common.reaper.shaders.DepthAnimatedTextureChunkedShader
import org.nortavo.livewallpapertulips.common.reaper.shaders.DiffuseAnimatedTextureChunkedColoredShader
import org.nortavo.livewallpapertulips.common.reaper.shaders.LitAnimatedTextureChunkedShader
import org.nortavo.livewallpapertulips.common.reaper.shaders.SkyShader
import org.nortavo.livewallpapertulips.common.reaper.shaders.SoftDiffuseColoredAlphaDepthFetchShader
import org.nortavo.livewallpapertulips.common.reaper.shaders.SoftDiffuseColoredAlphaShader
import org.nortavo.livewallpapertulips.common.shaders.AbstractDepthReadColoredShader
import org.nortavo.livewallpapertulips.common.shaders.DiffuseOneChannelShader
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader
import org.nortavo.livewallpapertulips.common.shaders.IDepthReadShader
import org.nortavo.livewallpapertulips.common.shaders.IDiffuseShader
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteColoredShader
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteShader
import org.nortavo.livewallpapertulips.common.shaders.animation.DiffuseAnimatedTextureChunkedShader
import org.nortavo.livewallpapertulips.common.shaders.animation.IAnimatedTextureChunkedShader
import org.nortavo.nativeopengles.NativeGLES

/**
 * Holds all GL state for the scene: models, baked animation textures, shaders and timers. The base
 * renderer's lifecycle drives it through onSurfaceCreated, onSurfaceChanged and onDrawFrame.
 */
class ReaperRenderer(context: Context, wallpaper: IWallpaper) :
    BaseRenderer(context, wallpaper), RendererWithExposedMethods {

    /**
     * When true, an impulse that has decayed below autoRotationSpeed settles at that speed in its
     * own direction instead of stopping at 0.
     */
    private val bAutoRotate = true
    /**
     * Written by setSpeed. It is the resting yaw speed that onDrawFrame decays rotationImpulse to,
     * and it also scales the impulse set by changeSpeed.
     */
    private var autoRotationSpeed = 1.0f
    /**
     * Gates changeSpeed; while false, external impulses leave rotationImpulse untouched.
     */
    private val bRotationImpulse = true
    /**
     * Read once by createShaders to pick the post-processing snippets. It is also read every frame
     * to choose light colors and to skip eyes, dust, smoke and stripes in some modes.
     */
    private var colorMode = ColorMode.Normal

    /**
     * Overwritten by positionCamera on every pass, so the starting value only lasts until the
     * first frame. drawSceneObjects centers the sky model on it, which keeps the sky around the
     * viewer.
     */
    private val cameraPosition = Point3D(0f, 0f, 800f)
    /**
     * Selects the branch in positionCamera. updateTimers picks a new random path only in
     * RandomPositions mode.
     */
    private var cameraMode = CameraMode.RandomPositions
    /**
     * Supplies the view matrix and eye position in RandomPositions mode. updateTimers advances it
     * every frame, and randomizeCamera replaces its path.
     */
    private val cameraPositionInterpolator = CameraPositionInterpolator()

    /**
     * Multiplies the per-frame yaw step in onDrawFrame. The values +1 and -1 are treated as a
     * resting state and are not decayed, and any magnitude is clamped to 30.
     */
    private var rotationImpulse = 0f

    // DATA
    private var fmSky: FullModel? = null
    /**
     * Created by initOffscreen only on ES3. performDrawObjects dereferences it whenever
     * bShaderDepthFetch is false.
     */
    protected var fboOffscreen: FrameBufferObject? = null
    /**
     * These models stay null until loadGLData creates them. Later calls to loadGLData reuse the
     * same objects and reload their buffers from the stored fileName.
     */
    private var fmStripe: FullModel? = null
    private var fmSmoke: FullModel? = null
    private var fmDust: FullModel? = null
    private var fmCloth: FullModel? = null
    private var fmBody: FullModel? = null
    private var fmScythe: FullModel? = null
    private var fmEyes: FullModel? = null

    //ANIMATIONS
    private val animationsNames = arrayOf("idle1", "idle2", "fly", "fly-fast")
    /**
     * One entry per name in animationsNames, all selected by the shared currentAnimation index.
     * Their textureWidth and textureHeight size the position texture loaded for the same index.
     */
    private val animationsCloth = arrayOf(
        TextureAnimationChunked(664, 664, 51),
        TextureAnimationChunked(664, 664, 51),
        TextureAnimationChunked(664, 664, 21),
        TextureAnimationChunked(664, 664, 16),
    )
    /**
     * GL texture ids for the cloth position textures, one per animation. They stay 0 until
     * loadGLData fills them.
     */
    private val texturesClothAnim = arrayOf(0, 0, 0, 0)

    /**
     * The body shares the animation order of animationsNames. Its tall textures give uTexelHeight
     * = 1/2535 in drawAnimated.
     */
    private val animationsBody = arrayOf(
        TextureAnimationChunked(512, 2535, 51),
        TextureAnimationChunked(512, 2535, 51),
        TextureAnimationChunked(512, 2535, 21),
        TextureAnimationChunked(512, 2535, 16),
    )
    /**
     * Body vertex position textures in FP16 format, indexed like animationsBody.
     */
    private val texturesBodyAnim = arrayOf(0, 0, 0, 0)
    /**
     * Body normal textures in SNORM8 format. drawSceneObjects binds them on texture unit 2 for the
     * lit shader.
     */
    private val texturesBodyNormalsAnim = arrayOf(0, 0, 0, 0)

    /**
     * Scythe animation tables. Their width of 608 matches the explicit uTextureWidth passed to
     * drawAnimated for the scythe.
     */
    private val animationsScythe = arrayOf(
        TextureAnimationChunked(608, 608, 51),
        TextureAnimationChunked(608, 608, 51),
        TextureAnimationChunked(608, 608, 21),
        TextureAnimationChunked(608, 608, 16),
    )
    /**
     * Scythe position textures; the depth prepass and the lit pass both use them.
     */
    private val texturesScytheAnim = arrayOf(0, 0, 0, 0)
    /**
     * Scythe normal textures. drawSceneObjects rebinds unit 2 to these between the body and scythe
     * draws.
     */
    private val texturesScytheNormalsAnim = arrayOf(0, 0, 0, 0)

    /**
     * Eye animation tables; these are the smallest baked textures, 36 wide.
     */
    private val animationsEyes = arrayOf(
        TextureAnimationChunked(36, 36, 51),
        TextureAnimationChunked(36, 36, 51),
        TextureAnimationChunked(36, 36, 21),
        TextureAnimationChunked(36, 36, 16),
    )
    /**
     * Eye position textures, drawn additively only when colorMode permits.
     */
    private val texturesEyesAnim = arrayOf(0, 0, 0, 0)
    /**
     * Single-channel texture that performDrawObjects multiplies over the finished frame.
     */
    protected var textureVignette = 0
    /**
     * The value -1 means no offscreen texture exists yet. initOffscreen unloads any existing
     * texture before creating one at the new size.
     */
    private var textureOffscreenColorID = -1
    /**
     * Depth attachment of fboOffscreen. drawParticles binds it on unit 2 so smoke can fade where
     * it meets scene geometry.
     */
    private var textureOffscreenDepthID = -1

    // Shaders
    protected var shaderSky: SkyShader? = null
    /**
     * Every shader field is null until createShaders runs, and the draw methods dereference them
     * with !!. createShaders must therefore run before the first frame.
     */
    protected var shaderDiffuse: DiffuseShader? = null
    /**
     * Built without post-processing snippets, so the settings overlay drawn with it keeps its own
     * colors in every color mode.
     */
    protected var shaderDiffuseNotProcessed: DiffuseShader? = null
    protected var shaderDiffuseAlpha: DiffuseAlphaShader? = null
    protected var shaderDiffuseOneChannel: DiffuseOneChannelShader? = null
    protected var shaderPointSprite: PointSpriteColoredShader? = null
    protected var shaderDiffuseAnimatedTextureChunked: DiffuseAnimatedTextureChunkedShader? = null
    protected var shaderAtAnimatedTextureChunked: AtAnimatedTextureChunkedShader? = null
    protected var shaderLitAnimatedTextureChunked: LitAnimatedTextureChunkedShader? = null
    protected var shaderDiffuseAnimatedTextureChunkedColored: DiffuseAnimatedTextureChunkedColoredShader? = null
    protected var shaderBend: BendShader? = null
    protected var shaderDepthAnimated: DepthAnimatedTextureChunkedShader? = null
    protected var shaderSoftDiffuseColoredAlpha: SoftDiffuseColoredAlphaShader? = null
    /**
     * Only created when bShaderDepthFetch is true; drawParticles uses it on that path and
     * shaderSoftDiffuseColoredAlpha otherwise.
     */
    protected var shaderSoftDiffuseColoredAlphaDepthFetch: SoftDiffuseColoredAlphaDepthFetchShader? = null

    /**
     * Index into SceneConfig.CAMERAS. randomizeCamera always advances it to a different entry.
     */
    private var currentRandomCamera = 0

    /**
     * Returns marker and snippet pairs: helper functions go in at the uniforms marker, and one
     * statement rewrites the final color at the post-fragment marker. forEs3 only changes the
     * output variable's name. For example, Grayscale with brightness 0.1 and contrast 1.15 maps a
     * channel of 0.5 to 0.6 and a channel of 0.0 to 0.025 before the luminance weights, which sum
     * to 1, collapse it to gray. Modes not listed get no snippets.
     */
    protected fun getFragmentPreprocessing(forEs3: Boolean): Array<ShaderPreprocessing> {
        // ES3 shaders write a declared output named fragColor, while older shaders write the
        // built-in gl_FragColor.
        val fragColor = if (forEs3) "fragColor" else "gl_FragColor"
        return when (colorMode) {
            // Grayscale and IsolatedColor share exactly the same pipeline here.
            ColorMode.Grayscale, ColorMode.IsolatedColor -> arrayOf(
                ShaderPreprocessing(
                    "/*UNIFORMS*/", """vec4 grayscale(in vec4 color) {
  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;
  return vec4(y, y, y, color.a);
}
vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)
{
  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);
}
"""
                ),
                ShaderPreprocessing(
                    "/*POST_FRAGMENT*/", "$fragColor = grayscale(brightnessContrast($fragColor, 0.1, 1.15));"
                ),
            )

            // A contrast of 600 with a brightness of 220 gives 600c − 79.5 per channel. Channels
            // below about 0.1325 go to 0 or less and channels above about 0.1342 reach 1 or more,
            // which is a near-hard threshold once the framebuffer clamps.
            ColorMode.BlackAndWhite -> arrayOf(
                ShaderPreprocessing(
                    "/*UNIFORMS*/", """vec4 grayscale(in vec4 color) {
  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;
  return vec4(y, y, y, color.a);
}
vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)
{
  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);
}
"""
                ),
                ShaderPreprocessing(
                    "/*POST_FRAGMENT*/", "$fragColor = grayscale(brightnessContrast($fragColor, 220.0, 600.0));"
                ),
            )

            // reduceColors rounds each channel, alpha included, to a multiple of 1/3. For example,
            // 0.4 becomes floor(1.7)/3 ≈ 0.333 and 0.9 becomes floor(3.2)/3 ≈ 1.067, which the
            // framebuffer clamps to 1.
            ColorMode.LimitedColors -> arrayOf(
                ShaderPreprocessing(
                    "/*UNIFORMS*/", """vec4 reduceColors(in vec4 color, in float colors) {
  return floor(color * colors + 0.5) / colors;
}
vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)
{
  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);
}
"""
                ),
                ShaderPreprocessing(
                    "/*POST_FRAGMENT*/", "$fragColor = reduceColors(brightnessContrast($fragColor, 0.15, 1.5), 3.0);"
                ),
            )

            // A contrast of 0.8 pulls channels toward 0.5: 0.0 becomes 0.1 and 1.0 becomes 0.9.
            ColorMode.LowContrast -> arrayOf(
                ShaderPreprocessing(
                    "/*UNIFORMS*/", """vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)
{
  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);
}
"""
                ),
                ShaderPreprocessing(
                    "/*POST_FRAGMENT*/", "$fragColor = brightnessContrast($fragColor, 0.0, 0.8);"
                ),
            )

            // A contrast of 1.35 with a brightness of 0.1 maps 0.0 to −0.075 and 1.0 to 1.275, so
            // the extremes clip.
            ColorMode.HighContrast -> arrayOf(
                ShaderPreprocessing(
                    "/*UNIFORMS*/", """vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)
{
  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);
}
"""
                ),
                ShaderPreprocessing(
                    "/*POST_FRAGMENT*/", "$fragColor = brightnessContrast($fragColor, 0.1, 1.35);"
                ),
            )

            // The tint vector scales the gray result per channel, so a gray of 1.0 ends as (0.74,
            // 0.55, 0.3) with alpha unchanged.
            ColorMode.Sepia -> arrayOf(
                ShaderPreprocessing(
                    "/*UNIFORMS*/", """vec4 grayscale(in vec4 color) {
  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;
  return vec4(y, y, y, color.a);
}
vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)
{
  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);
}
"""
                ),
                ShaderPreprocessing(
                    "/*POST_FRAGMENT*/",
                    "$fragColor = vec4(0.74, 0.55, 0.3, 1.0) * grayscale(brightnessContrast($fragColor, 0.3, 0.9));"
                ),
            )

            else -> arrayOf()
        }
    }

    /**
     * Two snippet arrays are built because the animated-texture shaders take the ES3 variant and
     * the rest take the other. The depth, one-channel, point-sprite and unprocessed diffuse
     * shaders receive no snippets, so color modes never alter them.
     */
    override fun createShaders() {
        nativeGLES.testGlExtensions()
        val fragmentPreprocessorArray = getFragmentPreprocessing(false)
        val fragmentPreprocessorArrayES3 = getFragmentPreprocessing(true)

        shaderSky = SkyShader(null, fragmentPreprocessorArray)
        shaderDiffuse = DiffuseShader(null, fragmentPreprocessorArray)
        shaderDiffuseNotProcessed = DiffuseShader()
        shaderDiffuseAlpha = DiffuseAlphaShader(null, fragmentPreprocessorArray)
        shaderDiffuseOneChannel = DiffuseOneChannelShader()
        shaderPointSprite = PointSpriteColoredShader()
        shaderDiffuseAnimatedTextureChunked =
            DiffuseAnimatedTextureChunkedShader(null, fragmentPreprocessorArrayES3)
        shaderAtAnimatedTextureChunked =
            AtAnimatedTextureChunkedShader(null, fragmentPreprocessorArrayES3)
        shaderLitAnimatedTextureChunked =
            LitAnimatedTextureChunkedShader(null, fragmentPreprocessorArrayES3)
        shaderDiffuseAnimatedTextureChunkedColored =
            DiffuseAnimatedTextureChunkedColoredShader(null, fragmentPreprocessorArrayES3)
        shaderBend = BendShader(null, fragmentPreprocessorArray)
        shaderDepthAnimated = DepthAnimatedTextureChunkedShader()
        shaderSoftDiffuseColoredAlpha = SoftDiffuseColoredAlphaShader(null, fragmentPreprocessorArray)

        // Without the depth-fetch capability this shader is never built, and drawParticles falls
        // back to sampling the offscreen depth texture.
        if (bShaderDepthFetch) shaderSoftDiffuseColoredAlphaDepthFetch =
            SoftDiffuseColoredAlphaDepthFetchShader(null, fragmentPreprocessorArray)
    }

    /**
     * Empty; loadGLData loads the models and textures instead.
     */
    override fun loadModels() {
    }

    override fun loadTextures() {
    }

    /**
     * Runs the base cleanup and then requests a garbage collection from the JVM.
     */
    override fun clearCache() {
        super.clearCache()
        System.gc()
    }

    override fun freeGLResources() {
    }

    /**
     * On the first call, each model is constructed from its asset path; later calls reload the
     * existing objects from their fileName. Textures are loaded as ASTC on ES 3.2 and as ETC2
     * otherwise, except for the displacement, dust and eye-alpha textures, which are always ETC2.
     * All baked animation textures are then loaded for every animation index, so switching
     * currentAnimation needs no loading.
     */
    override fun loadGLData() {
        var preset = ScenePresets.presets[currentPreset]
        // BlackAndWhite mode always uses preset 1 for the cloth and body texture suffixes.
        // drawSceneObjects still reads colors from currentPreset.
        if (colorMode == ColorMode.BlackAndWhite) preset = ScenePresets.presets[1]

        if (null == fmSky) fmSky = FullModel(
            mWallpaper.getContext(), "models/sky", true, false
        )
        else {
            fmSky!!.loadModelToVBOOptimizedCached(fmSky!!.fileName, 0, mWallpaper.getContext(), false)
        }

        if (null == fmDust) fmDust = FullModel(
            mWallpaper.getContext(), "models/particles_20", true, false
        )
        else {
            fmDust!!.loadModelToVBOOptimizedCached(fmDust!!.fileName, 0, mWallpaper.getContext(), false)
        }

        if (null == fmCloth) fmCloth = FullModel(
            mWallpaper.getContext(), "models/cloth", true, false
        )
        else {
            fmCloth!!.loadModelToVBOOptimizedCached(fmCloth!!.fileName, 0, mWallpaper.getContext(), false)
        }

        if (null == fmBody) fmBody = FullModel(
            mWallpaper.getContext(), "models/body", true, false
        )
        else {
            fmBody!!.loadModelToVBOOptimizedCached(fmBody!!.fileName, 0, mWallpaper.getContext(), false)
        }

        if (null == fmScythe) fmScythe = FullModel(
            mWallpaper.getContext(), "models/scythe", true, false
        )
        else {
            fmScythe!!.loadModelToVBOOptimizedCached(fmScythe!!.fileName, 0, mWallpaper.getContext(), false)
        }

        if (null == fmEyes) fmEyes = FullModel(
            mWallpaper.getContext(), "models/eyes", true, false
        )
        else {
            fmEyes!!.loadModelToVBOOptimizedCached(fmEyes!!.fileName, 0, mWallpaper.getContext(), false)
        }

        if (null == fmStripe) fmStripe = FullModel(
            mWallpaper.getContext(), "models/stripe-optimized-1", true, false
        )
        else {
            fmStripe!!.loadModelToVBOOptimizedCached(fmStripe!!.fileName, 0, mWallpaper.getContext(), false)
        }

        if (null == fmSmoke) fmSmoke = FullModel(
            mWallpaper.getContext(), "models/smoke100", true, false
        )
        else {
            fmSmoke!!.loadModelToVBOOptimizedCached(fmSmoke!!.fileName, 0, mWallpaper.getContext(), false)
        }

        // This branch selects the ASTC path, and low-precision ASTC decoding is turned on only
        // when the decode-mode extension is reported.
        if (isES32) {
            getGLLoader().apply {
                setAstcLowPrecisionDecode(mGLExtensions.contains("GL_EXT_texture_compression_astc_decode_mode"))
            }
            if (null != fmSky) fmSky!!.diffuseID = getGLLoader().loadAstcRgbaTexture("textures/astc/sky.astc")
            textureVignette = getGLLoader().loadAstcRgbaTexture("textures/astc/vignette.astc")
            if (null != fmCloth) fmCloth!!.diffuseID =
                getGLLoader().loadAstcRgbaTexture("textures/astc/cloth-${preset.clothSuffix}.astc", 10)
            if (null != fmBody) fmBody!!.diffuseID =
                getGLLoader().loadAstcRgbaTexture("textures/astc/body-${preset.bodySuffix}.astc", 10)
            if (null != fmStripe) fmStripe!!.diffuseID =
                getGLLoader().loadAstcRgbaTexture("textures/astc/particle1.astc")
            if (null != fmSmoke) fmSmoke!!.diffuseID =
                getGLLoader().loadAstcRgbaTexture("textures/astc/smoke.astc")
        } else {
            // The single-channel textures use R11 EAC. The cloth uses punch-through alpha, which
            // keeps one bit of alpha, and the body uses plain RGB8.
            if (null != fmSky) fmSky!!.diffuseID =
                getGLLoader().loadETC2Texture("textures/etc2/sky.pkm", GLES30.GL_COMPRESSED_R11_EAC)
            textureVignette =
                getGLLoader().loadETC2Texture("textures/etc2/vignette.pkm", GLES30.GL_COMPRESSED_R11_EAC)
            if (null != fmCloth) fmCloth!!.diffuseID = getGLLoader().loadETC2Texture(
                "textures/etc2/cloth-${preset.clothSuffix}.pkm", GLES30.GL_COMPRESSED_RGB8_PUNCHTHROUGH_ALPHA1_ETC2
            )
            if (null != fmBody) fmBody!!.diffuseID = getGLLoader().loadETC2Texture(
                "textures/etc2/body-${preset.bodySuffix}.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2
            )
            if (null != fmStripe) fmStripe!!.diffuseID =
                getGLLoader().loadETC2Texture("textures/etc2/particle1.pkm", GLES30.GL_COMPRESSED_R11_EAC)
            if (null != fmSmoke) fmSmoke!!.diffuseID =
                getGLLoader().loadETC2Texture("textures/etc2/smoke.pkm", GLES30.GL_COMPRESSED_R11_EAC)
        }
        // The sky's alphaID holds the displacement map, which drawSceneObjects binds as
        // sDisplacement on texture unit 1.
        if (null != fmSky) fmSky!!.alphaID =
            getGLLoader().loadETC2Texture("textures/etc2/displacement.pkm", GLES30.GL_COMPRESSED_R11_EAC)
        if (null != fmDust) fmDust!!.diffuseID =
            getGLLoader().loadETC2Texture(
                "textures/etc2/dust.pkm", GLES30.GL_COMPRESSED_RGB8_ETC2, true, GLES30.GL_NEAREST, GLES30.GL_LINEAR
            )
        // The eyes only get an alpha map, which drawSceneObjects binds as the colored eye shader's
        // sTexture.
        if (null != fmEyes) fmEyes!!.alphaID =
            getGLLoader().loadETC2Texture("textures/etc2/eye_alpha.pkm", GLES30.GL_COMPRESSED_R11_EAC)

        // For each of the four animations, this loop loads the positions for cloth, body, scythe
        // and eyes and the normals for body and scythe. Each texture is sized by its matching
        // table entry. Normal textures go through the same loader but use the SNORM8 format.
        for (i in animationsNames.indices) {
            texturesClothAnim[i] = getGLLoader().loadFp16Texture(
                "textures/anims/${animationsNames[i]}/cloth-positions.rgb.fp16",
                animationsCloth[i].textureWidth,
                animationsCloth[i].textureHeight,
                GLES30.GL_NEAREST,
                GLES30.GL_NEAREST,
                true,
                3,
                FloatingPointTextureFormat.FP16,
            )
            texturesBodyAnim[i] = getGLLoader().loadFp16Texture(
                "textures/anims/${animationsNames[i]}/body-positions.rgb.fp16",
                animationsBody[i].textureWidth,
                animationsBody[i].textureHeight,
                GLES30.GL_NEAREST,
                GLES30.GL_NEAREST,
                true,
                3,
                FloatingPointTextureFormat.FP16,
            )
            texturesBodyNormalsAnim[i] = getGLLoader().loadFp16Texture(
                "textures/anims/${animationsNames[i]}/body-normals.rgb.s8",
                animationsBody[i].textureWidth,
                animationsBody[i].textureHeight,
                GLES30.GL_NEAREST,
                GLES30.GL_NEAREST,
                true,
                3,
                FloatingPointTextureFormat.SNORM8,
            )
            texturesScytheAnim[i] = getGLLoader().loadFp16Texture(
                "textures/anims/${animationsNames[i]}/scythe-positions.rgb.fp16",
                animationsScythe[i].textureWidth,
                animationsScythe[i].textureHeight,
                GLES30.GL_NEAREST,
                GLES30.GL_NEAREST,
                true,
                3,
                FloatingPointTextureFormat.FP16,
            )
            texturesScytheNormalsAnim[i] = getGLLoader().loadFp16Texture(
                "textures/anims/${animationsNames[i]}/scythe-normals.rgb.s8",
                animationsScythe[i].textureWidth,
                animationsScythe[i].textureHeight,
                GLES30.GL_NEAREST,
                GLES30.GL_NEAREST,
                true,
                3,
                FloatingPointTextureFormat.SNORM8,
            )
            texturesEyesAnim[i] = getGLLoader().loadFp16Texture(
                "textures/anims/${animationsNames[i]}/eyes.rgb.fp16",
                animationsEyes[i].textureWidth,
                animationsEyes[i].textureHeight,
                GLES30.GL_NEAREST,
                GLES30.GL_NEAREST,
                true,
                3,
                FloatingPointTextureFormat.FP16,
            )
        }

        // The overlay is initialized after the scene's GL data on every load.
        settingsOverlay?.initialize()
    }

    /**
     * Each frame runs in a fixed order: rotation update, timers, drawing, FPS logging, then
     * lastFrameTime. The elapsed time for rotation comes from System.currentTimeMillis, while
     * timers and lastFrameTime use systemTime.
     */
    override fun onDrawFrame(glUnused: GL10) {

        val currTimeMillis = systemTime

        // The impulse decays only while it differs from plus or minus 1. Each frame it is scaled
        // by 1 - elapsed/600 ms, so at 16 ms per frame it keeps about 97% of its value. Once it
        // falls below autoRotationSpeed, it settles at that speed in the same direction, or at 0
        // without auto rotation. A frame of 600 ms or more keeps none of it, and the sign stays.
        if (rotationImpulse != 1f && rotationImpulse != -1f) {
            val impulseSign = sign(rotationImpulse)
            val fractionChange = max(0f, 1.0f - (System.currentTimeMillis() - lastFrameTime) / 600.0f)
            rotationImpulse *= fractionChange
            if (abs(rotationImpulse) < autoRotationSpeed * 1) {
                rotationImpulse = if (bAutoRotate) {
                    if (impulseSign < 0) -1.0f * autoRotationSpeed
                    else 1.0f * autoRotationSpeed
                } else {
                    0.0f
                }
            }
        }
        // changeSpeed sets up to 10 × autoRotationSpeed, so this clamp only matters at speeds
        // above 3; at speed 4, an impulse of 40 is cut to 30.
        val maxRotation = 30f
        if (abs(rotationImpulse) > maxRotation) {
            rotationImpulse = if (rotationImpulse < 0) -maxRotation else maxRotation
        }

        // Yaw advances elapsed/350 × impulse degrees, so at impulse 1 a full turn takes 360 × 350
        // ms = 126 s. Kotlin's % keeps the sign, so yaw stays within (−360, 360).
        angleYaw += (System.currentTimeMillis() - lastFrameTime) / 350.0f * rotationImpulse
        angleYaw %= 360.0f

        // Timers advance before drawing, so this frame renders with the new timer values.
        updateTimers(currTimeMillis, lastFrameTime)

        drawObjects()

        framesCount++
        if (bDebug && framesCount % 100 == 0L) {
            // This is the average over all frames since onSurfaceChanged reset startTimeMillis and
            // framesCount, not the rate of the last 100 frames.
            fps = framesCount * 1000L / (systemTime - startTimeMillis)
            Log.d(TAG, "fps: $fps")
        }
        // Updated after drawing, so the next frame's elapsed time includes this frame's draw time.
        lastFrameTime = currTimeMillis

        syncFPS()
    }

    override fun drawObjects() {
        val currTimeMillis = systemTime
        prepareDrawObjects(currTimeMillis)
        performDrawObjects(currTimeMillis)
    }

    /**
     * Empty; it runs with the same timestamp just before performDrawObjects.
     */
    protected fun prepareDrawObjects(currTimeMillis: Long) {
    }

    /**
     * The optional depth prepass and the main pass both position the camera with the same
     * timestamp and set the FOV, so the depth texture lines up pixel for pixel with the screen
     * image.
     */
    protected fun performDrawObjects(currTimeMillis: Long) {

        GLES30.glClearColor(0f, 1f, 0f, 1f)
        nativeGLES.resetVRS()

        if (!bShaderDepthFetch) {
            // Color writes are off because only the depth attachment is sampled later, by
            // drawParticles.
            GLES30.glColorMask(false, false, false, false)
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboOffscreen!!.framebufferHandle)
            GLES30.glViewport(0, 0, fboOffscreen!!.width, fboOffscreen!!.height)
            // Enable depth test and depth mask
            GLES30.glDepthMask(true)
            GLES30.glEnable(GLES30.GL_DEPTH_TEST)

            GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT or GLES30.GL_COLOR_BUFFER_BIT)
            positionCamera(currTimeMillis.toDouble())
            setFOV()
            drawDepthObjects(currTimeMillis)
            // The color attachment was never written in this pass, so its contents are discarded.
            invalidateColorAttachment()
        }

        // Returns to the default framebuffer at full screen size for the visible pass.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
        GLES30.glViewport(0, 0, screenWidth, screenHeight)
        // Enable depth test and depth mask
        GLES30.glDepthMask(true)
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        // The color mask is restored here because the prepass turned it off and the mask persists
        // across frames.
        GLES30.glColorMask(true, true, true, true)
        GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT or GLES30.GL_COLOR_BUFFER_BIT)
        GLES30.glDisable(GLES30.GL_BLEND)
        GLES30.glEnable(GLES30.GL_CULL_FACE)
        GLES30.glCullFace(GLES30.GL_BACK)

        positionCamera(currTimeMillis.toDouble())
        setFOV()
        drawSceneObjects(currTimeMillis)

    }

    /**
     * The body and scythe are drawn with back-face culling. The cloth is drawn with culling
     * disabled and its diffuse texture bound, so the prepass matches how drawSceneObjects draws
     * each of them. Culling is turned back on at the end, which is the state the caller expects.
     */
    protected fun drawDepthObjects(currTimeMillis: Long) {

        GLES30.glEnable(GLES30.GL_CULL_FACE)
        GLES30.glCullFace(GLES30.GL_BACK)

        shaderDepthAnimated!!.use()
        drawAnimated(
            shaderDepthAnimated!!,
            timerCharacterAnimation.timer,
            animationsBody[currentAnimation],
            fmBody!!,
            texturesBodyAnim[currentAnimation],
            512,
        )
        drawAnimated(
            shaderDepthAnimated!!,
            timerCharacterAnimation.timer,
            animationsScythe[currentAnimation],
            fmScythe!!,
            texturesScytheAnim[currentAnimation],
            608,
        )

        GLES30.glDisable(GLES30.GL_CULL_FACE)

        shaderAtAnimatedTextureChunked!!.use()
        setTexture2D(1, fmCloth!!.diffuseID, shaderAtAnimatedTextureChunked!!.sTexture)
        drawAnimated(
            shaderAtAnimatedTextureChunked!!,
            timerCharacterAnimation.timer,
            animationsCloth[currentAnimation],
            fmCloth!!,
            texturesClothAnim[currentAnimation],
            664,
        )

        GLES30.glEnable(GLES30.GL_CULL_FACE) // pop
    }

    /**
     * Draws in a fixed order: opaque character parts with depth writes, additive eyes, the sky
     * behind them with depth writes off, then additive dust, blended smoke and stripes, and
     * finally the multiplicative vignette. The updateVRS calls switch between two pairs of values;
     * the second value of each pair is used when isLimitFPS is set.
     */
    protected fun drawSceneObjects(currTimeMillis: Long) {

        val preset = ScenePresets.presets[currentPreset]
        val lightningIntensity = getLightningIntensity()
        val eyesOpacity = getEyesOpacity()
        updateVRS(38566, 38569)

        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(true)
        GLES30.glDisable(GLES30.GL_CULL_FACE) // Cloth is visible from both sides

        shaderAtAnimatedTextureChunked!!.use()
        setTexture2D(1, fmCloth!!.diffuseID, shaderAtAnimatedTextureChunked!!.sTexture)
        drawAnimated(
            shaderAtAnimatedTextureChunked!!,
            timerCharacterAnimation.timer,
            animationsCloth[currentAnimation],
            fmCloth!!,
            texturesClothAnim[currentAnimation],
            664,
        )

        GLES30.glEnable(GLES30.GL_CULL_FACE) // pop
        GLES30.glCullFace(GLES30.GL_BACK)

        shaderLitAnimatedTextureChunked!!.use()
        // While lightning is active, the lit shader gets the random unit direction and a white
        // light scaled by the lightning intensity. Otherwise it gets a fixed direction of (0, 0,
        // −1) with a negative color, −0.5 for LowContrast, −0.25 for Sepia and −1 otherwise, at an
        // intensity of 0.7.
        if (lightningIntensity > 0.0f) {
            GLES30.glUniform4f(
                shaderLitAnimatedTextureChunked!!.uLightDir, lightningDirection.x, lightningDirection.y, lightningDirection.z, 0.0f
            )
            GLES30.glUniform4f(shaderLitAnimatedTextureChunked!!.uLightColor, 1.0f, 1.0f, 1.0f, 0.0f)
            GLES30.glUniform1f(shaderLitAnimatedTextureChunked!!.uLightIntensity, lightningIntensity)
        } else {
            GLES30.glUniform4f(shaderLitAnimatedTextureChunked!!.uLightDir, 0.0f, 0.0f, -1.0f, 0.0f)
            if (colorMode == ColorMode.LowContrast) {
                GLES30.glUniform4f(shaderLitAnimatedTextureChunked!!.uLightColor, -0.5f, -0.5f, -0.5f, 0.0f)
            } else if (colorMode == ColorMode.Sepia) {
                GLES30.glUniform4f(shaderLitAnimatedTextureChunked!!.uLightColor, -0.25f, -0.25f, -0.25f, 0.0f)
            } else {
                GLES30.glUniform4f(shaderLitAnimatedTextureChunked!!.uLightColor, -1f, -1f, -1f, 0.0f)
            }
            GLES30.glUniform1f(shaderLitAnimatedTextureChunked!!.uLightIntensity, 0.7f)
        }

        // Texture units: 0 holds the baked positions (bound in drawAnimated), 1 the diffuse
        // texture and 2 the normals.
        setTexture2D(1, fmBody!!.diffuseID, shaderLitAnimatedTextureChunked!!.sTexture)
        setTexture2D(2, texturesBodyNormalsAnim[currentAnimation], shaderLitAnimatedTextureChunked!!.sNormals)
        drawAnimated(
            shaderLitAnimatedTextureChunked!!,
            timerCharacterAnimation.timer,
            animationsBody[currentAnimation],
            fmBody!!,
            texturesBodyAnim[currentAnimation],
            512,
        )

        // Only the normals are rebound for the scythe; unit 1 still holds the body's diffuse
        // texture.
        setTexture2D(2, texturesScytheNormalsAnim[currentAnimation], shaderLitAnimatedTextureChunked!!.sNormals)
        drawAnimated(
            shaderLitAnimatedTextureChunked!!,
            timerCharacterAnimation.timer,
            animationsScythe[currentAnimation],
            fmScythe!!,
            texturesScytheAnim[currentAnimation],
            608,
        )

        // Depth writes are off so the additive eyes don't hide what is drawn behind them.
        GLES30.glDepthMask(false)
        shaderDiffuseAnimatedTextureChunkedColored!!.use()
        // All four channels are multiplied by eyesOpacity, which ranges from 0.125 to 1.125. In
        // Grayscale and Sepia, a neutral 0.25 gray replaces the preset's eye color.
        if (colorMode == ColorMode.Grayscale || colorMode == ColorMode.Sepia) {
            GLES30.glUniform4f(
                shaderDiffuseAnimatedTextureChunkedColored!!.uColor, 0.25f * eyesOpacity, 0.25f * eyesOpacity,
                0.25f * eyesOpacity, 0.25f * eyesOpacity
            )
        } else {
            GLES30.glUniform4f(
                shaderDiffuseAnimatedTextureChunkedColored!!.uColor,
                preset.colorEyes.r * eyesOpacity, preset.colorEyes.g * eyesOpacity, preset.colorEyes.b * eyesOpacity, preset.colorEyes.a * eyesOpacity
            )
        }
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        GLES30.glEnable(GLES30.GL_BLEND)
        // ONE, ONE adds the eye color onto the frame, so draw order among additive layers doesn't
        // matter.
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE)

        setTexture2D(1, fmEyes!!.alphaID, shaderDiffuseAnimatedTextureChunkedColored!!.sTexture)
        // The color uniform is still set in BlackAndWhite and LimitedColors, but the eyes are not
        // drawn.
        if (colorMode != ColorMode.BlackAndWhite && colorMode != ColorMode.LimitedColors) {
            drawAnimated(
                shaderDiffuseAnimatedTextureChunkedColored!!,
                timerCharacterAnimation.timer,
                animationsEyes[currentAnimation],
                fmEyes!!,
                texturesEyesAnim[currentAnimation],
                36,
            )
        }

        GLES30.glDisable(GLES30.GL_BLEND)
        GLES30.glDepthMask(true)
        GLES30.glEnable(GLES30.GL_CULL_FACE)

        updateVRS(38569, 38574)

        // The sky writes no depth and is drawn after the opaque parts, so the depth test rejects
        // it wherever the character already covers the screen.
        GLES30.glDepthMask(false)

        shaderSky!!.use()
        setTexture2D(0, fmSky!!.diffuseID, shaderSky!!.sTexture)
        setTexture2D(1, fmSky!!.alphaID, shaderSky!!.sDisplacement)
        GLES30.glUniform4f(shaderSky!!.color, preset.colorSky.r, preset.colorSky.g, preset.colorSky.b, 1.0f)
        GLES30.glUniform1f(shaderSky!!.uTime, timerSkyAnimation.timer)
        // In BlackAndWhite the lightning uniform is fixed at 8, since getLightningIntensity
        // returns 0 there; otherwise it is 5 × intensity, which is 0 between flashes.
        if (colorMode == ColorMode.BlackAndWhite) {
            GLES30.glUniform1f(shaderSky!!.uLightning, 8f)
        } else {
            GLES30.glUniform1f(shaderSky!!.uLightning, 5f * lightningIntensity)
        }
        GLES30.glUniform4f(shaderSky!!.uLightningExponent, 3.3f, 3.3f, 3.3f, 3.3f)
        // The sky is centered on the eye position and spun about z by 360 × timerSkyRotation.timer
        // degrees.
        drawDiffuseVBOTranslatedRotatedScaled(
            shaderSky,
            fmSky,
            cameraPosition.x,
            cameraPosition.y,
            cameraPosition.z,
            0f,
            0f,
            360.0f * timerSkyRotation.timer,
            1f,
            1f,
            1f,
        )

        updateVRS(38566, 38569)

        // The dust is blended additively, so overlapping sprites brighten.
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE)

        drawDust(lightningIntensity)

        GLES30.glDisable(GLES30.GL_CULL_FACE)
        // ONE, ONE_MINUS_SRC_ALPHA blends premultiplied color. Culling is off because the smoke
        // and stripe quads may face either way.
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA)

        updateVRS(38569, 38574)

        drawParticles()

        drawGhosts()

        GLES30.glDisable(GLES30.GL_DEPTH_TEST)

        // different blending mode
        GLES30.glEnable(GLES30.GL_BLEND)
        // DST_COLOR, SRC_COLOR gives 2 × src × dst, so a vignette value of 0.5 leaves a pixel
        // unchanged, 0.25 halves it and 1.0 doubles it.
        GLES30.glBlendFunc(GLES30.GL_DST_COLOR, GLES30.GL_SRC_COLOR)

        shaderDiffuseOneChannel!!.use()
        setTexture2D(0, textureVignette, shaderDiffuseOneChannel!!.sTexture)
        // drawVignette feeds a client-side vertex array, which only works while no array buffer is
        // bound.
        unbindBuffers()
        drawVignette(shaderDiffuseOneChannel)

        // Depth writes and VRS are restored before the overlay and before the next frame's
        // prepass.
        GLES30.glDepthMask(true)
        nativeGLES.resetVRS()

        // The settings overlay is drawn only in preview mode.
        if (engine?.isPreview() == true) {
            settingsOverlay?.drawOverlay(shaderDiffuseNotProcessed)
        }
    }

    /**
     * Four sinusoids at unrelated frequencies, minus 2, reach at most 2. The result is positive
     * only in short peaks, so lightning appears as irregular flashes. At angle 0 the sum is 0 − 1
     * + 0 + 1 − 2 = −2, which gives 0. BlackAndWhite always returns 0.
     */
    protected fun getLightningIntensity(): Float {
        val angle = timerLightning.timer * (2 * PI)
        if (colorMode == ColorMode.BlackAndWhite) {
            return 0f
        } else {
            val intensity =
                (sin(angle * 0.2) - cos(angle * 2.34) + sin(angle * 15.13) + cos(angle * 23.55) - 2.0)
            return if (intensity > 0.0f) intensity.toFloat() else 0.0f
        }
    }

    /**
     * (sin + 1) × 0.5 spans 0 to 1, and adding 0.125 keeps the eyes faintly visible at the
     * minimum.
     */
    protected fun getEyesOpacity(): Float {
        return ((sin(timerEyes.timer * (2 * PI)) + 1) * 0.5 + 0.125).toFloat()
    }

    /**
     * The same point cloud is drawn four times, at offsets between z = 11 and z = 14, with
     * different combinations of the two rotation angles. Each copy's brightness is dustColor ×
     * (lightIntensity + flicker), where the four flicker phases are offset by 0.3, 0.5 and 0.6 of
     * a cycle. For example, with no lightning and a flicker of 1, each color channel is 0.039.
     */
    protected fun drawDust(lightIntensity: Float) {
        if (colorMode == ColorMode.BlackAndWhite || colorMode == ColorMode.LimitedColors) return
        val angle = timerDustRotation.timer * 360.0f * 57.2958f
        val antiAngle = -timerDustRotation.timer * 360.0f * 57.2958f * 2.0f
        val flickering = (sin(timerDustFlickering.timer * (2 * PI)) / 2 + 0.5).toFloat()
        val flickering2 = (sin((timerDustFlickering.timer + 0.3) * (2 * PI)) / 2 + 0.5).toFloat()
        val flickering3 = (sin((timerDustFlickering.timer + 0.5) * (2 * PI)) / 2 + 0.5).toFloat()
        val flickering4 = (sin((timerDustFlickering.timer + 0.6) * (2 * PI)) / 2 + 0.5).toFloat()

        shaderPointSprite!!.use()
        setTexture2D(0, fmDust!!.diffuseID, shaderPointSprite!!.tex0)
        // dustSpriteSize is min(width, height) × 0.015, set in onSurfaceChanged; for a 1080-pixel
        // side it is 16.2.
        GLES30.glUniform1f(shaderPointSprite!!.uThickness, dustSpriteSize)
        GLES30.glUniform4f(
            shaderPointSprite!!.color,
            dustColor.r * lightIntensity + dustColor.r * flickering,
            dustColor.g * lightIntensity + dustColor.g * flickering,
            dustColor.b * lightIntensity + dustColor.b * flickering,
            dustColor.a
        )
        drawPointSpritesVBOTranslatedRotatedScaled(
            shaderPointSprite, fmDust, 0f, 2.0f, 11.0f, angle, antiAngle, angle,
            DUST_SCALE, DUST_SCALE, DUST_SCALE
        )
        GLES30.glUniform4f(
            shaderPointSprite!!.color,
            dustColor.r * lightIntensity + dustColor.r * flickering2,
            dustColor.g * lightIntensity + dustColor.g * flickering2,
            dustColor.b * lightIntensity + dustColor.b * flickering2,
            dustColor.a
        )
        drawPointSpritesVBOTranslatedRotatedScaled(
            shaderPointSprite, fmDust, 1.0f, -2.0f, 12.0f, antiAngle, -angle, antiAngle,
            DUST_SCALE, DUST_SCALE, DUST_SCALE
        )
        GLES30.glUniform4f(
            shaderPointSprite!!.color,
            dustColor.r * lightIntensity + dustColor.r * flickering3,
            dustColor.g * lightIntensity + dustColor.g * flickering3,
            dustColor.b * lightIntensity + dustColor.b * flickering3,
            dustColor.a
        )
        drawPointSpritesVBOTranslatedRotatedScaled(
            shaderPointSprite, fmDust, 3.0f, -1.0f, 13.0f, -antiAngle, -angle, -antiAngle,
            DUST_SCALE, DUST_SCALE, DUST_SCALE
        )

        GLES30.glUniform4f(
            shaderPointSprite!!.color,
            dustColor.r * lightIntensity + dustColor.r * flickering4,
            dustColor.g * lightIntensity + dustColor.g * flickering4,
            dustColor.b * lightIntensity + dustColor.b * flickering4,
            dustColor.a
        )
        drawPointSpritesVBOTranslatedRotatedScaled(
            shaderPointSprite, fmDust, 2.0f, -2.0f, 14.0f, -angle, -angle, antiAngle,
            DUST_SCALE, DUST_SCALE, DUST_SCALE
        )
    }

    /**
     * The smoke shader is chosen by depth-fetch support. Without it, the offscreen depth texture
     * on unit 2 and the inverse viewport size let the shader map fragments to depth texels. The
     * first loop draws rising wisps for all 12 coordinates; the second draws 7 falling, larger,
     * fainter wisps from the first 7 coordinates.
     */
    protected fun drawParticles() {
        if (colorMode == ColorMode.BlackAndWhite || colorMode == ColorMode.LimitedColors) return

        val preset = ScenePresets.presets[currentPreset]
        val particleShader: AbstractDepthReadColoredShader

        if (!bShaderDepthFetch) {
            particleShader = shaderSoftDiffuseColoredAlpha!!
            particleShader.use()
            setTexture2D(2, textureOffscreenDepthID, shaderSoftDiffuseColoredAlpha!!.sDepth)
            GLES30.glUniform2f(
                shaderSoftDiffuseColoredAlpha!!.invViewportSize, 1.0f / screenWidth.toFloat(), 1.0f / screenHeight.toFloat()
            )
        } else {
            particleShader = shaderSoftDiffuseColoredAlphaDepthFetch!!
            particleShader.use()
        }
        particleShader.use()
        // Sets the camera-range and softness uniforms that both smoke shaders use.
        initDepthReadShader(particleShader)
        val fm = fmSmoke!!
        setTexture2D(0, fm.diffuseID, particleShader.sTexture)
        checkGlError("2")

        // Small whisps
        for (i in 0 until PARTICLES_COORDINATES.size) {
            val particle = PARTICLES_COORDINATES[i]
            // Adding i × 13.37 and keeping the fraction staggers the particles: i = 1 gives an
            // offset of 0.37, i = 2 gives 0.74 (26.74) and i = 3 gives 0.11 (40.11).
            val timer = (timerSmokeMovement.timer + i * 13.37) % 1.0
            // Even-numbered particles spin one way and odd-numbered ones the other; i × 35 also
            // gives each a different starting angle.
            val rotationAngle = (i * 35 + timerSmokeRotation.timer * (if (i % 2 == 0) 360.0 else -360.0)) * 57.2958
            // Alpha is the preset smoke alpha times a fade-in over timer 0 to 0.4 and a fade-out
            // over 0.7 to 1, both computed with MathUtils.smootherstep.
            GLES30.glUniform4f(
                particleShader.color, preset.colorSmoke.r, preset.colorSmoke.g, preset.colorSmoke.b, preset.colorSmoke.a * (MathUtils.smootherstep(
                    0f, 0.4f, timer.toFloat()
                ) * (1f - MathUtils.smootherstep(0.7f, 1f, timer.toFloat())))
            )

            // As the timer goes from 0 to 1, a wisp rises from particle.z + 4 to particle.z + 20
            // and its scale grows from 0 to 0.09.
            drawDiffuseVBOFacingCamera(
                particleShader,
                fm,
                particle.x,
                particle.y,
                particle.z + 4f + SMOKE_TRAVEL_Z * timer.toFloat(),
                (SMOKE_SCALE * timer).toFloat(),
                1f,
                1f,
                rotationAngle.toFloat()
            )
        }

        // These wisps start at particle.z + 15 and sink by 0.65 × 16 = 10.4, ending at particle.z
        // + 4.6. Their scale reaches 0.126 and their alpha is scaled by 0.6.
        for (i in 0 until 7) {
            val particle = PARTICLES_COORDINATES[i]
            val timer = (timerSmokeMovement.timer + i * 13.37) % 1.0
            val rotationAngle = (i * 35 + timerSmokeRotation.timer * (if (i % 2 == 0) 360.0 else -360.0)) * 57.2958
            GLES30.glUniform4f(
                particleShader.color, preset.colorSmoke.r, preset.colorSmoke.g, preset.colorSmoke.b, preset.colorSmoke.a * (MathUtils.smootherstep(
                    0f, 0.4f, timer.toFloat()
                ) * 0.6f * (1f - MathUtils.smootherstep(0.7f, 1f, timer.toFloat())))
            )

            drawDiffuseVBOFacingCamera(
                particleShader,
                fm,
                particle.x,
                particle.y,
                timer.toFloat() * SMOKE_TRAVEL_Z * (-.65f) + (particle.z + 15.0f),
                (SMOKE_SCALE * timer * 1.4).toFloat(),
                1f,
                1f,
                rotationAngle.toFloat()
            )
        }
    }

    /**
     * Draws four dark translucent stripes bent by shaderBend, each with its own oscillating
     * radius. Every radius is paired with a lengthToRadius of ±0.3/radius. The radii span 9 to 15,
     * 9.5 to 15.5, 4 to 10 and 8 to 14. The last two stripes use a negative ratio and negative
     * angles.
     */
    protected fun drawGhosts() {
        if (colorMode == ColorMode.BlackAndWhite || colorMode == ColorMode.LimitedColors) return

        val rotation = timerGhostsRotation.timer
        val rotation2 = timerGhostsRotation2.timer
        shaderBend!!.use()
        GLES30.glUniform4f(shaderBend!!.color, 0.05f, 0.05f, 0.05f, 0.35f)

        setTexture2D(0, fmStripe!!.diffuseID, shaderBend!!.sTexture)

        var radius = ((sin(rotation2 * (2 * PI)) + 1.0) * 3.0 + 9.0).toFloat()
        GLES30.glUniform1f(shaderBend!!.radius, radius)
        GLES30.glUniform1f(shaderBend!!.lengthToRadius, 0.3f / radius)
        shaderBend!!.drawModel(
            this, fmStripe, 0f, 0f, (sin(rotation * PI * 4.0) * 0.4 + 12.0).toFloat(), 11.45916f, 17.18874f,
            ((1.5 - rotation) * (2 * PI)).toFloat() * 57.2958f, 1f, 1f, (sin(rotation2 * (2 * PI)) * 0.06 + 0.18).toFloat()
        )
        radius = ((sin((rotation2 + 0.3) * (2 * PI)) + 1.0) * 3.0 + 9.5).toFloat()
        GLES30.glUniform1f(shaderBend!!.radius, radius)
        GLES30.glUniform1f(shaderBend!!.lengthToRadius, 0.3f / radius)
        shaderBend!!.drawModel(
            this, fmStripe, 0f, 0f, (10.0 - sin((rotation + 0.3) * PI * 4.0) * 0.4).toFloat(), -5.72958f,
            17.18874f,
            ((0.73 - rotation) * (2 * PI)).toFloat() * 57.2958f, 1f, 1f, (sin(rotation2 * (2 * PI)) * 0.06 + 0.2).toFloat()
        )
        radius = (10.0 - (sin((0.55 + rotation2) * (2 * PI)) + 1.0) * 3.0).toFloat()
        GLES30.glUniform1f(shaderBend!!.radius, radius)
        GLES30.glUniform1f(shaderBend!!.lengthToRadius, -0.3f / radius)
        shaderBend!!.drawModel(
            this, fmStripe, 0f, 0f, (sin((rotation + 0.6) * PI * 4.0) * 0.3 + 15.0).toFloat(), -11.45916f, -17.18874f,
            (rotation * (2 * PI)).toFloat() * 57.2958f, 1f, 1f, (sin(rotation2 * (2 * PI)) * 0.06 + 0.2).toFloat()
        )
        radius = ((sin((rotation2 + 0.83) * (2 * PI)) + 1.0) * 3.0 + 8.0).toFloat()
        GLES30.glUniform1f(shaderBend!!.radius, radius)
        GLES30.glUniform1f(shaderBend!!.lengthToRadius, -0.3f / radius)
        shaderBend!!.drawModel(
            this, fmStripe, 0f, 0f, (7.0f - 0.3f * sin((rotation + 0.8) * PI * 4.0)).toFloat(), 5.72958f, -17.18874f,
            ((rotation + 1.3) * (2 * PI)).toFloat() * 57.2958f, 1f, 1f, (sin(rotation2 * (2 * PI)) * 0.06 + 0.15).toFloat()
        )
    }

    /**
     * Every timer and the camera interpolator advance by the same frame interval. The lightning
     * timer is reset instead of advanced when lightning is off or in LimitedColors. A new
     * lightning direction is chosen whenever the lightning timer's value drops below its previous
     * value, and a new camera path whenever the interpolator's timer reads exactly 1.0 in
     * RandomPositions mode.
     */
    protected fun updateTimers(
        currTimeMillis: Long, lastFrameTime: Long
    ) {
        val oldTimerValue = timerLightning.timer

        if (bUseLightning && colorMode != ColorMode.LimitedColors) {
            timerLightning.iterate(currTimeMillis, lastFrameTime)
        } else {
            timerLightning.reset()
        }
        timerSkyAnimation.iterate(currTimeMillis, lastFrameTime)
        timerSkyRotation.iterate(currTimeMillis, lastFrameTime)
        timerCharacterAnimation.iterate(currTimeMillis, lastFrameTime)
        timerEyes.iterate(currTimeMillis, lastFrameTime)
        timerGhostsRotation.iterate(currTimeMillis, lastFrameTime)
        timerGhostsRotation2.iterate(currTimeMillis, lastFrameTime)
        timerSmokeMovement.iterate(currTimeMillis, lastFrameTime)
        timerSmokeRotation.iterate(currTimeMillis, lastFrameTime)
        timerDustRotation.iterate(currTimeMillis, lastFrameTime)
        timerDustFlickering.iterate(currTimeMillis, lastFrameTime)
        cameraPositionInterpolator.iterate(currTimeMillis)

        if (cameraPositionInterpolator.timer == 1.0f && cameraMode == CameraMode.RandomPositions) {
            randomizeCamera()
        }

        if (timerLightning.timer < oldTimerValue) {
            randomizeLightning()
        }
    }

    /**
     * A unit vector written by randomizeLightning and read by the lit shader setup in
     * drawSceneObjects.
     */
    private val lightningDirection = Point3D()

    protected fun randomizeLightning() {
        // A uniform z in -1..1 combined with a uniform azimuth spreads directions evenly over the
        // unit sphere. xyRadius scales x and y so the vector has length 1.
        val angle = Math.random() * 2 * Math.PI
        val z = Math.random() * 2 - 1
        val xyRadius = Math.sqrt(1 - (z * z))
        lightningDirection.x = (cos(angle) * xyRadius).toFloat()
        lightningDirection.y = (sin(angle) * xyRadius).toFloat()
        lightningDirection.z = z.toFloat()
    }

    /**
     * Empty, so the horizontal page offset doesn't move this scene.
     */
    override fun setXOffset(xOffset: Float) {
    }

    /**
     * Does nothing below ES3, which leaves fboOffscreen null. Otherwise it frees the previous
     * offscreen textures, creates color and depth textures at the given size and builds a new
     * FrameBufferObject around them. It runs on every surface change, so the prepass resolution
     * follows the screen.
     */
    private fun initOffscreen(width: Int, height: Int) {
        if (!isES3) return

        if (textureOffscreenColorID != -1) getGLLoader().unloadTexture(
            textureOffscreenColorID, "offscreen-color"
        )
        if (textureOffscreenDepthID != -1) getGLLoader().unloadTexture(
            textureOffscreenDepthID, "offscreen-depth"
        )
        textureOffscreenColorID = getGLLoader().createNPOTTexture("offscreen-color", width, height, false)
        checkGlError("offscreen textures 1")
        textureOffscreenDepthID = getGLLoader().createDepthTexture("offscreen-depth", width, height)
        checkGlError("offscreen textures 2")

        fboOffscreen = FrameBufferObject()
        fboOffscreen!!.textureHandle = textureOffscreenColorID
        fboOffscreen!!.depthTextureHandle = textureOffscreenDepthID
        fboOffscreen!!.width = width
        fboOffscreen!!.height = height
        fboOffscreen!!.createGLData()
        checkGlError("offscreen FBO")
    }

    /**
     * The projection set here uses near 20 and far 20000, but setCameraFOV replaces it every frame
     * with Z_NEAR and Z_FAR. For a 1080×2340 portrait surface the ratio is about 0.46 and the FOV
     * is 80.
     */
    override fun onSurfaceChanged(glUnused: GL10, width: Int, height: Int) {
        super.onSurfaceChanged(glUnused, width, height)
        clearCache()

        startTimeMillis = systemTime
        framesCount = 0
        val ratio: Float = if (height > 0) width.toFloat() / height.toFloat() else 1.0f
        if (width >= height) {
            setFOV(mProjMatrix, FOV_LANDSCAPE, ratio, Z_NEAR * 20, 20000f)
        } else {
            setFOV(mProjMatrix, FOV_PORTRAIT, ratio, Z_NEAR * 20, 20000f)
        }

        screenWidth = width
        screenHeight = height
        // Point sprite size follows the shorter screen side, so dust looks the same in both
        // orientations.
        dustSpriteSize = min(screenHeight, screenWidth) * DUST_SPRITE_SIZE

        // lastFrameTime is reset so the first frame after a resize doesn't see the whole time
        // spent resizing as elapsed.
        lastFrameTime = systemTime
        initOffscreen(width, height)
    }

    protected fun setFOV() {
        setFOV(screenWidth, screenHeight)
    }

    protected fun setFOV(width: Int, height: Int) {
        setCameraFOV(FOV_NORMAL, width, height)
    }

    /**
     * fov = multiplier × base + m_zoom × 10, with a base of 60 in landscape and 80 in portrait.
     * With multiplier 1 and zoom 0 in portrait it is 80. The ratio guard checks screenHeight
     * rather than the height parameter.
     */
    protected fun setCameraFOV(multiplier: Float, width: Int, height: Int) {
        val ratio: Float = if (screenHeight > 0) width.toFloat() / height.toFloat() else 1.0f
        var fov: Float
        if (width >= height) {
            fov = multiplier * FOV_LANDSCAPE + m_zoom * 10
        } else {
            fov = multiplier * FOV_PORTRAIT + m_zoom * 10
        }
        setFOV(mProjMatrix, fov, ratio, Z_NEAR, Z_FAR)
    }

    /**
     * The cache is cleared once when bCleanUpCache is set, and a new animation is picked each time
     * the surface is created.
     */
    override fun onSurfaceCreated(glUnused: GL10, config: EGLConfig) {
        super.onSurfaceCreated(glUnused, config)

        if (bCleanUpCache) {
            clearCache()
            bCleanUpCache = false
        }

        randomizeAnimation()
    }

    /**
     * Rotating mode puts the eye on a circle of radius 23 around the z axis and oscillates its
     * height between 6 and 18 at twice the yaw frequency, always looking at (0, 0, 12) with z up.
     * For example, at a yaw of 90 the eye is at (23, 0, 6). RandomPositions mode takes the
     * interpolator's matrix and position directly. The time parameter is not read.
     */
    protected fun positionCamera(time: Double) {
        if (cameraMode == CameraMode.Rotating) {
            val angle = angleYaw / 360.0 * PI * 2
            val x = sin(angle).toFloat()
            val y = cos(angle).toFloat()
            val z = cos(angle * 2).toFloat()
            cameraPosition.x = x * 23
            cameraPosition.y = y * 23
            cameraPosition.z = z * 6 + 12f

            Matrix.setLookAtM(
                mVMatrix, 0, cameraPosition.x, cameraPosition.y, cameraPosition.z, 0f, 0f, 12f, 0f, 0f, 1.0f
            )
        } else if (cameraMode == CameraMode.RandomPositions) {
            mVMatrix = cameraPositionInterpolator.matrix
            cameraPosition.x = cameraPositionInterpolator.cameraPosition.x
            cameraPosition.y = cameraPositionInterpolator.cameraPosition.y
            cameraPosition.z = cameraPositionInterpolator.cameraPosition.z
        }
    }

    fun setResetScene(bResetScene: Boolean) {
        this.bResetScene = bResetScene
    }

    /**
     * Sets the speed that randomizeCamera uses for the next camera path and the resting yaw speed.
     * The interpolator's timer moves to 0.99, close to the 1.0 that updateTimers waits for before
     * choosing a new path.
     */
    fun setSpeed(speed: Float) {
        speedMultiplier = speed
        autoRotationSpeed = speed
        cameraPositionInterpolator.setTimer(0.99)
    }

    /**
     * Per-frame checks react at once, but the shader snippets only change when createShaders runs
     * again.
     */
    fun setColorMode(mode: ColorMode) {
        colorMode = mode
    }

    /**
     * Colors follow the new preset on the next frame, but cloth and body textures change only when
     * loadGLData runs again.
     */
    fun setPreset(preset: Int) = run { currentPreset = preset }

    fun setLightning(value: Boolean) = run { bUseLightning = value }

    /**
     * Adds an offset of 1 to cameras.size − 2 to the index, so the same camera is never picked
     * twice in a row. With 5 cameras the offset is 1, 2 or 3. It also picks a random direction,
     * sets the path speed to camera × CAMERA_SPEED × speedMultiplier, restarts the interpolator
     * and switches the animation.
     */
    private fun randomizeCamera() {
        val cameras = SceneConfig.CAMERAS
        currentRandomCamera =
            (currentRandomCamera + 1 + (Math.random() * (cameras.size - 2)).toInt()) % cameras.size
        cameraPositionInterpolator.reverse = Math.random() < 0.5
        cameraPositionInterpolator.setSpeed(cameras[currentRandomCamera].speedMultiplier * CAMERA_SPEED * speedMultiplier)
        cameraPositionInterpolator.setPosition(cameras[currentRandomCamera])

        cameraPositionInterpolator.reset()

        randomizeAnimation()
    }

    private fun randomizeAnimation() = run {
        // Adds 1 or 2 modulo 4, so the animation always changes; from 3 it goes to 0 or 1.
        currentAnimation = (currentAnimation + 1 + (Math.random() * 2).toInt()) % 4
    }

    fun setCameraMode(cameraMode: CameraMode) {
        this.cameraMode = cameraMode
    }

    /**
     * Only the sign of impulse is used, and it is inverted: a negative impulse gives +10 ×
     * autoRotationSpeed. At speed 1, decay at 16 ms per frame brings 10 below 1 in about 85 frames
     * (about 1.4 s).
     */
    fun changeSpeed(impulse: Float) {
        if (bRotationImpulse) rotationImpulse = if (impulse < 0f) 10f * autoRotationSpeed
        else -10f * autoRotationSpeed
    }

    /**
     * Index into ScenePresets.presets for colors, and for textures in every mode except
     * BlackAndWhite.
     */
    protected var currentPreset = 0
    protected var speedMultiplier = 1f
    /**
     * Shared index into all four animation tables and texture arrays; randomizeAnimation keeps it
     * within 0 to 3.
     */
    protected var currentAnimation = 0
    /**
     * Checked and cleared in onSurfaceCreated.
     */
    protected var bCleanUpCache = false
    private var bResetScene = false
    private var bUseLightning = false
    /**
     * Zero until onSurfaceChanged computes it from the screen size.
     */
    protected var dustSpriteSize = 0f

    /**
     * The constants ending in PERIOD or SPEED are passed to the RotatingTimer constructors below.
     */
    companion object {
        const val SKY_ANIMATION_PERIOD = 90000f
        const val DUST_FLICKERING_SPEED = 2100f
        const val DUST_SPRITE_SIZE = 0.015f
        const val SKY_ROTATION_PERIOD = 350333f
        private const val DUST_ROTATION_SPEED = 18003332f
        protected const val GHOSTS_ROTATION_PERIOD = 4200f
        protected const val GHOSTS_ROTATION_PERIOD2 = 4100f
        protected const val LIGHTNING_PERIOD = 3500f
        /**
         * This evaluates to 2500.
         */
        protected const val EYES_PERIOD = .5f * 5000f

        protected const val SMOKE_MOVEMENT_PERIOD = 8000f
        protected const val SMOKE_ROTATION_PERIOD = 903333f

        protected const val FOV_NORMAL = 1.0f

        /**
         * Base field-of-view values; setCameraFOV multiplies them by FOV_NORMAL and adds the zoom
         * term.
         */
        private const val FOV_LANDSCAPE = 60f
        private const val FOV_PORTRAIT = 80f
        /**
         * Near and far planes for the per-frame projection; initDepthReadShader also derives the
         * smoke camera range from them.
         */
        private const val Z_NEAR = 1f
        private const val Z_FAR = 110f
        /**
         * Uniform scale that drawAnimated applies to every baked mesh.
         */
        protected const val SCALE = 10f

        /**
         * This evaluates to 0.16, the scale for all four dust copies.
         */
        private const val DUST_SCALE = .08f * 2f

        private const val REAPER_ANIMATION_PERIOD = 5f * 1000f
        /**
         * Base camera-path speed; randomizeCamera multiplies it by the camera's own multiplier and
         * by speedMultiplier.
         */
        private const val CAMERA_SPEED = 0.03f
        private const val CAMERA_MIN_DURATION = 7000f
        /**
         * Distance in z that a wisp travels over one smoke cycle.
         */
        private const val SMOKE_TRAVEL_Z = 16f
        private const val SMOKE_SCALE = 0.09

        /**
         * Twelve wisp origins: the first smoke loop uses all of them and the second uses indices 0
         * to 6.
         */
        protected val PARTICLES_COORDINATES = arrayOf(
            Point3D(0f, 0f, 0f), Point3D(
                0f, 1f, 0f
            ), Point3D(0f, -1f, 0f), Point3D(1f, 0f, 0f), Point3D(
                -1f, 0f, 0f
            ), Point3D(0f, 1.2f, 0f), Point3D(0f, -1.2f, 0f), Point3D(
                1.2f, 0f, 0f
            ), Point3D(-1.2f, 0f, 0f), Point3D(0f, -6f, 0f), Point3D(
                2f, -5f, 0f
            ), Point3D(-2f, -5f, 0f)
        )
        /**
         * Default for drawAnimated's uTextureWidth, but every call in this class passes an
         * explicit width.
         */
        private const val ANIMATION_TEXTURE_WIDTH = 1000
        /**
         * Passed as transitionSize to both smoke shaders.
         */
        private const val SMOKE_SOFTNESS = .01f

    }

    // timers
    private val timerDustRotation = RotatingTimer(DUST_ROTATION_SPEED)
    /**
     * updateTimers advances every one of these timers each frame, and the draw methods turn their
     * values into angles, phases and offsets.
     */
    private val timerDustFlickering = RotatingTimer(DUST_FLICKERING_SPEED)
    private val timerCharacterAnimation = RotatingTimer(REAPER_ANIMATION_PERIOD)
    private val timerSkyAnimation = RotatingTimer(SKY_ANIMATION_PERIOD)
    private val timerSkyRotation = RotatingTimer(SKY_ROTATION_PERIOD)
    private val timerLightning = RotatingTimer(LIGHTNING_PERIOD)
    private val timerEyes = RotatingTimer(EYES_PERIOD)
    private val timerGhostsRotation = RotatingTimer(GHOSTS_ROTATION_PERIOD)
    private val timerGhostsRotation2 = RotatingTimer(GHOSTS_ROTATION_PERIOD2)
    private val timerSmokeMovement = RotatingTimer(SMOKE_MOVEMENT_PERIOD)
    private val timerSmokeRotation = RotatingTimer(SMOKE_ROTATION_PERIOD)

    /**
     * Each color channel is 0.25 × 0.15625 = 0.0390625, a dim gray that drawDust scales by flicker
     * and lightning.
     */
    private val dustColor = GLColor(0.25f * 0.15625f, 0.25f * 0.15625f, 0.25f * 0.15625f, 1f)

    /**
     * Set in init; drawn over the scene only in preview mode.
     */
    protected var settingsOverlay: SettingsOverlay? = null
    /**
     * Assigned and initialized in init; it serves VRS updates and the extension test in
     * createShaders.
     */
    protected var nativeGLES: NativeGLES

    /**
     * Kotlin runs initializers in textual order, so this block sits after every field it touches.
     * randomizeCamera reads speedMultiplier and currentAnimation, and randomizeLightning writes
     * lightningDirection. randomizeCamera then replaces the speed set just above with the chosen
     * camera's speed.
     */
    init {
        bDebug = false
        cameraPositionInterpolator.setSpeed(CAMERA_SPEED)
        cameraPositionInterpolator.setMinDuration(CAMERA_MIN_DURATION)
        randomizeLightning()
        randomizeCamera()
        settingsOverlay = SettingsOverlay(this)
        nativeGLES = NativeGLES()
        nativeGLES.initialize()
    }

    /**
     * Passes min when isLimitFPS is set and max otherwise; the parameter names shadow the
     * kotlin.math functions inside this method.
     */
    protected fun updateVRS(max: Int, min: Int) {
        nativeGLES.updateVRS(if (isLimitFPS) min else max)
    }

    /**
     * cameraRange becomes (2, 111, 109), derived from the near and far planes.
     */
    protected fun initDepthReadShader(shader: IDepthReadShader) {
        GLES30.glUniform3f(
            shader.cameraRange, Z_NEAR + 1, Z_FAR + 1, Z_FAR - Z_NEAR
        )
        GLES30.glUniform1f(shader.transitionSize, SMOKE_SOFTNESS)
    }

    /**
     * The vignette buffer interleaves 5 floats per vertex (3 for position, 2 for texture
     * coordinates), giving a 20-byte stride. Four vertices are drawn as a triangle strip in
     * orthographic space.
     */
    protected fun drawVignette(shader: IDiffuseShader?) {
        mTriangleVerticesVignette.position(0)
        GLES30.glVertexAttribPointer(
            shader!!.rm_Vertex, 3, GLES30.GL_FLOAT, false, 20, mTriangleVerticesVignette
        )
        // The position must be moved after the first pointer call, because each call takes the
        // buffer's position at the time it runs.
        mTriangleVerticesVignette.position(3)
        GLES30.glEnableVertexAttribArray(shader.rm_Vertex)
        GLES30.glVertexAttribPointer(
            shader.rm_TexCoord0, 2, GLES30.GL_FLOAT, false, 20, mTriangleVerticesVignette
        )
        GLES30.glEnableVertexAttribArray(shader.rm_TexCoord0)
        GLES30.glUniformMatrix4fv(shader.view_proj_matrix, 1, false, mOrthoMatrix, 0)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        checkGlError("glDrawArrays")
    }

    /**
     * Uses the same 20-byte vertex stride as the float models but reads only the 3 position
     * floats.
     */
    protected fun drawPointSpritesVBOTranslatedRotatedScaled(
        shader: PointSpriteShader?,
        model: FullModel?,
        tx: Float,
        ty: Float,
        tz: Float,
        rx: Float,
        ry: Float,
        rz: Float,
        sx: Float,
        sy: Float,
        sz: Float
    ) {
        bindBuffers(model)
        GLES30.glEnableVertexAttribArray(shader!!.aPosition)
        GLES30.glVertexAttribPointer(
            shader.aPosition, 3, GLES30.GL_FLOAT, false, 20, 0
        )
        calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz)
        GLES30.glUniformMatrix4fv(shader.uMvp, 1, false, mMVPMatrix, 0)
        // The point cloud reuses the model's index list, so the same count as the triangle draws,
        // numTriangles * 3, is passed.
        GLES30.glDrawElements(
            GLES30.GL_POINTS, model!!.numTriangles * 3, GLES30.GL_UNSIGNED_SHORT, 0
        )
        checkGlError("glDrawElements")
    }

    /**
     * Reads half-float vertices: 3 halves for position (6 bytes), then 2 for texture coordinates
     * at offset 6, giving a 12-byte stride.
     */
    protected fun drawDiffuseVBOTranslatedRotatedScaled(
        shader: DiffuseShader?,
        model: FullModel?,
        tx: Float,
        ty: Float,
        tz: Float,
        rx: Float,
        ry: Float,
        rz: Float,
        sx: Float,
        sy: Float,
        sz: Float
    ) {
        bindBuffers(model)
        GLES30.glEnableVertexAttribArray(shader!!.rm_Vertex)
        GLES30.glEnableVertexAttribArray(shader.rm_TexCoord0)
        GLES30.glVertexAttribPointer(
            shader.rm_Vertex, 3, GLES30.GL_HALF_FLOAT, false, 12, 0
        )
        GLES30.glVertexAttribPointer(
            shader.rm_TexCoord0, 2, GLES30.GL_HALF_FLOAT, false, 12,
            6
        )
        calculateMVPMatrix(tx, ty, tz, rx, ry, rz, sx, sy, sz)
        GLES30.glUniformMatrix4fv(shader.view_proj_matrix, 1, false, mMVPMatrix, 0)
        GLES30.glDrawElements(
            GLES30.GL_TRIANGLES, model!!.numTriangles * 3, GLES30.GL_UNSIGNED_SHORT, 0
        )
        checkGlError("glDrawElements")
    }

    /**
     * Binds the baked position texture on unit 0. uTexelSizes packs the width, the half-texel
     * width, the animation progress at t and the chunk size. uTexelHeight is 1/height, for example
     * 1/664 for the cloth. Every mesh is drawn at the origin without rotation, at SCALE on all
     * axes.
     */
    private fun drawAnimated(
        shader: IAnimatedTextureChunkedShader,
        t: Float,
        ta: TextureAnimationChunked,
        model: FullModel,
        textureColor: Int,
        uTextureWidth: Int = ANIMATION_TEXTURE_WIDTH,
    ) {
        GLES30.glUniform1i(shader.uTextureWidthInt, uTextureWidth)
        setTexture2D(0, textureColor, shader.sPositions)
        GLES30.glUniform4f(
            shader.uTexelSizes,
            ta.textureWidth.toFloat(),
            ta.texelHalfWidth,
            ta.animateStartToEnd(t),
            ta.chunkSize
        )
        GLES30.glUniform1f(shader.uTexelHeight, 1f / ta.textureHeight)
        shader.drawModel(this, model, 0f, 0f, 0f, 0f, 0f, 0f, SCALE, SCALE, SCALE)
    }

    /**
     * Reads float vertices with texture coordinates at byte 12 of a 20-byte stride.
     * calculateMVPMatrixForSprite builds the matrix from translation, scale and a z rotation only.
     */
    protected fun drawDiffuseVBOFacingCamera(
        shader: DiffuseShader,
        model: FullModel,
        tx: Float,
        ty: Float,
        tz: Float,
        sx: Float,
        sy: Float,
        sz: Float,
        rotZ: Float
    ) {
        bindBuffers(model)
        GLES30.glEnableVertexAttribArray(shader.rm_Vertex)
        GLES30.glEnableVertexAttribArray(shader.rm_TexCoord0)
        GLES30.glVertexAttribPointer(
            shader.rm_Vertex, 3, GLES30.GL_FLOAT, false, 20, 0
        )
        GLES30.glVertexAttribPointer(
            shader.rm_TexCoord0, 2, GLES30.GL_FLOAT, false, 20,
            12
        )
        calculateMVPMatrixForSprite(tx, ty, tz, sx, sy, sz, rotZ)
        GLES30.glUniformMatrix4fv(shader.view_proj_matrix, 1, false, mMVPMatrix, 0)
        GLES30.glDrawElements(
            GLES30.GL_TRIANGLES, model.numTriangles * 3, GLES30.GL_UNSIGNED_SHORT, 0
        )
        checkGlError("glDrawElements")
    }
}

package com.brinonex.livewallpaperschoolcommon;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import com.brinonex.livewallpaperschoolcommon.shaders.EdgeLMGradientColoredShader;
import com.brinonex.livewallpaperschoolcommon.shaders.InflateShader;
import com.brinonex.livewallpaperschoolcommon.shaders.LensDustAOPortraitShader;
import com.brinonex.livewallpaperschoolcommon.shaders.LensDustAOShader;
import com.brinonex.livewallpaperschoolcommon.shaders.ToonLightingShader;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.dynamictime.DynamicTimeOfDay;
import org.nortavo.livewallpapertulips.common.particles.Dust;
import org.nortavo.livewallpapertulips.common.particles.DustConfig;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteScaledColoredShader;

import javax.microedition.khronos.opengles.GL10;

/**
 * The school scene: the room, the character with its toon lighting and outline, dust in the air
 * and lens dust over the picture, in the colours of the current scene, seen by a camera that
 * travels along Cameras.getPath(). The time of day picks the scene: dawn 0, day 1, dusk 2, night 3.
 * Setters only store values and raise flags; what needs GL is reloaded on the next frame.
 */
public class BaseSchoolRenderer extends BaseRenderer {

    /**
     * One lap of the camera path takes this many milliseconds at speed 1.
     */
    private static final float CAMERA_PERIOD = 180000.0f;
    /**
     * A swipe of this many pixels adds one unit of speed to the impulse.
     */
    private static final float IMPULSE_PIXELS = 100.0f;
    private static final float IMPULSE_MAX = 20.0f;
    /**
     * The impulse falls to 1/e of its value in this many milliseconds.
     */
    private static final float IMPULSE_DECAY = 1500.0f;
    /**
     * Degrees the view turns and tilts at the ends of the home-screen offsets.
     */
    private static final float OFFSET_PAN = 10.0f;
    private static final float OFFSET_TILT = 6.0f;
    private static final float BOKEH_SHIFT = 0.3f;

    private static final float FOV_PORTRAIT = 75.0f;
    private static final float FOV_LANDSCAPE = 50.0f;
    private static final float Z_NEAR = 5.0f;
    private static final float Z_FAR = 5000.0f;

    private static final Point3D CHARACTER_POSITION = new Point3D(-50.0f, 340.0f, 0.0f);
    /**
     * Turns the character's front, modelled towards +x, to the first point of the camera path.
     */
    private static final float CHARACTER_ROTATION = -119.0f;
    private static final float[] LIGHT_DIRECTION = {0.5f, -0.3f, 0.8f, 0.0f};
    private static final float OUTLINE_THICKNESS = 0.0025f;
    private static final float EDGE_THICKNESS = 0.02f;
    private static final float EDGE_SOFTNESS = 3.0f;

    protected int currentScene = 1;
    protected TimeOfDay timeOfDay = TimeOfDay.Auto;
    /**
     * The scene's textures must be loaded again on the next frame.
     */
    protected boolean bReloadScene = false;
    /**
     * The time of day follows the clock, so the scene is updated as the hours pass.
     */
    protected boolean bDynamicScene = true;

    private boolean bAutoRotate = true;
    private int speed = 3;
    private CameraMode cameraMode = CameraMode.Rotating;
    private boolean bRotationImpulse = true;
    private float rotationImpulse = 0;
    private boolean bDust = true;
    private boolean bCharacter = true;
    private boolean bBokeh = true;
    private String pose = "standing";
    private String hair = "yellow";
    private String eye = "black";
    private String body = "body1";
    private boolean bReloadCharacter = false;
    private float xOffset = 0.5f;

    /**
     * Position on the camera path, 0..1.
     */
    private double pathPosition = 0;
    private final CameraPosition fixedCamera;
    private final float[] mOffsetMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];

    private final Dust dust;
    private final SettingsOverlay settingsOverlay;

    private EdgeLMGradientColoredShader shaderRoom;
    private ToonLightingShader shaderToon;
    private InflateShader shaderOutline;
    private PointSpriteScaledColoredShader shaderDust;
    private LensDustAOShader shaderLensDust;
    private LensDustAOShader shaderLensDustPortrait;
    private DiffuseShader shaderDiffuse;

    private FullModel fmRoom;
    private FullModel fmBody;
    private FullModel fmHair;
    private FullModel fmEyes;
    private FullModel fmDustPatch;
    private FullModel fmVignette;
    private int textureRoomLM;
    private int textureGradient;
    private int textureLensDust;
    private int textureLensMask;

    public BaseSchoolRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
        CameraPath path = Cameras.getPath();
        Point3D home = path.getCameraSpline().getCurrentPoint(0);
        Point3D homeTarget = path.getLookatSpline().getCurrentPoint(0);
        fixedCamera = new CameraPosition(home.x, home.y, home.z, homeTarget.x, homeTarget.y, homeTarget.z);

        // Dust patches are spread over the inner area, kept a patch's size from its walls.
        final float patch = 40.0f;
        dust = new Dust(this, new DustConfig() {
            {
                dustSpeed = 60000.0f;
                dustFlickerSpeed = 9000.0f;
                particlesCount = 40;
                sceneSize = new Point3D(
                        Scenes.ROOM_SIZE_MAX.x - Scenes.ROOM_SIZE_MIN.x - 2 * patch,
                        Scenes.ROOM_SIZE_MAX.y - Scenes.ROOM_SIZE_MIN.y - 2 * patch,
                        Scenes.ROOM_SIZE_MAX.z - Scenes.ROOM_SIZE_MIN.z - 2 * patch);
                offsetX = (Scenes.ROOM_SIZE_MIN.x + Scenes.ROOM_SIZE_MAX.x) / 2;
                offsetY = (Scenes.ROOM_SIZE_MIN.y + Scenes.ROOM_SIZE_MAX.y) / 2;
                offsetZ = (Scenes.ROOM_SIZE_MIN.z + Scenes.ROOM_SIZE_MAX.z) / 2;
                color = new GLColor(110, 100, 80);
                spriteSize = 0.012f;
                modelScale = patch;
            }
        });
        settingsOverlay = new SettingsOverlay(this);
    }

    // settings

    public void setAutoRotate(boolean bAutoRotate) {
        this.bAutoRotate = bAutoRotate;
    }

    /**
     * Speed 1 takes CAMERA_PERIOD for a lap; higher speeds are proportionally faster.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Auto follows the clock; any other value shows its scene.
     */
    public void setTimeOfDay(TimeOfDay timeOfDay) {
        this.timeOfDay = timeOfDay;
        bDynamicScene = timeOfDay == TimeOfDay.Auto;
        if (bDynamicScene) {
            updateTimeOfDay(DynamicTimeOfDay.currentHour());
        } else {
            setScene(sceneFor(org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay.valueOf(timeOfDay.name())));
        }
    }

    /**
     * Shows the scene of the given hour of the day, e.g. 13.5 for half past one in the afternoon.
     */
    protected void updateTimeOfDay(float time) {
        setScene(sceneFor(DynamicTimeOfDay.forHour(time)));
    }

    private static int sceneFor(org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay time) {
        switch (time) {
            case Dawn:
                return 0;
            case Dusk:
                return 2;
            case Night:
                return 3;
            default:
                return 1;
        }
    }

    private void setScene(int scene) {
        if (scene != currentScene) {
            currentScene = scene;
            bReloadScene = true;
        }
    }

    public void setDust(boolean bDust) {
        this.bDust = bDust;
    }

    /**
     * Fixed keeps the camera at the first point of the path.
     */
    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setRotationImpulse(boolean bRotationImpulse) {
        this.bRotationImpulse = bRotationImpulse;
        if (!bRotationImpulse) {
            rotationImpulse = 0;
        }
    }

    public void setPose(String pose) {
        this.pose = pose;
        bReloadCharacter = true;
    }

    public void setHair(String hair) {
        this.hair = hair;
        bReloadCharacter = true;
    }

    public void setEye(String eye) {
        this.eye = eye;
        bReloadCharacter = true;
    }

    public void setBody(String body) {
        this.body = body;
        bReloadCharacter = true;
    }

    public void setCharacter(boolean bCharacter) {
        this.bCharacter = bCharacter;
    }

    public void setBokeh(boolean bBokeh) {
        this.bBokeh = bBokeh;
    }

    /**
     * A horizontal swipe of deltaX pixels pushes the camera along its path, forwards for a swipe
     * to the left; the push fades within a few seconds.
     */
    public void changeSpeed(float deltaX) {
        if (bRotationImpulse) {
            rotationImpulse = clamp(rotationImpulse - deltaX / IMPULSE_PIXELS, -IMPULSE_MAX, IMPULSE_MAX);
        }
    }

    /**
     * Turns the view a little to the sides and slides the lens dust.
     */
    @Override
    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    // GL data

    @Override
    protected void createShaders() {
        shaderRoom = new EdgeLMGradientColoredShader();
        shaderToon = new ToonLightingShader();
        shaderOutline = new InflateShader();
        shaderDust = new PointSpriteScaledColoredShader();
        shaderLensDust = new LensDustAOShader();
        shaderLensDustPortrait = new LensDustAOPortraitShader();
        shaderDiffuse = new DiffuseShader();
    }

    @Override
    protected void loadGLData() {
        Context context = mWallpaper.getContext();
        fmRoom = FullModel.loadModel(null, context, "models/room");
        fmDustPatch = FullModel.loadModel(null, context, "models/particles_20");
        fmVignette = FullModel.loadModel(null, context, "models/vignette");
        textureRoomLM = getGLLoader().loadTexture("textures/room_lm.png");
        fmDustPatch.setDiffuseID(getGLLoader().loadTexture("textures/dust.png"));
        textureLensDust = getGLLoader().loadTexture("textures/lens_dust.png");
        textureLensMask = getGLLoader().loadTexture("textures/lens_mask.png", true);
        loadScene();
        loadCharacter();
        settingsOverlay.initialize();
    }

    private void loadScene() {
        textureGradient = getGLLoader().loadTexture("textures/gradient_" + currentScene + ".png", true);
        bReloadScene = false;
    }

    /**
     * The pose picks the meshes; body, hair and eye pick the textures of their parts.
     */
    private void loadCharacter() {
        Context context = mWallpaper.getContext();
        fmBody = FullModel.loadModel(null, context, "models/character/" + pose + "_body");
        fmHair = FullModel.loadModel(null, context, "models/character/" + pose + "_hair");
        fmEyes = FullModel.loadModel(null, context, "models/character/" + pose + "_eyes");
        fmBody.setDiffuseID(getGLLoader().loadTexture("textures/character/" + body + ".png"));
        fmHair.setDiffuseID(getGLLoader().loadTexture("textures/character/hair_" + hair + ".png"));
        fmEyes.setDiffuseID(getGLLoader().loadTexture("textures/character/eye_" + eye + ".png"));
        bReloadCharacter = false;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        dust.updateScreenSize(Math.min(width, height));
        startTimeMillis = getSystemTime();
        framesCount = 0;
    }

    private void setFOV() {
        float fov = (screenHeight > screenWidth ? FOV_PORTRAIT : FOV_LANDSCAPE) + m_zoom * 10;
        setFOV(mProjMatrix, fov, (float) screenWidth / screenHeight, Z_NEAR, Z_FAR);
    }

    // frame

    @Override
    public void onDrawFrame(GL10 gl) {
        long time = getSystemTime();
        // The clock is read every 100 frames, which is often enough for hours.
        if (bDynamicScene && framesCount % 100 == 0) {
            updateTimeOfDay(DynamicTimeOfDay.currentHour());
        }
        if (bReloadScene) {
            loadScene();
        }
        if (bReloadCharacter) {
            loadCharacter();
        }
        updateTimers(time, lastFrameTime);
        positionCamera();
        setFOV();
        drawObjects();

        framesCount++;
        if (bDebug && framesCount % 100 == 0) {
            fps = framesCount * 1000L / Math.max(1, getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + fps);
        }
        lastFrameTime = time;
        syncFPS();
    }

    private void updateTimers(long time, long lastTime) {
        long elapsed = time - lastTime;
        double advance = rotationImpulse;
        if (cameraMode == CameraMode.Rotating && bAutoRotate) {
            advance += speed;
        }
        if (cameraMode == CameraMode.Rotating) {
            pathPosition += advance * elapsed / CAMERA_PERIOD;
            pathPosition -= Math.floor(pathPosition);
        }
        rotationImpulse *= (float) Math.exp(-elapsed / IMPULSE_DECAY);
        dust.updateTimers(time, lastTime);
    }

    /**
     * Eye and target from the path at pathPosition, or the fixed camera; z is up. The home-screen
     * offsets then turn and tilt the view around the eye.
     */
    @Override
    protected void positionCamera() {
        Point3D eye;
        Point3D target;
        if (cameraMode == CameraMode.Fixed) {
            eye = fixedCamera.getPosition();
            target = fixedCamera.getTarget();
        } else {
            CameraPath path = Cameras.getPath();
            eye = path.getCameraSpline().getCurrentPoint(pathPosition);
            target = path.getLookatSpline().getCurrentPoint(pathPosition);
        }
        Matrix.setLookAtM(mViewMatrix, 0, eye.x, eye.y, eye.z, target.x, target.y, target.z, 0.0f, 0.0f, 1.0f);
        Matrix.setRotateM(mOffsetMatrix, 0, (xOffset - 0.5f) * 2 * OFFSET_PAN, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(mOffsetMatrix, 0, (yOffset - 0.5f) * 2 * OFFSET_TILT, 1.0f, 0.0f, 0.0f);
        Matrix.multiplyMM(mVMatrix, 0, mOffsetMatrix, 0, mViewMatrix, 0);
    }

    @Override
    protected void drawObjects() {
        Scene scene = Scenes.getScenes()[currentScene];
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        drawRoom();
        if (bCharacter) {
            drawCharacter(scene);
        }
        if (bDust) {
            dust.drawParticles(shaderDust, fmDustPatch);
        }
        if (bBokeh) {
            drawLensDust(scene);
        }
        WallpaperService.Engine engine = getEngine();
        // The settings icon shows only in the wallpaper preview.
        if (engine != null && engine.isPreview()) {
            settingsOverlay.drawOverlay(shaderDiffuse);
        }
    }

    /**
     * 40-byte vertices: position, edge distance in u, lightmap uv, colour.
     */
    private void drawRoom() {
        shaderRoom.use();
        setTexture2D(0, textureRoomLM, shaderRoom.getSLM());
        setTexture2D(1, textureGradient, shaderRoom.getsGradient());
        GLES20.glUniform1f(shaderRoom.getuThickness1(), EDGE_THICKNESS);
        GLES20.glUniform1f(shaderRoom.getuSoftness(), EDGE_SOFTNESS);
        bindBuffers(fmRoom);
        GLES20.glEnableVertexAttribArray(shaderRoom.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shaderRoom.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shaderRoom.getRm_TexCoordLM());
        GLES20.glEnableVertexAttribArray(shaderRoom.getaColor());
        GLES20.glVertexAttribPointer(shaderRoom.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 40, 0);
        GLES20.glVertexAttribPointer(shaderRoom.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 40, 12);
        GLES20.glVertexAttribPointer(shaderRoom.getRm_TexCoordLM(), 2, GLES20.GL_FLOAT, false, 40, 20);
        GLES20.glVertexAttribPointer(shaderRoom.getaColor(), 3, GLES20.GL_FLOAT, false, 40, 28);
        calculateMVPMatrix(0, 0, 0, 0, 0, 0, 1, 1, 1);
        GLES20.glUniformMatrix4fv(shaderRoom.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fmRoom.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("drawRoom");
    }

    /**
     * Toon-lit parts in the scene's colours, then their outline: the back faces, pushed out along
     * the normals, in the scene's edge colour.
     */
    private void drawCharacter(Scene scene) {
        GLColor diffuse = scene.getColorToonDiffuse();
        GLColor ambient = scene.getColorToonAmbient();
        shaderToon.use();
        GLES20.glUniform4f(shaderToon.getDiffuse(), diffuse.r, diffuse.g, diffuse.b, diffuse.a);
        GLES20.glUniform4f(shaderToon.getAmbient(), ambient.r, ambient.g, ambient.b, ambient.a);
        GLES20.glUniform4fv(shaderToon.getLightDir(), 1, LIGHT_DIRECTION, 0);
        GLES20.glUniformMatrix4fv(shaderToon.getView_matrix(), 1, false, mVMatrix, 0);
        // All parts share one transform.
        calculateMVPMatrix(CHARACTER_POSITION.x, CHARACTER_POSITION.y, CHARACTER_POSITION.z,
                0, 0, CHARACTER_ROTATION, 1, 1, 1);
        for (FullModel part : new FullModel[]{fmBody, fmHair, fmEyes}) {
            setTexture2D(0, part.getDiffuseID(), shaderToon.getBaseMap());
            drawCharacterPart(part, shaderToon.getRm_Vertex(), shaderToon.getRm_Normal(), shaderToon.getView_proj_matrix());
            GLES20.glEnableVertexAttribArray(shaderToon.getRm_TexCoord0());
            GLES20.glVertexAttribPointer(shaderToon.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 32, 12);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, part.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        }

        GLColor edge = scene.getColorEdge();
        shaderOutline.use();
        GLES20.glUniform4f(shaderOutline.getuColor(), edge.r, edge.g, edge.b, edge.a);
        GLES20.glUniform1f(shaderOutline.getuThickness1(), OUTLINE_THICKNESS);
        GLES20.glCullFace(GLES20.GL_FRONT);
        for (FullModel part : new FullModel[]{fmBody, fmHair}) {
            drawCharacterPart(part, shaderOutline.getRm_Vertex(), shaderOutline.getRm_Normal(), shaderOutline.getView_proj_matrix());
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, part.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        }
        GLES20.glCullFace(GLES20.GL_BACK);
        checkGlError("drawCharacter");
    }

    /**
     * Binds a part's 32-byte vertices (position, uv, normal) and the character's transform.
     */
    private void drawCharacterPart(FullModel part, int vertex, int normal, int mvp) {
        bindBuffers(part);
        GLES20.glEnableVertexAttribArray(vertex);
        GLES20.glEnableVertexAttribArray(normal);
        GLES20.glVertexAttribPointer(vertex, 3, GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glVertexAttribPointer(normal, 3, GLES20.GL_FLOAT, false, 32, 20);
        GLES20.glUniformMatrix4fv(mvp, 1, false, mMVPMatrix, 0);
    }

    /**
     * The vignette mesh over the picture with the lens dust sliding as the camera travels. The
     * DST_COLOR, SRC_COLOR blend doubles the product, so 0.5 leaves a pixel unchanged.
     */
    private void drawLensDust(Scene scene) {
        LensDustAOShader shader = screenHeight > screenWidth ? shaderLensDustPortrait : shaderLensDust;
        GLColor vignette = scene.getColorVignette();
        GLColor offset = scene.getColorOffset();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_SRC_COLOR);
        shader.use();
        setTexture2D(0, textureLensDust, shader.getsTexture());
        setTexture2D(1, textureLensMask, shader.getsMask());
        GLES20.glUniform4f(shader.getuVignetteColor(), vignette.r, vignette.g, vignette.b, 1.0f);
        GLES20.glUniform4f(shader.getuColorOffset(), offset.r, offset.g, offset.b, 0.0f);
        GLES20.glUniform2f(shader.getvBokehOffset(), (float) pathPosition * 2 + (xOffset - 0.5f) * BOKEH_SHIFT, 0.0f);
        bindBuffers(fmVignette);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_AO());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 36, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 36, 12);
        GLES20.glVertexAttribPointer(shader.getRm_AO(), 1, GLES20.GL_FLOAT, false, 36, 32);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fmVignette.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        checkGlError("drawLensDust");
    }
}

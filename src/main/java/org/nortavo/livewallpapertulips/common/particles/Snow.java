/*
 * Animates falling snow: three timers advanced by updateTimers drive the fall offset, the model
 * rotation and the rotation within each sprite, and drawParticles renders each particle as a
 * textured point sprite. Each particle's z is lowered by the fall timer and wrapped back to the
 * top of the scene box, its sprite size fades near the box's bottom and top, and it takes one
 * frame from a horizontal strip of sprites. Even and odd particles spin in opposite directions.
 */
package org.nortavo.livewallpapertulips.common.particles;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.MathUtils;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.particles.shaders.PointSpriteScaledColoredOffsetShader;

public class Snow extends BaseParticleSystem<SnowConfig> {

    /**
     * Float copy of the full turn that hides the base class's double constant, used for the sprite
     * rotation uniform.
     */
    private static final float PI2 = (float)Math.PI * 2;
    private final RotatingTimer m_timerSnowFall;
    private final RotatingTimer m_timerSnowRotate;
    private final RotatingTimer m_timerSpriteRotate;

    public Snow(RendererWithExposedMethods renderer, SnowConfig config) {
        super(renderer, config);
        m_timerSnowFall = new RotatingTimer(config.snowFallSpeed);
        m_timerSnowRotate = new RotatingTimer(config.snowRotateSpeed);
        m_timerSpriteRotate = new RotatingTimer(config.spriteRotateSpeed);

        fillParticles();
    }

    public void updateTimers(long time, long lastFrameTime) {
        m_timerSnowFall.iterate(time, lastFrameTime);
        m_timerSnowRotate.iterate(time, lastFrameTime);
        m_timerSpriteRotate.iterate(time, lastFrameTime);
    }

    public void drawParticles(PointSpriteScaledColoredOffsetShader shader, FullModel model) {

        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE, GL_ONE_MINUS_SRC_COLOR gives src + dst*(1 - src), a screen-style blend that
        // stays within 0..1 for inputs in that range; depth writes are off while drawing.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
        GLES20.glDepthMask(false);

        shader.use();

        m_renderer.setTexture2D(0, model.getDiffuseID(), shader.getTex0());
        GLES20.glUniform1f(shader.getuThickness(), particleSpriteSize);
        GLES20.glUniform4f(shader.getColor(), m_config.color.r, m_config.color.g, m_config.color.b, m_config.color.a);
        // Sprite rotation in radians, shared by all particles this frame.
        GLES20.glUniform1f(shader.getURotation(), m_timerSpriteRotate.getTimer() * PI2);


        float rotate = m_timerSnowRotate.getTimer() * 360.0f;
        // Each sprite takes 1/spritesCount of the texture width, e.g. 4 sprites gives 0.25.
        float spriteWidth = 1.0f / m_config.spritesCount;
        for (int i = 0; i < particlesCoordinates.length; i++) {

            // With sceneSize.z 10, offsetZ 0, start z 2 and fall timer 0.8, z = 2 - 8 = -6, below
            // the bottom at -5, so it wraps up by one box height to 4.
            float z = particlesCoordinates[i].z - m_timerSnowFall.getTimer() * m_config.sceneSize.z;
            if (z < -m_config.sceneSize.z * 0.5f + m_config.offsetZ) {
                z += m_config.sceneSize.z;
            }

            // The offset is (u start, 0, width, 1): particle i uses sprite i % spritesCount, e.g.
            // particle 5 with 4 sprites starts at u 0.25.
            GLES20.glUniform4f(shader.getSpriteOffset(), i % m_config.spritesCount * spriteWidth, 0.0f, spriteWidth, 1.0f);

            // distance maps z from 0 at the box bottom to 1 at the top, e.g. z 4 in a box of 10
            // centred on 0 gives 0.9; the two smoothsteps scale size up over 0..0.2 and down over
            // 0.8..1.
            float distance = (m_config.sceneSize.z * 0.5f + z - m_config.offsetZ) / m_config.sceneSize.z;
            GLES20.glUniform1f(shader.getuThickness(), particleSpriteSize * (MathUtils.smoothstep(0.0f, 0.2f, distance) * (1.0f - MathUtils.smoothstep(0.8f, 1.0f, distance))));

            // Even indices spin (r, -r, r), odd ones (-r, r, -r).
            if (i % 2 == 0) {
                drawPointSpritesVBOTranslatedRotatedScaled(shader, model, particlesCoordinates[i].x, particlesCoordinates[i].y, z, rotate, -rotate, rotate,
                        m_config.modelScale, m_config.modelScale, m_config.modelScale);
            } else {
                drawPointSpritesVBOTranslatedRotatedScaled(shader, model, particlesCoordinates[i].x, particlesCoordinates[i].y, z, -rotate, rotate, -rotate,
                        m_config.modelScale, m_config.modelScale, m_config.modelScale
                );
            }
        }

        // Restores blend and depth-write state for later draws.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
    }
}

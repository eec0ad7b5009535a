/*
 * Animates dust: two timers advanced by updateTimers drive a spin angle and a flicker phase, and
 * drawParticles renders every particle with additive blending. The particles split into two halves
 * that spin with swapped angles and pulse out of phase, one following a cosine brightness and the
 * other a sine. updateTimers should run before drawParticles each frame, and updateScreenSize
 * before the first draw so the sprite size is non-zero.
 */
package org.nortavo.livewallpapertulips.common.particles;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteScaledColoredShader;

public class Dust extends BaseParticleSystem<DustConfig> {

    private final RotatingTimer m_timerDustRotation;
    private final RotatingTimer m_timerDustFlicker;

    public Dust(RendererWithExposedMethods renderer, DustConfig config) {
        super(renderer, config);
        m_timerDustRotation = new RotatingTimer(config.dustSpeed);
        m_timerDustFlicker = new RotatingTimer(config.dustFlickerSpeed);

        // Positions are generated once here and never change; later motion comes only from the
        // rotation angles passed to each draw.
        fillParticles();
    }

    public void updateTimers(long time, long lastFrameTime) {
        m_timerDustRotation.iterate(time, lastFrameTime);
        m_timerDustFlicker.iterate(time, lastFrameTime);
    }

    public void drawParticles(PointSpriteScaledColoredShader shader, FullModel model) {

        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE, GL_ONE adds each sprite's color to the framebuffer, so overlaps brighten; depth
        // writes are turned off so sprites do not block each other through the depth buffer, and
        // both states are restored at the end.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);

        // Both values range 0..1 and are a quarter turn apart: at timer 0, alpha1 is 1 and alpha2
        // is 0.5; at timer 0.25, alpha1 is 0.5 and alpha2 is 1.
        float alpha1 = 0.5f + (float)Math.cos( m_timerDustFlicker.getTimer() * PI2 ) * 0.5f;
        float alpha2 = 0.5f + (float)Math.sin( m_timerDustFlicker.getTimer() * PI2 ) * 0.5f;

        shader.use();

        m_renderer.setTexture2D(0, model.getDiffuseID(), shader.getTex0());
        GLES20.glUniform1f(shader.getuThickness(), particleSpriteSize);
        // Alpha scales only rgb, which under additive blending dims the particle; color.a passes
        // through unchanged.
        GLES20.glUniform4f(shader.getColor(), m_config.color.r * alpha1, m_config.color.g * alpha1, m_config.color.b * alpha1, m_config.color.a);

        // The timer becomes degrees; the second half of the particles receives the same two angles
        // with their axes swapped.
        float rotate1 = m_timerDustRotation.getTimer() * 360.0f;
        float rotate2 = -m_timerDustRotation.getTimer() * 360.0f;
        for (int i = 0; i < particlesCoordinates.length; i++) {
            // With 10 particles, indices 0-4 use (r1, r2, r1) and 5-9 use (r2, r1, r2).
            if (i < particlesCoordinates.length / 2) {
                drawPointSpritesVBOTranslatedRotatedScaled(shader, model, particlesCoordinates[i].x, particlesCoordinates[i].y, particlesCoordinates[i].z, rotate1, rotate2, rotate1,
                        m_config.modelScale, m_config.modelScale, m_config.modelScale);
            } else {
                drawPointSpritesVBOTranslatedRotatedScaled(shader, model, particlesCoordinates[i].x, particlesCoordinates[i].y, particlesCoordinates[i].z, rotate2, rotate1, rotate2,
                        m_config.modelScale, m_config.modelScale, m_config.modelScale);
            }
            // The color switches after index length/2 has been drawn, so with 10 particles 0-5 use
            // alpha1 and 6-9 use alpha2, while the rotation split falls at 5.
            if (i == particlesCoordinates.length / 2) {
                GLES20.glUniform4f(shader.getColor(), m_config.color.r * alpha2, m_config.color.g * alpha2, m_config.color.b * alpha2, m_config.color.a);
            }
        }

        // Restores the default blend and depth-write state for whatever draws next.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
    }
}

/*
 * Holds the renderer and a typed config for point-sprite effects, scatters particle positions at
 * random inside a box, scales sprite size with screen width, and issues one point draw per call
 * with its own model-view-projection matrix. Dust and Snow fill their particles in their
 * constructors, read particleSpriteSize when setting shader uniforms, and call the draw helper
 * once per particle after putting their shader in use, since the matrix upload goes to the current
 * program.
 */
package org.nortavo.livewallpapertulips.common.particles;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.PointSpriteShader;

public class BaseParticleSystem<Config extends ParticlesConfig> {

    /**
     * Full turn in radians, used by subclasses to turn a timer value into an angle.
     */
    protected static final double PI2 = Math.PI * 2;
    protected final RendererWithExposedMethods m_renderer;
    protected final Config m_config;
    protected Point3D[] particlesCoordinates;
    /**
     * The value pushed to shaders stays 0 until updateScreenSize is called.
     */
    protected float particleSpriteSize = 0;

    public BaseParticleSystem(RendererWithExposedMethods renderer, Config config) {
        m_renderer = renderer;
        m_config = config;
    }

    protected void fillParticles() {
        // Each axis is offset plus a random value in (-0.5, 0.5] times the scene extent, e.g.
        // offsetX 1 and sceneSize.x 4 give x in (-1, 3]; a count of 0 leaves an empty array, so
        // draws do nothing.
        particlesCoordinates = new Point3D[m_config.particlesCount];
        for (int i = 0; i < m_config.particlesCount; i++) {

            particlesCoordinates[i] = new Point3D(
                    m_config.offsetX + (float)((0.5 - Math.random()) * m_config.sceneSize.x),
                    m_config.offsetY + (float)((0.5 - Math.random()) * m_config.sceneSize.y),
                    m_config.offsetZ + (float)((0.5 - Math.random()) * m_config.sceneSize.z)
            );
        }
    }

    public void updateScreenSize(int screenWidth) {
        // Size is a fraction of screen width, e.g. spriteSize 0.02 at 1080 px gives 21.6.
        particleSpriteSize = m_config.spriteSize * screenWidth;
    }

    protected void bindBuffers(FullModel model) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, model.getBufferCoordsID());
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, model.getBufferIndecesID());
    }

    /**
     * Draws the model's vertices as GL_POINTS after binding its buffers, pointing the position
     * attribute at them and uploading an MVP matrix built from the given translation, rotation and
     * scale.
     */
    protected void drawPointSpritesVBOTranslatedRotatedScaled(PointSpriteShader shader, FullModel model, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz) {

        // Buffers must be bound first because the attribute pointer below (stride 20 bytes, so 5
        // floats per vertex with position in the first 3) and the element offset 0 both refer to
        // whatever is bound.
        bindBuffers(model);

        /*
         * Enable attributes
         */
        GLES20.glEnableVertexAttribArray(shader.getaPosition());

        /*
         * Push values to shader
         */
        GLES20.glVertexAttribPointer(shader.getaPosition(), 3, GLES20.GL_FLOAT, false, 20, 0);

        /*
         * Push matrix
         */
        m_renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        // getMVPMatrix returns what the preceding calculateMVPMatrix built, so that order is
        // required; the draw then uses numTriangles*3 indices, each drawn as one point.
        GLES20.glUniformMatrix4fv(shader.getuMvp(), 1, false, m_renderer.getMVPMatrix(), 0);

        /*
         * Render object
         */
        GLES20.glDrawElements(GLES20.GL_POINTS, model.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);

        m_renderer.checkGlError("Dust glDrawElements");
    }
}

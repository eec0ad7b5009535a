package org.nortavo.livewallpapertulips.common.particles;

import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.Point3D;

/**
 * Settings of a particle system, filled in an initializer block of an anonymous subclass.
 */
public class ParticlesConfig {
    public int particlesCount;
    /**
     * Size of the box the particles are spread over, centred on the offsets.
     */
    public Point3D sceneSize;
    public float offsetX = 0;
    public float offsetY = 0;
    public float offsetZ = 0;
    /**
     * Sprite size as a fraction of the screen width.
     */
    public float spriteSize;
    public float modelScale;
    public GLColor color;
}

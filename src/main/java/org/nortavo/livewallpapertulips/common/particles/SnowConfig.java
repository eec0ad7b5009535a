package org.nortavo.livewallpapertulips.common.particles;

/**
 * Snow settings; the speeds are timer periods in milliseconds.
 */
public class SnowConfig extends ParticlesConfig {
    public float snowFallSpeed;
    public float snowRotateSpeed;
    public float spriteRotateSpeed;
    /**
     * Frames side by side in the sprite texture.
     */
    public int spritesCount;
}

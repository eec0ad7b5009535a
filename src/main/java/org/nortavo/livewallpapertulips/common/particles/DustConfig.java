package org.nortavo.livewallpapertulips.common.particles;

/**
 * Dust settings; both speeds are timer periods in milliseconds.
 */
public class DustConfig extends ParticlesConfig {
    public float dustSpeed;
    public float dustFlickerSpeed;
}

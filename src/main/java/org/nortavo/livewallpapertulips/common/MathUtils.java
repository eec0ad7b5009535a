package org.nortavo.livewallpapertulips.common;

/**
 * Interpolation helpers with GLSL semantics.
 */
public class MathUtils {

    private static float clampedRatio(float edge0, float edge1, float x) {
        return Math.max(0.0f, Math.min(1.0f, (x - edge0) / (edge1 - edge0)));
    }

    /**
     * 0 below edge0, 1 above edge1, a cubic Hermite curve between.
     */
    public static float smoothstep(float edge0, float edge1, float x) {
        float t = clampedRatio(edge0, edge1, x);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Like smoothstep, with zero first and second derivatives at both edges.
     */
    public static float smootherstep(float edge0, float edge1, float x) {
        float t = clampedRatio(edge0, edge1, x);
        return t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f);
    }
}

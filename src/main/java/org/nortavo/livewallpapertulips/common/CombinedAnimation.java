/*
 * Turns progress from 0 to 1, clamped, into a pair of adjacent frame indices and a blend
 * coefficient, using the same split as ColorsInterpolator.
 */
package org.nortavo.livewallpapertulips.common;

public class CombinedAnimation {
    private int start;

    private int end;

    private final int frames;

    private float currentCoeff;

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public int getFramesCount() {
        return this.frames;
    }

    public float getCurrentCoeff() {
        return this.currentCoeff;
    }

    public CombinedAnimation(int frames) {
        this.frames = frames;
    }

    protected float clamp(float input, float min, float max) {
        return Math.max(Math.min(input, max), min);
    }

    /**
     * Example: 5 frames and delta 0.6 give start 2, end 3 and a coefficient of about 0.4. Delta 1
     * gives start 3 with coefficient 1. Fewer than two frames produce negative indices.
     */
    public void animate(float delta) {
        float clampedDelta = clamp(delta, 0.0f, 1.0f);
        this.start = (int)((this.frames - 1) * clampedDelta);
        if (this.start == this.frames - 1)
            this.start = this.frames - 2;
        this.end = this.start + 1;
        this.currentCoeff = clampedDelta * (this.frames - 1) - this.start;
    }
}

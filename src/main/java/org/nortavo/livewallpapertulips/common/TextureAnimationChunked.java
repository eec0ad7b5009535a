package org.nortavo.livewallpapertulips.common;

/**
 * Layout of a vertex-animation texture read by the animated-texture-chunked shaders. Vertex i of
 * the model is in column i % textureWidth of chunk i / textureWidth. Each chunk is a band of
 * framesCount rows, one row per frame, and the chunks are stacked from the top. The shader samples
 * x = column / textureWidth + texelHalfWidth and y = animateStartToEnd(t) + chunk * chunkSize,
 * blending the two nearest rows, so the animation runs smoothly between frames.
 */
public class TextureAnimationChunked {

    private final int textureWidth;
    private final int textureHeight;
    private final int framesCount;

    public TextureAnimationChunked(int textureWidth, int textureHeight, int framesCount) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.framesCount = framesCount;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    /**
     * Half a texel in texture coordinates, which moves x to the centre of a column.
     */
    public float getTexelHalfWidth() {
        return 0.5f / textureWidth;
    }

    /**
     * Height of one chunk's band in texture coordinates.
     */
    public float getChunkSize() {
        return (float) framesCount / textureHeight;
    }

    /**
     * The y coordinate of animation phase t (0..1) in the first chunk: t = 0 is the centre of the
     * first frame's row and t = 1 that of the last, e.g. 25.5 / height at t = 0.5 with 51 frames.
     */
    public float animateStartToEnd(float t) {
        return (0.5f + t * (framesCount - 1)) / textureHeight;
    }
}

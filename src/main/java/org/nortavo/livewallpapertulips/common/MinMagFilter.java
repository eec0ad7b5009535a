package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

/**
 * Texture minification and magnification filters for GLLoader; callers set both in an
 * initializer block of an anonymous subclass.
 */
public class MinMagFilter {
    public int minFilter = GLES20.GL_LINEAR;
    public int magFilter = GLES20.GL_LINEAR;
}

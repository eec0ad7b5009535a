/*
 * Declares what a host gives a renderer (its context and surface size), plus the EGL setup for a
 * GLSurfaceView. ConfigChooser looks for a config: it tries ES 3-renderable configs first when
 * asked, then ES 2 configs, and throws if neither kind matches. ContextFactory then tries to
 * create an ES 3 context on the chosen config and falls back to ES 2.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * What a renderer needs from the wallpaper, dream view or service that shows it.
 */
public interface IWallpaper {

    Context getContext();

    int getSurfaceWidth();

    int getSurfaceHeight();

    /**
     * EGL10 lacks these values: the context-version attribute, and the ES 2 and ES 3 bits for
     * EGL_RENDERABLE_TYPE.
     */
    int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    int EGL_OPENGL_ES2_BIT = 4;
    int EGL_OPENGL_ES3_BIT_KHR = 0x40;

    /**
     * Creates an OpenGL ES 3 context where the device has one, otherwise ES 2. Renderers ask the
     * context for its version.
     */
    class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static final String TAG = "ContextFactory";

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            // Tries version 3 first, so the first context that is created wins and ES 2 is used
            // only when ES 3 fails.
            for (int version : new int[]{3, 2}) {
                int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE};
                EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
                // A failed create can come back as null or as EGL_NO_CONTEXT, so both are
                // rejected.
                if (context != null && context != EGL10.EGL_NO_CONTEXT) {
                    Log.d(TAG, "Created an OpenGL ES " + version + " context");
                    return context;
                }
            }
            // Neither version could be created on this config.
            return EGL10.EGL_NO_CONTEXT;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Picks a config with exactly the given colour sizes and at least the given depth and stencil
     * sizes. With es3, configs that ES 3 can render to come first, so ContextFactory can create an
     * ES 3 context on them; ES 2 configs are the fallback.
     */
    class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        /**
         * Red, green, blue and alpha must match exactly. Depth and stencil are passed only to
         * eglChooseConfig, which treats them as minimums.
         */
        private final int red, green, blue, alpha, depth, stencil;
        private final boolean es3;

        public ConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil, boolean es3) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            this.depth = depth;
            this.stencil = stencil;
            this.es3 = es3;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // When es3 is off, the ES 3 search is skipped. When it is on but finds no match, the
            // null result falls through to the ES 2 search.
            EGLConfig config = es3 ? choose(egl, display, EGL_OPENGL_ES3_BIT_KHR) : null;
            if (config == null) {
                config = choose(egl, display, EGL_OPENGL_ES2_BIT);
            }
            if (config == null) {
                throw new IllegalArgumentException("No EGL config matches");
            }
            return config;
        }

        private EGLConfig choose(EGL10 egl, EGLDisplay display, int renderableType) {
            int[] attributes = {
                    EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue,
                    EGL10.EGL_ALPHA_SIZE, alpha, EGL10.EGL_DEPTH_SIZE, depth,
                    EGL10.EGL_STENCIL_SIZE, stencil, EGL10.EGL_RENDERABLE_TYPE, renderableType,
                    EGL10.EGL_NONE};
            int[] count = new int[1];
            // The first call passes no array and only counts the matches. A failed call or zero
            // matches means there is nothing to pick.
            if (!egl.eglChooseConfig(display, attributes, null, 0, count) || count[0] <= 0) {
                return null;
            }
            EGLConfig[] configs = new EGLConfig[count[0]];
            egl.eglChooseConfig(display, attributes, configs, count[0], count);
            // One scratch array is reused for every attribute query.
            int[] value = new int[1];
            for (EGLConfig config : configs) {
                // eglChooseConfig also returns configs with larger colour sizes, often ahead of
                // exact ones. For example, asking for 8/8/8/0 can list an RGBA8888 config first,
                // and the loop skips it because its alpha is 8.
                if (attribute(egl, display, config, EGL10.EGL_RED_SIZE, value) == red
                        && attribute(egl, display, config, EGL10.EGL_GREEN_SIZE, value) == green
                        && attribute(egl, display, config, EGL10.EGL_BLUE_SIZE, value) == blue
                        && attribute(egl, display, config, EGL10.EGL_ALPHA_SIZE, value) == alpha) {
                    return config;
                }
            }
            return null;
        }

        private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int name, int[] value) {
            // A failed query reads as 0, so such a config passes only where 0 was requested.
            return egl.eglGetConfigAttrib(display, config, name, value) ? value[0] : 0;
        }
    }
}

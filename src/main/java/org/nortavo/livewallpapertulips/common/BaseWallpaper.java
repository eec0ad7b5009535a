package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper service whose engines draw a renderer with OpenGL ES on the wallpaper surface.
 * The surface size the engine reports is kept here for the IWallpaper getters.
 */
public abstract class BaseWallpaper extends WallpaperService implements IWallpaper {
    protected int surfaceWidth;
    protected int surfaceHeight;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    /**
     * Engine with a GL view on its surface, a renderer from getRenderer(), and the settings file
     * it listens to.
     */
    public abstract class WallpaperEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        protected final SharedPreferences mPreferences;
        protected BaseRenderer renderer;
        private WallpaperGLSurfaceView glSurfaceView;

        public WallpaperEngine(SharedPreferences prefs) {
            mPreferences = prefs;
        }

        /**
         * A new renderer with the stored settings applied.
         */
        protected abstract BaseRenderer getRenderer();

        /**
         * True for an RGBA 8888 surface, false for RGB 565.
         */
        protected Boolean use32BitColor() {
            return false;
        }

        /**
         * Runs the event on the GL thread, between frames.
         */
        public void queueEvent(Runnable event) {
            glSurfaceView.queueEvent(event);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            renderer = getRenderer();
            renderer.setEngine(this);
            glSurfaceView = new WallpaperGLSurfaceView();
            setTouchEventsEnabled(true);
            // Changes are queued to the GL view, so they are listened to once it exists.
            mPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
            glSurfaceView.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceWidth = width;
            surfaceHeight = height;
        }

        /**
         * Drawing runs only while the wallpaper is visible.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            renderer.onVisibilityChanged(visible);
            if (visible) {
                onResume();
            } else {
                glSurfaceView.onPause();
            }
        }

        /**
         * The wallpaper became visible: the GL thread resumes.
         */
        public void onResume() {
            glSurfaceView.onResume();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            renderer.setXOffset(xOffset);
        }

        /**
         * A GLSurfaceView that draws on the engine's surface instead of a window of its own.
         */
        private class WallpaperGLSurfaceView extends GLSurfaceView {
            private final SurfaceRedrawNeededAsyncWorkaround redrawWorkaround = new SurfaceRedrawNeededAsyncWorkaround();

            WallpaperGLSurfaceView() {
                super(BaseWallpaper.this);
                setEGLContextFactory(new ContextFactory());
                int rgb = use32BitColor() ? 8 : 5;
                setEGLConfigChooser(new ConfigChooser(rgb, use32BitColor() ? 8 : 6, rgb, 0, 16, 0, true));
                setRenderer(renderer);
                setRenderMode(RENDERMODE_CONTINUOUSLY);
                // The GL thread waits until the wallpaper becomes visible.
                onPause();
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView registers its surface callbacks on this holder in its constructor.
                return getSurfaceHolder();
            }

            @Override
            public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
                super.surfaceRedrawNeededAsync(holder, redrawWorkaround.register(finishDrawing));
            }

            /**
             * The view is never attached to a window, so detaching is what stops its GL thread.
             */
            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }
    }
}

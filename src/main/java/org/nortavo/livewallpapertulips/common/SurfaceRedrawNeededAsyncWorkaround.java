package org.nortavo.livewallpapertulips.common;

/**
 * GLSurfaceView keeps only the latest finish-drawing callback of surfaceRedrawNeededAsync: when a
 * new one arrives before the GL thread has drawn, the older one is dropped and the system waits on
 * it for good. Each registration here first runs the callback still pending, and the returned
 * callback runs its own at most once.
 */
public class SurfaceRedrawNeededAsyncWorkaround {
    private Runnable pending;

    public synchronized Runnable register(final Runnable finishDrawing) {
        finishPending();
        pending = finishDrawing;
        return new Runnable() {
            @Override
            public void run() {
                synchronized (SurfaceRedrawNeededAsyncWorkaround.this) {
                    if (pending == finishDrawing) {
                        finishPending();
                    }
                }
            }
        };
    }

    private void finishPending() {
        if (pending != null) {
            Runnable finishDrawing = pending;
            pending = null;
            finishDrawing.run();
        }
    }
}

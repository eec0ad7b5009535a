package org.nortavo.livewallpapertulips.common;

import android.service.dreams.DreamService;

/**
 * Screensaver that shows the scene in the GL view the subclass creates. The GL view runs only
 * while dreaming.
 */
public abstract class BaseWallpaperDreamService extends DreamService {
    private BaseWallpaperGLSurfaceView view;

    protected abstract BaseWallpaperGLSurfaceView getView();

    /**
     * Whether touches reach the view; otherwise a touch ends the dream.
     */
    protected abstract boolean getInteractive();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setInteractive(getInteractive());
        view = getView();
        setContentView(view);
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        view.onResume();
    }

    @Override
    public void onDreamingStopped() {
        view.onPause();
        super.onDreamingStopped();
    }
}

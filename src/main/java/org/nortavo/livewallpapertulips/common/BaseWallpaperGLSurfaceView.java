/*
 * Base GLSurfaceView for the wallpaper. Its constructor sets up the EGL context and config, gets
 * the subclass's renderer, applies VR mode and settings, then installs the renderer. It records
 * the surface size for the IWallpaper getters, and pauses or resumes the renderer together with
 * the GL thread.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public abstract class BaseWallpaperGLSurfaceView<RR extends BaseRenderer> extends GLSurfaceView implements IWallpaper {

	protected int surfaceWidth;
	protected int surfaceHeight;
	protected boolean bVRMode = false;
	protected RR renderer;
	private final SurfaceRedrawNeededAsyncWorkaround mRedrawWorkaround = new SurfaceRedrawNeededAsyncWorkaround();
	protected Context mContext;
	protected SharedPreferences mPreferences;

	@Override
	public void surfaceRedrawNeededAsync(final SurfaceHolder holder, Runnable finishedCallback) {
	    super.surfaceRedrawNeededAsync(holder, mRedrawWorkaround.register(finishedCallback));
	}
    
	public SharedPreferences getPreferences() {
		return mPreferences;
	}

	protected SharedPreferences getPrefs( Context context ) {
		// Preferences file is named after the package, private mode.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public BaseWallpaperGLSurfaceView(Context context) {
		this(context, false);
	}

    public BaseRenderer getRenderer() {
        return renderer;
    }

	/**
	 * Order matters here. GLSurfaceView needs the EGL factory and config chooser set before
	 * setRenderer, and the renderer must exist before setVRMode uses it.
	 */
	public BaseWallpaperGLSurfaceView(Context context, boolean bVRMode) {
		super(context);
	    this.bVRMode = bVRMode;
		initBasicStuff(context);
		renderer.setVRMode(bVRMode);
		initSettings(bVRMode);
		setRenderer(renderer);
	}

	protected void initBasicStuff(Context context)
	{
		mContext = context;
		setEGLContextFactory(new BaseWallpaper.ContextFactory());
		setEGLConfigChooser(new BaseWallpaper.ConfigChooser(8, 8, 8, 0, 16, 0, true));
		// This runs inside the base constructor, so a subclass's own field initializers have not
		// yet run when getRendererInstance and initSettings execute.
		renderer = getRendererInstance(context, this);
		mPreferences = getPrefs(context);
	}

	protected abstract void initSettings(boolean bVRMode);
	protected abstract RR getRendererInstance(Context context, IWallpaper wallpaper);

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		super.surfaceChanged(surfaceHolder, format, width, height);
		surfaceHeight = height;
		surfaceWidth = width;
	}

	@Override
	public int getSurfaceWidth()
	{
		return surfaceWidth;
	}

	@Override
	public int getSurfaceHeight()
	{
		return surfaceHeight;
	}

	@Override
	public void onPause() {
		renderer.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// In VR mode, settings are reapplied on every resume, not only at construction.
		if ( bVRMode )
		    initSettings(bVRMode);
		renderer.resume();
		super.onResume();
	}
    
}

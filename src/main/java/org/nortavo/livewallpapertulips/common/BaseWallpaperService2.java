/*
 * Base live wallpaper service that draws through a GLSurfaceView sitting on the wallpaper engine's
 * surface, with the renderer supplied by subclasses. onCreateEngine stores the engine so the
 * view's getHolder can use that engine's SurfaceHolder. The engine's onCreate then takes the
 * view's renderer and gives it preferences, resources and the engine itself. After that, touches,
 * visibility, offset, zoom, power-save and lock-screen changes are forwarded to the renderer.
 * Surface size is kept in service fields and exposed through IWallpaper.
 */
package org.nortavo.livewallpapertulips.common;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Objects;

public abstract class BaseWallpaperService2<RR extends BaseRenderer> extends WallpaperService implements IWallpaper {
    @SuppressWarnings("unused")
    private static final String TAG = "Base LWP 2";
    /**
     * Holds the engine most recently returned by onCreateEngine. BaseSurfaceView2.getHolder reads
     * it, so it must be set before a view first asks for its holder.
     */
    private Engine mEngine;
    public final Context mContext = this;
    /**
     * Written by WallpaperEngine2.onSurfaceChanged and shared by every engine of this service.
     * Each stays 0 until the first surface change.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;

    @Override
    public final Engine onCreateEngine() {
        mEngine = getEngine();
        return mEngine;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public abstract BaseWallpaperService2<RR>.WallpaperEngine2<RR> getEngine();

    /**
     * Engine that owns one surface view and its renderer, registers itself as a preference
     * listener, and turns input and system events into renderer calls.
     */
    public abstract class WallpaperEngine2<RR extends BaseRenderer> extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        protected BroadcastReceiver powerSaverChangeReceiver = null;
        protected BroadcastReceiver lockScreenVisibleReceiver = null;
        protected final SharedPreferences mPreferences;
        protected RR mRenderer;
        /**
         * Boxed and read by auto-unboxing in onDoubleTap, so it must be assigned before the first
         * double tap or a NullPointerException is thrown.
         */
        protected Boolean bDoubleTap;
        private BaseWallpaperService2<RR>.BaseSurfaceView2<RR> mGLSurfaceView;
        private final GestureDetector mDoubleTapGestureDetector;
        /**
         * prevX, prevY and lastTouchTime are captured on ACTION_DOWN and read on the matching
         * ACTION_UP in handleSpeedChange.
         */
        private float prevX;
        private float prevY;
        private long lastTouchTime;

        public WallpaperEngine2() {
            super();
            // Get the preferences ready
            mPreferences = getContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // The preferences file is named after the package. This listener stays registered
            // until onDestroy removes it.
            mPreferences.registerOnSharedPreferenceChangeListener(this);
            // on double tap gesture listener
            mDoubleTapGestureDetector = new GestureDetector(getContext(), new DoubleTapGestureDetector());
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The order matters: the renderer comes from the view, and it must have its
            // preferences and engine before initializeFromPreferences and checkPowerSaverMode call
            // into it.
            mGLSurfaceView = getSurfaceView();
            mRenderer = mGLSurfaceView.mRenderer;
            mRenderer.setPreferences(mPreferences);
            mRenderer.setResources(getResources());
            mRenderer.setEngine(this);
            // touch events
            setTouchEventsEnabled(true);
            initializeFromPreferences();
            initializeBroadcastReceivers();
        }

        @Override
        public final void onDestroy() {
            // Teardown runs in this order: listener, GL view, then both receivers. The finally
            // blocks null each receiver even if unregisterReceiver throws, so a second destroy
            // skips it.
            super.onDestroy();
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
            if (mGLSurfaceView != null) {
                mGLSurfaceView.onDestroy();
                mGLSurfaceView = null;
            }
            if (powerSaverChangeReceiver != null) {
                try {
                    unregisterReceiver(powerSaverChangeReceiver);
                } finally {
                    powerSaverChangeReceiver = null;
                }
            }
            if (lockScreenVisibleReceiver != null) {
                try {
                    unregisterReceiver(lockScreenVisibleReceiver);
                } finally {
                    lockScreenVisibleReceiver = null;
                }
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (mRenderer == null) return;
            // All three handlers see every event; handleSpeedChange runs even when a tap opened
            // settings.
            handleSettingsIconTouch(event);
            handleDoubleTap(event);
            handleSpeedChange(event);
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            // The renderer is told first. The GL thread is then resumed and one frame requested,
            // or paused when hidden. Together with the onPause in the view constructor, this keeps
            // the thread idle while not visible.
            super.onVisibilityChanged(visible);
            if (mRenderer != null) {
                mRenderer.onVisibilityChanged(visible);
            }
            if (mGLSurfaceView != null) {
                if (visible) {
                    mGLSurfaceView.onResume();
                    mGLSurfaceView.requestRender();
                } else {
                    mGLSurfaceView.onPause();
                }
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            if (mRenderer == null) return;
            // Only the horizontal offset reaches the renderer; vertical and step values are
            // ignored.
            mRenderer.setXOffset(xOffset);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceWidth = width;
            surfaceHeight = height;
        }

        @Override
        public void onZoomChanged(float zoom) {
            // With no renderer, this returns before super.onZoomChanged is called.
            if (mRenderer == null) return;
            mRenderer.setZoom(zoom);
            super.onZoomChanged(zoom);
        }

        /**
         * Active only on ACTION_DOWN in preview. The hit area is a square of half-side icow
         * centered at (w/2, h*0.25); icoh only scales icow. Example: w=1000, h=2000 gives
         * icow=94.5, so x and y must both lie strictly between 405.5 and 594.5.
         */
        private void handleSettingsIconTouch(MotionEvent event) {
            if (mRenderer == null) return;
            if (event.getAction() == MotionEvent.ACTION_DOWN && isPreview()) {
                float x = event.getX();
                float y = event.getY();
                float w = mRenderer.getScreenWidth();
                float h = mRenderer.getScreenHeight();
                float icoh = h * 0.045f;
                float icow = icoh * 1.05f;
                float icox = w / 2;
                float icoy = h * 0.25f;
                if (x > icox - icow && x < icox + icow && y > icoy - icow && y < icoy + icow) {
                    openSettingsActivity();
                }
            }
        }

        private void handleDoubleTap(MotionEvent event) {
            if (mRenderer == null) return;
            mDoubleTapGestureDetector.onTouchEvent(event);
        }

        /**
         * Reports one delta per gesture, from down to up, and ignores intermediate moves. Example:
         * down at (100,500) at 1000 ms and up at (400,450) at 1250 ms calls onTouchMove(300, -50,
         * 250).
         */
        protected void handleSpeedChange(MotionEvent event) {
            if (mRenderer == null) return;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                prevX = event.getX();
                prevY = event.getY();
                lastTouchTime = System.currentTimeMillis();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float xDiff = event.getX() - prevX;
                float yDiff = event.getY() - prevY;
                float timeDiff = System.currentTimeMillis() - lastTouchTime;
                onTouchMove(xDiff, yDiff, timeDiff);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        }

        /**
         * The action and the explicit class name are both "<package>.Prefs".
         * FLAG_ACTIVITY_NEW_TASK is required because the context is a service, not an activity.
         */
        protected void openSettingsActivity() {
            Intent intent = new Intent(getPackageName() + ".Prefs");
            intent.setClassName(getPackageName(), getPackageName() + ".Prefs");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }

        /**
         * Skipped in preview, so only a real wallpaper receives power and lock broadcasts. The
         * null checks keep at most one registration of each receiver. The immediate
         * checkPowerSaverMode sends the current state without waiting for a change broadcast.
         */
        private void initializeBroadcastReceivers() {
            if (isPreview()) return;
            if (powerSaverChangeReceiver == null) {
                powerSaverChangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        checkPowerSaverMode();
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                registerReceiver(powerSaverChangeReceiver, filter);
            }
            checkPowerSaverMode();
            if (lockScreenVisibleReceiver == null) {
                lockScreenVisibleReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if (Objects.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {
                                // out of keyguard/locker
                                lockScreenVisibleChanged(false);
                            } else if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                                // Screen off marks the lock screen as visible. Screen on clears it
                                // only when the keyguard is not locked; otherwise it waits for
                                // ACTION_USER_PRESENT.
                                lockScreenVisibleChanged(true);
                            } else if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
                                KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                                if (!mKeyguardManager.isKeyguardLocked()) {
                                    lockScreenVisibleChanged(false);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_USER_PRESENT);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(lockScreenVisibleReceiver, filter);
            }
        }

        private void checkPowerSaverMode() {
            if (mRenderer == null) return;
            try {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (pm != null) {
                    // Any exception is swallowed, and the renderer keeps its previous low-battery
                    // value.
                    mRenderer.setLowBattery(pm.isPowerSaveMode());
                }
            } catch (Exception ignored) {
            }
        }

        private void lockScreenVisibleChanged(boolean visible) {
            if (mRenderer == null) return;
            mRenderer.setLockScreenVisible(visible);
        }

        /**
         * Called once, in onCreate; the renderer of the returned view becomes mRenderer.
         */
        public abstract BaseWallpaperService2<RR>.BaseSurfaceView2<RR> getSurfaceView();

        /**
         * Runs after the renderer has its preferences and engine, and before the receivers are
         * registered.
         */
        public abstract void initializeFromPreferences();

        /**
         * No-op hook; subclasses override it to react to the drag deltas and duration from
         * handleSpeedChange.
         */
        public void onTouchMove(float xDiff, float yDiff, float millisecondsDiff) {

        }

        /**
         * Opens settings on a double tap only outside preview; preview uses the settings-icon hit
         * test instead. Returns true in every case.
         */
        public class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (bDoubleTap && !isPreview()) {
                    openSettingsActivity();
                }
                return true;
            }
        }
    }

    /**
     * GLSurfaceView that never sits in a window: it renders onto the engine's surface through
     * getHolder. It starts paused until the engine makes it visible.
     */
    public abstract class BaseSurfaceView2<RR extends BaseRenderer> extends GLSurfaceView implements Runnable {
        protected final RR mRenderer;
        private SurfaceHolder mSurfaceHolder;
        private final SurfaceRedrawNeededAsyncWorkaround mRedrawWorkaround = new SurfaceRedrawNeededAsyncWorkaround();

        public BaseSurfaceView2() {
            super(BaseWallpaperService2.this);
            setEGLContextClientVersion(2);
            setEGLContextFactory(new ContextFactory());
            setEGLConfigChooser(new ConfigChooser(8, 8, 8, 0, 16, 0, true));
            // getRendererInstance runs inside this constructor, before subclass field
            // initializers, so it must not rely on subclass fields.
            mRenderer = getRendererInstance();
            setRenderer(mRenderer);
            setRenderMode(RENDERMODE_CONTINUOUSLY);
            // Rendering is continuous, but the thread is paused straight away;
            // onVisibilityChanged(true) is what starts frames.
            onPause();
        }

        @Override
        public final SurfaceHolder getHolder() {
            // mSurfaceHolder has no initializer, so a holder cached while the GLSurfaceView
            // constructor runs is not reset afterwards. After the first call, later changes to
            // mEngine have no effect.
            if (mSurfaceHolder == null) {
                mSurfaceHolder = mEngine.getSurfaceHolder();
            }
            return mSurfaceHolder;
        }

        @Override
        public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
            // Wrap the callback through the workaround
            super.surfaceRedrawNeededAsync(holder, mRedrawWorkaround.register(finishDrawing));
        }

        /**
         * Empty Runnable body; calling run does nothing.
         */
        @Override
        public final void run() {
        }

        public final void onDestroy() {
            // The view is never detached from a window by the framework, so this explicit call is
            // the only route to GLSurfaceView's detach teardown.
            super.onDetachedFromWindow();
        }

        protected abstract RR getRendererInstance();
    }
}

/*
 * Live wallpaper service whose engine builds a SchoolRenderer from shared preferences and then
 * keeps it in step with them. getRenderer seeds every renderer option once. Afterwards,
 * onSharedPreferenceChanged queues one setter call per changed key through queueEvent. Each touch
 * goes through onTouchEvent, which feeds a GestureDetector and also turns a quick, mostly
 * horizontal swipe into a changeSpeed call. A double tap opens the Prefs activity when the
 * doubletap option is on. Scroll offsets reach the renderer but are pinned to the center in
 * preview.
 */
package org.nortavo.livewallpaperschoolfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaper;

public class Wallpaper extends BaseWallpaper {

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each engine reads preferences from the private file named after the package.
        return new SchoolEngine(getSharedPreferences(this.getPackageName(), MODE_PRIVATE));
    }

    public class SchoolEngine extends BaseWallpaper.WallpaperEngine {

        /**
         * Receives every touch event from onTouchEvent; its listener acts only on double taps.
         */
        private final GestureDetector mGesDetect =
                new GestureDetector(Wallpaper.this.getContext(), new DoubleTapGestureDetector());

        /**
         * Cached doubletap option, read once in the constructor and refreshed when that key
         * changes; onDoubleTap reads this field rather than the preferences.
         */
        private Boolean bDoubleTap;

        public SchoolEngine(SharedPreferences prefs) {
            super(prefs);
            bDoubleTap = Prefs.getDoubleTap(mPreferences);
        }

        @Override
        protected Boolean use32BitColor() {
            return true;
        }

        @Override
        protected BaseRenderer getRenderer() {
            // Builds a new renderer and pushes each option into it once. Later changes arrive key
            // by key through onSharedPreferenceChanged.
            SchoolRenderer r = new SchoolRenderer(Wallpaper.this.getApplicationContext(), Wallpaper.this);
            r.setResources(Wallpaper.this.getResources());

            r.setAutoRotate(Prefs.getAutoRotate(mPreferences));
            r.setSpeed(Prefs.getSpeed(mPreferences));
            r.setTimeOfDay(Prefs.getTime(mPreferences));
            r.setDust(Prefs.getDust(mPreferences));
            r.setCameraMode(Prefs.getCameraMode(mPreferences));
            r.setRotationImpulse(Prefs.getRotationImpulse(mPreferences));
            r.setPose(Prefs.getPose(mPreferences));
            r.setHair(Prefs.getHair(mPreferences));
            r.setEye(Prefs.getEye(mPreferences));
            r.setCharacter(Prefs.getCharacter(mPreferences));
            r.setBody(Prefs.getBody(mPreferences));
            r.setBokeh(Prefs.getBokeh(mPreferences));

            return r;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        public class DoubleTapGestureDetector
                extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (bDoubleTap) {
                    Intent preferences = new Intent(Wallpaper.this.getContext(), Prefs.class);
                    // Required because the activity is started from a service context, and Android
                    // rejects starting an activity from outside an activity without a new-task
                    // flag.
                    preferences.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Wallpaper.this.getContext().startActivity(preferences);
                }
                // Returns true whether or not the settings open, so the double tap always counts
                // as handled.
                return true;
            }

        }

        // =========================================================================
        // surface view gestures
        // =========================================================================
        private float prevX;
        private float prevY;
        private long lastTouchTime;

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
                    yPixelOffset);

            // Outside preview, a zero yOffset becomes the center value 0.5 and any other value
            // passes through; for example, 0 gives 0.5 and 0.3 stays 0.3. xOffset is not forwarded
            // in this branch.
            if (!isPreview()) {
                if (yOffset == 0) {
                    renderer.setYOffset(0.5f);
                } else {
                    renderer.setYOffset((yOffset));
                }
            } else {
                // In preview, both offsets are pinned to the center whatever values arrive.
                renderer.setYOffset(0.5f);
                renderer.setXOffset(0.5f);

            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Every event goes to the detector first, so double taps are found even when the swipe
            // test below ignores the event.
            mGesDetect.onTouchEvent(event);
            // getAction is compared as a whole value, so down and up actions of extra fingers
            // never match and are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                prevX = event.getX();
                prevY = event.getY();
                lastTouchTime = System.currentTimeMillis();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Example: a down at (100, 200) and an up at (160, 220) after 300 ms give deltaX
                // 60 and deltaY 20, a ratio of 3, so the swipe passes every test and changeSpeed
                // receives 60.
                float deltaX = event.getX() - prevX;
                float deltaY = event.getY() - prevY;

                if (Math.abs(deltaX) > 30) {
                    // The horizontal distance must exceed half the vertical one. When deltaY is 0,
                    // the float division yields infinity, so a purely horizontal swipe passes.
                    if (Math.abs(deltaX / deltaY) > 0.5) {
                        // Only swipes finished within 700 ms of the down event count. deltaX keeps
                        // its sign, so the swipe direction reaches changeSpeed.
                        if (System.currentTimeMillis() - lastTouchTime < 700) {
                            ((SchoolRenderer) renderer).changeSpeed(deltaX);
                        }
                    }
                }
            }
            // Ignore other events
        }

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {

            // Each branch handles one key and hands its work to queueEvent rather than touching
            // the renderer or the cached flag directly; keys with no branch are ignored.
            if (key.equals(Prefs.OPT_DOUBLETAP)) {
                queueEvent(() -> {
                    bDoubleTap = Prefs.getDoubleTap(mPreferences);
                });
            }

            if (key.equals(Prefs.OPT_AUTOROTATE)) {
                // This branch reads the prefs argument, while every other branch rereads
                // mPreferences.
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setAutoRotate(Prefs.getAutoRotate(prefs));
                });
            }

            if (key.equals(Prefs.OPT_SPEED)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setSpeed(Prefs.getSpeed(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_TIME)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setTimeOfDay(Prefs.getTime(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_DUST)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setDust(Prefs.getDust(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_CAMERA_MODE)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setCameraMode(Prefs.getCameraMode(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_ROTATION_IMPULSE)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer)
                            .setRotationImpulse(Prefs.getRotationImpulse(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_POSE)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setPose(Prefs.getPose(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_HAIR)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setHair(Prefs.getHair(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_EYE)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setEye(Prefs.getEye(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_CHARACTER)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setCharacter(Prefs.getCharacter(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_BODY)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setBody(Prefs.getBody(mPreferences));
                });
            }

            if (key.equals(Prefs.OPT_BOKEH)) {
                queueEvent(() -> {
                    ((SchoolRenderer) renderer).setBokeh(Prefs.getBokeh(mPreferences));
                });
            }

        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
                boolean resultRequested) {

            // Logs each command with its x and y, then leaves handling to the base engine.
            Log.d("Base Tulips LWP", "action " + action + " ; x=" + x + "; y=" + y);

            return super.onCommand(action, x, y, z, extras, resultRequested);
        }


    }



}

package org.nortavo.livewallpapertulips.common;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/**
 * What an app's wallpaper gives a renderer: the application as context and a 1080 x 1920 phone
 * screen.
 */
public class PhoneWallpaper implements IWallpaper {

    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;

    @Override
    public Context getContext() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public int getSurfaceWidth() {
        return WIDTH;
    }

    @Override
    public int getSurfaceHeight() {
        return HEIGHT;
    }
}

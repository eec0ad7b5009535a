package org.nortavo.livewallpapertulips.common;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the part a scene renderer's GL thread plays on a device: GLSurfaceView's calls of the
 * renderer. The GL10 and EGLConfig passed are empty: the scenes draw through GLES20/GLES30, but
 * the Kotlin ones refuse null.
 */
public final class SceneHost {

    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    private SceneHost() {
    }

    /** Creates and sizes the portrait surface, then draws the frames 20 ms apart. */
    public static <R extends BaseRenderer> R run(R renderer, int frames) throws InterruptedException {
        renderer.onSurfaceCreated(GL, new EGLConfig() {
        });
        renderer.onSurfaceChanged(GL, PhoneWallpaper.WIDTH, PhoneWallpaper.HEIGHT);
        for (int i = 0; i < frames; i++) {
            Thread.sleep(20);
            renderer.onDrawFrame(GL);
        }
        return renderer;
    }

    /** The camera's position: the view matrix is a rotation and a translation. */
    public static Point3D eye(float[] view) {
        return new Point3D(-(view[0] * view[12] + view[1] * view[13] + view[2] * view[14]),
                -(view[4] * view[12] + view[5] * view[13] + view[6] * view[14]),
                -(view[8] * view[12] + view[9] * view[13] + view[10] * view[14]));
    }
}

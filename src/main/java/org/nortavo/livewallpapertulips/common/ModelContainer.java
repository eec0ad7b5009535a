package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One keyframe of vertex data read from an asset of native-order floats: x, y, z per vertex,
 * followed by u, v when the model has UVs.
 */
public class ModelContainer {
    private static final String TAG = "ModelContainer";

    private final FloatBuffer buffer;

    /**
     * The floats are kept as stored whether or not the vertices carry UVs. A missing asset is
     * logged and leaves the buffer empty.
     */
    public ModelContainer(Context context, String assetFile, boolean hasUVs) {
        byte[] bytes = new byte[0];
        try (InputStream in = context.getAssets().open(assetFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Could not load " + assetFile, e);
        }
        ByteBuffer data = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        data.put(bytes).position(0);
        buffer = data.asFloatBuffer();
    }

    public FloatBuffer getBuffer() {
        return buffer;
    }
}

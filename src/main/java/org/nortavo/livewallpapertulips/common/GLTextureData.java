package org.nortavo.livewallpapertulips.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * What GLLoader caches for one asset: the file's bytes with one shared stream over them, or the
 * decoded pixels with their GL format and size.
 */
public class GLTextureData {
    private InputStream stream;
    private ByteBuffer buffer;
    private int glFormat;
    private int glInternalFormat;
    private int glType;
    private int width;
    private int height;

    /**
     * The stream supports reset(), which rewinds it to the first byte.
     */
    public void setData(byte[] data) {
        stream = new ByteArrayInputStream(data);
    }

    public InputStream getStream() {
        return stream;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public int getGlFormat() {
        return glFormat;
    }

    public void setGlFormat(int glFormat) {
        this.glFormat = glFormat;
    }

    public int getGlInternalFormat() {
        return glInternalFormat;
    }

    public void setGlInternalFormat(int glInternalFormat) {
        this.glInternalFormat = glInternalFormat;
    }

    public int getGlType() {
        return glType;
    }

    public void setGlType(int glType) {
        this.glType = glType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

/*
 * Wraps a GL framebuffer that renders into a caller-supplied colour texture. Depth comes either
 * from a caller depth texture or from a 16-bit renderbuffer it creates. Callers set the texture
 * handle, width and height before createGLData. When createGLData ends, the texture, renderbuffer
 * and framebuffer bindings are all reset to 0. freeGLData releases the GL objects this class
 * created.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class FrameBufferObject {
	
	private static final String TAG = "Frame Buffer Object";
	
	private int framebufferHandle;
	private int depthbufferHandle;
	/**
	 * -1 marks an unset handle. For the depth texture, -1 selects the renderbuffer path in
	 * createGLData.
	 */
	private int textureHandle = -1;
	private int depthTextureHandle = -1;
	private int width;
	private int height;
	
	public int getTextureHandle() { return textureHandle; }
	
	public void setTextureHandle(int textureHandle) { this.textureHandle = textureHandle; }
	
	public int getDepthTextureHandle() { return depthTextureHandle; }
	
	public void setDepthTextureHandle(int depthTextureHandle) { this.depthTextureHandle = depthTextureHandle; }
	
	public int getFramebufferHandle() { return framebufferHandle; }
	
	public void setFramebufferHandle(int framebufferHandle) { this.framebufferHandle = framebufferHandle; }
	
	public int getDepthbufferHandle() { return depthbufferHandle; }
	
	public void setDepthbufferHandle(int depthbufferHandle) { this.depthbufferHandle = depthbufferHandle; }
	
	public int getWidth() { return width; }
	
	public void setWidth(int width) { this.width = width; }
	
	public int getHeight() { return height; }
	
	public void setHeight(int height) { this.height = height; }
	
	public void createGLData() {
		// Precondition: a positive texture name and positive dimensions, otherwise nothing is
		// created.
		if (textureHandle <= 0 || width <= 0 || height <= 0) {
			throw new RuntimeException("either texture or dimensions are not set for FBO");
		}
		
		// GL's buffer overloads need a direct buffer in native byte order to write the generated
		// name into.
		IntBuffer buf = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
		GLES20.glGenFramebuffers(1, buf);
		framebufferHandle = buf.get(0);
		
		if (textureHandle != -1) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);

			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureHandle, 0);
			checkGlError("FB");
		}
		
		// The framebuffer is still bound from the colour attachment above, so the renderbuffer
		// attaches to it.
		if (depthTextureHandle == -1) {
			// Create Render buffer
			buf = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();

			GLES20.glGenRenderbuffers(1, buf);
			checkGlError("FB - glGenRenderbuffers");
			
			depthbufferHandle = buf.get(0);
			
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferHandle);
			checkGlError("FB - glBindRenderbuffer");
			
			// Depth storage matches the colour texture's width and height, because attachments of
			// one framebuffer must agree in size.
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
			checkGlError("FB - glRenderbufferStorage");
			
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthbufferHandle);
			checkGlError("FB - glFramebufferRenderbuffer");
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTextureHandle);
			
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, depthTextureHandle, 0);
			checkGlError("FB depth");
		}
		
        // An incomplete framebuffer is logged, and checkGlError throws only if a GL error is also
        // pending.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.d(TAG, "Error creating framebufer: " + status);
            checkGlError("FB completeness " + status);
        }

        // Restores default bindings so later drawing goes to the default framebuffer.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		
	}

	/**
	 * Deletes the framebuffer and its depth renderbuffer, if it made one; the textures belong to
	 * the caller.
	 */
	public void freeGLData() {
		GLES20.glDeleteFramebuffers(1, new int[]{framebufferHandle}, 0);
		// When no renderbuffer was made, depthbufferHandle is still 0, and GL ignores deleting
		// name 0.
		GLES20.glDeleteRenderbuffers(1, new int[]{depthbufferHandle}, 0);
	}
    
    private void checkGlError(String op) {
        int error;
        // Loops until the error queue is empty, because GL can hold several errors at once.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            // invalid framebuffer operations are only logged, any other error is fatal
            if (error != GLES20.GL_INVALID_FRAMEBUFFER_OPERATION) {
                throw new RuntimeException(op + ": glError " + error);
            }
        }
    }
}

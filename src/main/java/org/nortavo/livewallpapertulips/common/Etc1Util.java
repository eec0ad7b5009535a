/*
 * Loads an image asset and converts it to RGB 565. It compresses the image to ETC1 and writes the
 * compressed copy to the app's private files. It then uploads the image as a GL texture with the
 * chosen filtering and wrapping. It returns the new texture name, or -1 when an IOException
 * occurs. It must run on a thread with a current GL context.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Etc1Util {

	public static final String TAG = "ETC1 Compression";

	/**
	 * clampToEdge picks clamp or repeat wrapping, and linearFilter picks the minification filter.
	 */
	public static int loadBitmapAsEtc1(String fileName, Context context, Boolean clampToEdge, Boolean linearFilter) {
    	int textureId = -1;
        
        // Path separators become underscores and the extension becomes .pkm, for example
        // "textures/tulip.png" gives "textures_tulip.pkm".
        String cacheFileName = fileName.replace("/", "_");
        
        // replace swaps every occurrence of ".png" or ".jpg", not only the suffix.
        cacheFileName = cacheFileName.replace(".png", ".pkm");
        cacheFileName = cacheFileName.replace(".jpg", ".pkm");
        
        InputStream inputStream = null;
        
        try {
            Log.d(TAG, "Loading texture0 ===================================================");

            Log.d(TAG, "Loading texture0 " + fileName);
            Log.d(TAG, "Loading texture0 " + cacheFileName);
        	
        	File file = new File(context.getFilesDir(), cacheFileName);
        	
            ETC1Util.ETC1Texture etc1Texture = null;
            
        	inputStream = context.getAssets().open(fileName);

            Log.d(TAG, "Loading texture1");
            
    		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
    		// Copying to RGB 565 makes the pixel data 2 bytes per pixel, which matches the pixel
    		// size passed to compressTexture below.
    		bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);

            Log.d(TAG, "Loading texture2");

    		// Copy the decoded bitmap pixels for compression
    		ByteBuffer bitmapData = ByteBuffer.allocateDirect(bitmap.getRowBytes() * bitmap.getHeight());
    		bitmap.copyPixelsToBuffer(bitmapData);
    		((Buffer) bitmapData).position(0);

            Log.d(TAG, "Loading texture3");

        	long startEtcCompression = System.currentTimeMillis();
        	
    		// Compression reads 2 bytes per pixel (RGB 565), with rows of the bitmap's row byte length.
    		etc1Texture = ETC1Util.compressTexture(bitmapData, bitmap.getWidth(), bitmap.getHeight(), 2, bitmap.getRowBytes());
            

    		Log.d(TAG, "Loading texture4 " + etc1Texture.getWidth() + "x" + etc1Texture.getHeight());

    		//Write texture to cache
    		Log.d(TAG, "Encoding time: " + (System.currentTimeMillis() - startEtcCompression));

    		// A failed save is only logged, and the texture is still uploaded below.
    		try (FileOutputStream fos = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE)) {
            	Log.d(TAG, "Saving to " + cacheFileName);
                ETC1Util.writeTexture(etc1Texture, fos);
			} catch (IOException e) {
	            Log.w(TAG, "Could not save texture: " + e );
			}
    		
            
            if (etc1Texture != null) {
            	
            	Log.d(TAG, "Generating GL texture");

            	int[] textureIds = new int[1];
            	GLES20.glGenTextures(1, textureIds, 0);
            	textureId = textureIds[0];
            	
            	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

                // When linearFilter is false, only minification uses nearest, and magnification
                // stays linear.
                if (linearFilter) {
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                } else {
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                }
            	
            	if (clampToEdge) {
                	GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
                	GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
            	} else {
                	GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT );
                	GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT );
            	}
            	
	            // ETC1Util uploads the compressed data when the device supports ETC1. Otherwise it
	            // decodes it to the given RGB 565 format.
	            ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, etc1Texture);
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not load texture: " + e );
        } finally {
    		if (inputStream != null) {
	    		try {
					inputStream.close();
				} catch (IOException e) {
					// ignore
				}
    		}
        }
        
        Log.d(TAG, "texture: " + textureId);

    	return textureId;
    }
    
}

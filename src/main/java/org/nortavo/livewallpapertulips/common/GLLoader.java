/*
 * Loads image assets from the Android asset manager into OpenGL ES textures. It covers bitmaps,
 * PNGs decoded with PNGDecoder, PVRTC, DXT, ETC1, ETC2 and ASTC files, raw half-float or
 * signed-byte data, caller-supplied float buffers, cube maps, and render targets created with no
 * image. Most loaders rewrite the requested name to their format's extension and return the stored
 * handle from mapGPUTextures when that name was loaded before. Otherwise they generate and bind a
 * texture, set filter and wrap parameters, read the bytes (mostly through getCachedStreamForFile
 * and readFile), upload them and record the handle. Raw bytes, decoded pixels and parsed ETC1 data
 * are also kept on the CPU side, so after cleanUpGPUTextures a reload uploads again without
 * rereading the asset. setContext must be called before any method that opens an asset, and every
 * method issues GL calls, so the object must be built and used on the thread whose GL context is
 * current.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;
import android.opengl.GLUtils;
import android.util.Log;

import de.matthiasmann.twl.utils.PNGDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class GLLoader {

	public static final String TAG = "OpenGL Resources Loader";

    /**
     * Length of the .pvr header in bytes. loadPVRTCTexture starts its upload after it and
     * subtracts it from the file length to get the image size.
     */
    private static final int PVR_HEADER_SIZE = 52;
    /**
     * Length of the .dds header that loadDXTTexture skips. Width, height and format are not read
     * from it; the caller passes them in.
     */
    private static final int DDS_HEADER_SIZE = 128;
    /**
     * Length of the .pkm header. loadETC2Texture and loadETC2Cubemap upload everything after it,
     * and read the image dimensions from inside it.
     */
    private static final int PKM_HEADER_SIZE = 16;
    /**
     * Length of the .astc header skipped before upload. getAstcInfo reads the block footprint and
     * the 24-bit dimensions from bytes 4 to 12 inside it.
     */
    private static final int ASTC_HEADER_SIZE = 16;
    private static final int PKM_HEADER_WIDTH_OFFSET = 8; //Offset of the width field in the PKM header
    private static final int PKM_HEADER_HEIGHT_OFFSET = 10; //Offset of the height field in the PKM header

    /**
     * Scratch buffer for the one-argument ensureBufferSize. It is kept while large enough and
     * replaced by a larger direct buffer otherwise.
     */
    private ByteBuffer buffer;
    /**
     * Dimensions of the PNG most recently decoded by loadTextureNonPremultiplied. They are
     * overwritten on each decode, and GLTextureData keeps its own copy for later re-uploads.
     */
    private int texWidth, texHeight;
    /**
     * Read only by loadASTCTexture for 2D textures. loadAstcCubemap never sets the decode
     * precision parameter.
     */
    private boolean m_astcLowPrecisionDecode = false;
    /**
     * GL_MAX_TEXTURE_SIZE as read once in the constructor. loadASTCTexture uses it to skip mip
     * files whose edge is larger than the device allows.
     */
    private int m_maxTextureSize = 0;

    /**
     * Source of getAssets() for every asset read. It stays null until setContext is called, and
     * any asset-opening method then throws NullPointerException.
     */
    private Context context;

    /**
     * CPU-side cache keyed by name. It holds raw file bytes under the asset name, decoded PNG
     * pixels and NPOT storage under name + "-decoded", and depth and float storage descriptions
     * under the plain name. No method here removes entries.
     */
    private HashMap<String, GLTextureData> mapTextures = new HashMap<String, GLTextureData>();
    /**
     * Parsed ETC1 textures keyed by .pkm name. A reload after cleanUpGPUTextures uploads from
     * these without reopening the asset.
     */
    private HashMap<String, ETC1Util.ETC1Texture> mapETC1Textures = new HashMap<String, ETC1Util.ETC1Texture>();
    /**
     * GL handle per name, keyed after the extension rewrite, for example "leaf.pvr" rather than
     * "leaf.png". A hit returns the stored handle and skips all GL work, so filter, wrap and
     * format arguments of the later call are ignored.
     */
    private HashMap<String, Integer> mapGPUTextures = new HashMap<String, Integer>();

    /**
     * Running estimate in bytes of uploaded texture data. Loaders that track it add their own
     * measure: four bytes per bitmap pixel, the whole .pvr file, half a byte per ETC1 pixel, or
     * stride times height for decoded buffers. Only cleanUpGPUTextures resets it.
     */
    private long memoryUsed = 0;


    /**
     * Reads a GL limit, so construction needs a current GL context on the calling thread.
     */
    public GLLoader(){
        int[] textureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        m_maxTextureSize = textureSize[0];
    }

    public int getMaxTextureSize() {
        return m_maxTextureSize;
    }

    /**
     * Forgets every name-to-handle entry and zeros memoryUsed without calling glDeleteTextures.
     * The next load of any name generates a new texture, while raw and decoded bytes in
     * mapTextures and parsed ETC1 data stay cached and are reused.
     */
    public void cleanUpGPUTextures(){
        mapGPUTextures = new HashMap<String, Integer>();
        memoryUsed = 0;
    }

    /**
     * Drains the GL error queue, since glGetError returns one flag per call. Each error is logged,
     * GL_INVALID_FRAMEBUFFER_OPERATION is passed over, and the first other error throws a
     * RuntimeException carrying op. Callers wrapped in a catch of Exception turn that throw into a
     * logged warning; the others pass it on to their caller.
     */
    protected void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            if(error == GLES31.GL_INVALID_FRAMEBUFFER_OPERATION) // Ignore GL_INVALID_FRAMEBUFFER_OPERATION errors
                continue;
            
            throw new RuntimeException(op + ": glError " + error);
        }
    }


    /*
     * When enabled, ASTC textures are decoded with GL_RGBA8 precision;
     * otherwise the driver's default decode precision is used.
     */
    public void setAstcLowPrecisionDecode(boolean m_astcLowPrecisionDecode) {
        this.m_astcLowPrecisionDecode = m_astcLowPrecisionDecode;
    }

    /*
     * Loads the file 'name' as a GLTextureData
     */
    public GLTextureData getCachedDataForFile(String name){

		// Repeated names return the same cached object, so each asset is read from disk at most
		// once per loader.
		if(mapTextures.containsKey(name)){
			return mapTextures.get(name);
		}

		try {
			// Needs setContext to have been called; only IOException is caught below.
			InputStream in = getContext().getAssets().open(name);

			GLTextureData data = new GLTextureData();
			// readFile consumes the asset stream and closes it.
			data.setData(readFile(in));
			mapTextures.put(name, data);
			
			return data;
		} catch (IOException e) {
			Log.e(TAG, "I/O error " + e.getMessage());
			e.printStackTrace();
		}

		// Null means the asset could not be opened. Nothing is cached in that case, so a later
		// call tries again.
		return null;

	}
    
    /**
     * Returns an InputStream over the cached bytes of an asset, reading and caching them on first
     * use. Before handing back a stream, it calls reset on it and ignores any IOException, because
     * an earlier loader may already have read it to the end. Loaders close the returned stream in
     * finally blocks, and the next request for the same name gets the same cached stream object.
     */
    public InputStream getCachedStreamForFile(String name){

        
    	InputStream data = null;
    	
		if(mapTextures.containsKey(name)){
			GLTextureData cached = mapTextures.get(name);
			
			try {
				cached.getStream().reset();
			} catch (IOException e) {
				// Ignore.
			}
			
			data = cached.getStream();
		} else {
	 		try {
				// Same context precondition as getCachedDataForFile.
				InputStream in = getContext().getAssets().open(name);

				GLTextureData d = new GLTextureData();
				
				byte[] bytes = readFile(in);
				d.setData(bytes);
				mapTextures.put(name, d);
				
				// Reset on the first load too, so both paths return the stream in the same state.
				d.getStream().reset();
				data = d.getStream();
				
			} catch (IOException e) {
				Log.e(TAG, "I/O error " + e.getMessage());
				e.printStackTrace();
				// On an open failure the result is null. Loaders that pass it to readFile then
				// throw inside their try block and only log a warning.
				return null;
			}
		}
		
		return data;
	}

    /*
     * Frees the GPU memory used by that texture
     */
    public void unloadTexture(int textureID)
    {
        // Deletes the GL texture but leaves any mapGPUTextures entry in place. For a texture
        // loaded by name, the two-argument form also removes the entry, so a later load of that
        // name creates a new texture.
        int[] textures = { textureID };
        GLES20.glDeleteTextures(1, textures, 0);
    }

    /*
     * Frees the GPU memory used by that texture and removes the texture references from data structures
     */
    public void unloadTexture(int textureID, String name) {
        int[] textures = { textureID };
        GLES20.glDeleteTextures(1, textures, 0);
        // Only the handle entry is dropped. Cached bytes in mapTextures remain, so reloading the
        // name skips the asset read.
        mapGPUTextures.remove(name);
    }

    /*
     * Loads the texture file into the GPU and returns its handle
     */
    public int loadTexture(String file){
        // Uses repeat wrapping.
        return loadTexture(file, false);
    }

    /**
     * Decodes the asset with BitmapFactory and uploads it with GLUtils.texImage2D as level 0 only.
     * clamp_to_edge is a boxed Boolean: the == true test unboxes it, so it must not be null.
     */
    public int loadTexture(String fileName, Boolean clamp_to_edge) {
        if (mapGPUTextures.containsKey(fileName)) {
            return mapGPUTextures.get(fileName);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int handle = textures[0];

        // Binding makes the parameter and upload calls below apply to this handle. The previous
        // binding on the active texture unit is replaced and not restored.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);

        // Nearest minification without a mipmap filter, so the texture is complete with level 0
        // alone.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        if(clamp_to_edge == true) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        }

        // Goes through the byte cache, so a reload after cleanUpGPUTextures does not reopen the
        // asset.
        InputStream is = getCachedStreamForFile(fileName);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Ignore.
            }
        }

        // A failed decode still records the handle. Later calls for this name then return the same
        // texture, which holds no image, without retrying the decode.
        if (bitmap == null) {
            Log.w(TAG, "Could not load texture: " + fileName);
            mapGPUTextures.put(fileName, handle);
            return handle;
        }

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // Counts four bytes per pixel, so a 512 x 512 bitmap adds 1,048,576.
        memoryUsed += bitmap.getWidth() * 4 * bitmap.getHeight();

        // The pixels have been handed to GL, so the bitmap's memory is released at once.
        bitmap.recycle();

        mapGPUTextures.put(fileName, handle);

        return handle;
    }

    /*
     * Loads the .pvr version of the texture into the GPU with the specified compressed format and returns its handle
     */
    public int loadPVRTCTexture(String file, int type){
    	// Repeat wrapping by default.
    	return loadPVRTCTexture(file, type, false);
    }

    /*
     * Loads the .pvr version of the texture into the GPU with the specified compressed format and returns its handle
     */
    public int loadPVRTCTexture(String name, int type, Boolean clamp_to_edge){
        // The asset name and the cache key both become the .pvr name, so "leaf.png" turns into
        // "leaf.pvr". A name without .png is used unchanged.
        name = name.replace(".png", ".pvr");

        if(mapGPUTextures.containsKey(name)){
            return mapGPUTextures.get(name);
        }

        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);


        int handle = texture[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);


        if(clamp_to_edge == true) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        }


        InputStream is = getCachedStreamForFile(name);
        try {

            // We read some header information from the PVR file
            byte buffer[] = readFile(is);
            // Copies the whole file into a little-endian direct buffer and moves its position past
            // the 52-byte header, so the upload reads only the payload.
            ByteBuffer bb = ByteBuffer.allocateDirect(buffer.length).order(ByteOrder.LITTLE_ENDIAN);
            bb.put(buffer);
            bb.position(PVR_HEADER_SIZE);

            ByteBuffer bbheader = ByteBuffer.allocateDirect(PVR_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            // The header is read from its own buffer, so reading ints does not move bb's position.
            // The first three little-endian ints are taken in order as version, height and width.
            bbheader.put(buffer, 0, PVR_HEADER_SIZE).position(0);
            int version = bbheader.getInt();

            // Get the size of the texture dimensions.
            int height = bbheader.getInt();
            int width = bbheader.getInt();

            Log.d(TAG, "Loading PVRTC texture " + name);
            Log.d(TAG, width + "x" + height);


            // The image size is file length minus the header. For example, a 32,820-byte file
            // uploads 32,768 bytes.
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, type, width, height, 0, buffer.length - PVR_HEADER_SIZE, bb);

            // Counts the whole file, header included.
            memoryUsed += buffer.length;

        } catch (Exception e) {
            // Any failure is only logged and the handle is still recorded and returned below. This
            // includes a null stream, or a file shorter than 52 bytes, whose header copy then
            // fails.
            Log.w(TAG, "Could not load texture: " + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Ignore.
            }
        }

        mapGPUTextures.put(name, handle);
        return handle;
    }

    /*
     * Loads the .dds version of the texture and returns its handle
     */
    public int loadDXTTexture(String file, int textureType, int width, int height){
    	// Compressed format, width and height come from the caller, and the .dds header is skipped
    	// unparsed. The cache key is the .dds name.
    	file = file.replace(".png", ".dds");

        if(mapGPUTextures.containsKey(file)){
            return mapGPUTextures.get(file);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

        InputStream is = getCachedStreamForFile(file);
        try {
            byte buffer[] = readFile(is);

            ByteBuffer bb = ByteBuffer.allocateDirect(buffer.length).order(ByteOrder.LITTLE_ENDIAN);
            bb.put(buffer);
            bb.position(DDS_HEADER_SIZE);

            // The size is file length minus the 128 header bytes. At DXT1's 8 bytes per 4 x 4
            // block, a 256 x 256 image needs 32,768 bytes, so its file holds 32,896.
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, textureType, width, height, 0, buffer.length - DDS_HEADER_SIZE, bb);
        } catch (Exception e) {
            Log.w(TAG, "Could not load texture: " + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Ignore.
            }
        }

        mapGPUTextures.put(file, handle);
        return handle;
    }

    public int loadETC1Texture(String file){
        return loadETC1Texture(file, false, false);
    }

    public int loadETC1Texture(String file, Boolean clamp_to_edge){
        return loadETC1Texture(file, clamp_to_edge, false);
    }


    /*
     * Loads the .pkm version of the texture and returns its handle
     */
    public int loadETC1Texture(String file, Boolean clamp_to_edge, Boolean mipmap){
        // The cache key and asset name become the .pkm name.
        file = file.replace(".png", ".pkm");

        if(mapGPUTextures.containsKey(file)){
            return mapGPUTextures.get(file);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);

        // mipmap only changes the min filter from NEAREST to LINEAR. No extra levels are loaded
        // here, so both settings sample level 0 alone.
        if(mipmap){
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        } else {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }

        if(clamp_to_edge == true){
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        }

        InputStream is = null;
        try {

            ETC1Util.ETC1Texture texture;
            // Parsed ETC1 data outlives cleanUpGPUTextures, so a reload uploads from memory.
            // memoryUsed grows only when a file is parsed.
            if(mapETC1Textures.containsKey(file)){
                texture = mapETC1Textures.get(file);
            } else {
                is = getContext().getAssets().open(file);
                // The asset is opened directly rather than through getCachedStreamForFile, and
                // only the parsed texture is cached.
                texture = ETC1Util.createTexture(is);
                mapETC1Textures.put(file, texture);

                // ETC1 stores half a byte per pixel, so a 1024 x 1024 texture adds 524,288.
                memoryUsed += texture.getWidth() * texture.getHeight() / 2;
            }

            // ETC1Util.loadTexture uploads the compressed data when the device supports ETC1.
            // Otherwise it decodes the data to the RGB 565 format and type given here.
            ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, texture);
        } catch (IOException e) {
            Log.w(TAG, "Could not load texture: " + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Ignore.
            }
        }

        mapGPUTextures.put(file, handle);
        return handle;
    }
    
    /**
     * Linear filtering in both directions, with repeat wrapping.
     */
    public int loadETC2Texture(String file, int internalFormat){
    	return loadETC2Texture(file, internalFormat, false, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
    }

    /*
     * Loads the .pkm version of the texture with the specified compressed format and returns its handle
     */
    public int loadETC2Texture(String file, int internalFormat, Boolean clamp_to_edge, int minFilter, int magFilter){
        // The cache key is the .pkm name. The compressed format comes from internalFormat, not
        // from the file.
        file = file.replace(".png", ".pkm");

        if(mapGPUTextures.containsKey(file)){
            return mapGPUTextures.get(file);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);

        if(clamp_to_edge == true){
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT);
        }
     
        byte[] buffer;

        InputStream is = getCachedStreamForFile(file);
        try {
        	buffer = readFile(is);
        	
        	// The payload is uploaded as raw bytes starting right after the 16-byte header, so the
        	// whole file is copied once and positioned past it.
        	ByteBuffer pixels = ByteBuffer.allocateDirect(buffer.length).order(ByteOrder.LITTLE_ENDIAN);	
        	pixels.put(buffer).position(PKM_HEADER_SIZE);
        	
        	// PKM stores its dimensions big-endian, so they are read from a separate big-endian
        	// buffer. The absolute getShort calls move no position.
        	ByteBuffer myHeaderByteBuffer = ByteBuffer.allocateDirect(PKM_HEADER_SIZE).order(ByteOrder.BIG_ENDIAN);
        	myHeaderByteBuffer.put(buffer, 0, PKM_HEADER_SIZE).position(0);	        
        	short width = myHeaderByteBuffer.getShort(PKM_HEADER_WIDTH_OFFSET);
            short height = myHeaderByteBuffer.getShort(PKM_HEADER_HEIGHT_OFFSET);
        	
            // The image size is the file length minus 16. A 256 x 256 texture at 8 bytes per 4 x 4
            // block gives 32,768 bytes of payload in a 32,784-byte file.
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, buffer.length - PKM_HEADER_SIZE, pixels);
			// A GL error throws here and is logged by the catch below, so the handle is still
			// recorded and returned.
			checkGlError("Loading of ETC2 texture; call to glCompressedTexImage2D()");
			
        } catch (Exception e) {
            Log.w(TAG, "Could not load ETC2 texture " + file + ": " + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Ignore.
            }
        }

        mapGPUTextures.put(file, handle);
        return handle;
    }

    /*
     * Loads a half-float texture from the raw data in the given file and returns its handle
     */
    public int loadFp16Texture(String file, int width, int height, int minFilter, int magFilter, boolean clamp_to_edge, int componentsCount){
    	// Defaults to half-float components.
    	return loadFp16Texture(file, width, height, minFilter, magFilter, clamp_to_edge, componentsCount, FloatingPointTextureFormat.FP16);
    }
    
    /**
     * Uploads a headerless asset as raw pixels of the given width and height. With FP16 each
     * component is a half float; otherwise each is a signed byte stored in a SNORM format.
     * componentsCount of 1, 2 or 4 selects R, RG or RGBA, and any other value keeps RGB.
     */
    public int loadFp16Texture(String file, int width, int height, int minFilter, int magFilter, boolean clamp_to_edge, int componentsCount, FloatingPointTextureFormat format){

        // The cache key is the name exactly as passed; no extension is rewritten.
        if(mapGPUTextures.containsKey(file)){
            return mapGPUTextures.get(file);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
        
        if(clamp_to_edge == true){
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT);
        }
        
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);        
     
        byte[] buffer;

        InputStream is = getCachedStreamForFile(file);
        try {
        	buffer = readFile(is);
        	
        	ByteBuffer pixels = ByteBuffer.allocateDirect(buffer.length).order(ByteOrder.LITTLE_ENDIAN);	
        	// The whole file is pixel data, so the upload starts at offset 0.
        	pixels.put(buffer).position(0);

            int internalFormat = format == FloatingPointTextureFormat.FP16 ? GLES30.GL_RGB16F : GLES30.GL_RGB8_SNORM;
            int type = format == FloatingPointTextureFormat.FP16 ? GLES30.GL_HALF_FLOAT : GLES30.GL_BYTE;

            int dataFormat = GLES30.GL_RGB;
            if(componentsCount == 2){
                internalFormat = format == FloatingPointTextureFormat.FP16 ? GLES30.GL_RG16F : GLES30.GL_RG8_SNORM;
                dataFormat = GLES30.GL_RG;
            } else if(componentsCount == 1){
                internalFormat = format == FloatingPointTextureFormat.FP16 ? GLES30.GL_R16F : GLES30.GL_R8_SNORM;
                dataFormat = GLES30.GL_RED;
            } else if(componentsCount == 4){
                internalFormat = format == FloatingPointTextureFormat.FP16 ? GLES30.GL_RGBA16F : GLES30.GL_RGBA8_SNORM;
                dataFormat = GLES30.GL_RGBA;
            }

            // Rows in the file are tightly packed: an RGB FP16 row 5 pixels wide is 30 bytes,
            // which the default alignment of 4 would read as 32. The setting stays in effect for
            // later uploads on the same context.
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, internalFormat, width, height , 0, dataFormat, type, pixels);
			checkGlError("Loading of FP texture; call to glTexImage2D()");
			
        } catch (Exception e) {
            Log.w(TAG, "Could not load FP texture " + file + ": " + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Ignore.
            }
        }

        mapGPUTextures.put(file, handle);
        return handle;
    }


    /**
     * Uploads caller-supplied 32-bit float data. file is only the cache key and no asset is read.
     * The component-count mapping matches loadFp16Texture, and the data's size must match width,
     * height and components.
     */
    public int loadFp32Texture(String file, Buffer data, int width, int height, int minFilter, int magFilter, boolean clamp_to_edge, int componentsCount) {

        if (mapGPUTextures.containsKey(file)) {
            return mapGPUTextures.get(file);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);

        if (clamp_to_edge == true) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT);
        }

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);

        try {
            // The upload reads from the buffer's position, so the caller's buffer is rewound first
            // and left at 0.
            data.position(0);

            int componentType = GLES30.GL_FLOAT;
            int internalFormat = GLES30.GL_RGB32F;
            int dataFormat = GLES30.GL_RGB;
            if (componentsCount == 2) {
                internalFormat = GLES30.GL_RG32F;
                dataFormat = GLES30.GL_RG;
            } else if (componentsCount == 1) {
                internalFormat = GLES30.GL_R32F;
                dataFormat = GLES30.GL_RED;
            } else if (componentsCount == 4) {
                internalFormat = GLES30.GL_RGBA32F;
                dataFormat = GLES30.GL_RGBA;
            }

            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, dataFormat, componentType, data);
            checkGlError("Loading of FP texture; call to glTexImage2D()");
        } catch (Exception e) {
            Log.w(TAG, "Could not load FP texture " + file + ": " + e);
        }

        mapGPUTextures.put(file, handle);

        return handle;
    }

    /*
     * Loads the ETC1 mipmap levels of the texture and returns its handle
     */
    public int loadETC1TextureWithMipmaps(String file, int max_mipmap){
        // Reduces the name to a base: "grass.png" becomes "grass.pkm" and then "grass". Levels are
        // then read from grass_0.pkm up to grass_<max_mipmap>.pkm.
        file = file.replace(".png", ".pkm");
        file = file.replace(".pkm", "");


        // There is no cache lookup or entry, so each call generates a new texture that
        // mapGPUTextures does not track.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
        // The mipmapped min filter samples levels above 0, so a file is expected for every level
        // through max_mipmap.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

        // File suffix _n is uploaded to GL level n, using the same ETC1 fallback as
        // loadETC1Texture.
        for(int level = 0; level <= max_mipmap; level++){
            InputStream is = getCachedStreamForFile(file + "_"+ level + ".pkm");

            try {

                ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, level, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, is);

            } catch (IOException e) {
                Log.w(TAG, "Could not load texture: " + e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Could not load texture: " + e);
                }
            }
        }
        return handle;
    }

    /**
     * Keeps the field buffer when its capacity already covers size. clear then resets only its
     * position and limit; the old bytes are not zeroed. Otherwise a new direct buffer of exactly
     * size bytes is allocated.
     */
    private void ensureBufferSize(int size){
    	if(buffer == null || buffer.capacity() <  size){
    		buffer = ByteBuffer.allocateDirect(size);
		} else {
			buffer.clear();
		}
    }

    /**
     * Same rule for a buffer held elsewhere, with null also leading to allocation. The caller must
     * store the return value, since a replacement is a new object.
     */
    private ByteBuffer ensureBufferSize(ByteBuffer buffer, int size){
    	if(buffer == null || buffer.capacity() <  size){
    		buffer = ByteBuffer.allocateDirect(size);
		} else {
			buffer.clear();
		}
    	return buffer;
    }


    /**
     * Not flipped, with alpha, and with default filtering.
     */
    public int loadTextureNonPremultiplied(String file, final Boolean clamp_to_edge) {
        return loadTextureNonPremultiplied(file, clamp_to_edge, false, true, null);
    }

    public int loadTextureNonPremultiplied(String file, final Boolean clamp_to_edge, boolean flipped) {
        return loadTextureNonPremultiplied(file, clamp_to_edge, flipped, true, null);
    }

    /**
     * Decodes the PNG itself with PNGDecoder into a direct buffer and uploads it with
     * glTexImage2D, so pixels do not pass through BitmapFactory. Decoded bytes are cached under
     * file + "-decoded", so a call after a GPU cache reset re-uploads them without decoding.
     * hasAlpha chooses 4 or 3 bytes per pixel and the requested format; flipped decodes rows in
     * reverse order.
     */
    public int loadTextureNonPremultiplied(String file, final Boolean clamp_to_edge, boolean flipped, boolean hasAlpha, MinMagFilter filter) {

        if (mapGPUTextures.containsKey(file)) {
            return mapGPUTextures.get(file);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
        // A MinMagFilter overrides the default of nearest minification and linear magnification.
        if(filter != null){
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter.minFilter);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter.magFilter);
        } else {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }

        if(clamp_to_edge == true) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        }

        InputStream is = null;
        try {
        	// The decoded pixels get their own key, apart from raw bytes that other loaders cache
        	// under the plain name.
        	String newFile = file + "-decoded";
        	
        	if(mapTextures.containsKey(newFile)){
        		GLTextureData data = mapTextures.get(newFile);
        		// Rewinds the cached pixels, because the upload reads from the buffer's position.
        		data.getBuffer().position(0);
        		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, data.getGlInternalFormat(), data.getWidth(), data.getHeight(), 0, 
        				data.getGlFormat(), GLES20.GL_UNSIGNED_BYTE, data.getBuffer());
        	} else {
        		GLTextureData data = new GLTextureData();
        		is = getContext().getAssets().open(file);
	            // The asset is opened directly, so only the decoded result is cached, not the raw
	            // PNG bytes.
	            PNGDecoder decoder = new PNGDecoder(is);
	            
	                texWidth = decoder.getWidth();
	                texHeight = decoder.getHeight();
	            // Row length in bytes: a 300-pixel-wide image gives 1200 with alpha and 900
	            // without. The buffer then holds stride times height, for example 1200 x 200 =
	            // 240,000 bytes.
	            int stride = hasAlpha ? texWidth * 4 : 3 * texWidth;

                data.setBuffer(ensureBufferSize(data.getBuffer(), stride * texHeight));

                // decide texture format
	            PNGDecoder.Format format;
	            if(hasAlpha) {
                    // decideTextureFormat can return a different format from the one requested,
                    // depending on the image's own color type. The switch maps whatever it returns
                    // to the matching GL format.
                    format = decoder.decideTextureFormat(PNGDecoder.Format.RGBA);
                } else {
                    format = decoder.decideTextureFormat(PNGDecoder.Format.RGB);
                }

	            int glFormat = 0;
	            switch(format) {
	                case ALPHA:
	                    glFormat = GLES20.GL_ALPHA;
	                    break;
	                case LUMINANCE:
	                    glFormat = GLES20.GL_LUMINANCE;
	                    break;
	                case LUMINANCE_ALPHA:
	                    glFormat = GLES20.GL_LUMINANCE_ALPHA;
	                    break;
	                case RGB:
	                    glFormat = GLES20.GL_RGB;
	                    break;
	                case RGBA:
	                    glFormat = GLES20.GL_RGBA;
	                    break;
	                case BGRA:
	                    // These exceptions are not IOException, so they escape the catch below and
	                    // the handle is not recorded.
	                    throw new UnsupportedOperationException("PNG format not supported: " + PNGDecoder.Format.BGRA);
	                default:
	                    throw new UnsupportedOperationException("PNG format not handled: " + format);
	            }


                if(flipped){
                    decoder.decodeFlipped(data.getBuffer(), stride, format);
                } else {
                    decoder.decode(data.getBuffer(), stride, format);
                }

	            // flip sets the limit to the bytes written and the position to 0, so the buffer
	            // covers exactly the decoded pixels.
	            data.getBuffer().flip();
	
	            // Counted once per decode; re-uploads from the cache add nothing.
	            memoryUsed += stride * texHeight;
	            
	            mapTextures.put(newFile, data);
	
	            data.getBuffer().position(0);
	
	            // set up the texture properties
	            data.setGlFormat(glFormat);
	            // Internal format equals the pixel format, as OpenGL ES 2.0 uploads require.
	            data.setGlInternalFormat(glFormat);
	            data.setWidth(texWidth);
	            data.setHeight(texHeight);
	
	            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glFormat, texWidth, texHeight, 0, glFormat, GLES20.GL_UNSIGNED_BYTE, data.getBuffer());
	
	            // A GL error here throws a RuntimeException, which the IOException catch does not
	            // stop.
	            checkGlError("create texture");
        	}
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Ignore.
            }
        }

        mapGPUTextures.put(file, handle);
        return handle;
    }

    /**
     * Creates a texture of the given size whose pixel buffer is allocated but never written here.
     * Linear filtering, clamp-to-edge wrapping and no mipmaps keep a non-power-of-two size usable
     * under OpenGL ES 2.0.
     */
    public int createNPOTTexture(String file, int width, int height, boolean hasAlpha) {
        if (mapGPUTextures.containsKey(file)) {
            return mapGPUTextures.get(file);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);


            // Uses the same "-decoded" key form as loadTextureNonPremultiplied. A cached entry is
            // re-uploaded with its stored size and format, ignoring the width, height and hasAlpha
            // passed now.
            String newFile = file + "-decoded";

            if(mapTextures.containsKey(newFile)){
                GLTextureData data = mapTextures.get(newFile);
                data.getBuffer().position(0);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, data.getGlInternalFormat(), data.getWidth(), data.getHeight(), 0,
                        data.getGlFormat(), GLES20.GL_UNSIGNED_BYTE, data.getBuffer());
            } else {
                GLTextureData data = new GLTextureData();

                // Same 4 or 3 bytes per pixel rule, so 1920 x 1080 with alpha counts 8,294,400
                // bytes.
                int stride = hasAlpha ? width * 4 : 3 * width;
                data.setBuffer(ensureBufferSize(data.getBuffer(), stride * height));
                int glFormat = hasAlpha ? GLES20.GL_RGBA : GLES20.GL_RGB;


                data.getBuffer().flip();

                memoryUsed += stride * height;
                mapTextures.put(newFile, data);

                data.getBuffer().position(0);

                // set up the texture properties
                data.setGlFormat(glFormat);
                data.setGlInternalFormat(glFormat);
                data.setWidth(width);
                data.setHeight(height);

                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0,
                        glFormat, GLES20.GL_UNSIGNED_BYTE, data.getBuffer());

                checkGlError("create texture");
            }

        mapGPUTextures.put(file, handle);
        return handle;
    }

    /**
     * Allocates immutable multisampled storage (OpenGL ES 3.1) with 8-bit RGBA or RGB per sample
     * and fixed sample locations, then unbinds it. Nothing is cached, so each call makes a new
     * texture that the caller must delete.
     */
    public int createMultisampledTexture(int samples, int width, int height, boolean hasAlpha) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D_MULTISAMPLE, handle);

        GLES31.glTexStorage2DMultisample(GLES31.GL_TEXTURE_2D_MULTISAMPLE, samples, hasAlpha ? GLES31.GL_RGBA8 : GLES31.GL_RGB8, width, height, true);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D_MULTISAMPLE, 0);
        checkGlError("create texture");
        return handle;
    }

    /**
     * Plain depth texture with no comparison mode.
     */
    public int createDepthTexture(String file, int width, int height) {
        return createDepthTexture(file, width,height, false);
    }

    /*
     * Generates depth texture without filling it with data
     */
    public int createDepthTexture(String file, int width, int height, boolean shadowMap) {

        // Unlike most loaders, a cache hit here is logged.
        if(mapGPUTextures.containsKey(file)){
            Log.d(TAG, "Texture '" + file + "' is already in GPU, reusing it.");
            return mapGPUTextures.get(file);
        }

        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, handle);

        // Shadow-map mode turns on depth comparison. Sampling through a shadow sampler returns
        // whether the reference value is less than or equal to the stored depth, and linear
        // filtering blends those results.
        if(shadowMap) {
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_COMPARE_MODE, GLES30.GL_COMPARE_REF_TO_TEXTURE);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_COMPARE_FUNC, GLES30.GL_LEQUAL);
        } else {
            // Without comparison, depth values are sampled directly with nearest filtering.
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
        }
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

        GLTextureData data;
        // The storage description is cached under the plain name. A call after a GPU cache reset
        // reuses the first width and height and ignores new ones.
        if(mapTextures.containsKey(file)){
            data = mapTextures.get(file);
        } else {
            data = new GLTextureData();
            mapTextures.put(file, data);

            data.setGlFormat(GLES30.GL_DEPTH_COMPONENT);
            data.setGlInternalFormat(GLES30.GL_DEPTH_COMPONENT16);
            data.setGlType(GLES30.GL_UNSIGNED_SHORT);
            data.setWidth(width);
            data.setHeight(height);
        }

        // Null data allocates 16-bit depth storage without filling it.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, data.getGlInternalFormat(), data.getWidth(), data.getHeight(),
                  0, data.getGlFormat(), data.getGlType(), null);

        checkGlError("create texture");

        mapGPUTextures.put(file, handle);

        return handle;
    }

    /**
     * Creates an RGBA texture whose buffer is allocated but not filled, with nearest filtering and
     * clamp-to-edge wrapping. It is cached under the plain name, and a later call re-uploads the
     * stored size and format.
     */
    public int createFloatRGBATexture(String file, int width, int height) {
        if (mapGPUTextures.containsKey(file)) {
            Log.d(TAG, "Texture '" + file + "' is already in GPU, reusing it.");
            return mapGPUTextures.get(file);
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

        if(mapTextures.containsKey(file)){
            GLTextureData data = mapTextures.get(file);
            data.getBuffer().position(0);

            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, data.getGlInternalFormat(), data.getWidth(), data.getHeight(), 0,
                    data.getGlFormat(), HALF_FLOAT_OES, data.getBuffer());
        } else {
            GLTextureData data = new GLTextureData();

            // Sixteen bytes per pixel are reserved and counted, so a 256 x 256 texture adds
            // 1,048,576 to memoryUsed.
            int stride = width * 4 * 4;
            data.setBuffer(ensureBufferSize(data.getBuffer(), stride * height));
            int glFormat = GLES20.GL_RGBA;

            data.getBuffer().flip();

            memoryUsed += stride * height;
            mapTextures.put(file, data);

            data.getBuffer().position(0);

            // set up the texture properties
            data.setGlFormat(glFormat);
            data.setGlInternalFormat(glFormat);
            data.setWidth(width);
            data.setHeight(height);

            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat, HALF_FLOAT_OES, data.getBuffer());

            checkGlError("create texture");
        }


        mapGPUTextures.put(file, handle);

        return handle;
    }


    /**
     * Returns a heap copy of the bytes from 0 to the original's limit, with the same capacity as
     * the original. The original ends at position 0 with its limit unchanged, and the copy is
     * flipped to read from 0 to the copied length.
     */
    private ByteBuffer cloneByteBuffer(final ByteBuffer original) {
        // Create clone with same capacity as original.
        final ByteBuffer clone = ByteBuffer.allocate(original.capacity());

        // Copy from the start of the original and rewind it again afterwards.
        original.rewind();
        clone.put(original);
        original.rewind();
        clone.flip();
        return clone;
    }


    /**
     * Loads six ETC1 .pkm files as the faces of a new cube map, named from the input without its
     * extension: "sky.png" gives sky-posx.pkm, sky-negx.pkm and so on. Faces are visited in
     * Hashtable key order, not the order of the put calls, but each face uploads on its own. The
     * result is not recorded in mapGPUTextures.
     */
    public int loadETC1Cubemap(String textureFileName) {

        String baseName = textureFileName.replace(".png", ".pkm");

        int[] texColorMap = new int[1];
        GLES20.glGenTextures(1, texColorMap, 0 );
        // These checks sit outside any try, so a GL error during setup reaches the caller as a
        // RuntimeException.
        checkGlError("loadETC1Cubemap glGenTextures");
        int textureID = texColorMap[0];

        GLES20.glBindTexture( GLES20.GL_TEXTURE_CUBE_MAP, textureID );
        checkGlError("loadETC1Cubemap glBindTexture");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("loadETC1Cubemap glTexParameteri wrap");
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        // Nearest minification without mipmaps, so each face needs only level 0.
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
        checkGlError("loadETC1Cubemap glTexParameteri filter");

        String textureFileNameFace;
        // Cuts at the last dot, so "sky.pkm" gives "sky", while a name with no dot is used whole.
        if (baseName.lastIndexOf(".") != -1) {
            textureFileNameFace = baseName.substring(0, baseName.lastIndexOf("."));
        } else {
            textureFileNameFace = baseName;
        }

        Hashtable<Integer, String> mapFaceTextures = new Hashtable<Integer, String>();
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, textureFileNameFace + "-posx.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, textureFileNameFace + "-negx.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, textureFileNameFace + "-posy.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, textureFileNameFace + "-negy.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, textureFileNameFace + "-posz.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, textureFileNameFace + "-negz.pkm");

        for( Integer face : mapFaceTextures.keySet() ) {


            InputStream is = getCachedStreamForFile( mapFaceTextures.get(face) );
            try {
                // A GL error throws a RuntimeException that the IOException catch does not handle,
                // so it ends the loop and reaches the caller after the stream is closed.
                ETC1Util.loadTexture(face, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, is);
                checkGlError("loadETC1Cubemap loadTexture: " + mapFaceTextures.get(face));
            } catch (IOException e) {
                Log.w(TAG, "Could not load texture: " + e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }


        return textureID;

    }

    /**
     * Same face naming and setup as loadETC1Cubemap. Each face's PKM header is parsed here, and
     * the face is uploaded with the given compressed format at the size read from its own header.
     */
    public int loadETC2Cubemap(String textureFileName, int internalFormat) {

        String baseName = textureFileName.replace(".png", ".pkm");

        byte[] buffer;

        int[] texColorMap = new int[1];
        GLES20.glGenTextures(1, texColorMap, 0 );
        checkGlError("loadETC1Cubemap glGenTextures");
        int textureID = texColorMap[0];

        GLES20.glBindTexture( GLES20.GL_TEXTURE_CUBE_MAP, textureID );
        checkGlError("loadETC1Cubemap glBindTexture");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("loadETC1Cubemap glTexParameteri wrap");
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
        checkGlError("loadETC1Cubemap glTexParameteri filter");

        String textureFileNameFace;
        if (baseName.lastIndexOf(".") != -1) {
            textureFileNameFace = baseName.substring(0, baseName.lastIndexOf("."));
        } else {
            textureFileNameFace = baseName;
        }

        Hashtable<Integer, String> mapFaceTextures = new Hashtable<Integer, String>();
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, textureFileNameFace + "-posx.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, textureFileNameFace + "-negx.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, textureFileNameFace + "-posy.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, textureFileNameFace + "-negy.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, textureFileNameFace + "-posz.pkm");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, textureFileNameFace + "-negz.pkm");

        for( Integer face : mapFaceTextures.keySet() ) {


            InputStream is = getCachedStreamForFile( mapFaceTextures.get(face) );
            try {
                // Any failure on a face, GL errors included, is caught for that face alone, so the
                // remaining faces still load.
                buffer = readFile(is);

                ByteBuffer pixels = ByteBuffer.allocateDirect(buffer.length).order(ByteOrder.LITTLE_ENDIAN);
                pixels.put(buffer).position(PKM_HEADER_SIZE);

                ByteBuffer myHeaderByteBuffer = ByteBuffer.allocateDirect(PKM_HEADER_SIZE).order(ByteOrder.BIG_ENDIAN);
                myHeaderByteBuffer.put(buffer, 0, PKM_HEADER_SIZE).position(0);
                short width = myHeaderByteBuffer.getShort(PKM_HEADER_WIDTH_OFFSET);
                short height = myHeaderByteBuffer.getShort(PKM_HEADER_HEIGHT_OFFSET);

                GLES20.glCompressedTexImage2D(face, 0, internalFormat, width, height, 0, buffer.length - PKM_HEADER_SIZE, pixels);
                checkGlError("Loading of ETC2 texture; call to glCompressedTexImage2D()");

            } catch (Exception e) {
                Log.w(TAG, "Could not load ETC2 texture: " + e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }


        return textureID;

    }

    // -1 and -2 select the RGBA or sRGB ASTC format matching the block size in the file header
    public int loadAstcRgbaCubemap(String textureFileName) {
        return loadAstcCubemap( textureFileName, -1 );
    }

    public int loadAstcSrgbCubemap(String textureFileName) {
        return loadAstcCubemap( textureFileName, -2 );
    }

    /**
     * Loads six .astc files as cube faces, named like the ETC cube maps but with the .astc
     * extension. A negative internalFormat is resolved once, by block size, from the first face
     * read; any other value is used as given. Width and height always come from each face's own
     * header.
     */
    public int loadAstcCubemap(String textureFileName, int internalFormat) {

        String baseName = textureFileName.replace(".png", ".astc");

        int[] texColorMap = new int[1];
        GLES20.glGenTextures(1, texColorMap, 0 );
        checkGlError("loadAstcCubemap glGenTextures");
        int textureID = texColorMap[0];

        GLES20.glBindTexture( GLES20.GL_TEXTURE_CUBE_MAP, textureID );
        checkGlError("loadAstcCubemap glBindTexture");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("loadAstcCubemap glTexParameteri wrap");
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
        checkGlError("loadAstcCubemap glTexParameteri filter");

        String textureFileNameFace;
        if (baseName.lastIndexOf(".") != -1) {
            textureFileNameFace = baseName.substring(0, baseName.lastIndexOf("."));
        } else {
            textureFileNameFace = baseName;
        }

        Hashtable<Integer, String> mapFaceTextures = new Hashtable<Integer, String>();
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, textureFileNameFace + "-posx.astc");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, textureFileNameFace + "-negx.astc");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, textureFileNameFace + "-posy.astc");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, textureFileNameFace + "-negy.astc");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, textureFileNameFace + "-posz.astc");
        mapFaceTextures.put(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, textureFileNameFace + "-negz.astc");

        for( Integer face : mapFaceTextures.keySet() ) {

            // Faces go through the byte cache, so a reload reuses bytes already read.
            InputStream is = getCachedStreamForFile( mapFaceTextures.get(face) );

            try {
                byte[] buffer = readFile(is);
                ByteBuffer pixels = ByteBuffer.allocateDirect(buffer.length).order(ByteOrder.LITTLE_ENDIAN);
                pixels.put(buffer).position(ASTC_HEADER_SIZE);

                // Parsed for every face even when the format is fixed, because the face size comes
                // from it.
                AstcInfo info = getAstcInfo( buffer );

                // the format picked for the first face is reused for the rest
                if(internalFormat < 0){
                    if(internalFormat == -1 ) {
                        internalFormat = info.getRGBACompression();
                    } else {
                        internalFormat = info.getSRGBCompression();
                    }
                }

                // An upload error on one face is logged, and the loop moves on to the next face.
                try {
                    GLES20.glCompressedTexImage2D(face, 0, internalFormat, info.width, info.height, 0, buffer.length - ASTC_HEADER_SIZE, pixels);
                    checkGlError("Loading of ASTC texture '" + baseName + "'; call to glCompressedTexImage2D()");
                } catch (Exception e) {
                    Log.w(TAG, "Could not load ASTC texture: " + e);
                }

            } catch (Exception e) {
                Log.w(TAG, "Could not load ASTC texture: " + e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    // Ignore.
                }
            }


        }


        return textureID;

    }

    // ASTC Module

    public int loadAstcRgbaTexture(String file){
        // The arguments -1, -1, -1 select the RGBA format by block size and take width and height
        // from the header.
        return loadASTCTexture(file, -1, -1, -1, false, true);
    }

    public int loadAstcRgbaTexture(String file, boolean clamp_to_edge){
        return loadASTCTexture(file, -1, -1, -1, clamp_to_edge, true);
    }

    public int loadAstcRgbaTexture(String file, int max_mipmap) {
        return loadASTCTexture(file, -1, -1, -1, false, true, max_mipmap, null);
    }

    public int loadAstcRgbaTexture(String file, int max_mipmap, boolean clamp_to_edge)
    {
        return loadASTCTexture(file, -1, -1, -1, clamp_to_edge, true, max_mipmap, null);
    }


    public int loadAstcSrgbTexture(String file){
        // -2 selects the sRGB format by block size.
        return loadASTCTexture(file, -2, -1, -1, false, true);
    }

    public int loadAstcSrgbTexture(String file, boolean clamp_to_edge){
        return loadASTCTexture(file, -2, -1, -1, clamp_to_edge, true);
    }

    public int loadAstcSrgbTexture(String file, int max_mipmap) {
        return loadASTCTexture(file, -2, -1, -1, false, true, max_mipmap, null);
    }

    public int loadAstcSrgbTexture(String file, int max_mipmap, boolean clamp_to_edge)
    {
        return loadASTCTexture(file, -2, -1, -1, clamp_to_edge, true, max_mipmap, null);
    }

    /**
     * With a non-negative internalFormat the given width and height are used, since the header is
     * parsed only for negative formats.
     */
    public int loadASTCTexture(String file, int internalFormat, int width, int height) {
        return loadASTCTexture(file, internalFormat, width, height, false, true, -1, null);
    }

    public int loadASTCTexture(String file, int internalFormat, int width, int height, Boolean clamp_to_edge, Boolean mipmap) {
        return loadASTCTexture(file, internalFormat, width, height, clamp_to_edge, mipmap, -1, null);
    }


    /**
     * Loads a 2D ASTC texture from one file when max_mipmap is -1, or from a chain of numbered
     * files otherwise. The cache key is the .astc name, and the chain files are named from it
     * without the extension: "bark.png" gives "bark.astc" and files bark_0.astc, bark_1.astc and
     * so on. internalFormat -1 or -2 picks RGBA or sRGB from the header's block size and also
     * takes the size from it.
     */
    public int loadASTCTexture(String file, int internalFormat, int width, int height, Boolean clamp_to_edge, Boolean mipmap, int max_mipmap, MinMagFilter filter){
        String inputFile = file.replace(".png", ".astc");
        String baseName = inputFile.replace(".astc", "");

        if(mapGPUTextures.containsKey(inputFile)){
            return mapGPUTextures.get(inputFile);
        }



        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int handle = textures[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);

        // An explicit MinMagFilter wins. Otherwise a chain gets LINEAR_MIPMAP_NEAREST
        // minification, and a single file gets LINEAR when mipmap is true and NEAREST when it is
        // false; magnification is LINEAR in every default case.
        if(filter != null){
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter.minFilter);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter.magFilter);
        } else if(mipmap){
            if(max_mipmap == -1){
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            } else {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            }

        } else {
            if(max_mipmap == -1){
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            } else {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            }

        }


        if(clamp_to_edge == true){
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        }


        // Set before any upload, and only on this 2D path.
        if(m_astcLowPrecisionDecode) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, TEXTURE_ASTC_DECODE_PRECISION_EXT, GLES31.GL_RGBA8);
            checkGlError("Loading of ASTC texture; set ASTC presicion GL_RGBA8");
        }

        // -1 means a single file named by inputFile.
        if(max_mipmap == -1){
            InputStream is = getCachedStreamForFile(inputFile);
            try {

                byte[] buffer = readFile(is);
                ByteBuffer pixels = ByteBuffer.allocateDirect(buffer.length).order(ByteOrder.LITTLE_ENDIAN);
                pixels.put(buffer).position(ASTC_HEADER_SIZE);

                int format = internalFormat;

                if(internalFormat < 0){
                    AstcInfo info = getAstcInfo( buffer );
                    if(internalFormat == -1 ){
                        format = info.getRGBACompression();
                    } else {
                        format = info.getSRGBCompression();
                    }
                    width = info.width;
                    height = info.height;
                }


                // The size is file length minus the 16-byte header.
                GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, buffer.length - ASTC_HEADER_SIZE, pixels);
                checkGlError("Loading of ASTC texture '" + inputFile + "'; call to glCompressedTexImage2D()");

            } catch (Exception e) {
                Log.w(TAG, "Could not load ASTC texture: " + e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    // Ignore.
                }
            }

        } else {

            // fromLevel is the first file index uploaded, and currentLevel is the GL level it goes
            // to. currentLevel grows only for files actually read, because skipped levels continue
            // before the increment at the end of the loop.
            int fromLevel = 0, currentLevel = 0;

            // The result is truncated to an int, so a non-power-of-two size such as 3000 gives 11.
            int maxTextureSizeLog2 = log2( m_maxTextureSize );

            // The base level edge is taken to be 1 << max_mipmap, so the files must form a square
            // power-of-two chain. With m_maxTextureSize 4096, maxTextureSizeLog2 is 12. A max_mipmap of 13
            // means an 8192 base, so fromLevel is 13 - 12 = 1 and file _1 becomes GL level 0.
            int baseLevelSize = 1 << max_mipmap;


            // skip the largest levels that exceed the maximum texture size
            if(baseLevelSize > m_maxTextureSize){
                fromLevel = max_mipmap - maxTextureSizeLog2;
            }

            for(int level = 0; level <= max_mipmap; level++){
                if(level < fromLevel) continue;


                InputStream is = getCachedStreamForFile(baseName + "_" + level + ".astc");

                try {

                    byte[] buffer = readFile(is);
                    ByteBuffer pixels = ByteBuffer.allocateDirect(buffer.length).order(ByteOrder.LITTLE_ENDIAN);
                    pixels.put(buffer).position(ASTC_HEADER_SIZE);

                    // format and size are taken from the first loaded level
                    if(internalFormat < 0){
                        AstcInfo info = getAstcInfo( buffer );
                        if(internalFormat == -1 ){
                            internalFormat = info.getRGBACompression();
                        } else {
                            internalFormat = info.getSRGBCompression();
                        }
                        width = info.width;
                        height = info.height;
                    }


                    // Each uploaded level halves the size taken from the first loaded file: with
                    // width 2048, GL level 3 gets 256 and level 11 gets 1. Math.max keeps a level
                    // at least 1 wide when the division reaches 0, as 2048 / 4096 would at level
                    // 12.
                    int wLevel = width / (1 << currentLevel);
                    int hLevel = height / (1 << currentLevel);


                    try {
                        GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, currentLevel, internalFormat, Math.max(1, wLevel), Math.max(1, hLevel), 0, buffer.length - ASTC_HEADER_SIZE, pixels);
                        checkGlError("Loading of ASTC texture '" + baseName + "_" + level + ".astc' (" + wLevel + "x" + hLevel + "); call to glCompressedTexImage2D()");
                    } catch (Exception e) {
                        Log.w(TAG, "Could not load ASTC texture: " + e);
                    }


                } catch (Exception e) {
                    Log.w(TAG, "Could not load ASTC texture: " + e);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        // Ignore.
                    }
                }

                currentLevel++;
            }
        }


        mapGPUTextures.put(inputFile, handle);

        return handle;
    }

    /**
     * Ratio of natural logarithms, truncated toward zero: 3000 gives about 11.55 and so 11.
     */
    private int log2( int bits )
    {
        return (int)( Math.log( bits ) / Math.log( 2 ) );
    }
    

    /**
     * Holds the values getAstcInfo reads from an .astc header. Its two methods map the block
     * footprint to a GL compressed format constant, and any footprint not listed maps to 0.
     */
    private final class AstcInfo {
        int width, height;
        int blockWidth, blockHeight;
        // GL_COMPRESSED_RGBA_ASTC_<block>_KHR
        int getRGBACompression(){
            if(blockWidth == 4 && blockHeight == 4) return 0x93b0;
            if(blockWidth == 5 && blockHeight == 4) return 0x93b1;
            if(blockWidth == 5 && blockHeight == 5) return 0x93b2;
            if(blockWidth == 6 && blockHeight == 5) return 0x93b3;
            if(blockWidth == 6 && blockHeight == 6) return 0x93b4;
            if(blockWidth == 8 && blockHeight == 5) return 0x93b5;
            if(blockWidth == 8 && blockHeight == 6) return 0x93b6;
            if(blockWidth == 8 && blockHeight == 8) return 0x93b7;
            if(blockWidth == 10 && blockHeight == 5) return 0x93b8;
            if(blockWidth == 10 && blockHeight == 6) return 0x93b9;
            if(blockWidth == 10 && blockHeight == 8) return 0x93ba;
            if(blockWidth == 10 && blockHeight == 10) return 0x93bb;
            if(blockWidth == 12 && blockHeight == 10) return 0x93bc;
            if(blockWidth == 12 && blockHeight == 12) return 0x93bd;
            return 0;
        }
        // GL_COMPRESSED_SRGB8_ALPHA8_ASTC_<block>_KHR
        int getSRGBCompression(){
            if(blockWidth == 4 && blockHeight == 4) return 0x93d0;
            if(blockWidth == 5 && blockHeight == 4) return 0x93d1;
            if(blockWidth == 5 && blockHeight == 5) return 0x93d2;
            if(blockWidth == 6 && blockHeight == 5) return 0x93d3;
            if(blockWidth == 6 && blockHeight == 6) return 0x93d4;
            if(blockWidth == 8 && blockHeight == 5) return 0x93d5;
            if(blockWidth == 8 && blockHeight == 6) return 0x93d6;
            if(blockWidth == 8 && blockHeight == 8) return 0x93d7;
            if(blockWidth == 10 && blockHeight == 5) return 0x93d8;
            if(blockWidth == 10 && blockHeight == 6) return 0x93d9;
            if(blockWidth == 10 && blockHeight == 8) return 0x93da;
            if(blockWidth == 10 && blockHeight == 10) return 0x93db;
            if(blockWidth == 12 && blockHeight == 10) return 0x93dc;
            if(blockWidth == 12 && blockHeight == 12) return 0x93dd;
            return 0;
        }

    }

    /**
     * The dimensions are 24-bit little-endian fields: if bytes 7, 8 and 9 are 0x00, 0x04, 0x00,
     * the width is 0 + 4 * 256 + 0 = 1024. uByteToInt keeps bytes above 127 from turning negative.
     * Block width and height are bytes 4 and 5, taken as signed bytes. A buffer shorter than 13
     * bytes throws, and callers catch and log that.
     */
    private AstcInfo getAstcInfo(byte[] buffer){
        AstcInfo info = new AstcInfo();
        info.width = uByteToInt( buffer[7] ) + ( uByteToInt( buffer[8] ) << 8 ) + ( uByteToInt( buffer[9] ) << 16 );
        info.height = uByteToInt( buffer[10] ) + ( uByteToInt( buffer[11] ) << 8 ) + ( uByteToInt( buffer[12] ) << 16 );

        info.blockWidth = buffer[4];
        info.blockHeight = buffer[5];

        return info;
    }




    /**
     * Reads the stream to its end in 1 KiB chunks, returns every byte read and closes the stream,
     * so the close in callers' finally blocks runs on a closed stream. An IOException stops
     * reading and returns the bytes read so far. A null stream throws NullPointerException to the
     * caller.
     */
    private byte[] readFile(InputStream ins) {
    	
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        byte[] buffer = new byte[1024];
        try {
            while(true) {
                int len = ins.read(buffer);
                if (len == -1) break;
                out.write(buffer, 0, len);
            }
            out.close();
            ins.close();
        }
        catch (IOException ie) {}
        
        return out.toByteArray();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Total kept in memoryUsed since the last cleanUpGPUTextures; its field comment lists what
     * each loader adds.
     */
    public long getMemoryUsed(){
		return memoryUsed;
	}

    /**
     * Masks a byte to 0 to 255, so byte -1 becomes 255.
     */
    private int uByteToInt(byte b) {
        return b & 0xFF;
    }

    public static final int GL_ALPHA4 = 0x803B;
    public static final int GL_ALPHA8 = 0x803C;
    public static final int GL_ALPHA12 = 0x803D;
    public static final int GL_ALPHA16 = 0x803E;
    public static final int GL_LUMINANCE4 = 0x803F;
    public static final int GL_LUMINANCE8 = 0x8040;
    public static final int GL_LUMINANCE12 = 0x8041;
    public static final int GL_LUMINANCE16 = 0x8042;
    public static final int GL_LUMINANCE4_ALPHA4 = 0x8043;
    public static final int GL_LUMINANCE6_ALPHA2 = 0x8044;
    public static final int GL_LUMINANCE8_ALPHA8 = 0x8045;
    public static final int GL_LUMINANCE12_ALPHA4 = 0x8046;
    public static final int GL_LUMINANCE12_ALPHA12 = 0x8047;
    public static final int GL_LUMINANCE16_ALPHA16 = 0x8048;
    public static final int GL_INTENSITY = 0x8049;
    public static final int GL_INTENSITY4 = 0x804A;
    public static final int GL_INTENSITY8 = 0x804B;
    public static final int GL_INTENSITY12 = 0x804C;
    public static final int GL_INTENSITY16 = 0x804D;
    public static final int GL_RGB4 = 0x804F;
    public static final int GL_RGB5 = 0x8050;
    public static final int GL_RGB8 = 0x8051;
    public static final int GL_RGB10 = 0x8052;
    public static final int GL_RGB12 = 0x8053;
    public static final int GL_RGB16 = 0x8054;
    public static final int GL_RGBA2 = 0x8055;
    public static final int GL_RGBA4 = 0x8056;
    public static final int GL_RGB5_A1 = 0x8057;
    public static final int GL_RGBA8 = 0x8058;
    public static final int GL_RGB10_A2 = 0x8059;
    public static final int GL_RGBA12 = 0x805A;
    public static final int GL_RGBA16 = 0x805B;


    public static int FLOAT = 0x1406;

    public static final int GL_BLUE                                    = 0x1905;
    public static final int GL_RGB                                     = 0x1907;
    public static final int GL_RGBA                                    = 0x1908;
    public static final int GL_BGRA                                    = 0x80E1;

    public static final int GL_RED                                     = 0x1903;
    public static final int GL_GREEN                                   = 0x1904;

    public static final int GL_R3_G3_B2                                = 0x2A10;

    public static final int GL_ALPHA                                   = 0x1906;
    public static final int GL_LUMINANCE                               = 0x1909;
    public static final int GL_LUMINANCE_ALPHA                         = 0x190A;

    public static final int GL_COLOR_INDEX                             = 0x1900;
    public static final int GL_DEPTH_COMPONENT                         = 0x1902;
    public static final int GL_STENCIL_INDEX                           = 0x1901;

    // IMG Texture Compression Extensions
    public static int GL_COMPRESSED_RGB_PVRTC_4BPPV1_IMG               = 0x8C00;
    public static int GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG               = 0x8C01;
    public static int GL_COMPRESSED_RGBA_PVRTC_4BPPV1_IMG              = 0x8C02;
    public static int GL_COMPRESSED_RGBA_PVRTC_2BPPV1_IMG              = 0x8C03;

    // S3TC DXT Texture Compression Extension Constants
    public static int GL_COMPRESSED_RGB_S3TC_DXT1_EXT                = 0x83F0;
    public static int GL_COMPRESSED_RGBA_S3TC_DXT1_EXT               = 0x83F1;
    public static int GL_COMPRESSED_RGBA_S3TC_DXT3_EXT               = 0x83F2;
    public static int GL_COMPRESSED_RGBA_S3TC_DXT5_EXT               = 0x83F3;

    /**
     * Texture parameter name that loadASTCTexture sets to GL_RGBA8 when m_astcLowPrecisionDecode
     * is true.
     */
    public static final int TEXTURE_ASTC_DECODE_PRECISION_EXT = 0x8F69;

    /**
     * Pixel type passed to glTexImage2D by createFloatRGBATexture.
     */
    public static int HALF_FLOAT_OES                                   =  0x8D61;

}

/*
 * Loads a mesh from asset files that share a base name. A "-indices.bin" file goes into an
 * element-array VBO and a "-strides.bin" or "-strides-halves.bin" file goes into an array VBO, and
 * the loader records both GL buffer ids and a triangle count. The cached path keeps the CPU-side
 * ByteBuffers, so a later reload of the same file re-uploads them into fresh GL buffers without
 * reading the assets again. Texture ids are stored from outside, with -1 meaning none, and
 * freeGLResources releases them together with the VBOs. A bounding box and its center are read
 * lazily from a "-bb.bin" file in a "data" folder.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FullModel {

	protected static final String TAG = "Model Loader";

	private int strideSize;

	/**
	 * numTriangles is derived from the index file's byte size, treating each index as two bytes
	 * and three indices as one triangle.
	 */
	protected int bufferCoordsID, bufferIndecesID, numTriangles;
	/**
	 * init resets only diffuse, alpha, light map and shadow to -1, and unloadTextures releases
	 * only those four; the normal and specular ids are plain holders.
	 */
	private int diffuseID, alphaID, lightMapID, shadowID, normalMapID, specularMapID;

	/**
	 * CPU copies of the uploaded data; while non-null, the cached loader uploads them again
	 * instead of reading the asset.
	 */
	protected ByteBuffer bufferIndices;
	protected ByteBuffer bufferCoords;
	/**
	 * Set only by loadModelToVBOOptimizedCached, and stored with its ".bin" suffix; reloads and
	 * the bounding-box path both depend on it.
	 */
	protected String fileName;

	private ModelContainer model;
	private AnimationContainer shadow;

	private boolean halfFloats = false;
	private Point3D pointBoundingMax, pointBoundingMin, pointCenter;

	/**
	 * Loads nothing, so the ids stay 0 and fileName stays null until a loader is called.
	 */
	public FullModel() {
	}

	/**
	 * Takes the non-cached path, which does not record fileName.
	 */
	public FullModel(Context resources, String file) {
		init(resources, file, false, false);
	}

	public FullModel(Context resources, String file, Boolean isCached, boolean halfFloats) {
		init(resources, file, isCached, halfFloats);
	}

	public void setModel(ModelContainer model) {
		this.model = model;
	}

	public ModelContainer getModel() {
		return this.model;
	}

	public void setShadow(AnimationContainer shadow) {
		this.shadow = shadow;
	}

	public AnimationContainer getShadow() {
		return this.shadow;
	}

	public void setDiffuseID(int val) {
		this.diffuseID = val;
	}

	public int getDiffuseID() {
		return diffuseID;
	}

	public void setAlphaID(int val) {
		this.alphaID = val;
	}

	public int getAlphaID() {
		return alphaID;
	}

	public void setLightMapID(int val) {
		this.lightMapID = val;
	}

	public int getLightMapID() {
		return lightMapID;
	}

	public void setShadowID(int val) {
		this.shadowID = val;
	}

	public int getShadowID() {
		return shadowID;
	}

	public void setBufferCoordsID(int val) {
		this.bufferCoordsID = val;
	}

	public int getBufferCoordsID() {
		return bufferCoordsID;
	}

	public void setBufferIndecesID(int val) {
		this.bufferIndecesID = val;
	}

	public int getBufferIndecesID() {
		return bufferIndecesID;
	}

	public void setNumTriangles(int val) {
		this.numTriangles = val;
	}

	public int getNumTriangles() {
		return numTriangles;
	}

	/**
	 * With no model, builds a new cached one. Otherwise assetName is ignored and the model reloads
	 * from its own recorded name; because that name matches fileName, the retained buffers are
	 * kept and only new GL buffers are generated and filled.
	 */
	public static FullModel loadModel(FullModel model, Context context,
									  String assetName, boolean halfFloats) {

		if (model == null) {
			return new FullModel(context, assetName, true, halfFloats);
		}

		// An existing model is reloaded from its own cached file and buffers
		model.loadModelToVBOOptimizedCached(model.getFileName(), 0, context, halfFloats);
		return model;

	}

	public static FullModel loadModel(FullModel model, Context context, String assetName) {
		return loadModel(model, context, assetName, false);
	}

	/**
	 * Loading runs before the texture ids are reset, and halfFloats only changes which strides
	 * file the cached branch reads.
	 */
	protected void init(Context resources, String file, boolean useCache, boolean halfFloats) {

		if (useCache) {
			loadModelToVBOOptimizedCached(file, 0, resources, halfFloats);
		} else {
			loadModelToVBOOptimized(file, 0, resources);
		}

		diffuseID = -1;
		alphaID = -1;
		lightMapID = -1;
		shadowID = -1;

		strideSize = 0;

		this.halfFloats = halfFloats;
	}

	public void loadModelToVBOOptimized(String modelFileName, int type, Context resourceLoader) {

		// Strips ".bin" to get the base, e.g. "models/tulip.bin" becomes "models/tulip", which
		// then reads "models/tulip-indices.bin" and "models/tulip-strides.bin".
		modelFileName = modelFileName.replace(".bin", "");

		loadIndices(modelFileName, resourceLoader);
		loadStrides(modelFileName, resourceLoader, false);
	}

	public void loadModelToVBOOptimizedCached(String modelFileName, int type,
											  Context resourceLoader, boolean halfFloats) {

		String baseName = modelFileName.replace(".bin", "");

		// A different file name drops the retained buffers so the new assets are read. Same name,
		// or a first load with fileName null, keeps them, even if halfFloats differs from the
		// earlier load.
		if (fileName != null && !fileName.equals(modelFileName)) {
			bufferCoords = null;
			bufferIndices = null;
		}

		loadIndices(baseName, resourceLoader);
		loadStrides(baseName, resourceLoader, halfFloats);

		// Recorded only after both loads, with the original ".bin" name, so the comparison above
		// and loadModel's reload use that exact string.
		fileName = modelFileName;
	}

	protected void loadStrides(String modelFileName, Context resourceLoader, boolean halfFloats) {

		// The loader fills slot 0 with the GL buffer id and slot 1 with the byte size; on an
		// IOException both stay 0.
		int[] resultInts = new int[]{0, 0};

		if (halfFloats) {
			bufferCoords = loadResourceToBuffer(resourceLoader, GLES20.GL_ARRAY_BUFFER,
					modelFileName + "-strides-halves.bin", resultInts, bufferCoords);
		} else {
			bufferCoords = loadResourceToBuffer(resourceLoader, GLES20.GL_ARRAY_BUFFER,
					modelFileName + "-strides.bin", resultInts, bufferCoords);
		}

		bufferCoordsID = resultInts[0];
	}

	protected void loadIndices(String modelFileName, Context resourceLoader) {

		int[] resultInts = new int[]{0, 0};

		bufferIndices = loadResourceToBuffer(resourceLoader, GLES20.GL_ELEMENT_ARRAY_BUFFER,
				modelFileName + "-indices.bin", resultInts, bufferIndices);

		bufferIndecesID = resultInts[0];
		// Example: an index file of 600 bytes holds 300 two-byte indices, which gives 100
		// triangles.
		numTriangles = resultInts[1] / 2 / 3;

	}

	private String insertSubstring(String source, String insertion, int pos) {
		// Example: ("models/tulip", "/data", 6) gives "models/data/tulip".
		return source.substring(0, pos) + insertion + source.substring(pos);
	}

	public void loadDataBoundingBox(Context resourceLoader) {

		// Loads only once; fileName must already be set by a cached load, because replace is
		// called on it.
		if (pointBoundingMin == null) {
			String path = fileName.replace(".bin", "");

			int devider = path.lastIndexOf("/");
			// Example: "models/tulip.bin" becomes "models/data/tulip-bb.bin". A path with no slash
			// gives -1, and substring then throws.
			path = insertSubstring(path, "/data", devider) + "-bb.bin";

			// Holds exactly six floats, max x, y, z and then min x, y, z, in native byte order; a
			// larger file overflows the put.
			ByteBuffer array = ByteBuffer.allocateDirect(6 * 4).order(ByteOrder.nativeOrder());
			FloatBuffer bb = array.asFloatBuffer();

			try {
				array.put(readFile(resourceLoader.getAssets().open(path))).position(0);

				// The FloatBuffer view shares the bytes but keeps its own position, so it is read
				// from float 0.
				bb.position(0);

				pointBoundingMax = new Point3D();
				pointBoundingMin = new Point3D();

				pointBoundingMax.x = bb.get();
				pointBoundingMax.y = bb.get();
				pointBoundingMax.z = bb.get();

				pointBoundingMin.x = bb.get();
				pointBoundingMin.y = bb.get();
				pointBoundingMin.z = bb.get();

			} catch (IOException e) {
				Log.d(TAG, e.getMessage());
				e.printStackTrace();
				// On failure the points stay unset, so a later call tries again.
				return;
			}

			pointCenter = new Point3D();
			// The center is the midpoint of each axis; for example, max x 2 and min x -1 give 0.5.
			pointCenter.x = (pointBoundingMax.x + pointBoundingMin.x) / 2;
			pointCenter.y = (pointBoundingMax.y + pointBoundingMin.y) / 2;
			pointCenter.z = (pointBoundingMax.z + pointBoundingMin.z) / 2;
		}
	}

	/**
	 * Reads through the GLLoader's cached streams and keeps no CPU buffers. resultInts is reused,
	 * so each id has to be copied out before the next call overwrites both slots.
	 */
	public void loadModelToVBOOptimized(String modelFileName, int type, GLLoader resourceLoader) {

		modelFileName = modelFileName.replace(".bin", "");

		int[] resultInts = new int[]{0, 0};
		loadResourceToBuffer(resourceLoader, GLES20.GL_ARRAY_BUFFER,
				modelFileName + "-strides.bin", resultInts);

		bufferCoordsID = resultInts[0];

		loadResourceToBuffer(resourceLoader, GLES20.GL_ELEMENT_ARRAY_BUFFER,
				modelFileName + "-indices.bin", resultInts);

		bufferIndecesID = resultInts[0];
		numTriangles = resultInts[1] / 2 / 3;

	}

	public void freeGLResources() {
		// The buffers are deleted only when both ids are set, and then marked -1 so a second call
		// deletes nothing. Like every GLES20 call, this needs the GL context to be current on the
		// calling thread.
		if (bufferCoordsID != -1 && bufferIndecesID != -1) {
			GLES20.glDeleteBuffers(2, new int[]{bufferCoordsID, bufferIndecesID}, 0);
			bufferCoordsID = -1;
			bufferIndecesID = -1;
		}

		unloadTextures();
	}

	public void reloadGLBuffers() {
	}

	public void unloadTextures() {
		if (diffuseID != -1) {
			unloadTexture(diffuseID);
			diffuseID = -1;
		}

		if (alphaID != -1) {
			unloadTexture(alphaID);
			alphaID = -1;
		}

		if (lightMapID != -1) {
			unloadTexture(lightMapID);
			lightMapID = -1;
		}

		if (shadowID != -1) {
			unloadTexture(shadowID);
			shadowID = -1;
		}
	}

	protected void unloadTexture(int textureId) {
		int[] textures = {textureId};
		GLES20.glDeleteTextures(1, textures, 0);
	}

	/**
	 * Copies the file into a little-endian direct buffer, generates a buffer name, binds it to
	 * type and uploads it with GL_STATIC_DRAW. The new buffer stays bound to type when the method
	 * returns.
	 */
	protected void loadResourceToBuffer(GLLoader resourceLoader, int type,
										String resource, int[] resultInts) {

		byte[] bytes = readFile(resourceLoader.getCachedStreamForFile(resource));
		ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(bytes).position(0);

		resultInts[1] = bytes.length;

		int[] id = new int[1];
		id[0] = 0;
		GLES20.glGenBuffers(1, id, 0);
		checkGlError("loadResourceToBuffer " + resource + " -- glGenBuffers");
		resultInts[0] = id[0];

		GLES20.glBindBuffer(type, id[0]);
		checkGlError("loadResourceToBuffer " + resource + " -- glBindBuffer");

		GLES20.glBufferData(type, resultInts[1], buffer, GLES20.GL_STATIC_DRAW);
		checkGlError("loadResourceToBuffer " + resource + " -- glBufferData");
	}

	/**
	 * Same upload from the app's assets; on an IOException it only logs, and resultInts keeps its
	 * earlier values.
	 */
	protected void loadResourceToBuffer(Context resourceLoader, int type,
										String resource, int[] resultInts) {
		try {
			byte[] bytes = readFile(resourceLoader.getAssets().open(resource));
			ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(bytes).position(0);

			resultInts[1] = bytes.length;

			int[] id = new int[1];
			id[0] = 0;
			GLES20.glGenBuffers(1, id, 0);
			checkGlError("loadResourceToBuffer " + resource + " -- glGenBuffers");
			resultInts[0] = id[0];

			GLES20.glBindBuffer(type, id[0]);
			checkGlError("loadResourceToBuffer " + resource + " -- glBindBuffer");

			GLES20.glBufferData(type, resultInts[1], buffer, GLES20.GL_STATIC_DRAW);
			checkGlError("loadResourceToBuffer " + resource + " -- glBufferData");
		} catch (IOException e) {
			Log.e(TAG, "" + e);
		}
	}

	/**
	 * Reads the asset only when buffer is null, so a retained buffer is uploaded again as it is.
	 * Each call makes a new GL buffer name and deletes none. Returning null on failure makes the
	 * caller drop its retained copy.
	 */
	protected ByteBuffer loadResourceToBuffer(Context resourceLoader, int type,
											  String resource, int[] resultInts, ByteBuffer buffer) {
		try {
			if (buffer == null) {
				InputStream stream = resourceLoader.getAssets().open(resource);
				byte[] bytes = readFile(stream);
				buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
				buffer.put(bytes).position(0);
				stream.close();
			}

			// The size comes from capacity, which for a retained buffer equals the original file
			// length.
			resultInts[1] = buffer.capacity();

			int id[] = new int[1];
			id[0] = 0;
			GLES20.glGenBuffers(1, id, 0);
			checkGlError("loadResourceToBuffer " + resource + " -- glGenBuffers");
			resultInts[0] = id[0];

			GLES20.glBindBuffer(type, id[0]);
			checkGlError("loadResourceToBuffer " + resource + " -- glBindBuffer");

			GLES20.glBufferData(type, resultInts[1], buffer, GLES20.GL_STATIC_DRAW);
			checkGlError("loadResourceToBuffer " + resource + " -- glBufferData");

			return buffer;

		} catch (IOException e) {
			Log.e(TAG, "" + e);
			return null;
		}
	}

	/**
	 * Reads in 1 KB chunks. A read error is swallowed, and the bytes read so far are returned,
	 * possibly none. The stream is closed only when reading finishes normally.
	 */
	private byte[] readFile(InputStream stream) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytesRead;

		try {

			while ((bytesRead = stream.read(buffer)) != -1)
				result.write(buffer, 0, bytesRead);

			result.close();
			stream.close();

		} catch (IOException e) {
		}

		return result.toByteArray();
	}

	/**
	 * Drains every pending GL error and logs each one. Any error except
	 * GL_INVALID_FRAMEBUFFER_OPERATION throws at once; that one is only logged, and draining goes
	 * on.
	 */
	protected void checkGlError(String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
			if (error != GLES20.GL_INVALID_FRAMEBUFFER_OPERATION) {
				throw new RuntimeException(op + ": glError " + error);
			}
		}
	}

	public int getStrideSize() {
		return strideSize;
	}

	public void setStrideSize(int strideSize) {
		this.strideSize = strideSize;
	}

	public int getNormalMapID() {
		return normalMapID;
	}

	public void setNormalMapID(int normalMapID) {
		this.normalMapID = normalMapID;
	}

	public int getSpecularMapID() {
		return specularMapID;
	}

	public void setSpecularMapID(int specularMapID) {
		this.specularMapID = specularMapID;
	}

	public Point3D getPointBoundingMin() {
		return pointBoundingMin;
	}

	public void setPointBoundingMin(Point3D pointBoundingMin) {
		this.pointBoundingMin = pointBoundingMin;
	}

	public Point3D getPointBoundingMax() {
		return pointBoundingMax;
	}

	public void setPointBoundingMax(Point3D pointBoundingMax) {
		this.pointBoundingMax = pointBoundingMax;
	}

	public Point3D getPointCenter() {
		return pointCenter;
	}

	public void setPointCenter(Point3D pointCenter) {
		this.pointCenter = pointCenter;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean hasHalfFloats() {
		return halfFloats;
	}

	public void setHalfFloats(boolean halfFloats) {
		this.halfFloats = halfFloats;
	}

	/**
	 * Both ids must come from a completed load; an unset id of 0 binds no buffer.
	 */
	public void bindBuffers() {

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getBufferCoordsID());
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, getBufferIndecesID());
	}
}

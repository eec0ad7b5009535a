/*
 * Splits each fixed-size vertex record of the strides asset into two streams: the position bytes
 * plus zero padding, and the remaining attribute bytes plus padding. Each stream goes into its own
 * array VBO, while index loading is inherited. The layout is kept in static fields that
 * loadModelSeparatedPosition sets before construction, because the parent constructor already
 * calls the overridden loadStrides. Those fields are shared by all instances, so the last call
 * wins. bindBuffers is closed off in favour of separate bind methods.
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

public class FullModelSeparatedPosition extends FullModel {

	/**
	 * Static layout in bytes. This strideSize is separate from the private per-instance field in
	 * FullModel.
	 */
	protected static int positionOffset, positionSize, strideSize, paddingVertexData, paddingPosition;

	/**
	 * The split CPU copies. Once both exist, later loads skip the asset and upload these again,
	 * whatever the file name.
	 */
	protected ByteBuffer bufferPositions, bufferVertexData;
	protected int bufferPositionsID, bufferVertexDataID;

	public ByteBuffer getBufferPositions() {
		return bufferPositions;
	}

	public ByteBuffer getBufferVertexData() {
		return bufferVertexData;
	}

	public int getBufferPositionsID() {
		return bufferPositionsID;
	}

	public int getBufferVertexDataID() {
		return bufferVertexDataID;
	}

	public FullModelSeparatedPosition(Context resources, String file) {
		super(resources, file);
	}

	public FullModelSeparatedPosition(Context resources, String file, Boolean isCached,
									  boolean halfFloats) {
		super(resources, file, isCached, halfFloats);
	}

	/**
	 * Loads vertices for which position and the rest of vertex data are stored in separate VBOs.
	 * Position and data are padded with the given number of bytes.
	 */
	public static FullModelSeparatedPosition loadModelSeparatedPosition(FullModelSeparatedPosition model,
																		Context context, String assetName,
																		boolean halfFloats,
																		int posOffset, int posSize,
																		int strideSize,
																		int paddingPosition,
																		int paddingDataSize) {
		// This must happen before the constructor, because FullModel's constructor runs init and
		// then this class's loadStrides using these values.
		FullModelSeparatedPosition.positionSize = posSize;
		FullModelSeparatedPosition.positionOffset = posOffset;
		FullModelSeparatedPosition.strideSize = strideSize;
		FullModelSeparatedPosition.paddingPosition = paddingPosition;
		FullModelSeparatedPosition.paddingVertexData = paddingDataSize;

		if (model == null) {
			return new FullModelSeparatedPosition(context, assetName, true, halfFloats);
		}

		model.loadModelToVBOOptimizedCached(model.getFileName(), 0, context, halfFloats);
		return model;

	}

	@Override
	protected void loadStrides(String modelFileName, Context resourceLoader, boolean halfFloats) {

		String strideFilename = modelFileName + (halfFloats ? "-strides-halves.bin" : "-strides.bin");

		if (bufferPositions == null && bufferVertexData == null) {
			try {
				InputStream strides = resourceLoader.getAssets().open(strideFilename);
				ByteArrayOutputStream positionBytes = new ByteArrayOutputStream();
				ByteArrayOutputStream vertexDataBytes = new ByteArrayOutputStream();

				// Example: stride 32, offset 0, size 12 and position padding 4 give 16 bytes per
				// vertex in the position stream and 20 in the data stream.
				byte[] buffer = new byte[strideSize];
				byte[] positionPaddingBytes = new byte[paddingPosition];
				byte[] vertexDataPaddingBytes = paddingVertexData > 0 ? new byte[paddingVertexData] : new byte[]{};

				// strideSize must be positive; with 0, readStride returns 0, which matches, and
				// the loop never stops. A trailing partial record is dropped.
				while (readStride(strides, buffer) == strideSize) {
					positionBytes.write(buffer, positionOffset, positionSize);
					positionBytes.write(positionPaddingBytes, 0, paddingPosition);

					if (positionOffset > 0) {
						// Bytes before the position come first in the data stream, followed by the
						// bytes after it.
						vertexDataBytes.write(buffer, 0, positionOffset);
					}

					if (paddingVertexData > 0) {
						vertexDataBytes.write(buffer, positionOffset + positionSize, strideSize - (positionOffset + positionSize));
						vertexDataBytes.write(vertexDataPaddingBytes, 0, paddingVertexData);
					} else {
						// Here paddingVertexData is zero or negative. Zero copies the whole tail,
						// and -4 leaves off its last 4 bytes.
						vertexDataBytes.write(buffer, positionOffset + positionSize, strideSize - (positionOffset + positionSize) + paddingVertexData);
					}
				}

				positionBytes.close();
				vertexDataBytes.close();
				strides.close();

				byte[] bufferAllPosition = positionBytes.toByteArray();
				byte[] bufferAllVertexData = vertexDataBytes.toByteArray();

				bufferPositions = ByteBuffer.allocateDirect(bufferAllPosition.length)
						.order(ByteOrder.LITTLE_ENDIAN);
				bufferPositions.put(bufferAllPosition).position(0);

				bufferVertexData = ByteBuffer.allocateDirect(bufferAllVertexData.length)
						.order(ByteOrder.LITTLE_ENDIAN);
				bufferVertexData.put(bufferAllVertexData).position(0);

			} catch (IOException e) {
				Log.e(TAG, "" + e);
				// Returns before any upload, leaving the earlier ids unchanged.
				return;
			}
		}

		// Every call generates two new buffer names. After this method, the vertex-data buffer is
		// left bound to GL_ARRAY_BUFFER.
		int[] id = new int[1];
		id[0] = 0;
		GLES20.glGenBuffers(1, id, 0);
		checkGlError("pos loadResourceToBuffer " + strideFilename + " -- glGenBuffers");
		bufferPositionsID = id[0];

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferPositionsID);
		checkGlError("pos loadResourceToBuffer " + strideFilename + " -- glBindBuffer");

		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferPositions.capacity(), bufferPositions, GLES20.GL_STATIC_DRAW);
		checkGlError("pos loadResourceToBuffer " + strideFilename + " -- glBufferData");

		id = new int[1];
		id[0] = 0;
		GLES20.glGenBuffers(1, id, 0);
		checkGlError("vert loadResourceToBuffer " + strideFilename + " -- glGenBuffers");
		bufferVertexDataID = id[0];

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferVertexDataID);
		checkGlError("vert loadResourceToBuffer " + strideFilename + " -- glBindBuffer");

		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferVertexData.capacity(),
				bufferVertexData, GLES20.GL_STATIC_DRAW);
		checkGlError("vert loadResourceToBuffer " + strideFilename + " -- glBufferData");
	}

	/**
	 * Use bindPositionBuffer, bindVertexDataBuffer and bindIndicesBuffer instead
	 */
	@Override
	public void bindBuffers() {
		throw new RuntimeException("Use bindPositionBuffer, bindVertexDataBuffer and bindIndicesBuffer");
	}

	public void bindPositionBuffer() {}

	public void bindVertexDataBuffer() {}

	public void bindIndicesBuffer() {}

	/**
	 * Keeps reading until b is full or the stream ends, so the result is shorter than b only at
	 * the end of the stream.
	 */
	private static int readStride(InputStream in, byte[] b) throws IOException {
		int total = 0;
		while (total < b.length) {
			int n = in.read(b, total, b.length - total);
			if (n == -1) {
				break;
			}
			total += n;
		}
		return total;
	}

}

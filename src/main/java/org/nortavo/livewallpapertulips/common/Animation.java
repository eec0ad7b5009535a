/*
 * Holds equally sized vertex keyframes and blends two neighbouring ones for a progress value,
 * writing the result into one shared direct buffer that is reused on every call. Keyframes must be
 * added before any animate call. Callers that keep the buffer from getBuffer see each new blend in
 * place.
 */
package org.nortavo.livewallpapertulips.common;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Animation {
	private static final int FLOAT_SIZE_BYTES = 4;
	/**
	 * Direct, native-order output buffer, allocated once when the first keyframe arrives.
	 */
	private FloatBuffer triangleVertices;
	private final ArrayList<FloatBuffer> models = new ArrayList<FloatBuffer>();
	/**
	 * Heap copies of each keyframe, kept in the same order as models, read by the array path of
	 * animate.
	 */
	private final ArrayList<float[]> arrays = new ArrayList<float[]>();
	private float[] triangleVerticesData;

	/**
	 * Null or empty data is ignored. Every later keyframe must match the first one's float count,
	 * or a RuntimeException is thrown. Copying uses absolute get, so the source buffer's position
	 * is left untouched.
	 */
	public void addKeyFrame(FloatBuffer data) {
		if (data == null || data.capacity() <= 0)
			return;

		if (models.size() > 0 && models.get(0).capacity() != data.capacity())
			throw new RuntimeException( "Keyframe does not have the same polycount as previous one" );

		if (models.size() == 0) {
			// init an array buffer
			triangleVerticesData = new float[data.capacity()];

			// init buffer used for rendering
			triangleVertices = ByteBuffer.allocateDirect(
					triangleVerticesData.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}

		models.add(data);
		float[] dataArray = new float[data.capacity()];
		for ( int i = 0; i < data.capacity(); i++ )
			dataArray[i] = data.get(i);
		arrays.add(dataArray);
	}

	protected float clamp( float value, float min, float max)
	{
		return Math.max( Math.min( value, max ), min );
	}

	public void animate(float f) {
		animate(f, false, false);
	}

	public void animate(float f, boolean updateUVs, boolean swapV) {
		f = clamp(f, 0.0f, 1.0f);

		// Picks the segment and blend factor. With 5 keyframes and f = 0.6, f*4 = 2.4 gives id 2
		// and dt 0.4. With f = 1.0 the id of 4 is clamped to 3 with dt 1.0, so the last keyframe
		// is reached exactly.
		int id = (int) (f * (models.size()-1));
		if ( id == models.size() - 1 )
			id = models.size() - 2;

		float dt = f * (models.size()-1) - id;

		FloatBuffer fb1 = models.get(id);
		FloatBuffer fb2 = models.get(id + 1);
		float[] ar1 = arrays.get(id);
		float[] ar2 = arrays.get(id + 1);

		if ( updateUVs ) {
			// Each vertex is 5 floats: x, y, z, u, v. Position and u are interpolated, while v is
			// written as the interpolated 1 - v, so this path always flips V and ignores swapV.
			for (int i = 0; i < fb1.capacity() / 5; i++) {
				float dx = fb2.get(i * 5 + 0) - fb1.get(i * 5 + 0);
				float dy = fb2.get(i * 5 + 1) - fb1.get(i * 5 + 1);
				float dz = fb2.get(i * 5 + 2) - fb1.get(i * 5 + 2);

				triangleVerticesData[i * 5 + 0] = fb1.get(i * 5 + 0) + dx * dt;
				triangleVerticesData[i * 5 + 1] = fb1.get(i * 5 + 1) + dy * dt;
				triangleVerticesData[i * 5 + 2] = fb1.get(i * 5 + 2) + dz * dt;

				float du = fb2.get(i * 5 + 3) - fb1.get(i * 5 + 3);
				float dv = (1.0f - fb2.get(i * 5 + 4)) - (1.0f - fb1.get(i * 5 + 4));

				triangleVerticesData[i * 5 + 3] = fb1.get(i * 5 + 3) + du * dt;
				triangleVerticesData[i * 5 + 4] = 1.0f - fb1.get(i * 5 + 4) + dv * dt;
			}

			((Buffer) triangleVertices).position(0);
			((Buffer) triangleVertices.put(triangleVerticesData)).position(0);
		} else {
			// This path interpolates only position; u and v are copied from the segment's first
			// keyframe, with v flipped only when swapV is set.
			float[] array;
			if ( triangleVertices.hasArray() )
				array = triangleVertices.array();
			else
				array = triangleVerticesData;

			for (int i = 0; i < array.length / 5; i++) {
				float dx = ar2[i * 5 + 0] - ar1[i * 5 + 0];
				float dy = ar2[i * 5 + 1] - ar1[i * 5 + 1];
				float dz = ar2[i * 5 + 2] - ar1[i * 5 + 2];

				array[i * 5 + 0] = ar1[i * 5 + 0] + dx * dt;
				array[i * 5 + 1] = ar1[i * 5 + 1] + dy * dt;
				array[i * 5 + 2] = ar1[i * 5 + 2] + dz * dt;

				array[i * 5 + 3] = ar1[i * 5 + 3];

				if ( swapV ) {
					array[i * 5 + 4] = 1.0f - ar1[i * 5 + 4];
				} else {
					array[i * 5 + 4] = ar1[i * 5 + 4];
				}
			}

			// Without a backing array, the blend went into triangleVerticesData and must be
			// uploaded here. Otherwise it was written straight into the buffer.
			if ( !triangleVertices.hasArray() )
			{
				((Buffer) triangleVertices).position(0);
				((Buffer) triangleVertices.put(array)).position(0);
			}
		}
	}

	/**
	 * Unlike animate, f is not clamped. With updateUVs, each vertex is 8 floats: two groups of
	 * three interpolated like position, then u and v handled as in animate. Without it, each
	 * vertex is 3 floats.
	 */
	public void animateWithNormals(float f, boolean updateUVs) {
		int id = (int) (f * (models.size()-1));
		if ( id == models.size() - 1 )
			id = models.size() - 2;

		float dt = f * (models.size()-1) - id;


		FloatBuffer fb1 = models.get(id);
		FloatBuffer fb2 = models.get(id+1);

		if (updateUVs) {
			for (int i = 0; i < fb1.capacity() / 8; i++) {
				float dx = fb2.get(i * 8 + 0) - fb1.get(i * 8 + 0);
				float dy = fb2.get(i * 8 + 1) - fb1.get(i * 8 + 1);
				float dz = fb2.get(i * 8 + 2) - fb1.get(i * 8 + 2);

				triangleVerticesData[i * 8 + 0] = fb1.get(i * 8 + 0) + dx * dt;
				triangleVerticesData[i * 8 + 1] = fb1.get(i * 8 + 1) + dy * dt;
				triangleVerticesData[i * 8 + 2] = fb1.get(i * 8 + 2) + dz * dt;

				dx = fb2.get(i * 8 + 3) - fb1.get(i * 8 + 3);
				dy = fb2.get(i * 8 + 4) - fb1.get(i * 8 + 4);
				dz = fb2.get(i * 8 + 5) - fb1.get(i * 8 + 5);

				triangleVerticesData[i * 8 + 3] = fb1.get(i * 8 + 3) + dx * dt;
				triangleVerticesData[i * 8 + 4] = fb1.get(i * 8 + 4) + dy * dt;
				triangleVerticesData[i * 8 + 5] = fb1.get(i * 8 + 5) + dz * dt;

				float du = fb2.get(i * 8 + 6) - fb1.get(i * 8 + 6);
				float dv = (1.0f - fb2.get(i * 8 + 7)) - (1.0f - fb1.get(i * 8 + 7));

				triangleVerticesData[i * 8 + 6] = fb1.get(i * 8 + 6) + du * dt;
				triangleVerticesData[i * 8 + 7] = 1.0f - fb1.get(i * 8 + 7) + dv * dt;
			}
		} else {
			for (int i = 0; i < fb1.capacity() / 3; i++) {
				float dx = fb2.get(i * 3 + 0) - fb1.get(i * 3 + 0);
				float dy = fb2.get(i * 3 + 1) - fb1.get(i * 3 + 1);
				float dz = fb2.get(i * 3 + 2) - fb1.get(i * 3 + 2);

				triangleVerticesData[i * 3 + 0] = fb1.get(i * 3 + 0) + dx * dt;
				triangleVerticesData[i * 3 + 1] = fb1.get(i * 3 + 1) + dy * dt;
				triangleVerticesData[i * 3 + 2] = fb1.get(i * 3 + 2) + dz * dt;
			}
		}

		((Buffer) triangleVertices).position(0);
		((Buffer) triangleVertices.put(triangleVerticesData)).position(0);
	}

	public FloatBuffer getBuffer() {
		return triangleVertices;
	}

	public float[] getArray() {
		return triangleVerticesData;
	}
}

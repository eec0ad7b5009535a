/*
 * Constant color tables for the scene, stored as flat RGB float arrays, plus a helper that copies
 * a float array into a direct, native-order FloatBuffer ready to be read from its start.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Colors
{
	public final static float[] GROUND_COLORS = new float[]{
			0.173f, 0.847f, 0.7220001f
	};

	/**
	 * Eight RGB triples; the last one repeats GROUND_COLORS to three decimals.
	 */
	public final static float[] CASTLE_OUTER_COLORS = new float[]{
			0.816f, 0.580f, 0.420f,
			0.840f, 0.435f, 0.305f,
			0.169f, 0.651f, 0.667f,

			0.571f, 0.559f, 0.736f,
			0.878f, 0.271f, 0.271f,
			0.580f, 0.569f, 0.769f,

			0.949f, 0.855f, 0.631f,

			0.173f, 0.847f, 0.722f
	};

	/**
	 * Seventeen RGB triples; the second to last again matches the ground color.
	 */
	public static final float CASTLE_INNER_COLORS[] = new float[]
			{
					0.571f, 0.559f, 0.736f,
					0.403f, 0.390f, 0.594f,
					1f, 0.392f, 0.306f,

					0.580f, 0.569f, 0.769f,
					1f, 1f, 1f,
					0.698f, 0.316f, 0.194f,

					0.710f, 0.701f, 0.840f,
					0.816f, 0.580f, 0.420f,
					0.840f, 0.435f, 0.305f,

					0.485f, 0.668f, 0.962f,
					0.376f, 0.376f, 0.376f,
					0.961f, 0.843f, 0.733f,

					0.878f, 0.271f, 0.271f,
					1f, 0.420f, 0.510f,
					0.949f, 0.855f, 0.631f,

					0.173f, 0.847f, 0.722f,

					0.169f, 0.651f, 0.667f
			};

	public static final float BASE_COLORS[][] = new float[][]{
			{1f, 1f, 1f}, // White
			{0.1f, 0.2f, 0.7f}, // Dark blue
			{0.99f, 0.42f, 0.17f}, // Orange
			{0.99f, 0.19f, 0.61f} // Pink
	};

	public static final float AMBIENT[] = new float[]{0.45f, 0.25f, 0.35f, 0.35f};

	/**
	 * Helper function to make a FloatBuffer out of a float array.
	 * @param array float array
	 * @return direct FloatBuffer in native byte order
	 */
	static FloatBuffer createBuffer(float[] array)
	{
		// Four bytes per float; native byte order is set before viewing the bytes as floats, so
		// each float's bytes are laid out in the platform's own order.
		FloatBuffer result = ByteBuffer.allocateDirect(4 * array.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put leaves the position at the end of the data, so it is rewound to 0 next; without
		// that, a reader would see no remaining floats. Calling through Buffer binds to
		// Buffer.position(int) rather than a FloatBuffer override.
		result.put(array);
		((Buffer) result).position(0);
		return result;
	}
}

/*
 * Plain holder pairing position and rotation float buffers with two instance counts and a bounding
 * box.
 */
package org.nortavo.livewallpapertulips.common.flowers;

import java.nio.FloatBuffer;

import org.nortavo.livewallpapertulips.common.BoundingBox;

public class CulledObjects {

	public FloatBuffer positions;

	public FloatBuffer rotations;

	public int count;

	public int visibleCount;

	public BoundingBox boundingBox;

}

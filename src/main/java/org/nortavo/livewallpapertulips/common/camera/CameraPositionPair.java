/*
 * Start and end camera poses for one flight plus a speed multiplier; the no-argument constructor
 * sets the multiplier to 1 and leaves both poses null.
 */
package org.nortavo.livewallpapertulips.common.camera;

public class CameraPositionPair
{
	public CameraPosition start;
	public CameraPosition end;
	public float speedMultiplier;

	public CameraPositionPair()
	{
		speedMultiplier = 1.0f;
	}

	public CameraPositionPair(CameraPosition start, CameraPosition end, float speedMultiplier)
	{
		this.start = start;
		this.end = end;
		this.speedMultiplier = speedMultiplier;
	}
}

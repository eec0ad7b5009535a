/*
 * Parses a lowercase setting string into a camera mode; "random" and any unmatched string give
 * RandomPositions, and a null string throws.
 */
package org.nortavo.livewallpapertulips.common.camera;

public enum CameraMode
{
	Rotating, RandomPositions, Fixed;

	public static CameraMode fromString(String value)
	{
		switch (value)
		{
		case "rotating":
			return CameraMode.Rotating;
		case "fixed":
			return CameraMode.Fixed;
		default:
		case "random":
			return CameraMode.RandomPositions;
		}
	}
}

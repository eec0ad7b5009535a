package org.nortavo.livewallpapertulips.common.bonsai;

/**
 * How the bonsai camera moves; the constants are those of camera.CameraMode.
 */
public enum CameraMode
{
	Rotating, RandomPositions, Fixed
}

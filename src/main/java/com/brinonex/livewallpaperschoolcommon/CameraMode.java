/*
 * Two camera behaviours: a fixed viewpoint or one that rotates.
 */
package com.brinonex.livewallpaperschoolcommon;

/**
 * Camera mode
 */
public enum CameraMode {
	Fixed, Rotating;
}

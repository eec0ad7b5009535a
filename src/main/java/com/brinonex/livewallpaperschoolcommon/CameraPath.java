/*
 * Bundles the splines of one camera route: a 3D spline for the camera position, a 3D spline for
 * the look-at point, a plain spline for banking, and a flipped flag. Nothing here evaluates the
 * splines or applies the flip.
 */
package com.brinonex.livewallpaperschoolcommon;

import org.nortavo.livewallpapertulips.common.Spline;
import org.nortavo.livewallpapertulips.common.Spline3D;

public class CameraPath {

	/**
	 * Spline for camera
	 */
	private Spline3D cameraSpline;

	/**
	 * Spline for look at
	 */
	private Spline3D lookatSpline;

	/**
	 * Spline for banking
	 */
	private Spline bankingSpline;

	/**
	 * True if the camera path is flipped
	 */
	private boolean flipped = false;

	/**
	 * Null until setBankingSpline is called; the other two splines are likewise null until set.
	 */
	public Spline getBankingSpline() {
		return bankingSpline;
	}

	public void setBankingSpline(Spline bankingSpline) {
		this.bankingSpline = bankingSpline;
	}

	public Spline3D getCameraSpline() {
		return cameraSpline;
	}

	public void setCameraSpline(Spline3D cameraSpline) {
		this.cameraSpline = cameraSpline;
	}

	public Spline3D getLookatSpline() {
		return lookatSpline;
	}

	public void setLookatSpline(Spline3D lookatSpline) {
		this.lookatSpline = lookatSpline;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public void setFlipped(boolean value) {
		flipped = value;
	}

}

/*
 * Pairs a camera's eye point with the point it looks at, built from six coordinates.
 */
package com.brinonex.livewallpaperschoolcommon;

import org.nortavo.livewallpapertulips.common.Point3D;

public class CameraPosition {
	private Point3D position;
	private Point3D target;

	public CameraPosition(float posX, float posY, float posZ, float targetX, float targetY, float targetZ) {
		position = new Point3D(posX, posY, posZ);
		target = new Point3D(targetX, targetY, targetZ);
	}

	/**
	 * Doubles are narrowed to float, so extra precision is lost; for example 0.1 becomes about
	 * 0.100000001.
	 */
	public CameraPosition(double posX, double posY, double posZ, double targetX, double targetY, double targetZ) {
		position = new Point3D((float)posX, (float)posY, (float)posZ);
		target = new Point3D((float)targetX, (float)targetY, (float)targetZ);
	}

	public Point3D getPosition() {
		return position;
	}
	public void setPosition(Point3D position) {
		this.position = position;
	}
	public Point3D getTarget() {
		return target;
	}
	public void setTarget(Point3D target) {
		this.target = target;
	}
}

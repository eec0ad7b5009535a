/*
 * Mutable holder for a camera's position and rotation; the no-argument constructor leaves both
 * null for initializer blocks to fill.
 */
package org.nortavo.livewallpapertulips.common.camera;

import org.nortavo.livewallpapertulips.common.Point3D;

public class CameraPosition
{
	public Point3D position;
	public Point3D rotation;

	public CameraPosition()
	{
	}

	public CameraPosition(Point3D position, Point3D rotation)
	{
		this.position = position;
		this.rotation = rotation;
	}
}

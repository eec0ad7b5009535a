/*
 * Moves a camera along a straight line between the two poses of a CameraPositionPair and builds
 * its view matrix from the current blend. setPosition fixes the flight's duration from its length
 * and speed, then repeated iterate calls turn timestamps into a 0 to 1 timer, and each timer
 * change blends position and rotation linearly and rebuilds the matrix. The getters return the
 * same point and matrix instances, overwritten on every update. setReverse swaps which pose the
 * timer starts from, and a pair must be set before any call that rebuilds the matrix.
 */
package org.nortavo.livewallpapertulips.common.camera;

import android.opengl.Matrix;

import org.nortavo.livewallpapertulips.common.Point3D;

public class CameraPositionInterpolator
{
	private final static float PI_HALF = (float) Math.PI / 2.0f;

	private float _speed = 0;
	private float duration = 0;
	private float _minDuration = 3000;
	/**
	 * Accumulated in double; _timerFloat is the float copy used by the blend and returned by
	 * getTimer.
	 */
	private double _timer = 0;
	private float _timerFloat = 0;
	/**
	 * 0 means no previous timestamp, so the next iterate only records the time and does not
	 * advance the timer.
	 */
	private long lastTime = 0;
	private boolean _reverse = false;
	private CameraPositionPair _position;
	private final Point3D _cameraPosition = new Point3D();
	private final Point3D _cameraRotation = new Point3D();
	private final float[] _matrix = new float[16];

	public Point3D getCameraPosition()
	{
		return _cameraPosition;
	}

	public Point3D getCameraRotation()
	{
		return _cameraRotation;
	}

	public void setReverse(boolean reverse)
	{
		_reverse = reverse;
	}

	public boolean getReverse()
	{
		return _reverse;
	}

	public void setMinDuration(float minDuration)
	{
		_minDuration = minDuration;
	}

	public float[] getMatrix()
	{
		return _matrix;
	}

	public float getSpeed()
	{
		return _speed;
	}

	public void setSpeed(float speed)
	{
		this._speed = speed;
	}

	public void setPosition(CameraPositionPair position)
	{
		// Neither the timer nor lastTime is reset here, so call reset after setting a new pair to
		// start it from 0. Speed and minimum duration are read only here: changing them later has
		// no effect until the next setPosition.
		this._position = position;
		// Duration is in the units of the times passed to iterate: length over speed, never below
		// the minimum. For example, length 529.3 at speed 0.1 gives 5293, while at speed 0.5 it
		// gives 1058.6, so 3000 is used. Speed must be set first, because its default of 0 makes
		// the quotient infinite.
		duration = Math.max(getLength() / getSpeed(), _minDuration);
	}

	public float getTimer()
	{
		return _timerFloat;
	}

	public void setTimer(double timer)
	{
		_timer = timer;
		// No clamp is applied, so a value outside 0 to 1 extrapolates past the two poses.
		_timerFloat = (float) _timer;
		updateMatrix();
	}

	private float getLength()
	{
		final Point3D start = _position.start.position;
		final Point3D end = _position.end.position;
		// Euclidean distance between the two positions only; rotation is ignored, so a turn in
		// place has length 0 and always gets the minimum duration for any positive speed.
		return (float) Math.sqrt(Math.pow(end.x - start.x, 2) +
				Math.pow(end.y - start.y, 2) +
				Math.pow(end.z - start.z, 2));
	}

	public void iterate(long time)
	{
		// Adds elapsed time over duration and clamps at 1; e.g. 1000 elapsed with duration 5000
		// adds 0.2. The first call after reset skips the increment and only stores the time.
		if (lastTime != 0 && (_timer += (double) (time - lastTime) / duration) > 1)
			_timer = 1;
		_timerFloat = (float) _timer;
		lastTime = time;
		updateMatrix();
	}

	public void reset()
	{
		lastTime = 0;
		_timer = 0;
		_timerFloat = 0;
		updateMatrix();
	}

	private void updateMatrix()
	{
		// Compute camera's position and rotation according to the current timer value
		final CameraPosition start = this._reverse ? _position.end : _position.start;
		// Reversing swaps the endpoints, so the same 0 to 1 timer plays the flight backwards.
		final CameraPosition end = this._reverse ? _position.start : _position.end;
		_cameraPosition.x = start.position.x + _timerFloat * (end.position.x - start.position.x);
		_cameraPosition.y = start.position.y + _timerFloat * (end.position.y - start.position.y);
		_cameraPosition.z = start.position.z + _timerFloat * (end.position.z - start.position.z);
		_cameraRotation.x = start.rotation.x + _timerFloat * (end.rotation.x - start.rotation.x);
		_cameraRotation.y = start.rotation.y + _timerFloat * (end.rotation.y - start.rotation.y);
		_cameraRotation.z = start.rotation.z + _timerFloat * (end.rotation.z - start.rotation.z);

		// Radians to degrees; rotation.y is applied around the Z axis and rotation.z around the Y axis
		Matrix.setIdentityM(_matrix, 0);
		// Because PI/2 is subtracted, rotation.x of PI/2 gives no turn about X and 0 gives −90
		// degrees.
		Matrix.rotateM(_matrix, 0, (_cameraRotation.x - PI_HALF) * 57.2958f, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(_matrix, 0, _cameraRotation.y * 57.2958f, 0.0f, 0.0f, 1.0f);
		Matrix.rotateM(_matrix, 0, _cameraRotation.z * 57.2958f, 0.0f, 1.0f, 0.0f);
		// rotateM post-multiplies, so this translation, added last, is applied to vertices first:
		// the world is shifted by the negated camera position before the rotations act.
		Matrix.translateM(_matrix, 0, -_cameraPosition.x, -_cameraPosition.y, -_cameraPosition.z);
	}
}

/*
 * Loads numbered keyframe files into one Animation and forwards its blending calls, unboxing each
 * flag. The Boolean arguments must therefore not be null.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;

import java.nio.FloatBuffer;

public class AnimationContainer {
	private final Animation animation = new Animation();
	private ModelContainer[] models;
	
	public void loadKeyframes(Context context, Boolean bHasUVs, String filenameMask, int num)
	{
		loadKeyframes(context, bHasUVs, filenameMask, num, false);
	}

	/**
	 * Files are named mask + 1-based index + ".bin", so mask "m" with num 3 loads m1.bin to
	 * m3.bin. With expand, the last slot reuses the first model's buffer so the loop ends where it
	 * began, and models[num-1] stays null. animate(0) then fills the output with the first frame.
	 */
	public void loadKeyframes(Context context, Boolean bHasUVs, String filenameMask, int num, boolean expand)
	{
		models = new ModelContainer[num];
		for (int i = 0; i < num; i++) {
			if ( expand && (i+1) == num )
				animation.addKeyFrame(models[0].getBuffer());
			else {
				models[i] = new ModelContainer(context, filenameMask+(i+1)+".bin", bHasUVs.booleanValue());
				animation.addKeyFrame(models[i].getBuffer());
			}
		}
		animation.animate(0.0f);
	}

	public void animate(float f)
	{
		animation.animate(f);
	}

	public void animate(float f, Boolean bUpdateUVs)
	{
		animation.animate(f, bUpdateUVs.booleanValue(), false);
	}

	public void animate(float f, Boolean bUpdateUVs, Boolean bSwapV)
	{
		animation.animate(f, bUpdateUVs.booleanValue(), bSwapV.booleanValue());
	}

	public void animateWithNormals(float f, Boolean bHasUVs)
	{
		animation.animateWithNormals(f, bHasUVs);
	}

	public FloatBuffer getBuffer()
	{
		return animation.getBuffer();
	}
	
	public float[] getArray()
	{
		return animation.getArray();
	}
}

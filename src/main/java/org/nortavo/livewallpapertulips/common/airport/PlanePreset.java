package org.nortavo.livewallpapertulips.common.airport;

/**
 * Mutable holder of two float-array directions, two coefficients and one draw flag.
 */
public class PlanePreset {
  public float[] lightDir;
  public float[] lightDir2;
  public float diffuseCoef;
  public float diffuseCoef2;
  public boolean drawLoader;
}

package org.nortavo.livewallpapertulips.common.airport;

/**
 * Nine public float-array slots that start null. SceneConfig.timesOfDay fills each slot with three
 * values.
 */
public class TimeOfDayPreset {
  public float[] SKY;
  public float[] GROUND;
  public float[] GROUND_SHADOW;
  public float[] TREES;
  public float[] CLOUDS;
  public float[] PLANE_SHADOW;
  public float[] PLANE_BODY;
  public float[] PLANE_DISTANT;
  public float[] PLANE_DISTANT_TRACES;
}

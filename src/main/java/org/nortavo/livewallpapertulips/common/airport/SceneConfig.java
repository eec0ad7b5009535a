/*
 * Scene-wide settings held in static fields: two mutable int selectors that start at 0, three
 * fixed float constants, and a table of four TimeOfDayPreset palettes. None of it is instance
 * state, so every reader sees the same values. Nothing here synchronizes or range-checks writes to
 * currentPlane or timeOfDay.
 */
package org.nortavo.livewallpapertulips.common.airport;

public class SceneConfig {
  /**
   * Shared and writable from anywhere. It starts at 0, and this class never checks its range.
   */
  public static int currentPlane = 0;
  /**
   * Starts at 0. timesOfDay has four entries, so only 0 to 3 index it without an exception.
   */
  public static int timeOfDay = 0;
  public static final float sdfContrast = 8.0f;
  public static final float sdfContrastMax = 60.0f;
  public static final float sdfBrightness = 0.51f;

  /**
   * final locks only this array reference; its elements and their float arrays stay writable. Each
   * of the four presets assigns all nine fields of TimeOfDayPreset with three values between 0 and
   * 1, so no field is left null.
   */
  public static final TimeOfDayPreset[] timesOfDay = new TimeOfDayPreset[] {
    new TimeOfDayPreset(){{
      SKY        = new float[] {0.79607844f,0.84313726f,0.78039217f};
      GROUND     = new float[] {0.6039216f,0.69803923f,0.70980394f};
      GROUND_SHADOW       = new float[] {0.16862746f,0.24313726f,0.3882353f};
      TREES      = new float[] {0.16470589f,0.23921569f,0.38431373f};
      CLOUDS     = new float[] {0.6666667f,0.7058824f,0.7137255f};
      PLANE_SHADOW  = new float[] {0.84313726f,0.8745098f,0.7921569f};
      // Only in this preset does PLANE_DISTANT_TRACES repeat these exact three values.
      PLANE_BODY   = new float[] {0.98039216f,0.95686275f,0.8235294f};
      PLANE_DISTANT = new float[] {0.93333334f,0.92941177f,0.8117647f};
      PLANE_DISTANT_TRACES = new float[] {0.98039216f,0.95686275f,0.8235294f};
    }},
    new TimeOfDayPreset(){{
      SKY        = new float[] {0.0f,0.09411765f,0.2509804f};
      GROUND     = new float[] {0.03137255f,0.22745098f,0.39215687f};
      GROUND_SHADOW       = new float[] {0.0f,0.050980393f,0.11372549f};
      TREES      = new float[] {0.003921569f,0.17254902f,0.32156864f};
      CLOUDS     = new float[] {0.039215688f,0.14509805f,0.2901961f};
      PLANE_SHADOW  = new float[] {0.0f,0.53333336f,0.6666667f};
      PLANE_BODY   = new float[] {0.6156863f,0.73333335f,0.83137256f};
      PLANE_DISTANT = new float[] {0.21176471f,0.32156864f,0.47843137f};
      PLANE_DISTANT_TRACES = new float[] {0.12156863f,0.23921569f,0.4f};
    }},
    new TimeOfDayPreset(){{
      SKY        = new float[] {0.9882353f,0.53333336f,0.32941177f};
      GROUND     = new float[] {0.47058824f,0.19607843f,0.25882354f};
      GROUND_SHADOW       = new float[] {0.33333334f,0.09411765f,0.13333334f};
      TREES      = new float[] {0.8980392f,0.2f,0.3019608f};
      CLOUDS     = new float[] {0.9882353f,0.43137255f,0.33333334f};
      PLANE_SHADOW  = new float[] {0.75686276f,0.6313726f,0.42745098f};
      PLANE_BODY   =
      new float[] {0.91764706f,0.8627451f,0.76862746f};
      PLANE_DISTANT = new float[] {0.9843137f,0.8862745f,0.7137255f};
      PLANE_DISTANT_TRACES = new float[] {0.9843137f,0.7921569f,0.60784316f};
    }},
    new TimeOfDayPreset(){{
      SKY        = new float[] {0.6666667f,0.23529412f,0.35686275f};
      GROUND     = new float[] {0.33333334f,0.22352941f,0.32156864f};
      GROUND_SHADOW       = new float[] {0.1764706f,0.09411765f,0.16470589f};
      TREES      = new float[] {0.28235295f,0.20392157f,0.30980393f};
      CLOUDS     = new float[] {0.61960787f,0.21568628f,0.36862746f};
      PLANE_SHADOW  = new float[] {0.7607843f,0.5686275f,0.67058825f};
      PLANE_BODY   = new float[] {0.9607843f,0.79607844f,0.81960785f};
      PLANE_DISTANT = new float[] {0.80784315f,0.50980395f,0.5921569f};
      PLANE_DISTANT_TRACES = new float[] {0.7411765f,0.38039216f,0.47843137f};
    }},
  };
}

/*
 * Holds GLSL text for linear distance fog that shaders splice into their sources. FOG_CHUNK_FS
 * must follow the write to fragColor, since it blends that value toward fogColor.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

public class FogChunks {
  public static final String FOG_UNIFORMS_VS = "out float vFogAmount;\n"
      + "uniform float fogDistance;\n"
      + "uniform float fogStartDistance;\n";
  /**
   * Uses the length of the whole clip-space vec4; for example, start 10, distance 20 and length 20
   * give 0.5.
   */
  public static final String FOG_CHUNK_VS = "vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\n";
  public static final String FOG_UNIFORMS_FS = "in float vFogAmount;\n"
      + "uniform vec4 fogColor;\n";
  public static final String FOG_CHUNK_FS = "fragColor = mix(fragColor, fogColor, vFogAmount);\n";
}

/*
 * Exposes the uniform locations for the flag wave's time, amplitude and wave count.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

public interface IFlagShader {
  public int getTime();
  public int getAmplitude();
  public int getWaves();
}

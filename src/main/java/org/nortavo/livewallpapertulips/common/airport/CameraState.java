/*
 * Declares two camera modes, Animating and Transitioning, with no behavior attached.
 */
package org.nortavo.livewallpapertulips.common.airport;

public enum CameraState {
  Animating,
  Transitioning
}

/*
 * Plain mutable holder for one named setup: a chunk count, flame and dust point arrays, and
 * start/end camera pairs.
 */
package org.nortavo.livewallpapertulips.common.museum;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;

public class Preset {
  public String roomName;
  public int chunks;
  public Point3D [] flames;
  public Point3D [] dust;

  public CameraPositionPair [] cameras;
}

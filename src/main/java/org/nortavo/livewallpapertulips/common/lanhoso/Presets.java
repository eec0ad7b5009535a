/*
 * Holds the one preset of the lanhoso scene, filled once in a static initializer: room name
 * lanhoso, eight model chunks, and empty flame, camera and dust arrays. LanhosoBaseRenderer reads
 * index 0.
 */
package org.nortavo.livewallpapertulips.common.lanhoso;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;
import org.nortavo.livewallpapertulips.common.museum.Preset;

public class Presets {
    public static Preset[] presets = new Preset[1];
    static {
        // An anonymous Preset subclass whose instance initializer assigns the fields.
        presets[0] = new Preset() {
            {
                roomName = "lanhoso";
                chunks = 8;
                flames = new Point3D[0];
                cameras = new CameraPositionPair[0];
                dust = new Point3D[0];
            }
        };
    }
}

package org.nortavo.livewallpapertulips.common.reaper

import org.nortavo.livewallpapertulips.common.Point3D
import org.nortavo.livewallpapertulips.common.camera.CameraPosition
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair

/*
 * Kotlin cannot pass named arguments to the Java constructors, so these give SceneConfig's camera
 * table its named form. A call with named arguments finds no applicable constructor and resolves
 * to these. location is the position and target the rotation in radians that
 * CameraPositionInterpolator turns into the view (read so, the table's distant cameras look at
 * the reaper's middle within a few degrees); weight is the pair's speed multiplier.
 */

internal fun CameraPosition(location: Point3D, target: Point3D): CameraPosition =
    CameraPosition().apply {
        position = location
        rotation = target
    }

internal fun CameraPositionPair(from: CameraPosition, to: CameraPosition, weight: Float): CameraPositionPair =
    CameraPositionPair().apply {
        start = from
        end = to
        speedMultiplier = weight
    }

/*
 * Bundles two suffix strings with eye, sky and smoke GLColor values, all held in read-only
 * properties.
 */
package org.nortavo.livewallpapertulips.common.reaper

import org.nortavo.livewallpapertulips.common.GLColor

class ScenePreset(
    val bodySuffix: String,
    val clothSuffix: String,
    val colorEyes: GLColor,
    val colorSky: GLColor,
    val colorSmoke: GLColor
)

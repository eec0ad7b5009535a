/*
 * Lists five fixed ScenePreset values. Each pairs a body suffix and a cloth suffix with eye, sky
 * and smoke colors, given as GLColor red, green, blue and alpha components. The array lives in a
 * companion object, so it is built once and read as ScenePresets.presets without an instance.
 */
package org.nortavo.livewallpapertulips.common.reaper

import org.nortavo.livewallpapertulips.common.GLColor

class ScenePresets {
    companion object {
        /**
         * Entries are not unique by suffix. Indices 0 and 4 both use body "brown" and the same eye
         * color (0.7, 0.6, 0.4, 1), and they differ in cloth suffix, sky and smoke. Body and cloth
         * suffixes are equal except at index 2 (white, blue) and index 4 (brown, yellow). Indices
         * 0 and 1 share one smoke color with alpha 0.8, while the other three use smoke alpha
         * between 0.25 and 0.35. Every eye and sky color has alpha 1. Because this is a Kotlin
         * array, val fixes only the reference, and an element replaced by index would be seen by
         * every reader.
         */
        val presets = arrayOf(
            ScenePreset(
                bodySuffix = "brown",
                clothSuffix = "brown",
                colorEyes = GLColor(
                    r = 0.7f,
                    g = 0.6f,
                    b = 0.4f,
                    a = 1f
                ),
                colorSky = GLColor(
                    r = 0.72f,
                    g = 0.7f,
                    b = 0.43f,
                    a = 1f
                ),
                colorSmoke = GLColor(
                    r = 0.17f,
                    g = 0.22f,
                    b = 0.25f,
                    a = 0.8f
                )
            ),
            ScenePreset(
                bodySuffix = "red",
                clothSuffix = "red",
                colorEyes = GLColor(
                    r = 0.6f,
                    g = 0.1f,
                    b = 0.1f,
                    a = 1f
                ),
                colorSky = GLColor(
                    r = 0.65f,
                    g = 0.35f,
                    b = 0.32f,
                    a = 1f
                ),
                colorSmoke = GLColor(
                    r = 0.17f,
                    g = 0.22f,
                    b = 0.25f,
                    a = 0.8f
                )
            ),
            ScenePreset(
                bodySuffix = "white",
                clothSuffix = "blue",
                colorEyes = GLColor(
                    r = 0.13f,
                    g = 0.13f,
                    b = 0.9f,
                    a = 1f
                ),
                colorSky = GLColor(
                    r = 0.51f,
                    g = 0.72f,
                    b = 0.9f,
                    a = 1f
                ),
                colorSmoke = GLColor(
                    r = 0.8f,
                    g = 0.9f,
                    b = 0.99f,
                    a = 0.25f
                )
            ),
            ScenePreset(
                bodySuffix = "green",
                clothSuffix = "green",
                colorEyes = GLColor(
                    r = 0.1f,
                    g = 0.8f,
                    b = 0.1f,
                    a = 1f
                ),
                colorSky = GLColor(
                    r = 0.38f,
                    g = 0.6f,
                    b = 0.4f,
                    a = 1f
                ),
                colorSmoke = GLColor(
                    r = 0.2f,
                    g = 0.5f,
                    b = 0.25f,
                    a = 0.35f
                )
            ),
            ScenePreset(
                bodySuffix = "brown",
                clothSuffix = "yellow",
                colorEyes = GLColor(
                    r = 0.7f,
                    g = 0.6f,
                    b = 0.4f,
                    a = 1f
                ),
                colorSky = GLColor(
                    r = 0.95f,
                    g = 0.9f,
                    b = 0.53f,
                    a = 1f
                ),
                colorSmoke = GLColor(
                    r = 0.6f,
                    g = 0.6f,
                    b = 0.2f,
                    a = 0.3f
                )
            )
        )
    }
}

package org.nortavo.livewallpapertulips.common

/**
 * RGBA colour with channels in 0..1, as GL uniforms take them. The integer constructor takes
 * 0..255 channels and normalises them.
 */
class GLColor @JvmOverloads constructor(
    @JvmField var r: Float = 0f,
    @JvmField var g: Float = 0f,
    @JvmField var b: Float = 0f,
    @JvmField var a: Float = 1f
) {
    constructor(r: Double, g: Double, b: Double) : this(r.toFloat(), g.toFloat(), b.toFloat())

    constructor(r: Int, g: Int, b: Int) : this(r / 255f, g / 255f, b / 255f)
}

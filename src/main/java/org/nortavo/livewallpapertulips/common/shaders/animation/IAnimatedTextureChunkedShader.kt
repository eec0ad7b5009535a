/*
 * Extends IDrawableShader with four read-only Int properties that every implementer must supply.
 */
package org.nortavo.livewallpapertulips.common.shaders.animation

import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader

interface IAnimatedTextureChunkedShader : IDrawableShader {
    val sPositions: Int
    val uTexelSizes: Int
    val uTextureWidthInt: Int
    val uTexelHeight: Int
}

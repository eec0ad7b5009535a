package org.nortavo.livewallpapertulips.common;

import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

/**
 * Plain textured geometry with no tint, DiffuseShader's program. The vertex stage passes
 * rm_TexCoord0 on as vTextureCoord; subclasses that replace only the fragment stage read that
 * varying and sTexture.
 */
public class DummyShader extends DiffuseShader {
}

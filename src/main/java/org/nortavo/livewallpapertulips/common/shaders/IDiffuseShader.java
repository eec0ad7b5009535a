package org.nortavo.livewallpapertulips.common.shaders;

/**
 * A textured shader: position and one UV set in, sTexture sampled.
 */
public interface IDiffuseShader {

    int getRm_Vertex();

    int getRm_TexCoord0();

    int getView_proj_matrix();

    int getSTexture();

    void use();
}

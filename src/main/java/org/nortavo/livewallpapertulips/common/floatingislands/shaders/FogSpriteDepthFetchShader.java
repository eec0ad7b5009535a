package org.nortavo.livewallpapertulips.common.floatingislands.shaders;

/**
 * FogSpriteShader that reads the scene depth of its own pixel through the ARM framebuffer-fetch
 * extension instead of a depth texture, so it needs no pre-pass; sDepth and invViewportSize stay
 * -1. It needs a driver exposing GL_ARM_shader_framebuffer_fetch_depth_stencil.
 */
public class FogSpriteDepthFetchShader extends FogSpriteShader {

    public FogSpriteDepthFetchShader() {
        super();
    }

    @Override
    protected void fillCode() {
        super.fillCode();
        fragmentShaderCode = "#extension GL_ARM_shader_framebuffer_fetch_depth_stencil : enable\n" +
                "precision highp float;\n" +
                SPRITE_FS +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "  gl_FragColor = sprite(calc_depth(gl_LastFragDepthARM));\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }
}

/*
 * Builds a shader pair for textured quads placed at a translation, each showing one cell of a
 * horizontal sprite strip tinted by a colour. fillCode sets the sources, and
 * fillUniformsAttributes looks up six uniforms (the two matrices, sprite offset, scale, texture
 * and colour) and the position and texture coordinate attributes. The getters expose those handles
 * for the drawing code to bind.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class SnowflakeShader extends BaseShader
{
   private int projection;
   private int worldView;
   private int aTextureCoord;
   private int aPosition;
   private int sTexture;
   private int spriteOffset;
   private int scale;
   private int color;
   

   @Override
   protected void fillCode()
   {
      // Only the fourth column of worldView, its translation, is used, so any rotation in it is
      // ignored and the quad keeps the orientation of its vertex data. The u coordinate is
      // squeezed to one eighth of the texture width and shifted by spriteOffset; with spriteOffset
      // 0.25 it spans 0.25 to 0.375.
      this.vertexShaderCode = 
            "uniform mat4 projection;\n" +
            "uniform mat4 worldView;\n" +
            "uniform float spriteOffset;\n" +
            "uniform float scale;\n" +
            "\n" +
            "attribute vec2 aTextureCoord;\n" +
            "attribute vec4 aPosition;\n" +
            "\n" +
            "varying vec2 vTextureCoord;\n" +
            "\n" +
            "void main() {\n" +
            "  // Just add the world position of the transform to input position\n" +
            "  // and then multiple by the projection.\n" +
            "  gl_Position = projection * (aPosition * scale + vec4(worldView[3].xyz, 0));\n" +
            "  vTextureCoord = vec2(aTextureCoord.x * 0.125 + spriteOffset, aTextureCoord.y);\n" +
            "}"
            ;


      this.fragmentShaderCode = 
            "precision mediump float;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform vec4 color;\n" +
            "varying vec2 vTextureCoord;\n" +
            "\n" +
            "void main(void)\n" +
            "{\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord) * color;\n" +
            "}"
            ;

   }

   @Override
   protected void fillUniformsAttributes()
   {
      this.projection = getUniform("projection");
      this.worldView = getUniform("worldView");
      this.aTextureCoord = getAttrib("aTextureCoord");
      this.aPosition = getAttrib("aPosition");
      this.spriteOffset = getUniform("spriteOffset");
      this.sTexture = getUniform("sTexture");
      this.scale = getUniform("scale");
      this.color = getUniform("color");
   }

   
   public int getProjection()
   {
      return projection;
   }

   
   public int getWorldView()
   {
      return worldView;
   }

   
   public int getaTextureCoord()
   {
      return aTextureCoord;
   }

   
   public int getaPosition()
   {
      return aPosition;
   }

   
   public int getsTexture()
   {
      return sTexture;
   }

   
   public int getSpriteOffset()
   {
      return spriteOffset;
   }

   
   public int getScale()
   {
      return scale;
   }

   
   public int getColor()
   {
      return color;
   }
}

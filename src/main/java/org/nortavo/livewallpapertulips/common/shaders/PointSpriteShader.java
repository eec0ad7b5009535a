/*
 * Builds a basic point-sprite pair: each vertex is transformed by uMvp and drawn as a square
 * uThickness pixels wide. Through gl_PointCoord, each square shows the whole tex0 image.
 * fillUniformsAttributes stores the four handles, and the getters, including the upper-case
 * duplicates, expose them to callers.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class PointSpriteShader extends BaseShader
{
   private int uMvp;
   private int uThickness;
   private int aPosition;
   private int tex0;

   

   public int getuMvp()
   {
      return uMvp;
   }

   
   public int getuThickness()
   {
      return uThickness;
   }

   
   public int getaPosition()
   {
      return aPosition;
   }

   
   public int getTex0()
   {
      return tex0;
   }

   // Kotlin sees getters with a lower-case letter after "get" only as methods, not properties.
   public int getUMvp()
   {
      return uMvp;
   }

   public int getUThickness()
   {
      return uThickness;
   }

   public int getAPosition()
   {
      return aPosition;
   }

   @Override
   protected void fillCode()
   {
      // aPosition carries only x, y and z, and w is fixed at 1 so the translation in uMvp applies.
      // The point size stays the same at every depth.
      this.vertexShaderCode = 
            "uniform mat4 uMvp;\n" +
                  "uniform float uThickness;\n" +
                  "\n" +
                  "attribute vec3 aPosition;\n" +
                  "\n" +
                  "void main() {\n" +
                  "    vec4 position = uMvp * vec4(aPosition.xyz, 1.0);\n" +
                  "    gl_Position =  position;  \n" +
                  "    gl_PointSize = uThickness;\n" +
                  "}"
            ;

      this.fragmentShaderCode = 
            "precision highp float;\n" +
                  "uniform sampler2D tex0;\n" +
                  "\n" +
                  "void main() \n" +
                  "{\n" +
                  "   gl_FragColor = texture2D(tex0, gl_PointCoord);\n" +
                  "}"
            ;
   }

   @Override
   protected void fillUniformsAttributes()
   {
      this.uMvp = getUniform("uMvp");
      this.uThickness = getUniform("uThickness");
      this.aPosition = getAttrib("aPosition");
      this.tex0 = getUniform("tex0");
   }
}

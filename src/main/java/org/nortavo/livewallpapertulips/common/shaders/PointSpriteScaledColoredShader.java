/*
 * Draws textured point sprites, tinted by a colour, whose pixel size shrinks with depth. It keeps
 * the parent's names for position, matrix, thickness and texture so the parent's lookups still
 * apply, and adds one colour uniform.
 */
package org.nortavo.livewallpapertulips.common.shaders;

public class PointSpriteScaledColoredShader extends PointSpriteShader
{
   private int color;


   

   public int getColor()
   {
      return color;
   }
   
   
   @Override
   protected void fillCode()
   {
      super.fillCode();

      // After the perspective divide, ndc.z is -1 at the near plane and 1 at the far plane, so the
      // size factor runs from 2 down to 0. With uThickness 10 and ndc.z 0.5, the point is 5 pixels
      // wide.
      this.vertexShaderCode = 
            "uniform mat4 uMvp;\n" +
                  "uniform float uThickness;\n" +
                  "\n" +
                  "attribute vec3 aPosition;\n" +
                  "\n" +
                  "void main() {\n" +
                  "    vec4 position = uMvp * vec4(aPosition.xyz, 1.0);\n" +
                  "    vec3 ndc = position.xyz / position.w; // perspective divide.\n" +
                  "    float zDist = 1.0 - ndc.z; // 1 is close (right up in your face,)\n" +
                  "    gl_PointSize = uThickness * zDist;\n" +
                  "    gl_Position =  position;  \n" +
                  "}"
            ;

      this.fragmentShaderCode = 
            "precision mediump float;\n" +
                  "uniform sampler2D tex0;\n" +
                  "uniform vec4 color;\n" +
                  "\n" +
                  "void main() \n" +
                  "{\n" +
                  "   gl_FragColor = texture2D(tex0, gl_PointCoord) * color;\n" +
                  "}"
            ;

   }


   @Override
   protected void fillUniformsAttributes()
   {
      super.fillUniformsAttributes();
      this.color = this.getUniform("color");
   }
}

/*
 * Reuses the vertex stage of ToonLMShader and replaces only its fragment stage, so every base
 * handle still applies and one extra sampler is added.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class ToonLMGradientShader extends ToonLMShader
{
   private int sGradient;

   @Override
   protected void fillCode()
   {
      super.fillCode();

      // The green channel of sTexture becomes the horizontal coordinate into sGradient at v 0.5,
      // so a green of 0.3 picks the gradient colour at 0.3. That colour is then multiplied by the
      // toon ramp sample.
      this.fragmentShaderCode = 
            "precision mediump float;\r\n" + 
            "\r\n" + 
            "uniform sampler2D ToonShaderTexture;\r\n" + 
            "uniform sampler2D sTexture;\r\n" + 
            "uniform sampler2D sGradient;\r\n" + 
            "\r\n" + 
            "varying vec2 vTexCoord;\r\n" + 
            "varying vec2 vTexCoordDiffuse;\r\n" + 
            "\r\n" + 
            "void main(void)\r\n" + 
            "{\r\n" + 
            "   \r\n" + 
            "   gl_FragColor = texture2D(ToonShaderTexture, vTexCoord)\r\n" + 
            "      * texture2D(sGradient, vec2(texture2D(sTexture, vTexCoordDiffuse).g, 0.5));\r\n" + 
            "}"
            ;
   }

   @Override
   protected void fillUniformsAttributes()
   {
      super.fillUniformsAttributes();
      
      this.sGradient = getUniform("sGradient");
   }

   
   public int getsGradient()
   {
      return sGradient;
   }
   
}

/*
 * Builds a toon shading pair that takes its light level from a ramp texture instead of computing
 * shades directly. The vertex stage turns the angle between lightDir and the transformed normal
 * into a ramp coordinate. The fragment stage multiplies the ramp colour by the diffuse texture.
 * fillUniformsAttributes stores a handle for each of the three attributes, the two matrices, the
 * light direction and the two samplers, which the getters expose.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class ToonLMShader extends BaseShader
{
   private int rm_Vertex;

   private int rm_Normal;
   private int rm_TexCoord0;
   
   private int view_proj_matrix;
   private int matViewInverseTranspose;

   private int lightDir;
   
   private int ToonShaderTexture;
   private int sTexture;
   
   

   
   public int getRm_Vertex()
   {
      return rm_Vertex;
   }

   
   public int getRm_Normal()
   {
      return rm_Normal;
   }

   
   public int getRm_TexCoord0()
   {
      return rm_TexCoord0;
   }

   
   public int getView_proj_matrix()
   {
      return view_proj_matrix;
   }

   
   public int getMatViewInverseTranspose()
   {
      return matViewInverseTranspose;
   }

   
   public int getLightDir()
   {
      return lightDir;
   }

   
   public int getToonShaderTexture()
   {
      return ToonShaderTexture;
   }

   
   public int getSTexture()
   {
      return sTexture;
   }


   @Override
   protected void fillCode()
   {
      // The normal is transformed with w = 0 so the translation part of matViewInverseTranspose
      // drops out. It is not normalized, so the dot product with lightDir scales with both
      // lengths. Negative values clamp to 0, and the result becomes the ramp's x at y 0: for unit
      // vectors, 0 means facing away from the light and 1 means facing it fully.
      this.vertexShaderCode = 
            "attribute vec4 rm_Vertex;\r\n" + 
            "attribute vec3 rm_Normal;\r\n" + 
            "attribute vec2 rm_TexCoord0;\r\n" + 
            "\r\n" + 
            "uniform mat4 view_proj_matrix;\r\n" + 
            "uniform mat4 matViewInverseTranspose;\r\n" + 
            "\r\n" + 
            "uniform vec3 lightDir;\r\n" + 
            "varying vec2 vTexCoord;\r\n" + 
            "varying vec2 vTexCoordDiffuse;\r\n" + 
            "void main(void)\r\n" + 
            "{\r\n" + 
            "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" + 
            "   vec3 normalW = vec3(matViewInverseTranspose * vec4(rm_Normal, 0.0));\r\n" + 
            "\r\n" + 
            "   float diffuse = max(0.0,dot(lightDir,normalW));\r\n" + 
            "   \r\n" + 
            "   vTexCoord.x = diffuse;\r\n" + 
            "   vTexCoord.y = 0.0;\r\n" + 
            "   \r\n" + 
            "    //vTexCoordDiffuse = gl_MultiTexCoord0;\r\n" + 
            "    vTexCoordDiffuse = rm_TexCoord0;\r\n" + 
            "}";
      
      // ToonShaderTexture acts as a lookup row indexed by the diffuse term, and its colour tints
      // the surface texture sampled at the mesh coordinates.
      this.fragmentShaderCode = 
            "precision mediump float;\r\n" + 
            "\r\n" + 
            "uniform sampler2D ToonShaderTexture;\r\n" + 
            "uniform sampler2D sTexture;\r\n" + 
            "\r\n" + 
            "varying vec2 vTexCoord;\r\n" + 
            "varying vec2 vTexCoordDiffuse;\r\n" + 
            "\r\n" + 
            "void main(void)\r\n" + 
            "{\r\n" + 
            "   \r\n" + 
            "   gl_FragColor = texture2D(ToonShaderTexture, vTexCoord)\r\n" + 
            "      * texture2D(sTexture, vTexCoordDiffuse);\r\n" + 
            "}";
      
   }

   @Override
   protected void fillUniformsAttributes()
   {
      this.rm_Vertex = this.getAttrib("rm_Vertex");
      this.rm_Normal = this.getAttrib("rm_Normal");
      this.rm_TexCoord0 = this.getAttrib("rm_TexCoord0");
      
      this.view_proj_matrix = this.getUniform("view_proj_matrix");
      this.matViewInverseTranspose = this.getUniform("matViewInverseTranspose");
      this.lightDir = this.getUniform("lightDir");
      
      this.ToonShaderTexture = this.getUniform("ToonShaderTexture");
      this.sTexture = this.getUniform("sTexture");
   }
   
}

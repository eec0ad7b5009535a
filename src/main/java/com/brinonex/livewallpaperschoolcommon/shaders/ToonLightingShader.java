/*
 * Builds a cel-shading pair that lights each fragment from one directional light and snaps the
 * result to either an ambient or a diffuse tint over a base texture. The vertex stage moves the
 * light direction and the normal into view space and passes them on, and the fragment stage does
 * the lighting per pixel. Handles are kept in protected fields so a subclass with other attribute
 * names can fill them itself, and the getters expose them.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class ToonLightingShader extends BaseShader
{
   protected int rm_Vertex;
   protected int rm_Normal;

   protected int view_matrix;
   protected int view_proj_matrix;
   protected int rm_TexCoord0;
   

   protected int baseMap;
   protected int diffuse;
   protected int ambient;

   public int getView_matrix()
   {
      return view_matrix;
   }

   public int getView_proj_matrix()
   {
      return view_proj_matrix;
   }

   
   public int getRm_TexCoord0()
   {
      return rm_TexCoord0;
   }

   
   public int getRm_Vertex()
   {
      return rm_Vertex;
   }

   
   public int getRm_Normal()
   {
      return rm_Normal;
   }

   
   public int getBaseMap()
   {
      return baseMap;
   }

   
   public int getDiffuse()
   {
      return diffuse;
   }

   
   public int getAmbient()
   {
      return ambient;
   }

   
   protected int lightDir;
   

   public int getLightDir()
   {
      return this.lightDir;
   }

   @Override
   protected void fillCode()
   {
      // lightDir is a vec4, so its w decides whether the translation in view_matrix affects it;
      // with w = 0 only the rotation applies. The normal is also taken with w = 0 and normalized
      // here. The light vector is left unnormalized until the fragment stage.
      this.vertexShaderCode = "precision highp float;" +

            "uniform vec4 lightDir;\n" + 
            
            "uniform mat4 view_matrix;\n" +
            "uniform mat4 view_proj_matrix;\n" +
            "\n" +

            "varying vec2  vTexCoord;\n" + 
            "varying vec3  vNormal;\n" +
            "varying vec3  vLightVec;\n" +
            "\n" +

            "attribute vec2 rm_TexCoord0;\n" +
            "attribute vec4 rm_Vertex;\n" +
            "attribute vec3 rm_Normal;\n" +
            "\n" +

            "void main(void)\n" + 
            "{\n" + 
            "   // Output transformed vertex position:\n" + 
            "   //gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\n" + 
            "   gl_Position = view_proj_matrix * rm_Vertex;\n" + 
            "\n" + 
            "   // Compute the light vector (view space):\n" + 
            "   vLightVec = (view_matrix * lightDir).xyz;\n" + 
            "\n" + 
            "   // Transform vertex position into view space:\n" + 
            "   //vec3 Pview =  vec3(gl_ModelViewMatrix * gl_Vertex);\n" + 
            "\n" + 
            "   // Transform normal into view space:        \n" +
            "   //vNormal = normalize( gl_NormalMatrix * gl_Normal);\n" +
            "   vNormal = normalize( view_matrix * vec4(rm_Normal, 0.0)).xyz;\n" +
            "   \n"+
            "   vTexCoord = vec2(rm_TexCoord0);\n" + 
            "}";

      // Both vectors are normalized again because interpolation across a triangle shortens them.
      // smoothstep(0.1, 0.12, d) turns the cosine into a near-hard step: 0 at or below 0.1, 1 at
      // or above 0.12, and 0.5 at d = 0.11. As a result, almost every pixel gets either the
      // ambient or the diffuse colour, which then multiplies the baseMap sample.
      this.fragmentShaderCode = 
            "precision mediump float;" + 

            "uniform sampler2D baseMap;\n" +
            "uniform vec4 diffuse;\n" +
            "uniform vec4 ambient;\n" +
            "\n" + 
            "varying vec2  vTexCoord;\n" + 
            "varying vec3  vNormal;\n" + 
            "varying vec3  vLightVec;\n" + 
            "\n" + 
            "void main(void)\n" + 
            "{\n" + 
            "   float d = max(0.0, dot(normalize(vNormal), normalize(vLightVec)));\n" + 
            "   //diffuse = step(0.5, d);\n" +
            "   d = smoothstep(0.1, 0.12, d);\n" +
            "   \n" + 
            "   vec4 DiffuseColor = mix(ambient, diffuse, d);\n" + 
            "   \n" + 
            "   vec4 FinalColor = (DiffuseColor) * texture2D( baseMap, vTexCoord);\n" + 
            "   \n" + 
            "   gl_FragColor = FinalColor;\n" +
            "}";


   }

   @Override
   protected void fillUniformsAttributes()
   {
      this.lightDir = this.getUniform("lightDir");
      this.view_matrix = this.getUniform("view_matrix");
      this.view_proj_matrix = this.getUniform("view_proj_matrix");
      this.rm_TexCoord0 = this.getAttrib("rm_TexCoord0");
      this.rm_Vertex = this.getAttrib("rm_Vertex");
      this.rm_Normal = this.getAttrib("rm_Normal");

      this.baseMap = this.getUniform("baseMap");
      this.diffuse = this.getUniform("diffuse");
      this.ambient = this.getUniform("ambient");
   }
}

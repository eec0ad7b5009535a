/*
 * Morphs a mesh between two keyframes on the GPU while reusing the cel-shaded fragment stage of
 * ToonLightingShader. The vertex stage reads two position and normal sets and blends them by the
 * uniform m. fillUniformsAttributes fills the inherited handles and the new ones, and the getters
 * expose the keyframe attributes and m.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class ToonLightingAnimatedShader extends ToonLightingShader
{
   private int rm_Vertex1;
   private int rm_Normal1;
   private int rm_Vertex2;
   private int rm_Normal2;
   private int m;

   @Override
   protected void fillCode()
   {
      // Keeps the fragment shader of the base class, blends between two vertex/normal sets by m
      super.fillCode();

      // mix gives set1 * (1 - m) + set2 * m, so m = 0 shows the first keyframe and m = 1 the
      // second. m = 0.25 gives a shape three quarters of the first plus one quarter of the second.
      // The blended normal is normalized only after the view transform.
      this.vertexShaderCode = 
            "precision highp float;" +
            "uniform vec4 lightDir;\n" +
            "uniform mat4 view_matrix;\n" +
            "uniform mat4 view_proj_matrix;\n" +
            "\n" +
            "varying vec2  vTexCoord;\n" +
            "varying vec3  vNormal;\n" +
            "varying vec3  vLightVec;\n" +
            "\n" +
            "attribute vec2 rm_TexCoord0;\n" +
            "attribute vec4 rm_Vertex1;\n" +
            "attribute vec3 rm_Normal1;\n" +
            "attribute vec4 rm_Vertex2;\n" +
            "attribute vec3 rm_Normal2;\n" +
            "uniform float m;\n" +
            "\n" +
            "void main(void)\n" +
            "{\n" +
            "   gl_Position = view_proj_matrix * mix(rm_Vertex1, rm_Vertex2, m);\n" +
            "\n" +
            "   vLightVec = (view_matrix * lightDir).xyz;\n" +
            "\n" +
            "\n" +
            "   vNormal = normalize( view_matrix * vec4(mix(rm_Normal1, rm_Normal2, m), 0.0)).xyz;\n" +
            "   \n" +
            "   vTexCoord = vec2(rm_TexCoord0);\n" +
            "}";

   }

   @Override
   protected void fillUniformsAttributes()
   {
      // It does not call super, so rm_Vertex and rm_Normal are not looked up. Instead, the shared
      // lightDir, matrix, texture-coordinate and fragment handles are assigned here directly.
      this.lightDir = this.getUniform("lightDir");
      this.view_matrix = this.getUniform("view_matrix");
      this.view_proj_matrix = this.getUniform("view_proj_matrix");
      this.rm_TexCoord0 = this.getAttrib("rm_TexCoord0");
      this.rm_Vertex1 = this.getAttrib("rm_Vertex1");
      this.rm_Normal1 = this.getAttrib("rm_Normal1");
      this.rm_Vertex2 = this.getAttrib("rm_Vertex2");
      this.rm_Normal2 = this.getAttrib("rm_Normal2");
      this.baseMap = this.getUniform("baseMap");
      this.diffuse = this.getUniform("diffuse");
      this.ambient = this.getUniform("ambient");
      this.m = this.getUniform("m");
   }

   
   public int getRm_Vertex1()
   {
      return rm_Vertex1;
   }

   
   public int getRm_Normal1()
   {
      return rm_Normal1;
   }

   
   public int getRm_Vertex2()
   {
      return rm_Vertex2;
   }

   
   public int getRm_Normal2()
   {
      return rm_Normal2;
   }

   
   public int getM()
   {
      return m;
   }
   
}

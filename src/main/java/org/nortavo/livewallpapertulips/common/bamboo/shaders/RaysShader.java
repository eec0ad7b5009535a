/*
 * Draws a scrolling light-ray strip. The vertex stage projects each vertex and builds two texture
 * coordinates that slide along x at different speeds driven by fTime. The fragment stage
 * multiplies two samples of the same texture with an edge fade and a tint color.
 * fillUniformsAttributes stores the handle of each attribute and uniform by name, and the getters
 * expose those handles.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class RaysShader extends BaseShader {

	private int rm_TexCoord0;
	private int view_proj_matrix;
	private int fTime;
	private int sTexture;
	private int rm_Vertex;
	private int color;

	@Override
	protected void fillCode() {
		// Scroll example: with fTime 2.0 the first coordinate shifts 1.0 in x and the second
		// shifts 4.0. The two layers, repeated 3.15 and 4 times across the strip, drift past each
		// other, so their product keeps changing.
		vertexShaderCode = 
		"attribute vec4 rm_Vertex;\r\n" +
		"attribute vec2 rm_TexCoord0;\r\n" +
		"\r\n" +
		"uniform mat4 view_proj_matrix;\r\n" +
		"uniform float fTime;\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord0;\r\n" +
		"varying vec2 vTextureCoord1;\r\n" +
		"\r\n" +
		"const vec2 BUMP_SCALE0 = vec2(3.15, 1.0);\r\n" +
		"const vec2 BUMP_SCALE1 = vec2(4.0, 1.0);\r\n" +
		"const vec2 BUMP_VELOCITY0 = vec2(0.5, 0.0);\r\n" +
		"const vec2 BUMP_VELOCITY1 = vec2(2.0, 0.0);\r\n" +
		"\r\n" +
		"varying float vBlend;\r\n" +
		"\r\n" +
		"void main( void )\r\n" +
		"{\r\n" +
		"  //vec2 vTextureCoord = gl_MultiTexCoord0.xy;\r\n" +
		"  vec2 vTextureCoord = rm_TexCoord0;\r\n" +
		"\r\n" +
		"  gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
		"\r\n" +
		"  vTextureCoord0 = vTextureCoord * BUMP_SCALE0;\r\n" +
		"  vTextureCoord0 += fTime * BUMP_VELOCITY0;\r\n" +
		"  vTextureCoord1 = vTextureCoord * BUMP_SCALE1;\r\n" +
		"  vTextureCoord1 += fTime * BUMP_VELOCITY1;\r\n" +
		" \r\n" +
		"  vBlend = 1.0 - 10.0 * (clamp(abs(vTextureCoord.x - 0.5), 0.4, 0.5) - 0.4);\r\n" +
		"}";

		// vBlend is 1.0 across the middle 80% of the strip and falls linearly to 0.0 at its edges.
		// At x 0.95 the distance from the middle is 0.45, so vBlend is 1 - 10 * 0.05 = 0.5; at x 0
		// or 1 it is 0.
		fragmentShaderCode = 
		"precision mediump float;\r\n" +
		"\r\n" +
		"uniform sampler2D sTexture;\r\n" +
		"uniform vec4 color;\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord0;\r\n" +
		"varying vec2 vTextureCoord1;\r\n" +
		"varying float vBlend;\r\n" +
		"\r\n" +
		"void main( void )\r\n" +
		"{\r\n" +
		"  vec4 base = texture2D(sTexture, vTextureCoord0);\r\n" +
		"  vec4 base2 = texture2D(sTexture, vTextureCoord1);\r\n" +
		"\r\n" +
		"  gl_FragColor = base * base2 * vBlend * color;\r\n" +
		"  //gl_FragColor = vec4(vBlend);\r\n" +
		"}";
	}
	
	@Override
	protected void fillUniformsAttributes() {
		rm_Vertex = getAttrib("rm_Vertex");
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		view_proj_matrix = getUniform("view_proj_matrix");
		fTime = getUniform("fTime");
		sTexture = getUniform("sTexture");
		color = getUniform( "color" );
	}
	
	public int getRm_TexCoord0() {
		return rm_TexCoord0;
	}
	public int getView_proj_matrix() {
		return view_proj_matrix;
	}
	public int getfTime() {
		return fTime;
	}
	public int getsTexture() {
		return sTexture;
	}
	public int getRm_Vertex() {
		return rm_Vertex;
	}
	public int getColor() {
		return color;
	}	
}

/*
 * Shades tree tops with the same height-weighted sine sway and clip-space fog as TreesShader, but
 * with no normal-map highlight. The fragment stage multiplies the texture by ambientColor, blends
 * toward fogColor, and discards every fragment whose red value in a separate mask texture is below
 * 0.5. fillUniformsAttributes gathers the handles that the getters return.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class TreesTopShader extends BaseShader
{
	/**
	 * Each field holds the handle for the GLSL variable of the same name and is 0 until
	 * fillUniformsAttributes has run.
	 */
	private int rm_Vertex;
	private int rm_TexCoord0;
	private int view_proj_matrix;
	private int bendStrength;
	private int wavePhase;
	private int fogDistance;
	private int fogStartDistance;
	private int sTexture;
	private int fogColor;
	private int ambientColor;
	private int sAlpha;	
	
	@Override
	protected void fillCode() {

		// The sway is added to gl_Position.x after projection, so it is a clip-space shift. For a
		// vertex at z 2250, coef is (2250 - 700) / 6200 = 0.25 and smoothstep(0, 1, 0.25) is
		// 0.15625, so x moves by waveCoef * 0.15625 * bendStrength.
		vertexShaderCode = 
		"attribute vec4 rm_Vertex;\r\n" +
		"attribute vec2 rm_TexCoord0;\r\n" +
		"\r\n" +
		"uniform mat4 view_proj_matrix;\r\n" +
		"uniform float bendStrength;\r\n" +
		"uniform float wavePhase;\r\n" +
		"uniform float fogDistance;\r\n" +
		"uniform float fogStartDistance;\r\n" +
		"uniform float timeX;\r\n" +
		"uniform float timeY;\r\n" +
		"\r\n" +
		"const float BEND_HEIGHT = 6200.0;\r\n" +
		"const float BEND_OFFSET = -700.0;\r\n" +
		"const float WAVE_LENGTH = 1000.0;\r\n" +
		"const vec2 WAVE_OFFSET = vec2(5000.0, -5000.0);\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord;\r\n" +
		"varying float vFogAmount;\r\n" +
		"\r\n" +
		"void main( void )\r\n" +
		"{\r\n" +
		"   //gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\r\n" +
		"   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
		"   //vTextureCoord    = gl_MultiTexCoord0.xy;\r\n" +
		"   vTextureCoord = rm_TexCoord0;\r\n" +
		"\r\n" +
		"   float waveCoef = sin(wavePhase + length(WAVE_OFFSET + rm_Vertex.xy) / WAVE_LENGTH);\r\n" +
		"   //waveCoef = clamp(waveCoef + 0.5, -1.0, 1.0);\r\n" +
		"   \r\n" +
		"   float coef = clamp((rm_Vertex.z + BEND_OFFSET) / BEND_HEIGHT, 0.0, 1.0);\r\n" +
		"   //gl_Position.x += bendStrength * coef;\r\n" +
		"   gl_Position.x += waveCoef * clamp(smoothstep(0.0, 1.0, coef), 0.0, 0.5) * bendStrength;\r\n" +
		"\r\n" +
		"  vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\r\n" +
		"}";

	// The mask gives hard-edged cut-outs rather than blending. A mask red value of 0.49 drops the
	// fragment entirely, so it writes neither color nor depth. A value of 0.5 or more writes the
	// fogged color with no further alpha test.
	fragmentShaderCode = 
		"precision mediump float;\r\n" +
		"\r\n" +
		"uniform sampler2D sTexture;\r\n" +
		"uniform sampler2D sAlpha;\r\n" +
		"uniform vec4 fogColor;\r\n" +
		"uniform vec4 ambientColor;\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord;\r\n" +
		"varying float vFogAmount;\r\n" +
		"\r\n" +
		"void main( void )\r\n" +
		"{\r\n" +
		"  vec4 base = texture2D(sTexture, vTextureCoord);\r\n" +
		"  float fAlpha = texture2D(sAlpha, vTextureCoord).r;\r\n" +
		"\r\n" +
		"  base *= ambientColor;\r\n" +
		"\r\n" +
		"  base = mix(base, fogColor, vFogAmount);\r\n" +
		" \r\n" +
		"  if(fAlpha < 0.5) {\r\n" +
		"     discard;\r\n" +
		"  }\r\n" +
		"  else { gl_FragColor = base; }\r\n" +
		"}";		
	}
	
	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();
		
		rm_Vertex = getAttrib("rm_Vertex");
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		view_proj_matrix = getUniform("view_proj_matrix");
		bendStrength = getUniform("bendStrength");
		wavePhase = getUniform("wavePhase");
		fogDistance = getUniform("fogDistance");
		fogStartDistance = getUniform("fogStartDistance");
		sTexture = getUniform("sTexture");
		fogColor = getUniform("fogColor");
		ambientColor = getUniform("ambientColor");
		sAlpha = getUniform("sAlpha");
	}

	public int getRm_Vertex() {
		return rm_Vertex;
	}

	public int getRm_TexCoord0() {
		return rm_TexCoord0;
	}

	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	public int getBendStrength() {
		return bendStrength;
	}

	public int getWavePhase() {
		return wavePhase;
	}

	public int getFogDistance() {
		return fogDistance;
	}

	public int getFogStartDistance() {
		return fogStartDistance;
	}

	public int getsTexture() {
		return sTexture;
	}

	public int getFogColor() {
		return fogColor;
	}

	public int getAmbientColor() {
		return ambientColor;
	}

	public int getsAlpha() {
		return sAlpha;
	}	
}

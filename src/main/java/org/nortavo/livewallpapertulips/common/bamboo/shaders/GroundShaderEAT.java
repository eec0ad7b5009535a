/*
 * Builds a ground fragment shader that lights a base texture with two normal-map samples, blends
 * toward fogColor and cuts holes using the red channel of a separate mask texture. It leaves
 * vertexShaderCode as super.fillCode left it, and that vertex stage must write vTextureCoord,
 * vTextureCoord0, vTextureCoord1 and vFogAmount. fillUniformsAttributes adds the mask sampler's
 * handle to the inherited ones.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

public class GroundShaderEAT extends GroundShader {

	private int sAlpha;

	@Override
	protected void fillCode() {
		super.fillCode();

		// Lighting example: normal reads of 0.6 and 0.5 give 1.1 - 0.8 = 0.3, and with lightCoef
		// 2.0 that becomes 0.6. Base is then multiplied by a 40/60 mix of ambientColor and white,
		// and gets 0.6 added to RGB and 1.0 added to alpha. Fragments whose mask red value is
		// under 0.5 are discarded.
		fragmentShaderCode = 
		"precision mediump float;\r\n" +
		"\r\n" +
		"uniform sampler2D sTexture;\r\n" +
		"uniform sampler2D sAlpha;\r\n" +
		"uniform sampler2D normal;\r\n" +
		"uniform vec4 fogColor;\r\n" +
		"uniform vec4 ambientColor;\r\n" +
		"uniform float lightCoef;\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord;\r\n" +
		"varying float vFogAmount;\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord0;\r\n" +
		"varying vec2 vTextureCoord1;\r\n" +
		"\r\n" +
		"void main( void )\r\n" +
		"{\r\n" +
		"  vec4 base = texture2D(sTexture, vTextureCoord);\r\n" +
		"  float fAlpha = texture2D(sAlpha, vTextureCoord).r;\r\n" +
		"\r\n" +
		"  float vAccumulatedNormal = texture2D(normal, vTextureCoord0).r;\r\n" +
		"  vAccumulatedNormal += texture2D(normal, vTextureCoord1).r;\r\n" +
		"  vAccumulatedNormal -= 0.8; // Same as * 2.0 - 2.0\r\n" +
		"  vAccumulatedNormal = clamp(vAccumulatedNormal * lightCoef, 0.0, 1.0);\r\n" +
		"\r\n" +
		"  base *= mix(ambientColor, vec4(1.0, 1.0, 1.0, 1.0), vAccumulatedNormal);\r\n" +
		"  base += vec4(vAccumulatedNormal,vAccumulatedNormal,vAccumulatedNormal, 1.0);\r\n" +
		"\r\n" +
		"  base = mix(base, fogColor, vFogAmount);\r\n" +
		"  if(fAlpha < 0.5) {\r\n" +
		"     discard;\r\n" +
		"  }\r\n" +
		"  else { gl_FragColor = base; }\r\n" +
		"}";
	}

	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();

		sAlpha = getUniform("sAlpha");
	}

	public int getsAlpha() {
		return sAlpha;
	}	
	
}

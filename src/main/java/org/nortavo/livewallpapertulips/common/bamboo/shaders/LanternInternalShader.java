/*
 * Replaces the fragment stage of the fog shader with one that tints a texture by ambientColor,
 * lightColor and lightAmount before blending toward fogColor. The vertex code left by
 * super.fillCode must supply vTextureCoord and vFogAmount.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

public class LanternInternalShader extends FogShader {
	
	private int lightColor;
	private int ambientColor;
	private int lightAmount;


	@Override
	protected void fillCode() {
		super.fillCode();

		// All three factors multiply. lightAmount 0.5 with white light and white ambient halves
		// the texel, and lightAmount 0 gives black before the fog mix.
		fragmentShaderCode =
				"precision mediump float;\n" + 
				"\n" +  
				"varying vec2 vTextureCoord;\n" +
				"uniform sampler2D sTexture;\n" +
				"uniform vec4 lightColor;\n" +
				"uniform vec4 ambientColor;\n" +
				"uniform float lightAmount;\n" +
				"\n" +
				"varying float vFogAmount;\n" +
				"\n" +
				"uniform vec4 fogColor;\n" +
				"void main() {\n" + 
				"  vec4 base = texture2D(sTexture, vTextureCoord);\n" + 
				"  base *= ambientColor;\n" +
				"  base *= lightColor * lightAmount;\n" + 
				"\n" +
				"  gl_FragColor = mix(base, fogColor, vFogAmount);\n" + 
				"}";
	}
	
	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();
		
		lightColor = getUniform( "lightColor" );
		ambientColor = getUniform( "ambientColor" );
		lightAmount = getUniform("lightAmount");
	}

	public int getLightColor() {
		return lightColor;
	}

	public int getAmbientColor() {
		return ambientColor;
	}
	
	public int getLightAmount() {
		return lightAmount;
	}
}

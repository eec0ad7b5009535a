/*
 * Extends the ground shader for plants: super.fillCode supplies the lit, mask-tested fragment
 * stage, and this vertex code feeds it. Each vertex is moved by two sine waves weighted per vertex
 * by the aColor attribute, fog is computed, and drifting normal-map coordinates are derived from
 * world x and y. fillUniformsAttributes adds handles for aColor, wavePhase and the two bend
 * uniforms to the inherited ones.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

public class VegetationShader extends GroundShaderEAT {
	
	private int aColor;
	private int wavePhase;
	private int bendZ;
	private int bendX;
	
	@Override
	protected void fillCode() {
		super.fillCode();
		
		// aColor.g shifts both waves, aColor.b scales the z lift by BEND_Z before projection, and
		// aColor.r scales the clip-space x shift by BEND_X, so a vertex with zero r and b does not
		// move. Fog is taken before the x shift, so swaying does not change it. BUMP_SCALE0 is
		// 0.00075 per unit, so 1000 world units span 0.75 repeats. The first layer's x drift is
		// scaled by waveCoef and reverses when it is negative.
		vertexShaderCode = 
		"attribute vec4 rm_Vertex;\r\n" +
		"attribute vec2 rm_TexCoord0;\r\n" +
		"attribute vec3 aColor;\r\n" +
		"\r\n" +
		"uniform mat4 view_proj_matrix;\r\n" +
		"uniform float fogDistance;\r\n" +
		"uniform float fogStartDistance;\r\n" +
		"uniform float timeX;\r\n" +
		"uniform float timeY;\r\n" +
		"\r\n" +
		"uniform float wavePhase;\r\n" +
		"\r\n" +
		"//uniform sampler2D samplerVC;\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord;\r\n" +
		"varying float vFogAmount;\r\n" +
		"\r\n" +
		"const vec2 BUMP_SCALE0 = vec2(1.2, 1.2) / 2.0 / 800.0;\r\n" +
		"const vec2 BUMP_SCALE1 = vec2(0.5, 0.5) / 3.0 / 800.0;\r\n" +
		"const vec2 BUMP_VELOCITY0 = vec2(0.16, 0.14) * 0.15;\r\n" +
		"const vec2 BUMP_VELOCITY1 = vec2(0.25, 0.3) * 0.2;\r\n" +
		"\r\n" +
		"uniform float BEND_Z;// = -6.0;\r\n" +
		"uniform float BEND_X;//= -15.0;\r\n" +
		"\r\n" +
		"const float WAVE_LENGTH = 50.0;\r\n" +
		"const float WAVE_LENGTH2 = 10.0;\r\n" +
		"const vec2 WAVE_OFFSET = vec2(5000.0, -5000.0);\r\n" +
		"const vec2 WAVE_OFFSET2 = vec2(-5000.0, -5000.0);\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord0;\r\n" +
		"varying vec2 vTextureCoord1;\r\n" +
		"\r\n" +
		"//varying vec4 vColor;\r\n" +
		"\r\n" +
		"void main( void )\r\n" +
		"{\r\n" +
		"   //vTextureCoord    = gl_MultiTexCoord0.xy;\r\n" +
		"   vTextureCoord = rm_TexCoord0;\r\n" +
		"\r\n" +
		"  //vec3 aColor = texture2D(samplerVC, vTextureCoord);\r\n" +
		" \r\n" +
		"  float waveCoef = aColor.g + sin(wavePhase + length(WAVE_OFFSET + rm_Vertex.xy) / WAVE_LENGTH);\r\n" +
		"  float waveCoef2 = aColor.g + sin(wavePhase + aColor.g + length(WAVE_OFFSET2 + rm_Vertex.xy) / WAVE_LENGTH2);\r\n" +
		"\r\n" +
		"  vec4 vertex = rm_Vertex;\r\n" +
		" \r\n" +
		"  vertex.z += waveCoef * BEND_Z * aColor.b;\r\n" +
		"\r\n" +
		"  gl_Position = view_proj_matrix * vertex;\r\n" +
		"  vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\r\n" +
		"\r\n" +
		"  gl_Position.x += waveCoef2 * BEND_X * aColor.r;\r\n" +
		"\r\n" +
		"vTextureCoord0 = rm_Vertex.xy * BUMP_SCALE0;\r\n" +
		"  vTextureCoord0.x += timeX * BUMP_VELOCITY0.x * waveCoef;\r\n" +
		"  vTextureCoord0.y += timeY * BUMP_VELOCITY0.y;\r\n" +
		"  vTextureCoord1 = rm_Vertex.xy * BUMP_SCALE1;\r\n" +
		"  vTextureCoord1.x += timeX * BUMP_VELOCITY1.x;\r\n" +
		"  vTextureCoord1.y += timeY * BUMP_VELOCITY1.y * waveCoef;" +
		"}";
	}
	
	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();
		
		aColor = getAttrib("aColor");
		wavePhase = getUniform("wavePhase");
		bendX = getUniform("BEND_X");
		bendZ = getUniform("BEND_Z");		
	}

	public int getaColor() {
		return aColor;
	}

	/**
	 * Overrides the inherited getter so callers get the handle fetched in this class's
	 * fillUniformsAttributes.
	 */
	@Override
	public int getWavePhase() {
		return wavePhase;
	}

	public int getBendZ() {
		return bendZ;
	}

	public int getBendX() {
		return bendX;
	}		
}

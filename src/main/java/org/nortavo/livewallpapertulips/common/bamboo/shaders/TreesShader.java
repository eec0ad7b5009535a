/*
 * Shades swaying trees. The vertex stage projects each vertex and shifts it sideways in clip space
 * by a sine wave; the wave's phase depends on position and its amount grows with height. The
 * vertex stage also computes a fog factor from clip-space length and builds two drifting
 * normal-map coordinates, plus a brightness profile across the texture's width. The fragment stage
 * scales the base texture by ambientColor, adds a highlight from the two normal samples weighted
 * by that profile, and blends toward fogColor. fillUniformsAttributes collects a handle for every
 * attribute and uniform, and the getters return them.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class TreesShader extends BaseShader {
	
	/**
	 * Each field holds the int handle returned for the GLSL variable of the same name and stays 0
	 * until fillUniformsAttributes runs.
	 */
	private int rm_Vertex;
	private int rm_TexCoord0;
	private int view_proj_matrix;
	private int bendStrength;
	private int wavePhase;
	private int normal;
	private int fogDistance;
	private int fogStartDistance;
	private int sTexture;
	private int fogColor;
	private int timeX;
	private int timeY;
	private int ambientColor;
	private int lightCoef;	

	
	@Override
	protected void fillCode() {
		// Bend example: a vertex at z 3800 gives coef (3800 - 700) / 6200 = 0.5, smoothstep gives
		// 0.5, so x moves by waveCoef * 0.5 * bendStrength. At z 700 or below nothing moves, and
		// above z 3800 the clamp holds the factor at 0.5. waveCoef lies in -1..1, and its phase
		// advances with the vertex's distance from (-5000, 5000) divided by 1000.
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
		"varying float vColor;\r\n" +
		"varying float vFogAmount;\r\n" +
		"\r\n" +
		"const vec2 BUMP_SCALE0 = vec2(1.2, 1.5) / 4.0;\r\n" +
		"const vec2 BUMP_SCALE1 = vec2(0.5, 0.7) / 5.0;\r\n" +
		"const vec2 BUMP_VELOCITY0 = vec2(0.16, 0.14) * 0.15;\r\n" +
		"const vec2 BUMP_VELOCITY1 = vec2(0.25, 0.3) * 0.2;\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord0;\r\n" +
		"varying vec2 vTextureCoord1;\r\n" +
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
		"\r\n" +
		"  //vColor = waveCoef;\r\n" +
		" \r\n" +
		" \r\n" +
		"  vTextureCoord0 = vTextureCoord * BUMP_SCALE0;\r\n" +
		"  vTextureCoord0.x += timeX * BUMP_VELOCITY0.x;\r\n" +
		"  vTextureCoord0.y += timeY * BUMP_VELOCITY0.y;\r\n" +
		"  vTextureCoord1 = vTextureCoord * BUMP_SCALE1;\r\n" +
		"  vTextureCoord1.x += timeX * BUMP_VELOCITY1.x;\r\n" +
		"  vTextureCoord1.y += timeY * BUMP_VELOCITY1.y;\r\n" +
		" \r\n" +
		"  vColor = 1.0 - vTextureCoord.x;\r\n" +
		"  if(vTextureCoord.x < 0.5) {\r\n" +
		"     vColor = vTextureCoord.x;\r\n" +
		"  }" +
		"  vColor *= 4.0;" +
		"}";

	
	// vColor from the vertex stage is 4 * min(x, 1 - x) of the texture coordinate, so it is 0 at
	// both edges, 1.0 at x 0.25 and 2.0 in the middle. It scales the whole highlight, alpha
	// included. Fog example: a clip-space length of 1500 with fogStartDistance 1000 and
	// fogDistance 2000 gives vFogAmount 0.25.
	fragmentShaderCode = 
		"precision mediump float;\r\n" +
		"\r\n" +
		"uniform sampler2D sTexture;\r\n" +
		"uniform sampler2D normal;\r\n" +
		"uniform vec4 fogColor;\r\n" +
		"uniform vec4 ambientColor;\r\n" +
		"uniform float lightCoef;\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord;\r\n" +
		"varying float vFogAmount;\r\n" +
		"varying float vColor;\r\n" +
		"\r\n" +
		"varying vec2 vTextureCoord0;\r\n" +
		"varying vec2 vTextureCoord1;\r\n" +
		"\r\n" +
		"void main( void )\r\n" +
		"{\r\n" +
		"  vec4 base = texture2D(sTexture, vTextureCoord);\r\n" +
		"\r\n" +
		"  float vAccumulatedNormal = texture2D(normal, vTextureCoord0).r;\r\n" +
		"  vAccumulatedNormal += texture2D(normal, vTextureCoord1).r;\r\n" +
		"  vAccumulatedNormal -= 0.8; // Same as * 2.0 - 2.0\r\n" +
		"  //vAccumulatedNormal -= 0.5; // Same as * 2.0 - 2.0\r\n" +
		"  vAccumulatedNormal = clamp(vAccumulatedNormal * lightCoef, 0.0, 1.0);\r\n" +
		"\r\n" +
		"  base *= ambientColor;\r\n" +
		"  base += vColor * vec4(vAccumulatedNormal,vAccumulatedNormal,vAccumulatedNormal, 1.0);\r\n" +
		"\r\n\r\n" +
		"  base = mix(base, fogColor, vFogAmount);\r\n" +
		"  gl_FragColor = base;\r\n" +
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
		normal = getUniform("normal");
		timeX = getUniform("timeX");
		timeY = getUniform("timeY");
		ambientColor = getUniform("ambientColor");
		lightCoef = getUniform("lightCoef");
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

	public int getNormal() {
		return normal;
	}

	public int getTimeX() {
		return timeX;
	}

	public int getTimeY() {
		return timeY;
	}

	public int getAmbientColor() {
		return ambientColor;
	}

	public int getLightCoef() {
		return lightCoef;
	}	
}

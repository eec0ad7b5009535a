/*
 * Renders snowflake sprites from one texture sheet. The vertex stage places a quad at the
 * translation of worldView, scales it by scale, projects it by projection and picks one of eight
 * vertical strips of the sheet through spriteOffset. The fragment stage multiplies the texel by
 * color. fillUniformsAttributes fetches a handle for each variable by name, and the getters expose
 * them.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class SnowflakeShader extends BaseShader {

	private int projection;
	private int worldView;
	private int aTextureCoord;
	private int aPosition;
	private int sTexture;
	private int spriteOffset;
	private int scale;
	private int color;	
	
	
	@Override
	protected void fillCode() {
		// Only column 3 of worldView, its translation, is used, so the quad is not rotated by
		// worldView and keeps the orientation of aPosition. Texture x is squeezed to a width of
		// 0.125, so spriteOffset 0.375 maps x 0..1 to 0.375..0.5, the fourth strip.
		vertexShaderCode =
				"uniform mat4 projection;\n" +
				"uniform mat4 worldView;\n" +
				"uniform float spriteOffset;\n" +
				"uniform float scale;\n" +
				"\n" +
				"attribute vec2 aTextureCoord;\n" +
				"attribute vec4 aPosition;\n" +
				"\n" +
				"varying vec2 vTextureCoord;\n" +
				"\n" +
				"void main() {\n" +
				"  // Just add the world position of the transform to input position\n" +
				"  // and then multiple by the projection.\n" +
				"  gl_Position = projection * (aPosition * scale + vec4(worldView[3].xyz, 0));\n" +
				"  vTextureCoord = vec2(aTextureCoord.x * 0.125 + spriteOffset, aTextureCoord.y);\n" +
				"}";

		fragmentShaderCode =
				"precision mediump float;\n" +
						"uniform sampler2D sTexture;\n" +
						"uniform vec4 color;\n" +
						"varying vec2 vTextureCoord;\n" +
						"\n" +
						"void main(void)\n" +
						"{\n" +
						"  gl_FragColor = texture2D(sTexture, vTextureCoord) * color;\n" +
						"}";

	}
	
	@Override
	protected void fillUniformsAttributes() {
		projection = getUniform( "projection" );
		worldView = getUniform( "worldView" );
		aTextureCoord = getAttrib( "aTextureCoord" );
		aPosition = getAttrib ("aPosition" );
		spriteOffset = getUniform( "spriteOffset" );
		sTexture = getUniform( "sTexture" );
		scale = getUniform( "scale" );
		color = getUniform( "color" );
	}
	
	public int getProjection() {
		return projection;
	}
	public int getWorldView() {
		return worldView;
	}
	public int getaTextureCoord() {
		return aTextureCoord;
	}
	public int getaPosition() {
		return aPosition;
	}
	public int getsTexture() {
		return sTexture;
	}
	public int getSpriteOffset() {
		return spriteOffset;
	}
	public int getScale() {
		return scale;
	}
	public int getColor() {
		return color;
	}	

}

/*
 * Draws the current date and time as a textured quad in the lower right of the screen. The texture
 * is drawn alpha-blended with the renderer's orthographic matrix. initialize must run on the GL
 * thread before the first drawDateOverlay, because it builds the vertex buffer and the 512x256
 * date texture that every draw uses.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.nortavo.livewallpapertulips.common.shaders.IDiffuseShader;

public class DateTimeOverlay extends Overlay {
	
	/**
	 * Interleaved, five floats per vertex (x, y, z, u, v), four vertices.
	 */
	private FloatBuffer trianglesDateQuad;           // buffer holding the date quad (position + texcoord)

	private final DateTimeTexture dateTimeTexture = new DateTimeTexture();
	
	public DateTimeOverlay(RendererWithExposedMethods renderer) {
		super(renderer);
	}
	
	public void initialize() {
		initializeOverlay();
		dateTimeTexture.initialize(512, 256);
	}
	
	public void drawDateOverlay(IDiffuseShader shader) {
		
		renderer.unbindBuffers();
		
		shader.use();
		
		// Refreshes the texture contents before it is bound, so each frame shows the current time.
		dateTimeTexture.update();
		
		renderer.setTexture2D(0, dateTimeTexture.getTextureId(), shader.getSTexture());
		
		// Blending lets transparent texels of the text texture show the scene behind it.
		GLES20.glEnable(GLES20.GL_BLEND); 
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		((Buffer) trianglesDateQuad).position(0);
		// With a client-side buffer, GL reads from the buffer's current position, so the position
		// is set to 0 for positions and then moved to the UV offset before the texcoord pointer is
		// set.
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, QUAD_STRIDE_BYTES, trianglesDateQuad);
		((Buffer) trianglesDateQuad).position(QUAD_UV_OFFSET);
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, QUAD_STRIDE_BYTES, trianglesDateQuad);
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
	    
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, renderer.getOrthoMatrix(), 0);
		
	    // Vertices go bottom-left, bottom-right, top-left, top-right, so the strip forms two
	    // triangles covering x 0.1 to 0.95 and y -1.05 to -0.35.
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	    
	    // Turned off again so later draws are not blended.
	    GLES20.glDisable(GLES20.GL_BLEND);
	    
	    renderer.checkGlError("drawDateOverlay");
	}
	
	private void initializeOverlay() {
		
		int bytesPerFloat = 4;
		int offset = 0;
		// v is 1 at the bottom edge and 0 at the top, so the texture's first row appears at the
		// top of the quad.
		float dateQuad[] = {
		    0.1f, -1.05f, -5.0f, 0, 1,
		    0.95f, -1.05f, -5.0f, 1, 1,
		    0.1f, -0.35f, -5.0f, 0, 0,
		    0.95f, -0.35f, -5.0f, 1, 0
		};
		trianglesDateQuad = ByteBuffer.allocateDirect(bytesPerFloat * dateQuad.length)
	            .order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) trianglesDateQuad.put(dateQuad)).position(offset);
		
	}

}

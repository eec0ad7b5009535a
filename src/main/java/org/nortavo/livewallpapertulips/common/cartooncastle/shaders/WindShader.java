/*
 * Draws a thin, tapering, wavy ribbon with no vertex buffer: the vertex shader builds every corner
 * from gl_VertexID. Each group of six IDs forms one quad segment, stacked two units further along
 * y. The shader narrows both ends, shifts the ribbon by offset, displaces it with two horizontal
 * sine waves and one vertical one, and fades it with distance. fillUniformsAttributes looks up the
 * locations, while draw writes only the matrix and issues length × 6 vertices. Color, offset,
 * dimensions, amplitudes, frequencies and the fog uniforms therefore have to be set beforehand.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

public class WindShader extends BaseShader {
    protected int view_proj_matrix;
    protected int color;
    /**
     * Added before the waves are computed, so the sine phase depends on where the ribbon sits, and
     * two ribbons with different offsets bend differently.
     */
    protected int offset;
    protected int dimensions; // x = length; y = width coefficient
    protected int amplitudes; // x = 1st XY harmonic; y = 2nd XY harmonic; z = Z amplitude
    protected int frequencies; // x = 1st XY harmonic; y = 2nd XY harmonic; z = Z amplitude
    protected int fogDistance;
    protected int fogStartDistance;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getColor() {
        return color;
    }

    public int getOffset() {
        return offset;
    }

    public int getDimensions() {
        return dimensions;
    }

    public int getAmplitudes() {
        return amplitudes;
    }

    public int getFrequencies() {
        return frequencies;
    }

    public int getFogDistance() {
        return fogDistance;
    }

    public int getFogStartDistance() { return fogStartDistance; }

    @Override
    protected void fillCode() {
        // Segment n covers y from 2n − 1 to 2n + 1 (IDs 6–11 span y 1…3). The width factor w is 0
        // for t ≤ 0, rises to 1 by t = 0.2, stays at 1 until 0.8 and falls to 0 at t = 1. With
        // length 10 and dimensions.x 20, that gives full width between y 4 and 16 and about 16% at
        // the last row, y 19 (t 0.95). vFogAmount here is visibility: 1 up close, falling to 0 at
        // fogStartDistance + fogDistance.
        vertexShaderCode =
                        "#version 300 es\n"
                        + "precision highp float;\n"
                        + "\n" + "uniform mat4 view_proj_matrix;\n"
                        + "uniform vec3 offset;\n"
                        + "uniform vec2 dimensions; // x = length; y = width coefficient\n"
                        + "uniform vec3 amplitudes; // x = 1st XY harmonic; y = 2nd XY harmonic; z = Z amplitude\n"
                        + "uniform vec3 frequencies; // x = 1st XY harmonic; y = 2nd XY harmonic; z = Z amplitude\n"

                        + "\n" + "out float vFogAmount;\n" + "uniform float fogDistance;\n"
                        + "uniform float fogStartDistance;\n" + "\n"
                        + "const vec2 VERTICES[6] = vec2[6](\n"
                        + "    vec2(-1.0f, -1.0f),\n"
                        + "    vec2( 1.0f, -1.0f),\n"
                        + "    vec2(-1.0f, 1.0f),\n"
                        + "    vec2( 1.0f, -1.0f),\n"
                        + "    vec2( 1.0f, 1.0f),\n"
                        + "    vec2(-1.0f, 1.0f)\n"
                        + ");\n"
                        + "\n" + "void main() {\n" + "    vec4 vertex = vec4(VERTICES[gl_VertexID % 6], 0.0, 1.0);\n"
                        + "    vertex.y += float(gl_VertexID / 6) * 2.0;\n" + "\n"
                        + "    float t = vertex.y / dimensions.x; // normalized length\n"
                        + "    float w = smoothstep(0.0, 0.2, t) * (1.0 - smoothstep(0.8, 1.0, t)); // width coefficient for thin start+end\n"
                        + "\n" + "    vertex.x *= w;\n" + "    vertex.x *= dimensions.y;\n"
                        + "\n" + "    vertex.xyz += offset;\n"
                        + "\n"

                        + "    // combine 2 sine waves for horizontal waves\n"
                        + "    vec2 noise = sin(vertex.yz * frequencies.x) * amplitudes.x;\n"
                        + "    noise += sin(vertex.yz * frequencies.y) * amplitudes.y;\n"
                        + "\n"
                        + "    // vertical wave\n" + "    float noise2 = sin(vertex.y * frequencies.z) * amplitudes.z;\n"
                        + "\n" + "    vertex.xy += noise;\n" + "    vertex.z += noise2;\n"
                        + "\n"
                        + "    gl_Position = view_proj_matrix * vertex;\n"
                        + "\n"
                        + "    vFogAmount = 1.0 - clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\n"
                        + "}";

        // Multiplies all four channels, alpha included, by the visibility factor, so distant parts
        // of the ribbon go toward transparent black.
        fragmentShaderCode =
                        "#version 300 es\n"
                        + "precision mediump float;\n"
                        + "\n"
                        + "in float vFogAmount;\n"
                        + "uniform vec4 color;\n" + "out vec4 fragColor;\n" + "\n" + "void main() {\n"
                        + "    fragColor = color * vFogAmount;\n" + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Names must match the uniforms in fillCode; the vertex stage declares no attributes, so
        // there is nothing else to look up.
        view_proj_matrix = getUniform("view_proj_matrix");
        color = getUniform("color");
        offset = getUniform("offset");
        dimensions = getUniform("dimensions");
        amplitudes = getUniform("amplitudes");
        frequencies = getUniform("frequencies");
        fogDistance = getUniform("fogDistance");
        fogStartDistance = getUniform("fogStartDistance");
    }

    /**
     * length counts segments, so 10 issues 60 vertices; no attribute arrays are set up because
     * every position comes from gl_VertexID.
     */
    public void draw(RendererWithExposedMethods rendererObject, float tx, float ty, float tz,
            float rx, float ry, float rz,
            float sx, float sy, float sz,
            int length) {
        // apply scale and rotations
        rendererObject.calculateMVPMatrix(tx, ty, tz,
                rx, ry, rz, sx, sy, sz);
        // apply the projection and view transformation
        GLES30.glUniformMatrix4fv(view_proj_matrix, 1, false, rendererObject.getMVPMatrix(), 0);

        // each segment of the stripe is a quad of 2 triangles
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, length * 6);
        rendererObject.checkGlError("WindStripeShader drawArrays");
    }
}

/*
 * Draws indexed models with per-vertex lighting and a 32-entry palette texture. Each vertex is
 * four bytes: a signed-byte position and one byte packing a normal index and a color index. The
 * vertex shader decodes that byte into a lit color and a palette coordinate, and the fragment
 * shader multiplies the two. drawModel binds the model, sets up both attributes, uploads the
 * combined, view and model matrices, and draws indexed triangles.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

public class PlaneBodyLitShader extends DiffuseShader {
    public PlaneBodyLitShader() {
        super();
    }

    public PlaneBodyLitShader(ShaderPreprocessing[] preprocessingsVertices, ShaderPreprocessing[] preprocessingsFragment) {
        super(preprocessingsVertices, preprocessingsFragment);
    }

    @Override
    protected void fillCode() {
        // Packed byte example: 43 is 00101 011, so normal index 3 gives (0, -1, 0) and color index
        // 5 gives u = 5/32 + 1/64, the center of palette texel 5. Normal indices 0..5 are valid,
        // and color indices reach 31. Light strength is max(0, dot)^diffuseExponent, and the color
        // moves from ambient toward diffuse by d * diffuseCoef, e.g. a normal facing the light
        // with diffuseCoef 0.5 lands halfway.
        vertexShaderCode = "" +
                "#version 300 es\n" +
                "uniform vec4 lightDir;\n" +
                "uniform mat4 view_matrix;\n" +
                "uniform mat4 model_matrix;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "uniform vec4 diffuse;\n" +
                "uniform vec4 ambient;\n" +
                "uniform float diffuseCoef;\n" +
                "uniform float diffuseExponent;\n" +
                "\n" +
                "out vec2 vTexCoord;\n" +
                "out vec4 vDiffuseColor;\n" +
                "\n" +
                "in vec4 rm_Vertex;\n" +
                "in uint rm_NormalColor; // Packed normal + color indices: CCCCCNNN\n" +
                "\n" +
                "const vec3 NORMALS[6] = vec3[6](\n" +
                "    vec3(1.0f, 0.0f, 0.0f),\n" +
                "    vec3(-1.0f, 0.0f, 0.0f),\n" +
                "    vec3(0.0f,  1.0f, 0.0f),\n" +
                "    vec3(0.0f,  -1.0f, 0.0f),\n" +
                "    vec3(0.0f,  0.0f, 1.0f),\n" +
                "    vec3(0.0f,  0.0f, -1.0f)\n" +
                ");\n" +
                "\n" +
                "const float TEXEL_X = 1. / 32.;\n" +
                "const float TEXEL_HALF_X = 1. / 64.;\n" +
                "const float TEXEL_HALF_Y = 0.5;\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "   gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "\n" +
                "   uint normalIndex = rm_NormalColor & 7u;\n" +
                "   uint colorIndex = rm_NormalColor >> 3u;\n" +
                "   vec3 normalValue = NORMALS[normalIndex];\n" +
                "\n" +
                "   vec3 vLightVec = (view_matrix * lightDir).xyz;\n" +
                "   vec4 normal = model_matrix * vec4(normalValue, 0.0);\n" +
                "   vec3 vNormal = normalize(view_matrix * normal).xyz;\n" +
                "   float d = pow(max(0.0, dot(vNormal, normalize(vLightVec))), diffuseExponent);\n" +
                "   vDiffuseColor = mix(ambient, diffuse, d * diffuseCoef);\n" +
                "\n" +
                "   vTexCoord = vec2(float(colorIndex) * TEXEL_X + TEXEL_HALF_X, TEXEL_HALF_Y);\n" +
                "}";
        // The palette is sampled at LOD 0, so the one-row lookup uses the base level.
        fragmentShaderCode = "" +
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform sampler2D sTexture;\n" +
                "\n" +
                "in vec2 vTexCoord;\n" +
                "in vec4 vDiffuseColor;\n" +
                "out vec4 fragColor;\n" +
                "\n" +
                "/*UNIFORMS*/\n" +
                "void main(void)\n" +
                "{\n" +
                "  fragColor = vDiffuseColor * textureLod(sTexture, vTexCoord, 0.0);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Looks up the inherited matrix, vertex and texture locations itself instead of calling
        // super.
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        sTexture = getUniform("sTexture");
        view_matrix = getUniform("view_matrix");
        model_matrix = getUniform("model_matrix");
        rm_NormalColor = getAttrib("rm_NormalColor");
        ambient = getUniform("ambient");
        diffuse = getUniform("diffuse");
        lightDir = getUniform("lightDir");
        diffuseCoef = getUniform("diffuseCoef");
        diffuseExponent = getUniform("diffuseExponent");
    }

    // Indexed VBO (VBO with indeces)
    @Override
    public void drawModel(RendererWithExposedMethods scene, FullModel model,
                          float transX, float transY, float transZ,
                          float rotX, float rotY, float rotZ,
                          float scaleX, float scaleY, float scaleZ) {
        // Binding the model's buffers first makes the pointer offsets below refer to its vertex
        // and index data.
        model.bindBuffers();

        GLES30.glEnableVertexAttribArray(getRm_Vertex());
        GLES30.glEnableVertexAttribArray(getRm_TexCoord0());
        // Each vertex is 4 bytes: bytes 0..2 are signed, unnormalized positions, so coordinates
        // run from -128 to 127 model units, and byte 3 is the packed index, read as an integer by
        // glVertexAttribIPointer.
        GLES30.glEnableVertexAttribArray(rm_NormalColor);

        // Vertex coordinates.
        GLES30.glVertexAttribPointer(getRm_Vertex(), 3, GLES30.GL_BYTE, false, 4, 0);

        // Packed normal + color index as an integer attribute
        GLES30.glVertexAttribIPointer(rm_NormalColor, 1, GLES30.GL_UNSIGNED_BYTE, 4, 3);

        // The scene's matrices must be computed here, before the three uploads read them.
        scene.calculateMVPMatrix(transX, transY, transZ, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);

        GLES30.glUniformMatrix4fv(getView_proj_matrix(), 1, false, scene.getMVPMatrix(), 0);
        GLES30.glUniformMatrix4fv(view_matrix, 1, false, scene.getViewMatrix(), 0);
        GLES30.glUniformMatrix4fv(model_matrix, 1, false, scene.getModelMatrix(), 0);

        // Indices are unsigned shorts, so a model can address at most 65536 vertices; the index
        // count is three per triangle.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, model.getNumTriangles() * 3, GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }

    /**
     * Uniform and attribute locations filled by fillUniformsAttributes; drawModel does not set
     * lightDir, ambient, diffuse or either coefficient, so the caller must.
     */
    public int diffuse, ambient, lightDir, diffuseCoef, diffuseExponent;
    public int view_matrix, model_matrix, rm_NormalColor;
}

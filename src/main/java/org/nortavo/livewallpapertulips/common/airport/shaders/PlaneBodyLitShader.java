/*
 * Shades a mesh with two directional lights in OpenGL ES 3.0 GLSL, drawing from a compact 12-byte
 * vertex of half-float positions, a byte texture coordinate and byte normals. The vertex stage
 * moves both light directions and the model normal into view space and passes one facing factor
 * per light to the fragment stage. The fragment stage raises these factors to a power and uses
 * them to pull a base diffuse color toward two ambient colors, then multiplies by the texture.
 * drawModel computes the transform through the renderer and uploads the combined, view and model
 * matrices. The light, color and coefficient uniforms are exposed only as locations and are not
 * written here.
 */
package org.nortavo.livewallpapertulips.common.airport.shaders;

import static android.opengl.GLES20.*;
import static android.opengl.GLES30.GL_HALF_FLOAT;

import java.util.Map;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.shaders.AttributeDescriptor;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

public class PlaneBodyLitShader extends DiffuseShader {
    /**
     * Locations for the extra matrices and the normal attribute; the position and
     * texture-coordinate attributes and view_proj_matrix come through inherited getters.
     */
    private int model_matrix, view_matrix, rm_Normal;
    private int ambient, ambient2, diffuse, lightDir, lightDir2;
    private int diffuseCoef, diffuseCoef2, diffuseExponent;

    public int getView_matrix() {
        return view_matrix;
    }

    public int getModel_matrix() {
        return model_matrix;
    }

    public int getAmbient() {
        return ambient;
    }

    public int getAmbient2() {
        return ambient2;
    }

    public int getDiffuse() {
        return diffuse;
    }

    public int getLightDir() {
        return lightDir;
    }

    public int getLightDir2() {
        return lightDir2;
    }

    public int getDiffuseCoef() {
        return diffuseCoef;
    }

    public int getDiffuseCoef2() {
        return diffuseCoef2;
    }

    public int getDiffuseExponent() {
        return diffuseExponent;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    @Override
    protected void fillCode() {
        // Each light direction is negated before the dot product, and the normal gets w = 0 so the
        // model matrix's translation does not affect it. The texture coordinate becomes
        // (rm_TexCoord0, 0.5), which samples the middle row of the texture, and each facing factor
        // is floored at 0.05.
        vertexShaderCode =
                "#version 300 es\n" +
                        "precision highp float;\n" +
                        "uniform vec4 lightDir;\n" +
                        "uniform vec4 lightDir2;\n" +
                        "uniform mat4 view_matrix;\n" +
                        "uniform mat4 model_matrix;\n" +
                        "uniform mat4 view_proj_matrix;\n" +
                        "\n" +
                        "in float rm_TexCoord0;\n" +
                        "in vec4 rm_Vertex;\n" +
                        "in vec3 rm_Normal;\n" +
                        "\n" +
                        "out vec4 vTexAndColors; // xy = texture coord; z = color coeff 1, w = color coeff 2\n" +
                        "\n" +
                        "void main(void) {\n" +
                        "   gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "\n" +
                        "   vec3 vLightVec = -(view_matrix * lightDir).xyz;\n" +
                        "   vec3 vLightVec2 = -(view_matrix * lightDir2).xyz;\n" +
                        "   vec4 normal = model_matrix * vec4(rm_Normal, 0.0);\n" +
                        "   vec3 vNormal = normalize(view_matrix * normal).xyz;\n" +
                        "\n" +
                        "   float c1 = max(0.05, dot(vNormal, normalize(vLightVec)));\n" +
                        "   float c2 = max(0.05, dot(vNormal, normalize(vLightVec2)));\n" +
                        "\n" +
                        "   vTexAndColors = vec4(rm_TexCoord0, 0.5, c1, c2);\n" +
                        "}";

        // Example: c1 = 0.5, diffuseCoef = 2 and diffuseExponent = 3 give pow(1, 3) = 1, so d1 = 1
        // and the color becomes fully ambient before the second mix toward ambient2. c1 = 0.25
        // gives pow(0.5, 3) = 0.125, which stays mostly diffuse. textureLod at level 0 samples
        // only the base mipmap level.
        fragmentShaderCode =
                "#version 300 es\n" +
                        "precision mediump float;\n" +
                        "\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform vec4 diffuse;\n" +
                        "uniform vec4 ambient;\n" +
                        "uniform vec4 ambient2;\n" +
                        "uniform float diffuseCoef;\n" +
                        "uniform float diffuseCoef2;\n" +
                        "uniform float diffuseExponent;\n" +
                        "\n" +
                        "in vec4 vTexAndColors;\n" +
                        "\n" +
                        "out vec4 fragColor;\n" +
                        "\n" +
                        "void main(void) {\n" +
                        "   vec2 vTexCoord = vTexAndColors.xy;\n" +
                        "   float c1 = vTexAndColors.z;\n" +
                        "   float c2 = vTexAndColors.w;\n" +
                        "\n" +
                        "   float d1 = pow(c1 * diffuseCoef, diffuseExponent);\n" +
                        "   d1 = clamp(d1, 0.0, 1.0);\n" +
                        "   float d2 = pow(c2 * diffuseCoef2, diffuseExponent);\n" +
                        "   d2 = clamp(d2, 0.0, 1.0);\n" +
                        "   vec4 vDiffuseColor = mix(diffuse, ambient, d1);\n" +
                        "   vDiffuseColor = mix(vDiffuseColor, ambient2, d2);\n" +
                        "   fragColor = vDiffuseColor * textureLod(sTexture, vTexCoord, 0.0);\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent's lookups run first, then the lighting uniforms and the normal attribute that
        // only this shader declares.
        super.fillUniformsAttributes();
        view_matrix = getUniform("view_matrix");
        model_matrix = getUniform("model_matrix");
        rm_Normal = getAttrib("rm_Normal");
        ambient = getUniform("ambient");
        ambient2 = getUniform("ambient2");
        diffuse = getUniform("diffuse");
        lightDir = getUniform("lightDir");
        lightDir2 = getUniform("lightDir2");
        diffuseCoef = getUniform("diffuseCoef");
        diffuseCoef2 = getUniform("diffuseCoef2");
        diffuseExponent = getUniform("diffuseExponent");
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float x, float y, float z, float rx, float ry, float rz,
                          float scaleX, float scaleY, float scaleZ) {
        // Null map; the longer overload does not read it and always uses the 12-byte layout.
        drawModel(renderer, model, x, y, z, rx, ry, rz, scaleX, scaleY, scaleZ, null);
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel model,
                          float x, float y, float z, float rx, float ry, float rz,
                          float scaleX, float scaleY, float scaleZ, Map<Integer, AttributeDescriptor> attributes) {
        model.bindBuffers();
        glEnableVertexAttribArray(getRm_Vertex());
        glEnableVertexAttribArray(getRm_TexCoord0());
        glEnableVertexAttribArray(getRm_Normal());

        // 12-byte vertex: 3 half floats position, 1 unsigned byte texture coordinate, 3 bytes normal
        glVertexAttribPointer(getRm_Vertex(), 3, GL_HALF_FLOAT, false, 12, 0);
        // Byte 6 holds the coordinate; it is normalized, so 0..255 maps to 0.0..1.0.
        glVertexAttribPointer(getRm_TexCoord0(), 1, GL_UNSIGNED_BYTE, true, 12, 6);
        // Bytes 7 to 9 hold the normal as signed normalized bytes, mapping to about -1..1, and
        // bytes 10 and 11 pad to the 12-byte stride. GL_HALF_FLOAT is an ES 3.0 constant, which
        // matches the #version 300 es shaders.
        glVertexAttribPointer(getRm_Normal(), 3, GL_BYTE, true, 12, 7);

        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, scaleX, scaleY, scaleZ);

        glUniformMatrix4fv(getView_proj_matrix(), 1, false, renderer.getMVPMatrix(), 0);
        // The view and model matrices are read right after calculateMVPMatrix, next to the
        // combined matrix. The shaders need them on their own to rotate normals by the model
        // matrix and then move normals and lights into view space.
        glUniformMatrix4fv(getView_matrix(), 1, false, renderer.getViewMatrix(), 0);
        glUniformMatrix4fv(getModel_matrix(), 1, false, renderer.getModelMatrix(), 0);

        glDrawElements(GL_TRIANGLES, model.getNumTriangles() * 3, GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements PlaneBodyLitShader");
    }

}

/*
 * Draws many copies of a grass model in one instanced call, placing each from the sPositions
 * texture as the parent does and lighting it per vertex. grassVertexShader builds the vertex
 * source around two insertion points: extra declarations, and a chunk that may rewrite position
 * before it moves to the instance's base. The animated subclass uses that chunk for wind.
 * setAttributes adds the normal to the parent's position and texture coordinate pointers, and
 * fillUniformsAttributes adds the lighting locations after the parent's. Both therefore depend on
 * the parent's version running first.
 */
package org.nortavo.livewallpapertulips.common.flowers.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Lit instanced grass, stems and leaves. The vertex stage lights each vertex in world space,
 * mix(ambient, diffuse, d) plus a Blinn-Phong highlight toward viewPos, and hands the result on as
 * vDiffuseColor with alpha 1; the fragment stage multiplies it with the texture.
 */
public class InstancedTexturePositionsGrassShader extends InstancedTexturePositionsShader {
    /**
     * Location of the per-vertex normal. It has no getter because setAttributes is the only place
     * it is bound.
     */
    protected int rm_Normal;
    /**
     * Lighting uniform locations for the renderer to fill before drawing. With n·l = 0.5,
     * diffuseExponent 2 and diffuseCoef 1, d = 0.25 and the lit colour is 75% ambient and 25%
     * diffuse. Because mix is unclamped, a d above 1 pushes the colour past diffuse.
     */
    protected int lightDir;
    protected int diffuseCoef;
    protected int diffuseExponent;
    /**
     * World-space camera position, used to build the half vector of the highlight for each vertex.
     */
    protected int viewPos;
    protected int uSpecularColor;
    protected int uSpecularPower;
    protected int uSpecularStrength;
    protected int ambient;
    protected int diffuse;

    public InstancedTexturePositionsGrassShader() {
        super();
    }

    public InstancedTexturePositionsGrassShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getLightDir() {
        return lightDir;
    }

    public int getDiffuseCoef() {
        return diffuseCoef;
    }

    public int getDiffuseExponent() {
        return diffuseExponent;
    }

    public int getViewPos() {
        return viewPos;
    }

    public int getuSpecularColor() {
        return uSpecularColor;
    }

    public int getuSpecularPower() {
        return uSpecularPower;
    }

    public int getuSpecularStrength() {
        return uSpecularStrength;
    }

    public int getAmbient() {
        return ambient;
    }

    public int getDiffuse() {
        return diffuse;
    }

    /**
     * The vertex source with extra declarations and a chunk run on position, the scaled and turned
     * vertex relative to the instance's base, before it is moved into place.
     */
    protected String grassVertexShader(String declarations, String positionChunk) {
        // lightDir points toward the light; its w is ignored. The callers set ambient and
        // diffuse with w = 0, so the output alpha is fixed at 1 instead.
        return "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                INSTANCE_CHUNK +
                "uniform vec4 lightDir;\n" +
                "uniform float diffuseCoef;\n" +
                "uniform float diffuseExponent;\n" +
                "uniform vec3 viewPos;\n" +
                "uniform vec4 uSpecularColor;\n" +
                "uniform float uSpecularPower;\n" +
                "uniform float uSpecularStrength;\n" +
                "uniform vec4 ambient;\n" +
                "uniform vec4 diffuse;\n" +
                "in vec4 rm_Vertex;\n" +
                "in vec2 rm_TexCoord0;\n" +
                "in vec3 rm_Normal;\n" +
                "out vec2 vTexCoord;\n" +
                "out vec4 vDiffuseColor;\n" +
                declarations +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    fetchInstance();\n" +
                "    vec3 position = rotateInstance(rm_Vertex.xyz * instanceScale);\n" +
                positionChunk +
                "    vec3 worldPosition = position + instancePosition;\n" +
                "    gl_Position = view_proj_matrix * vec4(worldPosition, 1.0);\n" +
                "\n" +
                "    vec3 normal = normalize(rotateInstance(rm_Normal));\n" +
                "    vec3 light = normalize(lightDir.xyz);\n" +
                "    float d = pow(max(0.0, dot(normal, light)), diffuseExponent) * diffuseCoef;\n" +
                "    vec3 halfway = normalize(light + normalize(viewPos - worldPosition));\n" +
                "    float s = pow(max(0.0, dot(normal, halfway)), uSpecularPower) * uSpecularStrength;\n" +
                "    vDiffuseColor = vec4(mix(ambient.rgb, diffuse.rgb, d) + uSpecularColor.rgb * s, 1.0);\n" +
                "    vTexCoord = rm_TexCoord0;\n" +
                "}";
    }

    @Override
    protected void fillCode() {
        // Empty chunks give the plain, unbent blade. Subclasses call grassVertexShader with their
        // own chunks and keep this fragment source.
        vertexShaderCode = grassVertexShader("", "");

        // vDiffuseColor has alpha 1, so the output alpha is the texture's own.
        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform sampler2D sTexture;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "in vec2 vTexCoord;\n" +
                "in vec4 vDiffuseColor;\n" +
                "out vec4 fragColor;\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    fragColor = vDiffuseColor * texture(sTexture, vTexCoord);\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent's locations must be looked up first, because its draw path relies on them.
        super.fillUniformsAttributes();
        rm_Normal = getAttrib("rm_Normal");
        lightDir = getUniform("lightDir");
        diffuseCoef = getUniform("diffuseCoef");
        diffuseExponent = getUniform("diffuseExponent");
        viewPos = getUniform("viewPos");
        uSpecularColor = getUniform("uSpecularColor");
        uSpecularPower = getUniform("uSpecularPower");
        uSpecularStrength = getUniform("uSpecularStrength");
        ambient = getUniform("ambient");
        diffuse = getUniform("diffuse");
    }

    @Override
    protected void setAttributes() {
        // The parent enables position and texcoord with a 32-byte stride. The normal is the three
        // floats after them, at offset 20: 12 bytes of position plus 8 of texcoord.
        super.setAttributes();
        GLES30.glEnableVertexAttribArray(rm_Normal);
        GLES30.glVertexAttribPointer(rm_Normal, 3, GLES30.GL_FLOAT, false, 32, 20);
    }
}

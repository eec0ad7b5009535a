package org.nortavo.livewallpapertulips.common.floatingislands.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Fogged rocks lit by the sun, with grass on their tops: the grass texture covers faces whose
 * normal points up, fully once normal.z * grassAmount reaches 1.5, and the sun adds colorSun
 * times pow(N.L, diffuseExponent) to the ambient color. A small exponent such as 0.025 gives an
 * almost even light on every face turned to the sun.
 */
public class FogVertexLitGrassShader extends FogShader {
    protected int rm_Normal;
    protected int colorSun;
    protected int lightDir;
    protected int diffuseExponent;
    protected int grassAmount;
    protected int sTextureGrass;

    public FogVertexLitGrassShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getColorSun() {
        return colorSun;
    }

    /**
     * World-space direction toward the sun; w is ignored.
     */
    public int getLightDir() {
        return lightDir;
    }

    public int getDiffuseExponent() {
        return diffuseExponent;
    }

    public int getGrassAmount() {
        return grassAmount;
    }

    public int getsTextureGrass() {
        return sTextureGrass;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = fogVertexShader(
                "in vec3 rm_Normal;\n" +
                "uniform vec4 lightDir;\n" +
                "uniform float diffuseExponent;\n" +
                "uniform float grassAmount;\n" +
                "out float vLight;\n" +
                "out float vGrass;\n",
                "    vec3 normal = normalize(rotateInstance(rm_Normal));\n" +
                "    vLight = pow(max(0.0, dot(normal, normalize(lightDir.xyz))), diffuseExponent);\n" +
                "    vGrass = clamp(normal.z * grassAmount - 0.5, 0.0, 1.0);\n");
        fragmentShaderCode = fogFragmentShader(
                "uniform sampler2D sTextureGrass;\n" +
                "uniform vec4 colorSun;\n" +
                "in float vLight;\n" +
                "in float vGrass;\n",
                "    vec4 base = mix(texture(sTexture, vTexCoord), texture(sTextureGrass, vTexCoord), vGrass);\n" +
                "    fragColor = base * (color + colorSun * vLight);\n");
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        rm_Normal = getAttrib("rm_Normal");
        colorSun = getUniform("colorSun");
        lightDir = getUniform("lightDir");
        diffuseExponent = getUniform("diffuseExponent");
        grassAmount = getUniform("grassAmount");
        sTextureGrass = getUniform("sTextureGrass");
    }

    /**
     * Adds the normal at byte 20 of the 32-byte vertex.
     */
    @Override
    protected void setAttributes() {
        super.setAttributes();
        GLES30.glEnableVertexAttribArray(rm_Normal);
        GLES30.glVertexAttribPointer(rm_Normal, 3, GLES30.GL_FLOAT, false, 32, 20);
    }
}

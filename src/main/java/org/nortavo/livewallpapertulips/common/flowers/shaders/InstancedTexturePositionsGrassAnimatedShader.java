package org.nortavo.livewallpapertulips.common.flowers.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Lit instanced grass bent by wind. Each vertex leans toward +x about the instance's base by an
 * angle wave * (rm_Vertex.z * heightCoeff)^stiffness, so the root stays put and the tip moves
 * most; a larger stiffness keeps more of the blade upright.
 */
public class InstancedTexturePositionsGrassAnimatedShader extends InstancedTexturePositionsGrassShader {
    protected int uTime;
    protected int stiffness;
    protected int heightCoeff;
    protected int windOffset;

    public InstancedTexturePositionsGrassAnimatedShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getuTime() {
        return uTime;
    }

    public int getStiffness() {
        return stiffness;
    }

    public int getHeightCoeff() {
        return heightCoeff;
    }

    public int getWindOffset() {
        return windOffset;
    }

    @Override
    protected void fillCode() {
        super.fillCode();
        // uTime is the sin and cos of the wind phase t, so sin(t + phase) needs no trigonometry of
        // t here: sin t cos p + cos t sin p. The phase grows along x + y in steps of windOffset,
        // so gusts roll across the meadow instead of every blade swaying together.
        vertexShaderCode = grassVertexShader(
                "uniform vec2 uTime;\n" +
                "uniform float stiffness;\n" +
                "uniform float heightCoeff;\n" +
                "uniform float windOffset;\n",
                "    float phase = (instancePosition.x + instancePosition.y) / windOffset;\n" +
                "    float wave = uTime.x * cos(phase) + uTime.y * sin(phase);\n" +
                "    float bend = wave * pow(max(rm_Vertex.z * heightCoeff, 0.0), stiffness);\n" +
                "    position = vec3(position.x + position.z * sin(bend), position.y, position.z * cos(bend));\n");
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        uTime = getUniform("uTime");
        stiffness = getUniform("stiffness");
        heightCoeff = getUniform("heightCoeff");
        windOffset = getUniform("windOffset");
    }
}

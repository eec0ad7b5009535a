package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Lightmapped snowy ground: the diffuse UVs are tiled by diffuseScale, and the snow glitters as
 * VertexLitShaderGlitter does, keyed by the world's up axis seen from the camera. view_matrix is
 * the 3x3 normal matrix of the view.
 */
public class LightmapSnowShader extends LightmapShader {
    protected int diffuseScale;
    protected int view_matrix;

    public LightmapSnowShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getDiffuseScale() {
        return diffuseScale;
    }

    public int getView_matrix() {
        return view_matrix;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = lightmapVertexShader(
                "uniform float diffuseScale;\n" +
                "uniform mat3 view_matrix;\n" +
                "varying vec2 vView;\n",
                "  vTexCoordDiffuse *= diffuseScale;\n" +
                "  vView = (view_matrix * vec3(0.0, 0.0, 1.0)).xy;\n");
        fragmentShaderCode = lightmapFragmentShader(
                "varying vec2 vView;\n" + VertexLitShaderGlitter.GLITTER,
                "  gl_FragColor = (texture2D(baseMap, vTexCoordDiffuse) + glitter(vTexCoordDiffuse * 256.0, vView)) * light;\n", "");
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        diffuseScale = getUniform("diffuseScale");
        view_matrix = getUniform("view_matrix");
    }
}

package org.nortavo.livewallpapertulips.common.floatingislands.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.flowers.shaders.InstancedTexturePositionsShader;

/**
 * Instanced scenery, placed from a position texture as in InstancedTexturePositionsShader, tinted
 * by color and sunk into fog whose colour comes from the sky cubemap in the direction the camera
 * looks through the fragment. Fog grows with distance past fogStartDistance over fogDistance and
 * thins above the height heightFogParams.x at the rate heightFogParams.y per unit. heightOffset
 * lifts every instance by heightOffset.y plus heightOffset.x times its 0..1 value, so one call
 * can float a whole set of rocks at varied heights.
 */
public class FogShader extends InstancedTexturePositionsShader {

    /**
     * The scene is z-up and the cubemap faces y-up, as GL lays them out: a turn about x maps
     * world up onto the cubemap's +y.
     */
    static final String CUBEMAP_DIRECTION =
            "vec3 cubemapDirection(vec3 d) {\n" +
            "    return vec3(d.x, d.z, -d.y);\n" +
            "}\n";

    /**
     * Vertex declarations and computeFog(worldPosition), which fills vFogAmount and vFogDirection.
     * The view matrix is rigid, so its transposed rotation turns the view-space position back into
     * the world-space direction from the camera.
     */
    static final String FOG_VS =
            "uniform mat4 view_matrix;\n" +
            "uniform float fogStartDistance;\n" +
            "uniform float fogDistance;\n" +
            "uniform vec2 heightFogParams;\n" +
            "out vec3 vFogDirection;\n" +
            "out float vFogAmount;\n" +
            CUBEMAP_DIRECTION +
            "\n" +
            "void computeFog(vec3 worldPosition) {\n" +
            "    vec3 viewPosition = (view_matrix * vec4(worldPosition, 1.0)).xyz;\n" +
            "    float distanceFog = clamp((length(viewPosition) - fogStartDistance) / fogDistance, 0.0, 1.0);\n" +
            "    vFogAmount = distanceFog * exp(-heightFogParams.y * max(worldPosition.z - heightFogParams.x, 0.0));\n" +
            "    vFogDirection = cubemapDirection(transpose(mat3(view_matrix)) * viewPosition);\n" +
            "}\n";

    static final String FOG_FS =
            "uniform samplerCube texCubemap;\n" +
            "in vec3 vFogDirection;\n" +
            "in float vFogAmount;\n";

    static final String FOG_CHUNK_FS =
            "    fragColor = mix(fragColor, texture(texCubemap, vFogDirection), vFogAmount);\n";

    protected int fogStartDistance;
    protected int fogDistance;
    protected int heightFogParams;
    protected int view_matrix;
    protected int texCubemap;
    protected int heightOffset;
    protected int color;

    public FogShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getFogStartDistance() {
        return fogStartDistance;
    }

    public int getFogDistance() {
        return fogDistance;
    }

    public int getHeightFogParams() {
        return heightFogParams;
    }

    public int getView_matrix() {
        return view_matrix;
    }

    public int getTexCubemap() {
        return texCubemap;
    }

    public int getHeightOffset() {
        return heightOffset;
    }

    /**
     * The vec4 ambient tint.
     */
    public int getColor() {
        return color;
    }

    /**
     * The vertex source with extra declarations and a chunk run at the end of main, where
     * worldPosition is known.
     */
    protected String fogVertexShader(String declarations, String chunk) {
        return "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "uniform vec2 heightOffset;\n" +
                INSTANCE_CHUNK +
                FOG_VS +
                "in vec4 rm_Vertex;\n" +
                "in vec2 rm_TexCoord0;\n" +
                "out vec2 vTexCoord;\n" +
                declarations +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    fetchInstance();\n" +
                "    vec3 worldPosition = rotateInstance(rm_Vertex.xyz * instanceScale) + instancePosition;\n" +
                "    worldPosition.z += heightOffset.y + heightOffset.x * instanceValue;\n" +
                "    gl_Position = view_proj_matrix * vec4(worldPosition, 1.0);\n" +
                "    computeFog(worldPosition);\n" +
                "    vTexCoord = rm_TexCoord0;\n" +
                chunk +
                "}";
    }

    /**
     * The fragment source with extra declarations and a chunk that sets fragColor before the fog
     * is mixed in.
     */
    protected String fogFragmentShader(String declarations, String chunk) {
        return "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n" +
                FOG_FS +
                "in vec2 vTexCoord;\n" +
                "out vec4 fragColor;\n" +
                declarations +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                chunk +
                FOG_CHUNK_FS +
                "    /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillCode() {
        vertexShaderCode = fogVertexShader("", "");
        fragmentShaderCode = fogFragmentShader("", "    fragColor = texture(sTexture, vTexCoord) * color;\n");
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        fogStartDistance = getUniform("fogStartDistance");
        fogDistance = getUniform("fogDistance");
        heightFogParams = getUniform("heightFogParams");
        view_matrix = getUniform("view_matrix");
        texCubemap = getUniform("texCubemap");
        heightOffset = getUniform("heightOffset");
        color = getUniform("color");
    }
}

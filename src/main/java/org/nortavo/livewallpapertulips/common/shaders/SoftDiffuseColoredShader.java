/*
 * Draws a tinted texture that fades out where it comes near geometry already stored in a depth
 * texture. The fragment program turns the stored depth and the fragment's own depth into linear
 * distance using the camera range. It then scales the color by how far apart the two are. The
 * uniform lookup caches each location, and the getters hand these to callers that set the values.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class SoftDiffuseColoredShader extends AbstractDepthReadColoredShader {

    public SoftDiffuseColoredShader() {
        super();
    }

    public SoftDiffuseColoredShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    protected void fillCode() {
        super.fillCode();
        // The depth texture is read at the window pixel scaled into 0..1, so it must cover the
        // viewport. With near 1 and far 101 the camera range is (2, 102, 100), and calc_depth maps
        // 0 to about 0.02 and 1 to 1. A gap of zero gives no color, and a gap of uTransitionSize
        // or more gives full color. The pow term then dims fragments that lie far away.
        fragmentShaderCode = "precision highp float;\n"+
                "uniform vec3 uCameraRange; // x = 2 * near; y = far + near; z = far - near\n" +
                "uniform vec2 uInvViewportSize;\n" +
                "uniform float uTransitionSize;\n" +
                "float calc_depth(in float z)\n" +
                "{\n" +
                "  return uCameraRange.x / (uCameraRange.y - z * uCameraRange.z);\n" +
                "}\n" +
                "uniform sampler2D sDepth;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n" +
                "\n" +
                "void main() {\n" +
                "   vec4 diffuse = texture2D(sTexture, vTextureCoord) * color;\n" +
                "   vec2 coords = gl_FragCoord.xy * uInvViewportSize;\n" +
                "   float geometryZ = calc_depth(texture2D(sDepth, coords).r);\n" +
                "   float sceneZ = calc_depth(gl_FragCoord.z);\n" +
                "   float a = clamp(geometryZ - sceneZ, 0.0, 1.0);\n" +
                "   float b = smoothstep(0.0, uTransitionSize, a);\n" +
                "   gl_FragColor = diffuse * b;\n" +
                "   gl_FragColor *= pow(1.0 - gl_FragCoord.z, 0.3);\n" +
                "}";
    }

    private int cameraRange;
    private int sDepth;
    private int invViewportSize;
    private int uTransitionSize;
    private int color;

    /**
     * Each name here must match a uniform declared in the fragment source above.
     */
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        cameraRange = getUniform("uCameraRange");
        sDepth = getUniform("sDepth");
        invViewportSize = getUniform("uInvViewportSize");
        uTransitionSize = getUniform("uTransitionSize");
        color = getUniform("color");
    }

    public int getsDepth() {
        return sDepth;
    }

    /**
     * For Kotlin, which sees getsDepth() only as a method.
     */
    public int getSDepth() {
        return sDepth;
    }

    public int getInvViewportSize() {
        return invViewportSize;
    }

    public int getCameraRange() {
        return cameraRange;
    }

    /**
     * The value set at this location is the depth gap at which smoothstep reaches full color.
     */
    public int getTransitionSize() {
        return uTransitionSize;
    }

    public int getColor() {
        return color;
    }
}

package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GL stand-in, answering two calls as a device does: glGetString names an OpenGL ES
 * 3.2 context (the scenes with offscreen passes need ES 3), and every uniform name gets a location
 * of its own, so the values a scene gives a vec4 uniform can be read back by name. It also notes
 * which programs draw, so a test can tell the passes of a frame by their shaders' sources.
 */
@Implements(GLES20.class)
public class ShadowDeviceGLES20 extends ShadowGLES20 {

    private static final List<String> uniformNames = new ArrayList<>();
    private static final Map<String, float[]> uniformValues = new HashMap<>();
    private static final Map<Integer, String> shaderSources = new HashMap<>();
    private static final Map<Integer, String> programSources = new HashMap<>();
    private static final List<String> draws = new ArrayList<>();
    private static int currentProgram;

    /**
     * The last values given to the vec4 uniform of that name in any program, or null.
     */
    public static float[] getUniform4f(String name) {
        return uniformValues.get(name);
    }

    /**
     * Robolectric does not reset a test's own shadows, so the values outlive the test that set
     * them unless forgotten.
     */
    public static void forgetUniformValues() {
        uniformValues.clear();
    }

    /**
     * Forgets the draws noted so far, e.g. before a frame.
     */
    public static void clearDraws() {
        draws.clear();
    }

    /**
     * Whether a program whose shaders' source contains the text has drawn since clearDraws.
     */
    public static boolean drew(String glsl) {
        for (String source : draws) {
            if (source.contains(glsl)) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 3.2" : "";
    }

    /**
     * Locations start at 1, so a location a shader never looked up (0) names nothing.
     */
    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        if (!uniformNames.contains(name)) {
            uniformNames.add(name);
        }
        return uniformNames.indexOf(name) + 1;
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        if (location >= 1 && location <= uniformNames.size()) {
            uniformValues.put(uniformNames.get(location - 1), new float[]{x, y, z, w});
        }
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaderSources.put(shader, source);
    }

    @Implementation
    protected static int glCreateProgram() {
        int program = ShadowGLES20.glCreateProgram();
        programSources.put(program, "");
        return program;
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        programSources.put(program, programSources.get(program) + shaderSources.get(shader));
    }

    @Implementation
    protected static void glUseProgram(int program) {
        currentProgram = program;
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        draws.add(programSources.get(currentProgram));
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(programSources.get(currentProgram));
    }
}

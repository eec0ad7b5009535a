package org.nortavo.livewallpaperschoolfree;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The GL device for tests and the start: like Robolectric's stand-in it draws nothing, and it
 * records the programs that draw, with their sources and the vec4 uniforms set on them.
 */
@Implements(GLES20.class)
public class GlTrace {
    private static int lastId;
    private static int currentProgram;
    private static final Map<Integer, String> sources = new HashMap<>();
    private static final Map<Integer, String> uniformNames = new HashMap<>();
    /** The vec4 values by "program name", the most recently set last. */
    private static final Map<String, float[]> uniforms = new LinkedHashMap<>();
    private static final List<Integer> draws = new ArrayList<>();

    /** Forgets the draws recorded so far, e.g. at the start of a frame. */
    public static void clearDraws() {
        draws.clear();
    }

    /** Whether a program whose source contains the identifier has drawn since clearDraws. */
    public static boolean drew(String glslIdentifier) {
        for (int program : draws) {
            if (sources.get(program).contains(glslIdentifier)) {
                return true;
            }
        }
        return false;
    }

    /** The value last set to a vec4 uniform of a program whose source contains the identifier. */
    public static float[] uniform(String glslIdentifier, String name) {
        float[] value = null;
        for (Map.Entry<String, float[]> entry : uniforms.entrySet()) {
            String[] key = entry.getKey().split(" ");
            if (key[1].equals(name) && sources.get(Integer.parseInt(key[0])).contains(glslIdentifier)) {
                value = entry.getValue();
            }
        }
        return value;
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ++lastId;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        sources.put(shader, source);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        params[offset] = 1;
    }

    @Implementation
    protected static int glCreateProgram() {
        sources.put(++lastId, "");
        return lastId;
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        sources.put(program, sources.get(program) + sources.get(shader));
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = 1;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        uniformNames.put(++lastId, program + " " + name);
        return lastId;
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        uniforms.remove(uniformNames.get(location));
        uniforms.put(uniformNames.get(location), new float[]{x, y, z, w});
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            textures[offset + i] = ++lastId;
        }
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        glGenTextures(n, framebuffers, offset);
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    @Implementation
    protected static void glUseProgram(int program) {
        currentProgram = program;
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        draws.add(currentProgram);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(currentProgram);
    }
}

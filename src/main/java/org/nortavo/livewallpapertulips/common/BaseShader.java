/*
 * Compiles one vertex and fragment source pair into a linked GL program, then gives subclasses
 * location lookups, program binding and an error check. Preprocessing is plain text substitution
 * done on the sources before anything is compiled. If compiling or linking fails, every shader or
 * program object made so far is deleted, the info log is written to the log, and a
 * RuntimeException carrying it leaves the constructor.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A GL program built in the constructor: fillCode() gives the sources, the preprocessing texts
 * replace their markers, the program is compiled and linked, and fillUniformsAttributes() looks up
 * the locations. The constructor must run on a thread with a current GL context.
 */
public abstract class BaseShader {
    private static final String TAG = "BaseShader";

    protected String vertexShaderCode;
    protected String fragmentShaderCode;
    protected int programID;

    public BaseShader() {
        this(null, null);
    }

    /**
     * Either array may be null.
     */
    public BaseShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        // This runs from the superclass constructor before any subclass field initializers, so
        // fillCode and fillUniformsAttributes must not depend on fields set by those initializers.
        fillCode();
        vertexShaderCode = preprocess(vertexShaderCode, vertexPreprocessings);
        fragmentShaderCode = preprocess(fragmentShaderCode, fragmentPreprocessings);
        programID = createProgram(vertexShaderCode, fragmentShaderCode);
        fillUniformsAttributes();
    }

    private static String preprocess(String code, ShaderPreprocessing[] preprocessings) {
        if (preprocessings != null) {
            for (ShaderPreprocessing preprocessing : preprocessings) {
                // Every occurrence is replaced, in array order, so text inserted by an earlier
                // entry can itself be replaced by a later entry's marker.
                code = code.replace(preprocessing.marker, preprocessing.code);
            }
        }
        return code;
    }

    /**
     * Sets vertexShaderCode and fragmentShaderCode.
     */
    protected abstract void fillCode();

    /**
     * Looks up the uniform and attribute locations; runs after linking.
     */
    protected void fillUniformsAttributes() {
    }

    /**
     * -1 when the program has no active uniform of that name, e.g. one the compiler dropped.
     */
    protected int getUniform(String name) {
        return GLES20.glGetUniformLocation(programID, name);
    }

    protected int getAttrib(String name) {
        // Like getUniform, this returns -1 when no active attribute has that name.
        return GLES20.glGetAttribLocation(programID, name);
    }

    public void use() {
        GLES20.glUseProgram(programID);
    }

    public void checkGlError(String op) {
        int error;
        // glGetError reports one flag per call, so the loop drains them. An invalid framebuffer
        // operation is only logged, and any other error throws on the first one found.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            if (error != GLES20.GL_INVALID_FRAMEBUFFER_OPERATION) {
                throw new RuntimeException(op + ": glError " + error);
            }
        }
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of zero means the compile failed; the shader is deleted before throwing so it
        // is not left behind.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            Log.e(TAG, "Could not compile shader " + type + ": " + log + "\n" + source);
            throw new RuntimeException("Could not compile shader " + getClass().getSimpleName() + ": " + log);
        }
        return shader;
    }

    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader;
        try {
            fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (RuntimeException e) {
            // Without this, a failed fragment compile would leave the compiled vertex shader
            // undeleted.
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        // While still attached the shaders are only flagged for deletion, so the linked program
        // keeps working and they go when it is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            Log.e(TAG, "Could not link program: " + log);
            throw new RuntimeException("Could not link program " + getClass().getSimpleName() + ": " + log);
        }
        return program;
    }
}

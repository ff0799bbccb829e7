/*
 * One linked OpenGL ES 3 program built from a vertex and a fragment source. The constructor
 * compiles both stages and links them on the calling GL thread, throwing with the info log when
 * either step fails; the shader objects are deleted once linked. use binds the program,
 * uniformLocation looks up a uniform by name, and release deletes the program.
 */
package com.dalvalor.app.render

import android.opengl.GLES30

class ShaderProgram(vertexSource: String, fragmentSource: String, private val name: String) {

    /** GL program name; zero after release. */
    private var programId: Int

    init {
        val vs = compile(GLES30.GL_VERTEX_SHADER, vertexSource)
        val fs = compile(GLES30.GL_FRAGMENT_SHADER, fragmentSource)
        val program = GLES30.glCreateProgram()
        GLES30.glAttachShader(program, vs)
        GLES30.glAttachShader(program, fs)
        GLES30.glLinkProgram(program)
        // The program keeps what it linked, so the shader objects can go right away.
        GLES30.glDeleteShader(vs)
        GLES30.glDeleteShader(fs)
        val status = IntArray(1)
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES30.glGetProgramInfoLog(program)
            GLES30.glDeleteProgram(program)
            throw RuntimeException("$name program link failed: $log")
        }
        programId = program
    }

    fun use() {
        GLES30.glUseProgram(programId)
    }

    fun uniformLocation(uniformName: String): Int = GLES30.glGetUniformLocation(programId, uniformName)

    fun release() {
        if (programId != 0) {
            GLES30.glDeleteProgram(programId)
            programId = 0
        }
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES30.glCreateShader(type)
        GLES30.glShaderSource(shader, source)
        GLES30.glCompileShader(shader)
        val status = IntArray(1)
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES30.glGetShaderInfoLog(shader)
            GLES30.glDeleteShader(shader)
            throw RuntimeException("$name shader compile failed: $log")
        }
        return shader
    }
}

/*
 * GPU stand-in for Robolectric runs, drawing nothing: OpenGL ES 2 calls answer as a working
 * context would. Robolectric's ShadowGLES20 already names textures, shaders and programs from 1
 * upward and reports compile and link status GL_TRUE; this adds buffer names, empty info logs,
 * uniform locations from 0 upward, plain glGetString answers, GL_MAX_TEXTURE_SIZE 4096, no
 * errors, and glReadPixels filling the buffer with the last glClearColor as RGBA bytes. Every
 * other GLES20 call (also reached through GLES30, which extends GLES20) stays Robolectric's no-op.
 */
package gl;

import android.opengl.GLES20;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class GpuGLES20 extends ShadowGLES20 {
    static final AtomicInteger names = new AtomicInteger();
    private static final Map<String, Integer> uniforms = new ConcurrentHashMap<>();
    private static volatile float[] clearColor = {0f, 0f, 0f, 0f};

    static void gen(int n, int[] out, int offset) {
        for (int i = 0; i < n; i++) out[offset + i] = names.incrementAndGet();
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        gen(n, buffers, offset);
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return uniforms.computeIfAbsent(name, k -> uniforms.size());
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VENDOR: return "Robolectric";
            case GLES20.GL_RENDERER: return "GPU stand-in";
            case GLES20.GL_VERSION: return "OpenGL ES 3.0";
            case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 3.00";
            case GLES20.GL_EXTENSIONS: return "";
            default: return null;
        }
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES20.GL_MAX_TEXTURE_SIZE) params[offset] = 4096;
    }

    @Implementation
    protected static void glGetFloatv(int pname, float[] params, int offset) {
        if (pname == 0x84FF) params[offset] = 1f; // GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT
    }

    @Implementation
    protected static int glGetError() {
        return GLES20.GL_NO_ERROR;
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
        clearColor = new float[] {red, green, blue, alpha};
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        ByteBuffer out = (ByteBuffer) pixels;
        float[] c = clearColor;
        int start = out.position(), end = Math.min(out.limit(), start + width * height * 4);
        for (int i = start; i < end; i++) {
            out.put(i, (byte) Math.round(Math.max(0f, Math.min(1f, c[(i - start) % 4])) * 255));
        }
    }
}

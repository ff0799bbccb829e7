/*
 * GPU stand-in for Robolectric runs, drawing nothing: the OpenGL ES 3 calls GLES30 declares
 * itself. Vertex array names come from the same counter as GpuGLES20's buffers. Calls like
 * GLES30.glUniform1f resolve to GLES20's static methods, so GpuGLES20 answers those.
 */
package gl;

import android.opengl.GLES30;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES30.class)
public class GpuGLES30 {

    @Implementation
    protected static void glGenVertexArrays(int n, int[] arrays, int offset) {
        GpuGLES20.gen(n, arrays, offset);
    }
}

/*
 * GPU stand-in for Robolectric runs, drawing nothing: a GLSurfaceView without its GL thread,
 * whose EGL10 natives do not exist here. setRenderer only stores the renderer. Once the view has
 * a surface (SurfaceHolder callbacks, or a layout giving it a size) the renderer gets
 * onSurfaceCreated and onSurfaceChanged and draws a frame; requestRender and queueEvent run
 * onDrawFrame and the event on the main looper, so the renderer's own code runs. The renderer is
 * handed null for GL10 and EGLConfig. onPause and onResume stay ShadowGLSurfaceView's no-ops.
 */
package gl;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class GpuGLSurfaceView extends ShadowGLSurfaceView {
    @RealObject private GLSurfaceView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean created;
    private boolean drawPending;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> sized(r - l, b - t));
        if (view.getWidth() > 0 && view.getHeight() > 0) sized(view.getWidth(), view.getHeight());
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        if (renderer == null || drawPending) return;
        drawPending = true;
        main.post(() -> {
            drawPending = false;
            if (created) renderer.onDrawFrame(null);
        });
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        main.post(r);
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {}

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        sized(w, h);
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        main.post(() -> created = false);
        width = height = 0;
    }

    @Implementation
    protected void surfaceRedrawNeeded(SurfaceHolder holder) {
        requestRender();
    }

    @Implementation
    protected void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        requestRender();
        main.post(finishDrawing);
    }

    // Like the GL thread: a new surface gets onSurfaceCreated once, each new size onSurfaceChanged
    // and then a frame.
    private void sized(int w, int h) {
        if (renderer == null || w <= 0 || h <= 0 || (w == width && h == height)) return;
        width = w;
        height = h;
        main.post(() -> {
            if (!created) renderer.onSurfaceCreated(null, null);
            created = true;
            renderer.onSurfaceChanged(null, w, h);
        });
        requestRender();
    }
}

/*
 * Stand-in for GPUImage's PixelBuffer, which needs EGL on a GPU that this host lacks. It holds no
 * EGL surface: it runs the renderer's callbacks in the current GL context and reads the frame back
 * with GLES20.glReadPixels. Only the members that JOS_BARLW_FilterHelper calls are here.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

public class PixelBuffer {
    private final int width;
    private final int height;
    private GLSurfaceView.Renderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    public Bitmap getBitmap() {
        renderer.onDrawFrame(null);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    public void destroy() {
        // This stub only drops the renderer, whereas GPUImage's destroy also releases its EGL
        // surface, context and display.
        renderer = null;
    }
}

/*
 * Renders into whichever GL context drives its callbacks. onSurfaceCreated links the program and
 * uploads the bitmap as a texture, onSurfaceChanged sets the viewport, and onDrawFrame draws one
 * quad after setting each channel's rect again. The callbacks must come in that order on the
 * thread that owns the context, because program and texture exist only after the first one.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the bitmap over the whole viewport with its red, green and blue channels offset as
 * JOS_BARLW_FilterHelper.createChromaticAbberationWithColorMatrix does on the CPU. Texture row 0
 * lies at the bottom of the viewport, so glReadPixels gives the rows in the bitmap's order.
 */
public class JOS_BARLW_CustomOpenGLRenderer implements GLSurfaceView.Renderer {
    /**
     * Maps the quad's clip-space corners, from -1 to 1, to texture coordinates from 0 to 1: -1
     * gives 0 and 1 gives 1, so the texture spans the viewport.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
            "varying vec2 vUv;\n" +
            "void main() {\n" +
            "    vUv = aPosition * 0.5 + 0.5;\n" +
            "    gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
            "}\n";

    // Each channel vec4 holds the top left corner and the size of the rect that channel is drawn
    // into, in parts of the viewport.
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform vec4 uRed;\n" +
            "uniform vec4 uGreen;\n" +
            "uniform vec4 uBlue;\n" +
            "varying vec2 vUv;\n" +
            "void main() {\n" +
            "    gl_FragColor = vec4(texture2D(uTexture, (vUv - uRed.xy) / uRed.zw).r,\n" +
            "            texture2D(uTexture, (vUv - uGreen.xy) / uGreen.zw).g,\n" +
            "            texture2D(uTexture, (vUv - uBlue.xy) / uBlue.zw).b,\n" +
            "            texture2D(uTexture, vUv).a);\n" +
            "}\n";

    /**
     * Read at texture upload, and again on every frame for its width and height.
     */
    private final Bitmap bitmap;
    /**
     * Unboxed in setChannelRect, where 15 leaves the shares set in onDrawFrame unchanged and 30
     * doubles them.
     */
    private final Integer scaler;
    private final FloatBuffer quad;
    private int program;
    private int texture;

    public JOS_BARLW_CustomOpenGLRenderer(Context context, Bitmap bitmap, Integer scaler) {
        this.bitmap = bitmap;
        this.scaler = scaler;
        // Eight floats of four bytes each, in a direct buffer in native order, which is the form
        // glVertexAttribPointer reads vertex data from.
        quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The corners run bottom-left, bottom-right, top-left, top-right, the triangle strip order
        // for two triangles covering the viewport; position 0 makes the pointer start at the first
        // vertex.
        quad.put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Linear filtering smooths the sampling when a channel rect is stretched. Clamping to the
        // edge makes coordinates outside 0..1 repeat the edge texel, and lets a bitmap whose sides
        // are not powers of two work under OpenGL ES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        // Red shrinks inwards, green and blue grow outwards, by these parts of the width.
        setChannelRect("uRed", -0.003f);
        setChannelRect("uGreen", 0.002f);
        setChannelRect("uBlue", 0.006f);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
    }

    /**
     * Example: with w 1000, h 20, scaler 15 and share -0.003, marging is -3 and the uniform is
     * (0.0015, 0.075, 0.9955, 0.775), so red is drawn from x 1.5 to 997 px. The vertical margin is
     * also taken from the width, so on a flat picture it covers a large part of the height.
     * Outside its rect a channel samples beyond 0..1 and gets the clamped edge texel.
     */
    private void setChannelRect(String uniform, float share) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float marging = w * share * scaler / 15;
        // The rect runs from -marging/2 to size+marging, as in the CPU version.
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, uniform),
                -marging / 2 / w, -marging / 2 / h, (w + marging * 1.5f) / w, (h + marging * 1.5f) / h);
    }

    /**
     * Creates, sources and compiles a shader of the given type, and returns its handle for
     * glAttachShader.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}

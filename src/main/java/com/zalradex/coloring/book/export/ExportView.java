package com.zalradex.coloring.book.export;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalradex.coloring.book.util.EglSetup;
import com.zalradex.coloring.book.util.GraphicsHelper;
import com.zalradex.coloring.book.util.QuadRenderer;
import com.zalradex.coloring.book.util.RenderTarget;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the coloured drawing through one look (an entry of ExportActivity.parseEffects()): the
 * look's "fsh" shader under the assets, with its "textures" bound to the samplers of the same name.
 * Every look also gets the drawing on "tex", the outline on "outline" and the index map on "index".
 * GL work runs on the GL thread; setLook may be called from any thread.
 */
public class ExportView extends GLSurfaceView {
    private static final String TAG = "ExportView";
    static final String VERTEX_SHADER = "shaders/export.vsh";
    /** The drawing textures made by the editor are this size. */
    static final int EXPORT_SIZE = 2048;
    private static final long CAPTURE_TIMEOUT_MS = 5000;

    View fadingView;
    /** The look last asked for. */
    volatile JsonObject look;

    // GL thread only
    private JsonObject builtLook;
    private int program;
    private final Map<String, Integer> lookTextures = new LinkedHashMap<String, Integer>();
    private int texture;
    private int outlineTexture;
    private int indexTexture;
    private QuadRenderer quad;

    public ExportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPreserveEGLContextOnPause(true);
        // the same configuration as the editor's view, whose context this one shares
        EglSetup.configureSurface(this, true, 0, 0);
        setRenderer(new ExportRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setTexture(int texture) {
        this.texture = texture;
        requestRender();
    }

    public void setOutlineTexture(int outlineTexture) {
        this.outlineTexture = outlineTexture;
        requestRender();
    }

    public void setIndexTexture(int indexTexture) {
        this.indexTexture = indexTexture;
        requestRender();
    }

    public void setLook(JsonObject look) {
        this.look = look;
        requestRender();
    }

    /**
     * Renders the current look at EXPORT_SIZE on the GL thread and reads it back. Waits at most
     * CAPTURE_TIMEOUT_MS; without a GL thread the bitmap stays empty.
     */
    public Bitmap captureBitmap() {
        final int size = EXPORT_SIZE;
        final ByteBuffer buffer = ByteBuffer.allocateDirect(size * size * 4);
        buffer.order(ByteOrder.nativeOrder());
        final CountDownLatch done = new CountDownLatch(1);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    RenderTarget target = new RenderTarget(size, size);
                    target.bind(true);
                    // rows come back bottom first, so the image is drawn upside down into the target
                    drawLook(1, 1, 1);
                    GLES20.glReadPixels(0, 0, size, size, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    target.release();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            if (!done.await(CAPTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Log.d(TAG, "capture timed out");
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "capture interrupted");
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        buffer.position(0);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * Builds the program and textures of the look last asked for, once per look.
     */
    private void prepareLook() {
        JsonObject wanted = look;
        if (wanted == null || wanted == builtLook) return;
        releaseLook();
        program = GraphicsHelper.createProgram(VERTEX_SHADER, wanted.get("fsh").getAsString() + ".fsh");
        if (wanted.has("textures")) {
            for (Map.Entry<String, JsonElement> entry : wanted.getAsJsonObject("textures").entrySet()) {
                lookTextures.put(entry.getKey(), loadLookTexture(entry.getValue().getAsJsonObject()));
            }
        }
        builtLook = wanted;
    }

    /**
     * "resample" is "mipmap" or "linear", "wrap" is "repeat" or "clamp" (the default).
     */
    private static int loadLookTexture(JsonObject spec) {
        int id = GraphicsHelper.loadTextureFromAsset(spec.get("name").getAsString());
        if (id == 0) return 0;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        boolean mipmap = spec.has("resample") && "mipmap".equals(spec.get("resample").getAsString());
        if (mipmap) GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        int wrap = spec.has("wrap") && "repeat".equals(spec.get("wrap").getAsString())
                ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        return id;
    }

    private void releaseLook() {
        if (program != 0) GLES20.glDeleteProgram(program);
        program = 0;
        for (int id : lookTextures.values()) {
            if (id != 0) GLES20.glDeleteTextures(1, new int[] {id}, 0);
        }
        lookTextures.clear();
        builtLook = null;
    }

    /**
     * Draws the look into the bound framebuffer: scaleX/scaleY fit the square drawing, flip -1
     * puts the image's first row at the top of the screen, 1 at the bottom of a render target.
     */
    private void drawLook(float scaleX, float scaleY, float flip) {
        prepareLook();
        if (program == 0) return;
        if (quad == null) quad = new QuadRenderer();
        GLES20.glUseProgram(program);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "scale"), scaleX, scaleY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "flip"), flip);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "texel"), 1f / EXPORT_SIZE, 1f / EXPORT_SIZE);
        int unit = 0;
        unit = bindSampler("tex", texture, unit);
        unit = bindSampler("outline", outlineTexture, unit);
        unit = bindSampler("index", indexTexture, unit);
        for (Map.Entry<String, Integer> entry : lookTextures.entrySet()) {
            unit = bindSampler(entry.getKey(), entry.getValue(), unit);
        }
        quad.draw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    private int bindSampler(String name, int textureId, int unit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
        return unit + 1;
    }

    class ExportRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // a new context has none of the old program or textures
            builtLook = null;
            program = 0;
            lookTextures.clear();
            quad = null;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, getWidth(), getHeight());
            GLES20.glClearColor(1, 1, 1, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            float aspect = (float) getWidth() / Math.max(1, getHeight());
            drawLook(aspect > 1 ? 1 / aspect : 1, aspect < 1 ? aspect : 1, -1);
            if (fadingView != null && builtLook != null) {
                final View fading = fadingView;
                fadingView = null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(fading, "alpha", 1, 0);
                        animator.setDuration(300);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                fading.setVisibility(GONE);
                            }
                        });
                        animator.start();
                    }
                });
            }
        }
    }
}

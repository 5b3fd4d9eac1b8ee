/*
 * Draws a quad covering the whole viewport through OpenGL ES 2.0, as two triangles indexed from
 * four corners. The direct buffers are built once per instance and fed to vertex attribute 0. draw
 * blocks until the GPU has finished.
 */
package com.zalradex.coloring.book.util;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class QuadRenderer extends GLES20 {
    short[] indices = new short[] {0, 1, 2, 2, 3, 0};
    ShortBuffer indexBuffer = toShortBuffer(indices);
    /**
     * Four corners (1,-1), (1,1), (-1,1), (-1,-1), each with z 0 and w 1. The stride of 16 in draw
     * is 4 floats × 4 bytes.
     */
    float[] vertices = new float[] {1, -1, 0, 1, 1, 1, 0, 1, -1, 1, 0, 1, -1, -1, 0, 1};
    FloatBuffer vertexBuffer = toFloatBuffer(vertices);

    FloatBuffer toFloatBuffer(float[] values) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = buffer.asFloatBuffer();
        floatBuffer.put(values);
        ((Buffer) floatBuffer).flip();
        return floatBuffer;
    }

    ShortBuffer toShortBuffer(short[] values) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 2);
        buffer.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = buffer.asShortBuffer();
        shortBuffer.put(values);
        ((Buffer) shortBuffer).flip();
        return shortBuffer;
    }

    public void draw() {
        glEnableVertexAttribArray(0);
        glVertexAttribPointer(0, 4, GL_FLOAT, false, 16, vertexBuffer);
        glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, indexBuffer);
        glDisableVertexAttribArray(0);
        glVertexAttribPointer(0, 4, GL_FLOAT, false, 0, 0);
        glFlush();
        // glFinish blocks the caller until the draw has completed, not just until it is queued.
        glFinish();
    }
}

package com.zalradex.coloring.book.util;

/**
 * Shared by the drawing's readers and renderers.
 */
public interface DrawingFormat {
    /**
     * Identity view: the full canvas fills the render target.
     */
    float[] VIEW_MATRIX = new float[] {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
}

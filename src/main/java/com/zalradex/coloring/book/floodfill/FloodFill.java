package com.zalradex.coloring.book.floodfill;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

/**
 * Scanline flood fill over a mask in which nonzero bytes mark fillable pixels. Filled pixels are
 * zeroed in the mask, which keeps queued spans from filling them twice and makes the loop end.
 */
public class FloodFill {

  private static class Span {
    int startX;
    int endX;
    int row;

    Span(int startX, int endX, int row) {
      this.startX = startX;
      this.endX = endX;
      this.row = row;
    }

    Span(Point2 point) {
      this.startX = point.x;
      this.endX = point.x;
      this.row = point.y;
    }
  }

  /**
   * imageMask and colors are row-major arrays of width*height entries; the seed must lie within
   * bounds.
   */
  public static void floodFill(Point2 seedPoint, byte[] imageMask, int[] colors, int width,
      int height, int targetColor) {
    Queue<Span> spanQueue = new ArrayDeque<>();
    // The seed point is added to the queue as the starting point for the queue-based algorithm.
    spanQueue.add(new Span(seedPoint));
    while (!spanQueue.isEmpty()) {
      // Skip masked-out pixels in the span, then extend left to the start of the fillable run.
      Span range = spanQueue.remove();

      int offset = range.row * width;
      int xstart = range.startX;
      int xend = range.endX;
      int x = xstart;
      while (x <= xend && imageMask[offset + x] == 0) {
        x++;
      }

      if (x > xend) {
        // no pixel to be set on the line
        continue;
      }

      xstart = x;
      // A run may begin left of the queued span, so it is extended back to the first fillable
      // pixel. For example, a span 5..5 with pixels 2..4 also fillable starts at 2.
      while (xstart > 0 && imageMask[offset + xstart - 1] != 0) {
        xstart--;
      }

      // Each run is extended right until a masked-out pixel is reached; it is then cleared in the
      // mask and set to the target color. When xstart exceeds xend, the line has been processed.
      for (; xstart <= xend; xstart = x) {
        // Extends right past xend up to the image edge, so a run can be wider than the span that
        // queued it.
        while (x < width - 1 && imageMask[offset + x + 1] != 0) {
          ++x;
        }

        // The mask is cleared before the neighbouring rows are queued so that they never fill
        // these pixels again.
        Arrays.fill(imageMask, offset + xstart, offset + x + 1, (byte) 0);
        fillPixels(colors, offset + xstart, offset + x + 1, targetColor);

        // The same range on the lines above and below is queued for processing.
        if (range.row > 0) {
          spanQueue.add(new Span(xstart, x, range.row - 1));
        }
        if (range.row < height - 1) {
          spanQueue.add(new Span(xstart, x, range.row + 1));
        }

        // Skip to the next fillable run within the span.
        for (x = x + 1; x <= xend && imageMask[offset + x] == 0; x++) {
        }
      }
    }
  }

  private static void fillPixels(int[] colors, int offset, int end, int targetColor) {
    // Translucent and opaque pixels currently get the same color.
    for (int x = offset; x < end; x++) {
      int alpha = colors[x] >>> 24;
      if (alpha > 0 && alpha < 255) {
        colors[x] = targetColor;
      } else {
        colors[x] = targetColor;
      }
    }
  }
}

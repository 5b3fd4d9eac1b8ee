/*
 * Integer pixel coordinate; the flood fill takes x as column, y as row.
 */
package com.zalradex.coloring.book.floodfill;

public class Point2 {
  int x;
  int y;

  public Point2(int x, int y) {
    this.x = x;
    this.y = y;
  }
}

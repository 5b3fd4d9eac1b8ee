package com.zalradex.coloring.book.work;

import java.io.Serializable;

/**
 * Four ints saved in a work's fill history; ColoringWork.recordFill says what each one holds.
 */
public class Bounds implements Serializable {
    public int left;
    public int top;
    public int right;
    public int bottom;
}

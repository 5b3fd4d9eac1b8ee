package com.zalradex.coloring.book.util;

import me.melretix.opt.ScreenHost;

/**
 * AppCompat screen of the editor and the export; each attaches and shows its ads itself.
 */
public class BaseActivity extends ScreenHost {
}

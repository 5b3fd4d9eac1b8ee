/*
 * Drives EditorActivity on the bundled page 2018_01 and on a template page through touches,
 * toolbar clicks and dialogs. It then checks DrawingView's index and colour maps and the files
 * saved in ColoringApplication.appDir. open waits for the page to load off the main thread.
 * onScreen, touch, tap and pinch turn page points into screen coordinates through the view's scale
 * and pan and send MotionEvents. idle advances the main looper so queued and delayed work, such as
 * dialogs and long-press checks, runs before each assertion.
 */
package com.zalradex.coloring.book.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.CatalogFixture;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.colorpicker.ColorPalettes;
import com.zalradex.coloring.book.colorpicker.ColorPickerDialog;
import com.zalradex.coloring.book.colorpicker.RecentPalette;
import com.zalradex.coloring.book.colorpicker.PickerView;
import com.zalradex.coloring.book.export.ExportActivity;
import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.util.GraphicsHelper;
import com.zalradex.coloring.book.work.ColoringWork;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Work id v3100 followed by page name 2018_01, which is how the saved work is listed after
     * leaving the editor.
     */
    static final String NAME = "v3100_2018_01";
    // centre of the circle on the page's 512x512 index map
    static final Point CIRCLE = new Point(256, 256);
    /**
     * A page point that lies in a different cell from the circle.
     */
    static final Point TRIANGLE = new Point(370, 180);

    /**
     * Kept so a test can take the first activity through pause, stop and destroy before opening
     * the page again.
     */
    ActivityController<EditorActivity> controller;

    @Before
    public void catalog() throws Exception {
        CatalogFixture.freshCatalog();
    }

    /**
     * The page loads on another thread, so this polls for up to 10 s until both maps are set. The
     * short sleep and idle then let the remaining steps run whatever they queued on the main
     * looper before any touch.
     */
    EditorActivity open(String name) throws InterruptedException {
        controller = Robolectric.buildActivity(EditorActivity.class, new Intent().putExtra("name", name)).setup();
        EditorActivity activity = controller.get();
        DrawingView view = activity.drawingView;
        long end = System.currentTimeMillis() + 10000;
        while (view.indexMap == null || view.colorMapB == null) {
            assertTrue("page not loaded", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        Thread.sleep(50);
        idle();
        return activity;
    }

    /**
     * idleFor moves the looper clock 500 ms ahead, so delayed messages due in that time also run,
     * such as the long-press check the dropper test depends on.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Where the page point appears on screen, the inverse of DrawingView.screenToBitmap. */
    static float[] onScreen(DrawingView v, Point p) {
        // Example: in a 1000x2000 view at scale 1 with no pan, TRIANGLE (370,180) gives tx 722.66
        // and ty 703.125. That is x = 500 + 222.66 = 722.66 and y = 1000 + (703.125 - 1000) * 0.5
        // = 851.56.
        float w = v.getWidth(), h = v.getHeight();
        float tx = p.x * w / v.indexMap.getWidth();
        float ty = p.y * h / v.indexMap.getHeight();
        return new float[] {w / 2 + (tx - w / 2) * v.scale + v.panX, h / 2 + (ty - h / 2) * v.scale * (w / h) + v.panY};
    }

    static void touch(DrawingView v, int action, float[] at) {
        // A single-pointer event with metaState 0, sent through dispatchTouchEvent so the view's
        // own touch handling runs.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A down and an up at the same point with no move in between is what the view treats as a tap
     * that paints.
     */
    static void tap(DrawingView v, Point p) {
        float[] at = onScreen(v, p);
        touch(v, MotionEvent.ACTION_DOWN, at);
        touch(v, MotionEvent.ACTION_UP, at);
        idle();
    }

    /**
     * colorAt gives a long, and the cast keeps the low 32 bits, the ARGB colour. The stroke bits
     * above them are dropped.
     */
    static int cell(DrawingView v, Point p) {
        return (int) v.colorAt(p.x, p.y);
    }

    @Test
    public void opensThePageAndMeasuresItsCells() throws Exception {
        EditorActivity activity = open(NAME);
        DrawingView v = activity.drawingView;
        assertEquals(512, v.indexMap.getWidth());
        // Every cell has its own index. The circle's is nonzero and differs from the triangle's,
        // and all cells start white.
        int circle = v.indexAt(CIRCLE.x, CIRCLE.y);
        assertNotEquals(0, circle);
        assertNotEquals(circle, v.indexAt(TRIANGLE.x, TRIANGLE.y));
        // the circle is about 116 of 512 pixels wide: 127 * 14 / 64 * 0.6
        assertEquals(16, v.brushSizes[circle], 2);
        assertEquals(0xffffffff, cell(v, CIRCLE));
    }

    /**
     * Takes the bundled index PNG with alpha forced on, writes it as templates/birds/owl.png next
     * to a copy of its JPEG, and checks the page still opens and paints.
     */
    @Test
    public void aTemplatePageWhoseIndexMapHasAlphaOpensAndPaints() throws Exception {
        File dir = new File(ColoringWork.baseDir, "templates/birds");
        dir.mkdirs();
        Bitmap map = GraphicsHelper.loadCompressedBitmap("library/2018/2018_01.png").copy(Bitmap.Config.ARGB_8888, true);
        map.setHasAlpha(true);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "owl.png"))) {
            map.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (InputStream in = ColoringApplication.getInstance().getAssets().open("library/2018/2018_01.jpg")) {
            Files.copy(in, new File(dir, "owl.jpg").toPath());
        }
        byte[] png = Files.readAllBytes(new File(dir, "owl.png").toPath());
        // In a PNG, the colour type sits at byte 25: 8 signature bytes, then the IHDR length and
        // type (8), width and height (8), and bit depth (1). Value 6 means RGBA.
        assertEquals("colour type RGBA", 6, png[25]);
        LibraryCatalog.getInstance().loadTemplateCategories();

        EditorActivity activity = open("v3300_owl");
        DrawingView v = activity.drawingView;
        assertNotEquals(0, v.indexAt(CIRCLE.x, CIRCLE.y));
        v.setCurrentColor(0xff336699L);
        tap(v, CIRCLE);
        assertEquals(0xff336699, cell(v, CIRCLE));
        assertEquals(0xffffffff, cell(v, TRIANGLE));
        // Leaving the editor saves the work, which is then listed first among the works under the
        // page name owl.
        activity.onBackPressed();
        assertEquals("owl", LibraryCatalog.getInstance().getMyWorks().getPage(0).name);
    }

    @Test
    public void aTapPaintsTheCellAndADragOnlyPans() throws Exception {
        EditorActivity activity = open(NAME);
        DrawingView v = activity.drawingView;
        v.setCurrentColor(0xff336699L);
        tap(v, CIRCLE);
        assertEquals(0xff336699, cell(v, CIRCLE));
        assertEquals(0xffffffff, cell(v, TRIANGLE));

        v.setCurrentColor(0xffcc0000L);
        float[] from = onScreen(v, TRIANGLE);
        float panX = v.panX;
        touch(v, MotionEvent.ACTION_DOWN, from);
        // A 60-pixel drag with red chosen must leave the triangle white and move panX by exactly
        // 60.
        touch(v, MotionEvent.ACTION_MOVE, new float[] {from[0] + 60, from[1]});
        touch(v, MotionEvent.ACTION_UP, new float[] {from[0] + 60, from[1]});
        idle();
        assertEquals(0xffffffff, cell(v, TRIANGLE));
        assertEquals(panX + 60, v.panX, 0.01);
        assertEquals(0xff336699, cell(v, CIRCLE));

        // spreading two fingers zooms in
        float scale = v.scale;
        float[] c = onScreen(v, TRIANGLE);
        // The first finger goes down alone, the second joins as pointer index 1, and then both
        // spread from 100 to 200 px apart. The scale must rise by more than 5% while no cell is
        // painted.
        pinch(v, MotionEvent.ACTION_DOWN, c, 50);
        pinch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, 50);
        for (int d = 60; d <= 100; d += 10) pinch(v, MotionEvent.ACTION_MOVE, c, d);
        pinch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, 100);
        // The last finger left is the first one, which ended 100 px left of the centre.
        touch(v, MotionEvent.ACTION_UP, new float[] {c[0] - 100, c[1]});
        idle();
        assertTrue(v.scale > scale * 1.05);
        assertEquals(0xffffffff, cell(v, TRIANGLE));
    }

    /**
     * Places two pointers mirrored by half horizontally around at. A plain ACTION_DOWN carries one
     * pointer, so n is 1 for it and 2 for the rest.
     */
    static void pinch(DrawingView v, int action, float[] at, float half) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] xy = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            xy[i].x = at[0] + (i == 0 ? -half : half);
            xy[i].y = at[1];
        }
        int n = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        long t = SystemClock.uptimeMillis();
        // After the pointer arrays come metaState, buttonState, xPrecision, yPrecision, deviceId,
        // edgeFlags, source and flags.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, ids, xy, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void undoRedoAndResetAfterConfirming() throws Exception {
        EditorActivity activity = open(NAME);
        DrawingView v = activity.drawingView;
        v.setCurrentColor(0xff336699L);
        tap(v, CIRCLE);
        ImageButton undo = (ImageButton) activity.findViewById(R.id.action_undo);
        undo.performClick();
        assertEquals(0xffffffff, cell(v, CIRCLE));
        activity.onClickRedo(null);
        assertEquals(0xff336699, cell(v, CIRCLE));

        // A long press on undo asks before resetting. The negative button keeps the paint, and the
        // positive button clears every cell and the undo history.
        undo.performLongClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0xff336699, cell(v, CIRCLE));
        undo.performLongClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xffffffff, cell(v, CIRCLE));
        // nothing is left to undo after a reset, and leaving saves the cleared page
        undo.performClick();
        assertEquals(0xffffffff, cell(v, CIRCLE));
        int circle = v.indexAt(CIRCLE.x, CIRCLE.y);
        activity.onBackPressed();
        try (FileInputStream in = new FileInputStream(new File(ColoringApplication.appDir, NAME + ".png"))) {
            // The saved low map has one pixel per cell in rows of 64, so index i sits at (i % 64,
            // i / 64). For example, 130 is at (2, 2).
            assertEquals(0xffffffff, new DrawingLoader().load(in)[0].getPixel(circle % 64, circle / 64));
        }
    }

    @Test
    public void paletteMenuPagerAndSwatchChooseTheColour() throws Exception {
        EditorActivity activity = open(NAME);
        DrawingView v = activity.drawingView;
        // Menu button shows flipper child 1. The hues button returns to child 0 with the solid
        // palettes and stores paletteTYPE 1.
        activity.findViewById(R.id.paletteMenuButton).performClick();
        assertEquals(1, activity.paletteFlipper.getDisplayedChild());
        activity.findViewById(R.id.button_hues).performClick();
        idle();
        assertEquals(0, activity.paletteFlipper.getDisplayedChild());
        assertEquals(1, ColoringApplication.getInstance().getInt("paletteTYPE", 0));
        assertEquals(ColorPalettes.solidPalettes.length, activity.paletteAdapter.getItemCount());

        // The right arrow moves the pager to page 1 and stores palettePage 1.
        activity.paletteRightButton.performClick();
        idle();
        assertEquals(1, activity.paletteViewPager.getCurrentPosition());
        assertEquals(1, ColoringApplication.getInstance().getInt("palettePage", 0));

        PickerView picker = activity.paletteAdapter.getFragment(1).getPicker();
        // colorItem03 is the third swatch, colors[2] of the palette on page 1. The choice is also
        // stored as colorLong in the editor preferences.
        picker.findViewById(R.id.colorItem03).performClick();
        idle();
        int yellow = ColorPalettes.solidPalettes[1].colors[2];
        assertEquals(yellow, (int) v.currentColor);
        assertEquals(yellow, (int) activity.getEditorPreferences().getLong("colorLong", 0));
        tap(v, TRIANGLE);
        assertEquals(yellow, cell(v, TRIANGLE));
    }

    @Test
    public void theDropperPicksAPaintedColourIntoTheRecentColours() throws Exception {
        EditorActivity activity = open(NAME);
        DrawingView v = activity.drawingView;
        v.setCurrentColor(0xff123456L);
        tap(v, CIRCLE);
        v.setCurrentColor(0xffcc0000L);

        // In dropper mode a tap reads the cell's colour instead of painting. The mode switches
        // itself off and adds the colour to the recent palette, the last custom palette.
        activity.findViewById(R.id.action_dropper).performClick();
        assertTrue(activity.dropperButton.isSelected());
        tap(v, CIRCLE);
        assertFalse(activity.dropperButton.isSelected());
        assertEquals(0xff123456, (int) v.currentColor);
        int[] recent = ColorPalettes.customPalettes[ColorPalettes.customPalettes.length - 1].colors;
        assertTrue(Arrays.toString(recent), Arrays.asList(box(recent)).contains(0xff123456));
        tap(v, TRIANGLE);
        assertEquals(0xff123456, cell(v, TRIANGLE));

        // a long press picks too
        v.setCurrentColor(0xffcc0000L);
        float[] at = onScreen(v, CIRCLE);
        // Idling while the finger is down lets the long-press delay pass, so the press picks the
        // colour before the up arrives.
        touch(v, MotionEvent.ACTION_DOWN, at);
        idle();
        touch(v, MotionEvent.ACTION_UP, at);
        idle();
        assertEquals(0xff123456, (int) v.currentColor);
    }

    /**
     * Arrays.asList on an int[] would give a one-element list holding the array, so the values are
     * boxed first.
     */
    static Integer[] box(int[] a) {
        Integer[] r = new Integer[a.length];
        for (int i = 0; i < a.length; i++) r[i] = a[i];
        return r;
    }

    @Test
    public void backSavesTheCellsImportsTheWorkAndReopeningShowsThem() throws Exception {
        EditorActivity activity = open(NAME);
        DrawingView v = activity.drawingView;
        v.setCurrentColor(0xff336699L);
        tap(v, CIRCLE);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Leaving saves NAME.png and NAME.jpg in appDir and lists the work in the catalog's works.
        File png = new File(ColoringApplication.appDir, NAME + ".png");
        assertTrue(png.exists());
        assertTrue(new File(ColoringApplication.appDir, NAME + ".jpg").exists());
        boolean listed = false;
        for (BookTemplate work : LibraryCatalog.getInstance().getMyWorks().pages) {
            listed |= "v3100".equals(work.workId) && "2018_01".equals(work.name);
        }
        assertTrue(listed);
        // The first activity is destroyed so the reopened one has to load the cells from the saved
        // file.
        controller.pause().stop().destroy();

        EditorActivity again = open(NAME);
        assertEquals(0xff336699, cell(again.drawingView, CIRCLE));
        assertEquals(0xffffffff, cell(again.drawingView, TRIANGLE));
    }

    @Test
    public void doneSavesAndOpensTheExportWithTheTextures() throws Exception {
        EditorActivity activity = open(NAME);
        DrawingView v = activity.drawingView;
        v.setCurrentColor(0xff336699L);
        tap(v, CIRCLE);
        // pdfTex is handed to the export screen as the "outline" extra, and the page name as
        // "drawing".
        v.pdfTex = 9;
        activity.onClickDone(null);
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(NAME, export.getStringExtra("drawing"));
        assertEquals(9, export.getIntExtra("outline", 0));
        assertTrue(new File(ColoringApplication.appDir, NAME + ".png").exists());
    }

    @Test
    public void theTipShowsUntilTappedOnce() throws Exception {
        EditorActivity activity = open(NAME);
        View tip = activity.findViewById(R.id.tip_view);
        // Once the tip is tapped it stays hidden, even when showTipIfNeeded is called again.
        activity.showTipIfNeeded();
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        activity.showTipIfNeeded();
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void repaintingWithTheSameColourIsNoStepAndGradientsKeepTheirStroke() throws Exception {
        EditorActivity activity = open(NAME);
        DrawingView v = activity.drawingView;
        v.setCurrentColor(0xff336699L);
        // Painting the same colour twice records a single step, so one undo leaves nothing more to
        // undo.
        tap(v, CIRCLE);
        tap(v, CIRCLE);
        v.undo();
        assertFalse(v.canUndo());

        int red = ColorPalettes.gradientPalettes[0].colors[0];
        v.setCurrentColor(red);
        tap(v, CIRCLE);
        long value = v.colorAt(CIRCLE.x, CIRCLE.y);
        assertEquals(red, (int) value);
        // The upper 32 bits hold the gradient stroke. Bits 8 to 15 are 0x80, bits 16 to 23 are the
        // cell's brush size plus 128, and the low byte scales x to 0..255.
        int stroke = (int) (value >>> 32);
        assertEquals(0x8000, stroke & 0xff00);
        assertEquals(v.brushSizes[v.indexAt(CIRCLE.x, CIRCLE.y)] + 128, (stroke >> 16) & 0xff);
        // For CIRCLE, 256 * 256 / 512 = 128, with 1 allowed either way.
        assertEquals(CIRCLE.x * 256 / 512, stroke & 0xff, 1);
    }

    /**
     * Returns the first view under root showing this text, such as the dialog buttons "OK" and
     * "Swatches".
     */
    static Button button(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    @Test
    public void recentColourSlotsAreEditedWithBothColourDialogs() throws Exception {
        EditorActivity activity = open(NAME);
        activity.findViewById(R.id.paletteMenuButton).performClick();
        activity.findViewById(R.id.button_palettes).performClick();
        idle();
        // The palettes button opens the custom palettes, and the current pager page picks which of
        // them the slot belongs to.
        int page = activity.paletteViewPager.getCurrentPosition();
        RecentPalette slots = ColorPalettes.customPalettes[page];
        View slot = activity.paletteAdapter.getFragment(page).getPicker().findViewById(R.id.colorItem01);

        // an unused slot opens the free colour dialog
        slot.performClick();
        idle();
        com.azeesoft.lib.colorpicker.ColorPickerDialog free = (com.azeesoft.lib.colorpicker.ColorPickerDialog) ShadowDialog.getLatestDialog();
        free.setLastColor(0x2080c040);
        button(free.getWindow().getDecorView(), "OK").performClick();
        idle();
        // The colour is stored with its alpha forced to 0xff, so 0x2080c040 becomes 0xff80c040,
        // and it becomes the current colour.
        assertEquals(0xff80c040, slots.colors[0]);
        assertEquals(0xff80c040, (int) activity.drawingView.currentColor);

        // tapping the chosen slot again edits it; the free dialog leads back to the swatches
        slot.performClick();
        idle();
        free = (com.azeesoft.lib.colorpicker.ColorPickerDialog) ShadowDialog.getLatestDialog();
        button(free.getWindow().getDecorView(), "Swatches").performClick();
        idle();
        ColorPickerDialog swatches = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) swatches.findViewById(R.id.gradient_color_pager);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        idle();
        int key = ColorPalettes.allPalettes[0].colors[1];
        assertFalse(swatches.isShowing());
        assertEquals(key, slots.colors[0]);
        assertEquals(key, (int) activity.drawingView.currentColor);
        // Reloading the palette from storage shows the slot's new colour was saved.
        slots.loadColors();
        assertEquals(key, slots.colors[0]);
    }
}

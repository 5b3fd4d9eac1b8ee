/*
 * Robolectric tests for the fill editor. setUp writes the cross-shaped test PNG into the template
 * folder "filltest", rebuilds the catalog, and opens EditActivity with a BookTemplate whose workId
 * is a fresh timestamp. Results only show once the ColoringWork.executor queue and the main looper
 * have both run, so every tap and click is followed by settle. The tests then read pixels from the
 * view's bitmap, the saved PNG, the filter preview and the share image. They also cover undo, the
 * colour panels, the eyedropper, saving on exit, replay on reopen, and a save still queued when
 * the activity is destroyed.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.CatalogFixture;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.ui.ColorBallView;
import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.work.ColoringImageView;
import com.zalradex.coloring.book.work.ColoringWork;
import com.zalradex.coloring.book.work.FilterPreviewView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The fill editor as MyCreationActivity opens it, on a 40x40 PNG page whose transparent regions
 * are four squares split by black lines at x = 20 and y = 20.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private static final String DIR = "filltest";
    /**
     * The colour that an unfilled square shows in the view's bitmap, as the first check of
     * tapFillsOnlyTheRegionUnderIt expects.
     */
    private static final int WHITE = Color.WHITE;

    private BookTemplate page;
    private ActivityController<EditActivity> controller;
    private EditActivity activity;
    private ColoringImageView view;

    @Before
    public void setUp() throws Exception {
        File dir = new File(ColoringWork.baseDir + "/templates/" + DIR);
        dir.mkdirs();
        // A new ARGB_8888 bitmap is fully transparent, so only the line pixels drawn below carry
        // colour.
        Bitmap art = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Each i sets one pixel of column 20 and one of row 20, so 40 steps draw the whole cross.
        for (int i = 0; i < 40; i++) {
            art.setPixel(20, i, Color.BLACK);
            art.setPixel(i, 20, Color.BLACK);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, "page.png"));
        art.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CatalogFixture.freshCatalog();
        // as MyCreationActivity builds it for a page without a work
        page = new BookTemplate();
        page.indexFile = "page.png";
        page.name = "page";
        page.templateId = DIR;
        // The timestamp gives a workId of digits only, different on each run.
        page.workId = "" + System.currentTimeMillis();
        open(page);
    }

    private void open(BookTemplate template) throws Exception {
        Intent intent = new Intent().putExtra(LibraryCatalog.PAGE_KEY, template);
        // The controller is kept so tests can recreate the activity or take it through pause, stop
        // and destroy.
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        view = (ColoringImageView) activity.findViewById(R.id.coloringView);
        settle();
    }

    /**
     * Each round waits up to 10 seconds for an empty task on the executor, then moves the main
     * looper's clock on by 400 ms. Four rounds let chains that pass between the two run to the
     * end. A timeout throws from get and fails the test.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            ColoringWork.executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /** A finger tap on the page at bitmap point (x, y), sent through the undo layout. */
    private void tap(int x, int y) throws Exception {
        // The 0.5 offset aims at the centre of the pixel. The display matrix maps bitmap
        // coordinates to view coordinates. For example, at scale 10 with no translation, (5, 5)
        // becomes (55, 55). Adding left and top then gives parent coordinates, because the events
        // go to the parent.
        float[] p = {x + 0.5f, y + 0.5f};
        view.getDisplayMatrix().mapPoints(p);
        ViewGroup parent = (ViewGroup) view.getParent();
        float px = p[0] + view.getLeft();
        float py = p[1] + view.getTop();
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, px, py, 0));
        settle();
    }

    private int pixel(int x, int y) {
        // Reads the bitmap the view shows now, so the checks see what the user sees.
        return view.getImageBitmap().getPixel(x, y);
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    private void clickGroup(int position) throws Exception {
        // More than one list uses R.id.recyclerView, so the lookup is limited to bottomToolbar.
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.bottomToolbar).findViewById(R.id.recyclerView);
        groups.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void tapFillsOnlyTheRegionUnderIt() throws Exception {
        assertEquals(WHITE, pixel(5, 5));
        tap(5, 5);
        int paint = activity.getResources().getIntArray(R.array.paint_color_01)[0];
        assertEquals(paint, pixel(5, 5));
        // (19, 19) is the far corner of the same square and must be painted. (30, 5) and (5, 30)
        // lie in other squares and stay white, and (20, 5) lies on the line and stays black.
        assertEquals(paint, pixel(19, 19));
        assertEquals(WHITE, pixel(30, 5));
        assertEquals(WHITE, pixel(5, 30));
        assertEquals(Color.BLACK, pixel(20, 5));
        // A second tap in the square already painted that colour must not add a second entry to
        // fills.
        tap(10, 10);
        assertEquals(1, view.getWork().fills.size());
    }

    @Test
    public void afterARotationBackFromTheGroupsLeaves() throws Exception {
        // recreate stands in for a rotation. After it, one back press must finish the activity
        // rather than close a panel.
        activity = controller.recreate().get();
        settle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undoButtonTakesTheLastFillBack() throws Exception {
        tap(5, 5);
        tap(30, 30);
        // Each undo takes back the most recent fill, so (30, 30) reverts first and (5, 5) second.
        click(R.id.undoBtn);
        assertEquals(WHITE, pixel(30, 30));
        assertNotEquals(WHITE, pixel(5, 5));
        click(R.id.undoBtn);
        assertEquals(WHITE, pixel(5, 5));
    }

    @Test
    public void everyPanelChangesTheNextFillColour() throws Exception {
        // a group's fifteen colours
        clickGroup(2);
        // colorItem03 is expected to paint index 2 of gudian_paint_color.
        click(R.id.colorItem03);
        tap(5, 5);
        assertEquals(activity.getResources().getIntArray(R.array.gudian_paint_color)[2], pixel(5, 5));
        click(R.id.backBtn);

        // the nine palettes
        clickGroup(0);
        // The third palette radio picks paint_color_03, and the swatch at adapter position 1
        // paints its index 1.
        click(R.id.paintThirdRadioBtn);
        RecyclerView swatches = (RecyclerView) activity.findViewById(R.id.recyclerView);
        swatches.scrollToPosition(1);
        settle();
        swatches.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        tap(5, 5);
        assertEquals(activity.getResources().getIntArray(R.array.paint_color_03)[1], pixel(5, 5));

        // the custom colour: a ball, then a drag on the hue slider
        click(R.id.morePaintColorBtn);
        ColorBallView ball = (ColorBallView) activity.findViewById(R.id.radioBtn2);
        click(R.id.radioBtn2);
        tap(5, 5);
        assertEquals(ball.getMainColor(), pixel(5, 5));
        int before = ball.getMainColor();
        View hue = activity.findViewById(R.id.pickerBar);
        long t = SystemClock.uptimeMillis();
        // A tap in the middle of the hue slider must change the ball's colour, and the next fill
        // must use the new colour.
        float y = hue.getHeight() / 2f;
        hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, hue.getWidth() / 2f, y, 0));
        hue.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, hue.getWidth() / 2f, y, 0));
        settle();
        assertNotEquals(before, ball.getMainColor());
        tap(30, 30);
        assertEquals(ball.getMainColor(), pixel(30, 30));
    }

    @Test
    public void eyedropperTakesTheTappedColour() throws Exception {
        clickGroup(2);
        click(R.id.colorItem05);
        // The square is first painted with a group colour, so the eyedropper has a non-white
        // colour to pick up.
        tap(5, 5);
        int picked = pixel(5, 5);
        click(R.id.backBtn);
        clickGroup(1);
        click(R.id.eyedropperBtn);
        // With the eyedropper armed, the first tap only picks the colour. The second tap fills
        // (30, 30) with it, and ball radioBtn1 must show the picked colour.
        tap(5, 5);
        tap(30, 30);
        assertEquals(picked, pixel(30, 30));
        ColorBallView ball = (ColorBallView) activity.findViewById(R.id.radioBtn1);
        assertEquals(picked, ball.getMainColor());

        // leaving the panel disarms the eyedropper, so the next tap fills
        click(R.id.eyedropperBtn);
        activity.onBackPressed();
        settle();
        // (5, 30) is the bottom-left square, which is still white before this tap.
        tap(5, 30);
        assertEquals(picked, pixel(5, 30));
    }

    @Test
    public void leavingSavesTheWorkAndReopeningReplaysIt() throws Exception {
        tap(5, 5);
        int paint = pixel(5, 5);
        // Back must finish the activity and write both the PNG and the JSON for the work.
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
        ColoringWork work = view.getWork();
        assertTrue(new File(work.getPngPath()).exists());
        assertTrue(new File(work.getJsonPath()).exists());

        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // MyCreationActivity is expected to list the new work first, with the page name "page".
        BookTemplate saved = creations.creations.getPage(0);
        assertEquals(work.workId, saved.workId);
        assertEquals("page", saved.name);

        // a restart builds the catalog again from the files: the work is listed and on its page
        LibraryCatalog catalog = CatalogFixture.freshCatalog();
        saved = catalog.getMyWorks().getPage(0);
        assertEquals(work.workId, saved.workId);
        // A rebuilt catalog must find the work again, and its local path must equal that of the
        // template page in "filltest".
        assertEquals(saved.getLocalPath(), catalog.findCategoryById(DIR).findPage(DIR, "page").getLocalPath());

        open(saved);
        assertEquals(paint, pixel(5, 5));
        assertEquals(WHITE, pixel(30, 30));
        // Undo after reopening removes the fill, so the fill history came back with the work.
        click(R.id.undoBtn);
        assertEquals(WHITE, pixel(5, 5));

        // with its PNG gone, the fill history alone rebuilds the page
        activity.finish();
        assertTrue(new File(saved.getLocalPath()).delete());
        open(saved);
        assertEquals(paint, pixel(5, 5));
    }

    @Test
    public void leavingWhileTheSaveWaitsStillSavesThePicture() throws Exception {
        tap(5, 5);
        int paint = pixel(5, 5);
        // The latch holds the executor, so the save queued by Done cannot run until the activity
        // has been destroyed. countDown then releases it, and the PNG must still hold the fill.
        final java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        ColoringWork.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            }
        });
        activity.findViewById(R.id.done).performClick();
        ColoringWork work = view.getWork();
        controller.pause().stop().destroy();
        busy.countDown();
        settle();
        assertEquals(paint, BitmapFactory.decodeFile(work.getPngPath()).getPixel(5, 5));
    }

    @Test
    public void filterStepShowsTheWorkAndWritesTheShareImage() throws Exception {
        tap(5, 5);
        int paint = pixel(5, 5);
        click(R.id.done);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterStep).getVisibility());
        FilterPreviewView preview = (FilterPreviewView) activity.findViewById(R.id.export_view);
        // At first the preview still shows the black line at (20, 5). With borderNone that pixel
        // takes the fill colour.
        assertEquals(Color.BLACK, preview.getPreviewBmp().getPixel(20, 5));
        click(R.id.borderNone);
        assertEquals(paint, preview.getPreviewBmp().getPixel(20, 5));
        click(R.id.shareButton);
        // A BookTemplate with only workId set is enough here for getSharePath to find the image.
        // The image must keep the page's width of 40, show the fill at (20, 5), and stay white at
        // (30, 30).
        BookTemplate shared = new BookTemplate();
        shared.workId = view.getWork().workId;
        Bitmap share = BitmapFactory.decodeStream(new FileInputStream(ColoringWork.getSharePath(shared)));
        assertEquals(40, share.getWidth());
        assertEquals(paint, share.getPixel(20, 5));
        assertEquals(WHITE, share.getPixel(30, 30));
    }
}

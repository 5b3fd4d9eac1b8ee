/*
 * Robolectric tests for DetialActivity, the page list of one catalog category. Each test resets
 * the catalog with CatalogFixture.freshCatalog and opens the screen by a BOOK_NAME_KEY title or by
 * a "categoryName" extra. It then clicks list holders and checks the intent started next: a store
 * page for a promotion tile, EditorActivity for a page with a JPG, EditActivity for a PNG-only
 * template, and HomeActivity on back. The holder helper never scrolls, so it relies on the 3000 dp
 * tall screen having every row bound.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.CatalogFixture;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.editor.EditorActivity;
import com.zalradex.coloring.book.ui.LabelPageView;
import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.util.Library;
import com.zalradex.coloring.book.work.ColoringWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DetialActivityTest {

    static DetialActivity open(String title) throws InterruptedException {
        return open(new Intent().putExtra(LibraryCatalog.BOOK_NAME_KEY, title));
    }

    /** Started by a category's name, the screen loads it in the background first. */
    static DetialActivity open(Intent intent) throws InterruptedException {
        DetialActivity activity = Robolectric.buildActivity(DetialActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Polls at most 500 times at 10 ms, about five seconds. Each round also idles the main
        // looper, so work posted there can run and set the adapter; sleeping alone would not let
        // it run.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle after the adapter appears lets the list lay out and bind its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecyclerView.ViewHolder holder(DetialActivity activity, int position) {
        // Returns null for any position without a bound holder.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void showsPagesWithPromotionTilesAndOpensTheEditorForABlankPage() throws Exception {
        CatalogFixture.freshCatalog();
        DetialActivity activity = open("Food");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        // "Food" is expected to show six items that alternate between pages and tiles. Odd
        // positions 1, 3 and 5 hold a LabelPageView, and even ones do not.
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            boolean tile = i % 2 == 1;
            assertEquals(tile, holder(activity, i).itemView.findViewById(R.id.flowers_file) instanceof LabelPageView);
        }
        assertEquals("FREE", ((LabelPageView) holder(activity, 1).itemView.findViewById(R.id.flowers_file)).getLabelText());

        holder(activity, 1).itemView.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=org.colorfeel.coloring.book", store.getDataString());

        // Position 2 is the second page. Its editor name must be "v3", then digits, then
        // "_food_02".
        holder(activity, 2).itemView.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getStringExtra("name"), editor.getStringExtra("name").matches("v3\\d+_food_02"));
    }

    @Test
    public void aTemplatePngAloneOpensTheFillEditorAndAJpgPageTheCellEditor() throws Exception {
        // The folder gets owl.png alone, tree.jpg with tree.png, and default.png. Exactly two
        // pages are expected, so the tree pair counts once and default.png is not a page.
        // createNewFile makes empty files, so only the names take part.
        File dir = new File(ColoringWork.baseDir, "templates/birds");
        dir.mkdirs();
        for (String file : new String[] {"owl.png", "tree.jpg", "tree.png", "default.png"}) {
            new File(dir, file).createNewFile();
        }
        Library birds = CatalogFixture.freshCatalog().findCategoryById("birds");
        assertEquals(2, birds.getPageCount());
        DetialActivity activity = open("Birds");
        // Page order is not fixed, and a tile sits at position 1, so the owl is at position 0 or
        // 2. If page 0 is the owl, the tree is at 2 - 0 = 2; otherwise the owl is at 2 and the
        // tree at 0.
        int owl = birds.getPage(0).name.equals("owl") ? 0 : 2;

        holder(activity, owl).itemView.performClick();
        Intent fill = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), fill.getComponent().getClassName());
        // The page travels as a Serializable extra, and its workId must be all digits.
        BookTemplate page = (BookTemplate) fill.getSerializableExtra(LibraryCatalog.PAGE_KEY);
        assertEquals("owl.png", page.indexFile);
        assertTrue(page.workId, page.workId.matches("\\d+"));

        holder(activity, 2 - owl).itemView.performClick();
        Intent cells = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), cells.getComponent().getClassName());
        assertTrue(cells.getStringExtra("name").matches("v3\\d+_tree"));
    }

    @Test
    public void rateDialogFromTheMenuOpensTheStorePage() throws Exception {
        CatalogFixture.freshCatalog();
        DetialActivity activity = open("Objects");
        shadowOf(activity).clickMenuItem(R.id.rateButton);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Pressing the comment button must close the dialog, set isShowComment, and open the store
        // page for this app's own package name.
        dialog.getWindow().findViewById(R.id.commentButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(com.zalradex.coloring.book.ColoringApplication.getInstance().isShowComment());
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void startedByCategoryNameLoadsItAndGoesBackHome() throws Exception {
        CatalogFixture.freshCatalog();
        // The lowercase id "sealife" is expected to load six items and give the title "Sealife".
        DetialActivity activity = open(new Intent().putExtra("categoryName", "sealife"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Sealife", activity.getSupportActionBar().getTitle());

        // a folder added after the catalog loaded
        File dir = new File(ColoringWork.baseDir, "templates/mine");
        dir.mkdirs();
        new File(dir, "cat.png").createNewFile();
        // The folder is created after freshCatalog ran, yet opening it by name is still expected
        // to list two items for its one PNG.
        RecyclerView mine = (RecyclerView) open(new Intent().putExtra("categoryName", "mine")).findViewById(R.id.recyclerView);
        assertEquals(2, mine.getAdapter().getItemCount());

        // Back must start HomeActivity and finish this screen.
        activity.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

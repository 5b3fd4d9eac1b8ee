/*
 * Checks that IdeaActivity shows one row per entry in the bundled idealist.json asset. The test
 * fills the application's item list itself, the way the splash screen would, before it builds the
 * activity.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.util.DensityUtils;
import com.zalradex.coloring.book.util.Label;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdeaActivityTest {

    @Test
    public void listsTheIdeasOfIdealistJson() throws Exception {
        ColoringApplication app = ColoringApplication.getInstance();
        // As the splash does: one Label per entry, its imageUrl the entry's idea_image.
        JSONArray ideas = new JSONArray(DensityUtils.readStream(app.getAssets().open("idealist.json")));
        List<Label> labels = new ArrayList<>();
        for (int i = 0; i < ideas.length(); i++) {
            Label label = new Label();
            label.imageUrl = ideas.getJSONObject(i).optString("idea_image");
            // Cutting off the asset URL prefix gives a path AssetManager can open. This asserts
            // that every entry's image really ships in the assets.
            assertNotNull(app.getAssets().open(label.imageUrl.substring("file:///android_asset/".length())));
            labels.add(label);
        }
        // The items must be set before the activity is built, because the list's row count is
        // checked against the JSON length right after setup.
        app.setItems(labels);

        IdeaActivity activity = Robolectric.buildActivity(IdeaActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(ideas.length(), list.getAdapter().getItemCount());
    }
}

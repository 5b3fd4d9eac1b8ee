/*
 * Checks the "more apps" list. Without an online parameter it shows three built-in entries, and a
 * tap opens a market link. When a recommend_app parameter is present, its JSON array replaces the
 * built-in list. The online config is read from a properties file named by a system property, so
 * any test that sets that property must reload the agent, and tearDown clears it again.
 */
package com.zalradex.coloring.book.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zalradex.coloring.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MoreActivityTest {

    @After
    public void tearDown() {
        // Clearing the property and then reloading the config stops this test's parameters from
        // leaking into later tests that share the OnlineConfigAgent singleton.
        System.clearProperty(OnlineConfigAgent.FILE_PROPERTY);
        OnlineConfigAgent.getInstance().updateOnlineConfig(RuntimeEnvironment.getApplication());
    }

    /**
     * The activity is returned through a one-element array so that the caller gets both the
     * activity and its list from a single call.
     */
    private static RecyclerView open(MoreActivity[] out) {
        out[0] = Robolectric.buildActivity(MoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) out[0].findViewById(R.id.recyclerView);
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.patchTextView)).getText().toString();
    }

    @Test
    public void withoutTheParameterListsTheBuiltInThreeAndOpensTheStore() {
        MoreActivity[] activity = new MoreActivity[1];
        RecyclerView list = open(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Mandala Coloring", title(list, 1));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.patchDownloadBtn).getVisibility());
        row.performClick();
        // Tapping the row starts a view intent whose data is that app's market details URL.
        assertEquals("market://details?id=com.colorfeel.mandalas.coloring",
                shadowOf(activity[0]).getNextStartedActivity().getDataString());
    }

    @Test
    public void listsTheRecommendAppParameter() throws Exception {
        // The parameter is written as a standard Java properties file holding a one-element JSON
        // array. Properties.store escapes the quotes, and loading the file restores them.
        File file = File.createTempFile("online", ".properties");
        Properties params = new Properties();
        params.setProperty("recommend_app", "[{\"name\":\"Only App\",\"imageUrl\":\"file:///android_asset/icon/mandala.png\","
                + "\"packageName\":\"org.example.only\",\"descript\":\"One\"}]");
        try (FileOutputStream out = new FileOutputStream(file)) {
            params.store(out, null);
        }
        System.setProperty(OnlineConfigAgent.FILE_PROPERTY, file.getPath());
        // The agent has to be reloaded after the property is set, or MoreActivity would still see
        // the old, empty config.
        OnlineConfigAgent.getInstance().updateOnlineConfig(RuntimeEnvironment.getApplication());

        RecyclerView list = open(new MoreActivity[1]);
        // A single recommended entry takes the place of all three built-in ones instead of being
        // added to them.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Only App", title(list, 0));
    }
}

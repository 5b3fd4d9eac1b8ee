/*
 * Shows a splash screen while the app's catalog, saved works and idea list load on a background
 * thread, then opens the screen chosen by the launching intent. onCreate reads the "categoryName"
 * and "subAction" extras into fields and starts the task in loadContent. The task keeps the splash
 * up for at least 1500 ms, and its completion step uses the two fields to pick the next activity
 * and closes this one.
 */
package com.zalradex.coloring.book.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.util.DensityUtils;
import com.zalradex.coloring.book.util.GraphicsHelper;
import com.zalradex.coloring.book.util.Label;
import com.zalradex.coloring.book.util.Library;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LauncherActivity extends Activity
{

    /**
     * Set once in onCreate from the launching intent's extras and read only when the task
     * completes; when both are null the home screen opens.
     */
    private String category;
    private String subAction;

    private void loadContent() {
        AsyncTask<Object, Void, String> task = new AsyncTask()
        {
            protected String loadInBackground(Object... params) {
                // The start time is taken before the 100 ms pause, so that pause counts toward the
                // 1500 ms minimum below.
                final long start = System.currentTimeMillis();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                // Categories load before saved works are restored. Each element of idealist.json
                // becomes a Label whose imageUrl is its "idea_image" value, or "" if that key is
                // missing. Any exception in this block is caught, so the splash still waits and
                // moves on.
                try {
                    LibraryCatalog.getInstance().loadTemplateCategories();
                    LibraryCatalog.getInstance().restoreWorks();
                    final String defaultIdeas = DensityUtils.readStream(getAssets().open("idealist.json"));
                    final JSONArray jArray = new JSONArray(defaultIdeas);
                    final List<Label> ideas = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject object = jArray.getJSONObject(i);
                        final Label label = new Label();
                        label.imageUrl = object.optString("idea_image");
                        ideas.add(label);
                    }
                    ColoringApplication.getInstance().setItems(ideas);
                    GraphicsHelper.loadStringTable();
                } catch (Exception e) {
                }
                // Thumbnails are 90% of screen width, with height scaled by 1150/946. For example,
                // width 1080 gives thumbWidth 972 and thumbHeight 972*1150/946 = 1182. Multiplying
                // before dividing keeps the integer result exact to within one pixel.
                final int thumbWidth = (int)(DensityUtils.getScreenWidth(LauncherActivity.this) * 0.9);
                final int thumbHeight = thumbWidth * 1150/946;
                // Runs the same call chain once for each id in CATEGORY_IDS, all with one size and
                // RGB_565.
                for (String categoryId : LibraryCatalog.CATEGORY_IDS) {
                    Picasso.with(LauncherActivity.this).load(Library.defaultThumbnailUrl(categoryId)).resize(thumbWidth, thumbHeight).centerCrop().onlyScaleDown().config(Bitmap.Config.RGB_565).fetch();
                }
                long waiting = System.currentTimeMillis() - start;

                // Pads the run to at least 1500 ms. If the work took 400 ms, the thread sleeps
                // another 1100 ms; if it took longer, there is no extra wait.
                if (waiting < 1500) {
                    try {
                        Thread.sleep(1500 - waiting);
                    } catch (InterruptedException e) {
                    }
                }

                return "";
            }

            // Routing: neither extra opens HomeActivity. A category with no subAction opens
            // DetialActivity with the category under BOOK_NAME_KEY. A subAction of "myWork" opens
            // MyCreationActivity, and any other subAction opens IdeaActivity.
            protected void openNextScreen(String result) {
                super.onPostExecute(result);
                if (category == null && subAction == null) {
                    final Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    if (subAction == null) {
                        final Intent intent = new Intent(LauncherActivity.this, DetialActivity.class);
                        intent.putExtra(LibraryCatalog.BOOK_NAME_KEY, category);
                        intent.putExtra("categoryName", category);
                        startActivity(intent);
                    } else {
                        final Intent intent = new Intent(LauncherActivity.this, subAction.equals("myWork") ? MyCreationActivity.class : IdeaActivity.class);
                        startActivity(intent);
                    }
                }
                // Goes through the overridden finish, so the fade transition also applies when
                // leaving the splash.
                finish();
            }

            @Override
            protected String doInBackground(Object[] params) {
                return loadInBackground(params);
            }

            // Runs on the main thread after doInBackground. The cast holds because
            // loadInBackground only returns a String.
            @Override
            protected void onPostExecute(Object o) {
                openNextScreen((String) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };

        // From Honeycomb on, the pool executor is named explicitly so this task runs in parallel
        // with other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // The extras must be stored before loadContent starts, because the completion step reads
        // these fields.
        category = getIntent().getStringExtra("categoryName");
        subAction = getIntent().getStringExtra("subAction");
        loadContent();
    }

    @Override
    public void onDestroy() {
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

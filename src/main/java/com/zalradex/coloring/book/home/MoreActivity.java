/*
 * Lists recommended apps, each with an icon, title and description text, and lets the user open or
 * install each one. onCreate builds the toolbar and list in initViews, then loadRecommendedApps
 * reads a remote config parameter or falls back to a built-in JSON array, parses it with Gson into
 * BookMeta items and hands them to the adapter. The adapter binds each item and sets a click
 * handler that launches the app if it is installed and otherwise opens its store page. The
 * progress and empty views are toggled around the load.
 */
package com.zalradex.coloring.book.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.util.BookMeta;
import com.zalradex.coloring.book.util.DensityUtils;
import com.zalradex.coloring.book.util.TopSpaceDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

import me.melretix.opt.ScreenHost;

public class MoreActivity extends ScreenHost
{

    /**
     * Holds the row views of item_more. The row shows either the download button or the open
     * label, never both, depending on whether the package is installed.
     */
    class RecommendedAppViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;
        public TextView title, description;
        public ImageView downloadButton;
        public TextView openLabel;

        public RecommendedAppViewHolder(final View view) {
            super(view);
            icon = (ImageView)view.findViewById(R.id.patchImageView);
            title = (TextView)view.findViewById(R.id.patchTextView);
            description = (TextView)view.findViewById(R.id.patchDescView);
            downloadButton = (ImageView)view.findViewById(R.id.patchDownloadBtn);
            openLabel = (TextView)view.findViewById(R.id.openView);
        }
    }

    /**
     * Owns its own list of BookMeta, filled by setItems; the count it reports is that list's size.
     */
    class RecommendedAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        List<BookMeta> items = new ArrayList<>();

        public int getItemCount() {
            return items.size();
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RecommendedAppViewHolder)holder, position);
        }

        /**
         * imageUrl is the icon source, loaded at 80dp square (160 px at density 2) with a loading
         * placeholder. title is the title, description the description text, and packageName the
         * package checked for installation and used for launch or store lookup.
         */
        public void bindItem(final RecommendedAppViewHolder holder, int position) {
            final BookMeta app = items.get(position);
            final int size = DensityUtils.dpToPx(MoreActivity.this, 80.0F);
            ColoringApplication.getInstance().getClient().load(app.imageUrl).resize(size, size).centerInside().placeholder(R.drawable.ic_idea_loading).into(holder.icon);
            holder.title.setText(app.title);
            holder.description.setText(app.description);
            if (DensityUtils.isPackageInstalled(MoreActivity.this, app.packageName)) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.openLabel.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.openLabel.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The installed check is repeated at click time, so an app installed or
                    // removed after binding still gets the right action. If no activity handles
                    // the intent, such as when there is no store app for the market: URI, the
                    // exception is caught and the click does nothing.
                    try {
                        if (DensityUtils.isPackageInstalled(MoreActivity.this, app.packageName)) {
                            final Intent intent = getPackageManager().getLaunchIntentForPackage(app.packageName);
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        } else {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }

        /**
         * Copies the given elements into the adapter's own list, replacing earlier items instead
         * of appending to them.
         */
        public void setItems(final List<BookMeta> objects) {
            items.clear();
            items.addAll(objects);
            notifyDataSetChanged();
        }

        public RecommendedAppViewHolder createHolder(ViewGroup parent, int viewType) {
            final View item = LayoutInflater.from(MoreActivity.this).inflate(R.layout.item_more, parent, false);
            return new RecommendedAppViewHolder(item);
        }
    }

    private RecommendedAppAdapter adapter;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Toolbar toolbar;

    /**
     * The list is a single vertical column whose items are separated by the
     * activity_vertical_margin dimension through TopSpaceDecoration. The adapter starts empty
     * until loadRecommendedApps fills it.
     */
    private void initViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_more);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        emptyView = (LinearLayout)findViewById(R.id.empty_view);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        final int space = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        recyclerView.addItemDecoration(new TopSpaceDecoration(space));
        adapter = new RecommendedAppAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing if called before initViews has found the view; the same holds for
     * setProgressVisible.
     */
    public void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the "recommend_app" online config parameter. If it is null or empty, a built-in JSON
     * array of three entries is parsed instead. The whole load runs on the calling thread, so the
     * progress bar shown in onCreate is hidden again within the same onCreate call.
     */
    public void loadRecommendedApps() {
        final String apps = OnlineConfigAgent.getInstance().getConfigParams(this, "recommend_app");
        final String appList = TextUtils.isEmpty(apps) ? ("[{\"name\":\"Coloring Games\",\"imageUrl\":\"file:///android_asset/icon/icon_cfp.png\",\"packageName\":\"com.mygoodpp.coloring\",\"descript\":\"Including garden, seaworld and other 12 albums.\"},\n" + "{\"name\":\"Mandala Coloring\",\"imageUrl\":\"file:///android_asset/icon/mandala.png\",\"packageName\":\"com.colorfeel.mandalas.coloring\",\"descript\":\"The best app for coloring book therapy!\"},\n" + "{\"name\":\"Coloring Book\",\"imageUrl\":\"file:///android_asset/icon/icon_cf2.png\",\"packageName\":\"com.colorfeel.coloring\",\"descript\":\"100+ beautiful illustrations and it is ALL FREE!\"}\n]") : apps;
        final List<BookMeta> result = new Gson().fromJson(appList, new TypeToken<List<BookMeta>>()
        {
        }.getType());
        adapter.setItems(result);
        setProgressVisible(false);
        setEmptyViewVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initViews();
        setProgressVisible(true);
        // initViews must run first, because loadRecommendedApps calls the adapter it creates.
        loadRecommendedApps();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.gift_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home (up) button finishes the activity; the item is still passed to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Analytics pause and resume calls are paired with the activity lifecycle here and in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

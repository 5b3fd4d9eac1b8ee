/*
 * Lists idea images in a vertical list, each scaled to fit a square as wide as the screen, with a
 * placeholder shown while it loads. The items come from ColoringApplication. The up arrow closes
 * the screen, and resume and pause are reported to analytics.
 */
package com.zalradex.coloring.book.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.util.DensityUtils;
import com.zalradex.coloring.book.util.Label;

import java.util.List;

/**
 * Shows the app's ideas (the Labels read from idealist.json), one image each.
 */
public class IdeaActivity extends AppCompatActivity {

    class IdeaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Read once, when onCreate builds the adapter. A null result gives an empty list rather
         * than an error.
         */
        final List<Label> items = ColoringApplication.getInstance().getItems();

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            // The root of item_idea is itself the ImageView that onBindViewHolder casts itemView
            // to.
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_idea, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The target is a square whose side is the screen width in pixels. centerInside scales
            // the image so all of it fits inside that square without cropping.
            int size = DensityUtils.getScreenWidth(IdeaActivity.this);
            Picasso.with(IdeaActivity.this).load(items.get(position).imageUrl).resize(size, size).centerInside()
                    .placeholder(R.drawable.ic_idea_loading).into((ImageView) holder.itemView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; onOptionsItemSelected handles its android.R.id.home click.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.home_ideas);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new IdeaAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, returning to whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics session matches the time this
        // screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

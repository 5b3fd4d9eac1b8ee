/*
 * Shows the catalog's categories as a vertical list of rows, each with a square cover and its
 * subtitle. The list is rebuilt from LibraryCatalog on every resume, and tapping a row opens
 * DetialActivity for that category. Three toolbar-area buttons start the creations, ideas and
 * more-apps screens. Each resume and pause is also reported to MobclickAgent analytics.
 */
package com.zalradex.coloring.book.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.util.DensityUtils;
import com.zalradex.coloring.book.util.Library;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the catalog's categories, each with its cover and display title; a tap opens the category
 * in DetialActivity. Buttons lead to My creations, the ideas and the more-apps screen.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Looks up the cover and title views once per inflated row, so binding a recycled row needs no
     * further findViewById calls.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        CategoryViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.coverImage);
            title = (TextView) view.findViewById(R.id.categoryTitle);
        }
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        /**
         * Starts empty and is refilled only in onResume. Every bind reads this list, so any change
         * to it must be followed by a notify call.
         */
        List<Library> items = new ArrayList<Library>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(getLayoutInflater().inflate(R.layout.item_category, parent, false));
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, int position) {
            final Library category = items.get(position);
            holder.title.setText(category.subtitle);
            String cover = category.filePath != null ? "file://" + category.filePath
                    : Library.defaultThumbnailUrl(category.folderName);
            // The cover is a 96dp square in pixels, e.g. 192 px at density 2. centerCrop fills the
            // square and trims the longer side, and RGB_565 uses 2 bytes per pixel instead of 4.
            int size = DensityUtils.dpToPx(HomeActivity.this, 96);
            Picasso.with(HomeActivity.this).load(cover).config(Bitmap.Config.RGB_565)
                    .resize(size, size).centerCrop().into(holder.cover);
            // The listener is set again on each bind because rows are recycled. It captures this
            // binding's category, so a reused row opens the category it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, DetialActivity.class);
                    // The key gets the category's subtitle, the same text shown in the row.
                    intent.putExtra(LibraryCatalog.BOOK_NAME_KEY, category.subtitle);
                    startActivity(intent);
                }
            });
        }
    }

    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is created empty here; onResume, which always follows onCreate, fills it.
        adapter = new CategoryAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.myCreationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MyCreationActivity.class));
            }
        });
        findViewById(R.id.ideaButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, IdeaActivity.class));
            }
        });
        findViewById(R.id.moreAppsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MoreActivity.class));
            }
        });
    }

    /**
     * Reads the categories again on each resume, so template folders added meanwhile show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session covers exactly
        // the time this screen is in front.
        MobclickAgent.onResume(this);
        LibraryCatalog catalog = LibraryCatalog.getInstance();
        // Clearing first keeps each resume from appending a second copy of every category.
        adapter.items.clear();
        for (int i = 0; i < catalog.getCategoryCount(); i++) {
            adapter.items.add(catalog.getCategory(i));
        }
        // The whole list may have changed, so every row is rebound rather than single items.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

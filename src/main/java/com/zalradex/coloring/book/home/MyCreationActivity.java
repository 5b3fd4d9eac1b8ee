/*
 * Shows the user's saved works from the catalog as a one-column list of square images, or an empty
 * view when there are none. Tapping a page with no work id starts a new work in EditActivity from
 * a copy of that page. Tapping a page that has a work id opens an EditHintPopup over the window.
 * Back dismisses that popup before leaving the screen, and each resume refreshes the adapter when
 * one exists. An ad screen is attached in onCreate and detached in onDestroy.
 */
package com.zalradex.coloring.book.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.util.DensityUtils;
import com.zalradex.coloring.book.util.GridSpacingDecoration;
import com.zalradex.coloring.book.util.Library;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import me.melretix.opt.ScreenHost;
import me.melretix.opt.api.AdManager;

public class MyCreationActivity extends ScreenHost
{

    /**
     * The image's minimum size is the screen width minus a 36dp indent on each side. For example,
     * at 1080 px and density 3 the indent is 108 px, giving 864 px square.
     */
    class CreationViewHolder extends RecyclerView.ViewHolder
    {
        ImageView image;

        public CreationViewHolder(final View view) {
            super(view);
            final int indent = DensityUtils.dpToPx(MyCreationActivity.this, 36.0F);
            final int size = DensityUtils.getScreenWidth(MyCreationActivity.this) - indent * 2;
            image = (ImageView)view.findViewById(R.id.flowers_file);
            image.setMinimumWidth(size);
            image.setMinimumHeight(size);
        }
    }

    /**
     * The item count comes from the shared creations library, and is 0 when it is null.
     */
    class CreationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Set in createHolder and read in bindItem; items are always created before they are
         * bound, so it is filled by then.
         */
        private int itemSize;

        public int getItemCount() {
            return creations == null ? 0 : creations.getPageCount();
        }

        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItem((CreationViewHolder)holder, position);
        }

        public void bindItem(final CreationViewHolder holder, int position) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int index = holder.getAdapterPosition();
                    final BookTemplate page = creations.getPage(holder.getAdapterPosition());
                    // With no work id, a new BookTemplate copies the page's file, name, template
                    // id and thumbnail and gets a work id from the current time in milliseconds.
                    // The stored page is left unchanged and the editor starts a new work.
                    if (TextUtils.isEmpty(page.workId)) {
                        final Intent intent = new Intent(MyCreationActivity.this, EditActivity.class);
                        final BookTemplate template = new BookTemplate();
                        template.indexFile = page.indexFile;
                        template.name = page.name;
                        template.templateId = page.templateId;
                        template.workId = "" + System.currentTimeMillis();
                        template.thumbnailUrl = page.thumbnailUrl;
                        intent.putExtra(LibraryCatalog.PAGE_KEY, template);
                        startActivity(intent);
                    } else {
                        // Saved works get a popup that receives the page, its index, the library's
                        // usePages and this adapter.
                        showPopup(holder.image, new EditHintPopup(MyCreationActivity.this, creations.getPage(index), index, creations.usePages, adapter));
                    }
                }
            });
            Picasso.with(MyCreationActivity.this).load(creations.getPage(position).getDisplayUrl()).config(Bitmap.Config.RGB_565).resize(itemSize, itemSize).centerCrop().into(holder.image);
        }

        /**
         * Uses the same screen-width-minus-2×36dp formula as the holder, so the size passed in
         * bindItem matches the image's minimum size.
         */
        public CreationViewHolder createHolder(final ViewGroup parent, int viewType) {
            final int indent = DensityUtils.dpToPx(MyCreationActivity.this, 36.0F);
            itemSize = DensityUtils.getScreenWidth(MyCreationActivity.this) - indent * 2;
            final View item = View.inflate(MyCreationActivity.this, R.layout.item_flowers, null);
            return new CreationViewHolder(item);
        }
    }

    private CreationAdapter adapter;
    Library creations;
    private EditHintPopup popupWindow;
    private RecyclerView recyclerView;
    private Toolbar toolbar;

    private void initViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.home_mycreation);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // The list is set up only when works exist at creation. Otherwise the empty view is shown
        // and adapter stays null, which onResume checks for.
        if (creations != null && creations.getPageCount() > 0) {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            final int indent = DensityUtils.dpToPx(this, 36.0F);
            recyclerView.addItemDecoration(new GridSpacingDecoration(1, indent, true));
            OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
            adapter = new CreationAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the popup for onBackPressed. Callers must pass an EditHintPopup, or the cast fails.
     * Once it closes with no work left, the empty view shows. The popup is placed at 0,0 on the
     * decor view with no gravity.
     */
    public void showPopup(final View view, final PopupWindow popup) {
        popupWindow = (EditHintPopup)popup;
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The popup's Delete may have taken the last work.
                if (creations.getPageCount() == 0) {
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        popup.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myart);
        // Works are fetched before initViews because initViews decides between the list and the
        // empty view from their count.
        creations = LibraryCatalog.getInstance().getMyWorks();
        initViews();
        AdManager.getInstance().attachScreen(this);
        AdManager.getInstance().show(this, null);
    }

    @Override
    public void onDestroy() {
        AdManager.getInstance().detachScreen(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The adapter is null when there were no works at creation, so there is nothing to refresh
        // in that case.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows a saved work's preview full window, with buttons that reopen, delete or close it.
 * Reopening chooses the editor by whether ColoringWork's file for the page exists. Deleting
 * removes the work through LibraryCatalog, then tells the caller's adapter to remove the row at
 * index or to redraw it, depending on usePages.
 */
package com.zalradex.coloring.book.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.editor.EditorActivity;
import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.util.DensityUtils;
import com.zalradex.coloring.book.work.ColoringWork;

import java.io.File;

/**
 * Full-window popup over a saved work: open it again in the editor that made it, delete it, or
 * close. A flood-fill work (it has its JSON file) reopens in EditActivity with the page; a
 * catalog work reopens in EditorActivity under "<workId>_<page name>".
 */
public class EditHintPopup extends PopupWindow {
    private final Activity activity;
    private final BookTemplate page;
    private final int index;
    /**
     * True in the works list, where a deleted work's row disappears; false in a category, where
     * the row stays.
     */
    private final boolean usePages;
    private final RecyclerView.Adapter adapter;

    public EditHintPopup(Activity activity, BookTemplate page, int index, boolean usePages, RecyclerView.Adapter adapter) {
        // The fourth argument makes the popup focusable, so it takes key events such as back.
        super(View.inflate(activity, R.layout.popup_edit_hint, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.page = page;
        this.index = index;
        this.usePages = usePages;
        this.adapter = adapter;
        // 0xCC is the alpha of a mostly opaque black that dims the screen behind the preview.
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        View view = getContentView();
        ImageView preview = (ImageView) view.findViewById(R.id.previewImage);
        // Leaves 36dp of margin on each side: on a 1080px screen where 36dp is 108px, size is 1080
        // - 216 = 864.
        int size = DensityUtils.getScreenWidth(activity) - 2 * DensityUtils.dpToPx(activity, 36.0F);
        // RGB_565 uses half the memory of ARGB_8888; centerInside fits the image into the size by
        // size square without cropping.
        Picasso.with(activity).load(page.getDisplayUrl()).config(Bitmap.Config.RGB_565)
                .resize(size, size).centerInside().into(preview);
        view.findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWork();
            }
        });
        view.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteWork();
            }
        });
        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    void openWork() {
        Intent intent;
        // Only the presence of the work file decides which editor opens the page.
        if (new File(ColoringWork.getWorkPath(page)).exists()) {
            intent = new Intent(activity, EditActivity.class);
            intent.putExtra(LibraryCatalog.PAGE_KEY, page);
        } else {
            intent = new Intent(activity, EditorActivity.class);
            // The editor finds the work by the page's workId and name joined with an underscore.
            intent.putExtra("name", page.workId + "_" + page.name);
        }
        // Dismissed before the new screen starts, so the popup does not stay over the list.
        dismiss();
        activity.startActivity(intent);
    }

    /**
     * Removes the work; in "my works" its row goes, in a category the page turns blank again.
     */
    void deleteWork() {
        LibraryCatalog.getInstance().removeWork(page);
        // The catalog entry is removed first, so the adapter sees the updated data when asked to
        // refresh.
        if (usePages) {
            adapter.notifyItemRemoved(index);
        } else {
            adapter.notifyItemChanged(index);
        }
        dismiss();
    }
}

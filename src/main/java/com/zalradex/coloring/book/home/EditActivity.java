/*
 * Runs the colouring screen in two steps shown by swapping the visibility of colorStep and
 * filterStep. onCreate wires the buttons and filter radios, then loadPage reads bitmaps on
 * ColoringWork.executor and hands them to coloringView on the UI thread. Taps either fill with
 * paintColor or, with the eyedropper armed, pick a colour up. The bottom panels can change the
 * colour through setPaintColor and setEyedropperMode. Each asynchronous callback checks the
 * destroyed flag, so late loads or saves do not touch a screen that is already gone.
 */
package com.zalradex.coloring.book.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.paint.ColorGroupFragment;
import com.zalradex.coloring.book.paint.PaintColorFragment;
import com.zalradex.coloring.book.paint.PaletteFragment;
import com.zalradex.coloring.book.util.BookTemplate;
import com.zalradex.coloring.book.work.ColoringImageView;
import com.zalradex.coloring.book.work.ColoringWork;
import com.zalradex.coloring.book.work.FilterItem;
import com.zalradex.coloring.book.work.FilterPreviewView;

import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The fill editor, opened with LibraryCatalog.PAGE_KEY = a BookTemplate: taps flood fill the
 * page's regions with the paint colour chosen in the bottom toolbar panels (1 the nine palettes,
 * 2 the colour groups, 3 the custom colour). Done saves the work and shows the filter step,
 * which writes the share image; leaving saves the work.
 */
public class EditActivity extends AppCompatActivity {
    /**
     * Passed as the second FilterItem argument when the paper filter is checked.
     */
    private static final String PAPER_URL = "file:///android_asset/filters/paper.png";

    private ColoringImageView coloringView;
    private View loadingLayout;
    private View colorStep;
    private View filterStep;
    private FilterPreviewView previewView;
    private BookTemplate template;
    /**
     * Starts as the first entry of R.array.paint_color_01; the panels change it through
     * setPaintColor.
     */
    private int paintColor;
    /**
     * When set, the next tap reads a colour instead of filling, and then the mode turns itself
     * off.
     */
    private boolean eyedropperMode;
    /**
     * Set first thing in onDestroy and checked by the load and save callbacks, which can arrive
     * after the activity has gone.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        template = (BookTemplate) getIntent().getSerializableExtra(LibraryCatalog.PAGE_KEY);
        paintColor = getResources().getIntArray(R.array.paint_color_01)[0];

        coloringView = (ColoringImageView) findViewById(R.id.coloringView);
        loadingLayout = findViewById(R.id.loadingLayout);
        colorStep = findViewById(R.id.colorStep);
        filterStep = findViewById(R.id.filterStep);
        previewView = (FilterPreviewView) findViewById(R.id.export_view);

        coloringView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                onPageTap(x, y);
            }
        });
        findViewById(R.id.undoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coloringView.undo();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterStep();
            }
        });
        findViewById(R.id.filterBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorStep();
            }
        });
        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeShareImage();
            }
        });
        ((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id other than the three filters passes null to the preview.
                FilterItem item = null;
                if (checkedId == R.id.filterSepia) {
                    item = new FilterItem(FilterItem.SEPIA, null);
                } else if (checkedId == R.id.filterGray) {
                    item = new FilterItem(FilterItem.GRAYSCALE, null);
                } else if (checkedId == R.id.filterPaper) {
                    item = new FilterItem(null, PAPER_URL);
                }
                previewView.setFilterItem(item);
                previewView.applyFilter();
            }
        });
        ((RadioGroup) findViewById(R.id.radioGroup2)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // borderWhite maps to 1, borderNone to 2, and any other id to 0.
                previewView.setBorderStyle(checkedId == R.id.borderWhite ? 1 : checkedId == R.id.borderNone ? 2 : 0);
                previewView.applyFilter();
            }
        });

        // Only on a first start; after recreation the FragmentManager restores the panel that was
        // showing.
        if (savedInstanceState == null) {
            switchBottomToolbar(2);
        }
        // The view is given the page first; its bitmaps arrive later through loadPage.
        coloringView.loadWork(template, null);
        loadPage();
    }

    /**
     * Reads the line art and, for a saved work, its PNG off the UI thread; a fresh page starts
     * from the line art itself, and so does a work whose PNG is gone (its history is replayed).
     */
    private void loadPage() {
        ColoringWork.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the line art cannot be read, the IOException is swallowed below and the
                    // loading layout stays up.
                    final Bitmap tpl = load(template.getIndexUrl());
                    Bitmap work = null;
                    if (!TextUtils.isEmpty(template.getLocalPath())) {
                        try {
                            // A missing or unreadable saved PNG is ignored, leaving work null so
                            // the line art is used.
                            work = load("file://" + template.getLocalPath());
                        } catch (IOException e) {
                        }
                    }
                    final Bitmap saved = work;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the view updates when the activity was destroyed while the
                            // load ran.
                            if (destroyed) {
                                return;
                            }
                            coloringView.setWorkBmp(saved != null ? saved : tpl);
                            coloringView.setTplBmp(tpl);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                } catch (IOException e) {
                }
            }
        });
    }

    private Bitmap load(String url) throws IOException {
        // Bypassing Picasso's memory cache on both read and write means a PNG just saved at the
        // same path is read fresh, not from an older cached copy.
        return Picasso.with(this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
    }

    private void onPageTap(float x, float y) {
        if (eyedropperMode) {
            int color = coloringView.getColorAt(x, y);
            setEyedropperMode(false);
            // After picking, the colour becomes the paint colour, and the custom colour panel, if
            // it is showing, takes it and moves its sliders to match.
            setPaintColor(color);
            Fragment panel = getSupportFragmentManager().findFragmentById(R.id.bottomToolbar);
            if (panel instanceof PaletteFragment) {
                ((PaletteFragment) panel).setColor(color);
                ((PaletteFragment) panel).refreshSliders();
            }
        } else {
            coloringView.fillAtPoint(paintColor, x, y);
        }
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setEyedropperMode(boolean on) {
        eyedropperMode = on;
    }

    /**
     * 1 the nine palettes, 2 the colour groups, 3 the custom colour; a group's own colour list
     * is pushed by ColorGroupFragment and is dropped here, and so is an armed eyedropper.
     */
    public void switchBottomToolbar(int panel) {
        setEyedropperMode(false);
        FragmentManager manager = getSupportFragmentManager();
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // 1 gives PaintColorFragment, 3 gives PaletteFragment, and any other value gives
        // ColorGroupFragment.
        Fragment fragment = panel == 1 ? new PaintColorFragment() : panel == 3 ? new PaletteFragment() : new ColorGroupFragment();
        manager.beginTransaction()
                .setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation)
                .replace(R.id.bottomToolbar, fragment)
                .commit();
    }

    private void showFilterStep() {
        // The filter step appears only after a successful save on a live activity; on failure the
        // colour step stays.
        coloringView.saveWork(new ColoringWork.SaveCallback() {
            @Override
            public void onSaved(boolean success) {
                if (success && !destroyed) {
                    colorStep.setVisibility(View.GONE);
                    filterStep.setVisibility(View.VISIBLE);
                    previewView.loadTemplate(template);
                }
            }
        });
    }

    private void showColorStep() {
        filterStep.setVisibility(View.GONE);
        colorStep.setVisibility(View.VISIBLE);
    }

    private void writeShareImage() {
        // Writes the preview's bitmap as a PNG to the page's share path; a failed write shows
        // nothing.
        ColoringWork.saveBitmapAsync(previewView.getPreviewBmp(), template.getSharePath(), Bitmap.CompressFormat.PNG, true, new ColoringWork.SaveCallback() {
            @Override
            public void onSaved(boolean success) {
                if (success) {
                    Toast.makeText(EditActivity.this, R.string.fill_share_saved, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back leaves the filter step, then a pushed colour list, then a panel other than the
     * groups; last it saves a changed work and leaves.
     */
    @Override
    public void onBackPressed() {
        if (filterStep.getVisibility() == View.VISIBLE) {
            showColorStep();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The superclass pops the top back stack entry, which is the colour list that
            // ColorGroupFragment pushed.
            super.onBackPressed();
        } else if (!(getSupportFragmentManager().findFragmentById(R.id.bottomToolbar) instanceof ColorGroupFragment)) {
            // Any panel other than the groups returns to the groups before back can leave the
            // screen.
            switchBottomToolbar(2);
        } else if (coloringView.isDirty()) {
            coloringView.saveWork(new ColoringWork.SaveCallback() {
                @Override
                public void onSaved(boolean success) {
                    // Leaves whether or not the save succeeded.
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass call so that callbacks queued after this point see it.
        destroyed = true;
        super.onDestroy();
    }
}

/*
 * Runs the coloring editor screen. It wires the toolbar buttons, the palette pager and its flipper
 * menu to a DrawingView, and persists the current color and palette page between sessions. Colors
 * arrive as local broadcasts with a "color:" URI. A receiver registered in onResume and dropped in
 * onPause applies each one to the drawing view and stores it under "colorLong". Leaving through
 * back, the home button or the up button saves the drawing and releases GL resources before
 * finishing. The "name" extra selects the drawing to load; without it, the view starts cleared
 * with pdfTex set to -1.
 */
package com.zalradex.coloring.book.editor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.catalog.LibraryItem;
import com.zalradex.coloring.book.colorpicker.ColorPalettes;
import com.zalradex.coloring.book.colorpicker.PalettePagerAdapter;
import com.zalradex.coloring.book.colorpicker.RecentPaletteFragment;
import com.zalradex.coloring.book.export.ExportActivity;
import com.zalradex.coloring.book.util.BaseActivity;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.math.BigInteger;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import me.melretix.opt.api.AdManager;

public class EditorActivity extends BaseActivity {
    /**
     * Counts of gradient palettes, and of gradient plus solid palettes; for example, 4 gradients
     * and 6 solids give 4 and 10.
     */
    public static final int gradientPageCount = ColorPalettes.gradientPalettes.length;
    public static final int huePageEnd = gradientPageCount + ColorPalettes.solidPalettes.length;

    View toolbar;
    ImageButton undoButton;
    ImageButton dropperButton;
    RecyclerViewPager paletteViewPager;
    Button paletteLeftButton, paletteRightButton;
    PalettePagerAdapter paletteAdapter;
    ViewFlipper paletteFlipper;
    View pickerView;
    ImageButton paletteMenuButton;
    DrawingView drawingView;
    LibraryItem drawing;
    BroadcastReceiver colorReceiver;

    void showPalette(int position, boolean smooth) {
        // A smooth scroll animates to the page. The instant path first refreshes the page, which
        // must be a RecentPaletteFragment or the cast throws. Either way, the pager and both arrow
        // buttons end up visible.
        if(smooth) {
            paletteViewPager.smoothScrollToPosition(position);
        }
        else {
            ((RecentPaletteFragment) paletteAdapter.getFragment(position)).refreshPalette();
            paletteViewPager.scrollToPosition(position);
        }
        paletteViewPager.setVisibility(View.VISIBLE);
        paletteLeftButton.setVisibility(View.VISIBLE);
        paletteRightButton.setVisibility(View.VISIBLE);
    }

    public SharedPreferences getEditorPreferences() {
        // Private "editor" preferences; the current color is kept there under "colorLong".
        return getSharedPreferences("editor", Context.MODE_PRIVATE);
    }

    public void showTipIfNeeded() {
        // The tip appears on every call until the user taps it once. That tap stores SHOW_TIP as
        // true, so later calls do nothing. The tip fades in over 300 ms, and its drawable must be
        // Animatable.
        if(!ColoringApplication.getInstance().getBoolean("SHOW_TIP", false)) {
            final ImageView tapTip = (ImageView) findViewById(R.id.tap_tip);
            final View tipView = findViewById(R.id.tip_view);
            tipView.setVisibility(View.VISIBLE);

            android.animation.ObjectAnimator alpha = android.animation.ObjectAnimator.ofFloat(tipView, "alpha", 0, 1);
            alpha.setDuration(300);
            alpha.setInterpolator(new AccelerateInterpolator());
            alpha.start();

            ((Animatable) tapTip.getDrawable()).start();

            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColoringApplication.getInstance().putBoolean("SHOW_TIP", true);
                    ((Animatable) tapTip.getDrawable()).stop();
                    tipView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void onTipHidden() {

    }
    @Override
    public void onBackPressed() {
        // While the palette menu (a flipper child past index 0) is shown, back only returns to the
        // pager.
        if (paletteFlipper.getDisplayedChild() > 0)
        {
            paletteFlipper.setDisplayedChild(0);
            return;
        }
        // An exception from saving or releasing skips super.onBackPressed, so the activity stays
        // open.
        try
        {
            drawingView.saveDrawing();
            drawingView.releaseGl();
            super.onBackPressed();
        }
        catch (Exception ignored) { }
    }

    public void onClickDone(View v) {
        // Ignored until the PDF is loaded. The drawing is saved first, then the export screen
        // starts with the base name, a captured texture and the outline and index texture ids.
        if (!drawingView.isPdfLoaded())
            return;

        drawingView.saveDrawing();
        Intent intent = new Intent(getApplicationContext(), ExportActivity.class);
        intent.putExtra("drawing", drawing.getBaseName());
        intent.putExtra("texture", drawingView.captureTexture());
        intent.putExtra("outline", drawingView.pdfTex);
        intent.putExtra("indexTexture", drawingView.indexTex);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
    public void onClickDropper(View v) {
        Log.d("EditorActivity", "dropper");
        // Toggles the dropper and mirrors its state into drawingView.longPressed. The color
        // receiver unselects the button again when a color arrives with isPicker set.
        boolean on= dropperButton.isSelected();
        dropperButton.setSelected(!on);
        drawingView.longPressed = dropperButton.isSelected();
    }

    public void onClickHelp(View v) {
        Log.d("EditorActivity", "help");
    }

    /**
     * Uses the same save-then-release order as the back press before finishing.
     */
    public void onClickHome(View v) {
        Log.d("EditorActivity", "home");
        drawingView.saveDrawing();
        drawingView.releaseGl();
        finish();
    }

    public void onClickRedo(View v) {
        Log.d("EditorActivity", "redo");
        drawingView.redo();
    }

    public void onClickUndo(View v) {
        Log.d("EditorActivity", "undo");
        drawingView.undo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("EditorActivity", "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);

        toolbar = findViewById(R.id.toolbar);
        undoButton = (ImageButton) findViewById(R.id.action_undo);
        // Long-pressing undo asks for confirmation and then clears the whole drawing. Returning
        // true consumes the long press.
        undoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("EditorActivity", "onLongClick " + v);
                new AlertDialog.Builder(EditorActivity.this)
                        .setMessage(R.string.confirm_reset_drawing)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                drawingView.clearDrawing();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show();
                return true;
            }
        });
        dropperButton = (ImageButton) findViewById(R.id.action_dropper);

        paletteFlipper = (ViewFlipper) findViewById(R.id.palette_vp);
        paletteFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_in_animation));
        paletteFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_out_animation));

        // Each type button selects a palette type in the adapter (2 here, 1 for hues, 0 for
        // gradients). It then flips from the menu back to the pager and jumps to the position the
        // adapter returns.
        findViewById(R.id.button_palettes).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                Log.d("EditorActivity", "palettes");
                int pos = paletteAdapter.selectPaletteType(2);
                paletteFlipper.showPrevious();
                paletteViewPager.scrollToPosition(pos);
            }
        });
        findViewById(R.id.button_hues).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("EditorActivity", "hues");
                int pos = paletteAdapter.selectPaletteType(1);
                paletteFlipper.showPrevious();
                paletteViewPager.scrollToPosition(pos);
            }
        });
        findViewById(R.id.button_gradients).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("EditorActivity", "gradients");
                int pos = paletteAdapter.selectPaletteType(0);
                paletteFlipper.showPrevious();
                paletteViewPager.scrollToPosition(pos);
            }
        });

        paletteMenuButton = (ImageButton) findViewById(R.id.paletteMenuButton);
        // Hands the adapter the page currently shown before flipping forward to the menu.
        paletteMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("EditorActivity", "paletteMenuClicked");
                paletteAdapter.setCurrentPosition(paletteViewPager.getCurrentPosition());
                paletteFlipper.showNext();
            }
        });

        drawingView = (DrawingView) findViewById(R.id.surfaceView);
        // Restores the last color, falling back to the first color of the first palette.
        long longColor = getEditorPreferences().getLong("colorLong", ColorPalettes.allPalettes[0].colors[0]);
        drawingView.setCurrentColor(longColor);

        paletteViewPager = (RecyclerViewPager) findViewById(R.id.viewpager);

        paletteAdapter = new PalettePagerAdapter(getSupportFragmentManager());
        if (paletteViewPager != null) {
            paletteViewPager.setAdapter(paletteAdapter);
        }

        LinearLayoutManager pagerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        paletteViewPager.setLayoutManager(pagerLayoutManager);

        OverScrollDecoratorHelper.setUpOverScroll(paletteViewPager, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        paletteLeftButton = (Button) findViewById(R.id.palette_pager_left);
        paletteRightButton = (Button) findViewById(R.id.palette_pager_right);
        paletteLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("EditorActivity", "pageLeft");
                int pos = paletteViewPager.getCurrentPosition();
                // The bounds checks keep both arrows within 0 to getFragmentCount()-1.
                if (pos > 0)
                    paletteViewPager.smoothScrollToPosition(pos-1);
            }
        });
        paletteRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("EditorActivity", "pageRight");
                int pos = paletteViewPager.getCurrentPosition();
                if (pos < paletteAdapter.getFragmentCount()-1)
                    paletteViewPager.smoothScrollToPosition(pos+1);
            }
        });

        // Each arrow shows a preview drawable of the neighbouring palette. At the first or last
        // page, that arrow is blanked and disabled. The new page is stored as "palettePage", and
        // the color picker is reopened.
        RecyclerViewPager.OnPageChangedListener pageListener = new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPos, int pos) {
                Log.d("EditorActivity", "palette onpage " + pos);
                int buttonSize = getResources().getDimensionPixelSize(R.dimen.color_picker_button_size);

                if (pos == 0) {
                    paletteLeftButton.setBackgroundResource(0);
                    paletteLeftButton.setEnabled(false);
                }
                else {
                    Drawable d = paletteAdapter.getPalette(pos - 1).createDrawable(8, getResources(), buttonSize);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        paletteLeftButton.setBackground(d);
                    else
                        paletteLeftButton.setBackgroundDrawable(d);
                    paletteLeftButton.setEnabled(true);
                }
                if (pos >= paletteAdapter.getFragmentCount() - 1) {
                    paletteRightButton.setBackgroundResource(0);
                    paletteRightButton.setEnabled(false);
                }
                else {
                    Drawable d = paletteAdapter.getPalette(pos + 1).createDrawable(0, getResources(), buttonSize);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        paletteRightButton.setBackground(d);
                    else
                        paletteRightButton.setBackgroundDrawable(d);
                    paletteRightButton.setEnabled(true);
                }
                ColoringApplication.getInstance().putInt("palettePage", pos);

                drawingView.openColorPicker(false, false);
            }
        };

        // Reopens the pager on the page saved by the listener, or on page 0 the first time.
        int curPos = ColoringApplication.getInstance().getInt("palettePage", 0);
        paletteViewPager.scrollToPosition(curPos);

        paletteViewPager.addOnPageChangedListener(pageListener);
        // The listener is added after the initial scroll, so it is called once by hand to set up
        // the arrows for the restored page.
        pageListener.onPageChanged(0, curPos);

        pickerView = findViewById(R.id.pickerView);
        // The picker cursor starts disabled and fully transparent. The drawing view gets it as
        // cursorView and the progress view as fadingView.
        pickerView.setEnabled(false);
        pickerView.setAlpha(0.0f);

        drawingView.cursorView = pickerView;
        drawingView.fadingView = findViewById(R.id.progressView);

        String name = getIntent().getStringExtra("name");
        // Without a name, the progress view is shown, pdfTex is marked -1 and the drawing starts
        // blank.
        if (name == null) {
            drawingView.fadingView.setVisibility(View.VISIBLE);
            drawingView.pdfTex = -1;
            drawingView.clearDrawing();
        }
        else {
            drawing = LibraryCatalog.getInstance().findLibraryItem(name);
            try {
                // A failed load is only printed, and the screen stays open.
                drawingView.setDrawing(drawing);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Ads are initialized and shown only on the named-drawing path.
            AdManager.getInstance().init(this);
            AdManager.getInstance().show(this, null);

            Log.d("EditorActivity", "onCreate done");
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().readConfigParams(this);
        Log.d("EditorActivity", "onDestroy");
        // Drops the view's references to its index and color maps.
        drawingView.indexMap = null;
        drawingView.colorMapA = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button saves, releases and finishes just like onClickHome, and reports the item
        // as handled.
        if (id == android.R.id.home)
        {
            Log.d("EditorActivity", "pressed home");
            super.onOptionsItemSelected(item);
            drawingView.saveDrawing();
            drawingView.releaseGl();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Unregistering here pairs with the registration in onResume, so colors are applied only
        // while the activity is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(colorReceiver);
        colorReceiver = null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        colorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("EditorActivity", "BroadcastReceiver");
                final Uri data = intent.getData();
                // The URI's scheme-specific part is read as hex through BigInteger. For example,
                // "color:FF3366CC" gives the long 4281558732, and the later int cast yields the
                // same 32 bits, 0xFF3366CC. Hex longer than 16 digits keeps only its low 64 bits.
                long longColor = new BigInteger(data.getSchemeSpecificPart(), 16).longValue();
                drawingView.setCurrentColor(longColor);

                SharedPreferences.Editor edit = getEditorPreferences().edit();
                edit.putLong("colorLong", longColor);
                // commit writes synchronously, so the color is stored before the picker handling
                // below.
                edit.commit();

                // For a dropper pick, the animation runs on the current page's picker before the
                // palette switches. Then type 2 is selected and the last custom palette is shown
                // instantly, which refreshes it.
                if (intent.getBooleanExtra("isPicker", false)) {
                    dropperButton.setSelected(false);

                    int slot = RecentPaletteFragment.findRecentSlot((int) longColor);
                    paletteAdapter.getFragment(paletteViewPager.getCurrentPosition()).getPicker().animateColorPick(pickerView, slot, longColor);
                    paletteAdapter.selectPaletteType(2);
                    showPalette(ColorPalettes.customPalettes.length - 1, false);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT);
        filter.addDataScheme("color");
        LocalBroadcastManager.getInstance(this).registerReceiver(colorReceiver, filter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("EditorActivity", "onWindowFocusChanged " + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The scale fits the width into the space left beside the pager and toolbar, capped at
            // 1. For example, width 1200, height 1400, pager 300 and toolbar 150 leave 950, which
            // gives 950/1200 ≈ 0.79.
            float scale = Math.min(1.0f, 1.0f / ((float)drawingView.getWidth() / (float)(drawingView.getHeight() - paletteViewPager.getHeight() - toolbar.getHeight())));

            // The vertical offset is half the toolbar minus half the pager; with pager 300 and
            // toolbar 150 it is -75.
            drawingView.panTo(0, - paletteViewPager.getHeight()/2 + toolbar.getHeight()/2);
            drawingView.setScale(scale);

            // The color is re-applied on focus. The fallback here is the first color of palette 5,
            // not palette 0 as in onCreate.
            long longColor = getEditorPreferences().getLong("colorLong", ColorPalettes.allPalettes[5].colors[0]);
            drawingView.setCurrentColor(longColor);

            // Reopen the color picker once the pending layout pass has run
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    drawingView.openColorPicker(false, false);
                }
            });
        }
    }
}

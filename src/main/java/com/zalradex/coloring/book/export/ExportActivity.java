/*
 * Shows the finished drawing in an ExportView with a horizontal strip of rendering effects to
 * choose from, then saves the rendered image and opens the share screen with it. onCreate parses
 * the built-in effect list into the effects array, which the adapter reads for both the row count
 * and each row's data, and bindEffectItem builds each row's look. selectedIndex is shared state:
 * the adapter marks the row at that position as selected, a click changes it and redraws the list,
 * and the GL-thread setup in onCreate applies the effect at that index as the first look. The done
 * button calls shareDrawing, which writes the view's captured bitmap to a JPEG in the app
 * directory and starts ShareActivity with that file's path.
 */
package com.zalradex.coloring.book.export;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalradex.coloring.book.ColoringApplication;
import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.home.ShareActivity;
import com.zalradex.coloring.book.util.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import me.melretix.opt.api.AdManager;

public class ExportActivity extends BaseActivity {

    /**
     * Loaded from assets in onCreate and applied only to labels whose icon resolves to a drawable.
     */
    Typeface typeface;
    RecyclerView effectScroll;
    ExportView exportView;
    /**
     * Each element is an object with at least "title" and "icon", which bindEffectItem reads, and
     * the whole object is handed to ExportView.setLook.
     */
    JsonArray effects;
    private Toolbar toolbar;

    /**
     * Starts at 0, so the first effect is the one applied during setup and the first row is drawn
     * selected.
     */
    private int selectedIndex = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The row view is a bare TextView, so the holder keeps no references of its own.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Both "title" and "icon" must be present, because get returns null for a missing key and
     * getAsString is then called on it.
     */
    private TextView bindEffectItem(TextView v, JsonObject object) {
        String title = object.get("title").getAsString();
        String icon = object.get("icon").getAsString();
        Log.d("ExportActivity", "title " + title);
        Log.d("ExportActivity", "icon " + icon);
        v.setText(title);
        v.setTextColor(Color.BLACK);
        Log.d("ExportActivity", "icon " + icon);
        // The icon string is looked up as a drawable resource name. A result of 0 means no match,
        // and the row keeps only its title in plain black with no image.
        int id = getResources().getIdentifier(icon, "drawable", getPackageName());
        Log.d("ExportActivity", "id " + id);
        if (id != 0) {
            // The raw stream is decoded into a rounded bitmap drawable and then closed. A failure
            // to close is only printed.
            InputStream is = getResources().openRawResource(id);
            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            dr.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.effect_item_corners));
            int textPadding = getResources().getDimensionPixelSize(R.dimen.effect_item_text_padding);
            int itemPadding = getResources().getDimensionPixelSize(R.dimen.effect_item_padding);
            // The bottom padding is doubled: with an item padding of 8 px, the left, top and right
            // get 8 and the bottom gets 16.
            v.setPadding(itemPadding, itemPadding, itemPadding, itemPadding + itemPadding);
            // Bounds are set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
            // variant, draws with whatever bounds the drawable already has.
            dr.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.effect_item_width), getResources().getDimensionPixelSize(R.dimen.effect_item_height));
            v.setText(title);
            v.setTypeface(typeface);


            // selected items get the accent color, all others black
            int states[][] = {{
                                      android.R.attr.state_selected},
                    {}
            };

            // ColorStateList takes the first state set that matches. The empty set matches every
            // state, so it has to stay last or the accent color would never show.
            int colors[] = {0xFFFF4081,
                    Color.BLACK
            };

            ColorStateList csl = new ColorStateList(states, colors);

            v.setTextColor(csl);
            Drawable selector = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.selector_stroke, null);
            // The picture is the bottom layer and the selector stroke is drawn over it, so the
            // selection outline frames the image.
            Drawable[] layers = new Drawable[2];
            layers[0] = dr;
            layers[1] = selector;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.effect_item_width), getResources().getDimensionPixelSize(R.dimen.effect_item_height));
            v.setCompoundDrawablePadding(textPadding);
            // The image goes in the top slot, above the label, with textPadding between the two.
            v.setCompoundDrawables(null, layerDrawable, null, null);
        }
        return v;
    }

    /**
     * Builds the effect list from a fixed JSON literal. Each entry gives a shader path in "fsh"
     * and may list named textures with a file, a resampling mode and a wrap mode. An entry may
     * also carry "premium" or "generate_outline_blurmaps" as the string "true". If parsing fails,
     * the error is printed and null is returned.
     */
    public static JsonArray parseEffects() {
        JsonArray effects = null;
        try {
            effects = new Gson().fromJson("[{\"title\":\"Plain\",\"icon\":\"filter_plain\",\"fsh\":\"shaders\\/export\"},{\"title\":\"White\",\"icon\":\"filter_white\",\"generate_outline_blurmaps\":\"true\",\"fsh\":\"shaders\\/white\"},{\"title\":\"Marker\",\"icon\":\"filter_marker\",\"fsh\":\"shaders\\/marker2\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"animNoise\":{\"name\":\"assets\\/noise.png\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"hatch\":{\"name\":\"assets\\/marker_hatch.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"noise\":{\"name\":\"assets\\/pencil_disp.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"background\":{\"name\":\"assets\\/paper.png\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"title\":\"Crayon\",\"icon\":\"filter_crayon\",\"fsh\":\"shaders\\/crayon1\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"animNoise\":{\"name\":\"assets\\/noise.png\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"hatch\":{\"name\":\"assets\\/crayon.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"noise\":{\"name\":\"assets\\/pencil_disp.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"background\":{\"name\":\"assets\\/paper.png\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"title\":\"Acryl\",\"icon\":\"filter_acryl\",\"fsh\":\"shaders\\/acryl1\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"hatch\":{\"name\":\"assets\\/acryl.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"noise\":{\"name\":\"assets\\/pencil_disp.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"background\":{\"name\":\"assets\\/paper.png\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"title\":\"Pencil\",\"icon\":\"filter_pencil\",\"fsh\":\"shaders\\/pencil2\",\"textures\":{\"hatch\":{\"name\":\"assets\\/pencil.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"disp\":{\"name\":\"assets\\/pencil_disp.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"background\":{\"name\":\"assets\\/paper.png\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"premium\":\"true\",\"title\":\"Hatching\",\"icon\":\"filter_hatching\",\"fsh\":\"shaders\\/pencilpat2\",\"textures\":{\"patterns\":{\"name\":\"assets\\/hatchings.png\",\"resample\":\"linear\",\"wrap\":\"repeat\"},\"background\":{\"name\":\"assets\\/paper.png\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"title\":\"Watercolor\",\"icon\":\"filter_watercolor\",\"fsh\":\"shaders\\/watercol1\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"hatch\":{\"name\":\"assets\\/watercolor.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"background\":{\"name\":\"assets\\/paper.png\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"title\":\"Smears\",\"icon\":\"filter_smears\",\"fsh\":\"shaders\\/smears\",\"textures\":{\"om\":{\"name\":\"assets\\/smears.jpg\",\"resample\":\"mipmap\"}}},{\"title\":\"Shadow\",\"icon\":\"filter_shadow\",\"fsh\":\"shaders\\/pencil\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"animNoise\":{\"name\":\"assets\\/noise.png\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"title\":\"Canvas\",\"icon\":\"filter_canvas\",\"fsh\":\"shaders\\/export_diflines1\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"basetex\":{\"name\":\"assets\\/oilcanvas.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"premium\":\"true\",\"title\":\"Carving\",\"icon\":\"filter_carving\",\"fsh\":\"shaders\\/export_carving\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"basetex\":{\"name\":\"assets\\/wood.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"premium\":\"true\",\"title\":\"Woodwork\",\"icon\":\"filter_woodwork\",\"fsh\":\"shaders\\/export_carvingstamp\",\"generate_outline_blurmaps\":\"true\"},{\"premium\":\"true\",\"title\":\"Stamp\",\"icon\":\"filter_stamp\",\"fsh\":\"shaders\\/stamp\"},{\"premium\":\"true\",\"title\":\"Fairy\",\"icon\":\"filter_fairy\",\"fsh\":\"shaders\\/export_bloom\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"overlay\":{\"name\":\"assets\\/fairy.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"}}},{\"title\":\"Candy\",\"icon\":\"filter_candy\",\"fsh\":\"shaders\\/export_glasstiles\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"specularMap\":{\"name\":\"assets\\/candy_map.jpg\",\"resample\":\"linear\",\"wrap\":\"clamp\"}}},{\"title\":\"Shiny\",\"icon\":\"filter_shiny\",\"fsh\":\"shaders\\/export_glasstiles2\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"bumpmap\":{\"name\":\"assets\\/shiny_bump.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"specularMap\":{\"name\":\"assets\\/shiny_map.jpg\",\"resample\":\"linear\",\"wrap\":\"clamp\"}}},{\"title\":\"Glass\",\"icon\":\"filter_glass\",\"fsh\":\"shaders\\/export_refract1\",\"generate_outline_blurmaps\":\"true\",\"textures\":{\"bumpmap\":{\"name\":\"assets\\/glass_bump.jpg\",\"resample\":\"mipmap\",\"wrap\":\"repeat\"},\"specularMap\":{\"name\":\"assets\\/bg.jpg\",\"resample\":\"linear\",\"wrap\":\"clamp\"}}}]",JsonElement.class).getAsJsonArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effects;
    }


    public void shareDrawing() {
        // The file name is fixed, so each share replaces the last one. The old file is deleted
        // even when there is no exportView to capture from.
        File shareFile = new File(ColoringApplication.getAppDir(), "zalradex.jpg");
        shareFile.delete();
        if (exportView != null) {
            // The drawing id from the launching intent is passed on unchanged to ShareActivity.
            String sessionId = getIntent().getStringExtra("drawing");
            Bitmap bmp = exportView.captureBitmap();
            try {
                FileOutputStream fos = new FileOutputStream(shareFile);
                // JPEG at quality 85. A failed write is logged and the share screen is not opened.
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("drawing", sessionId);
            intent.putExtra("path", shareFile.getAbsolutePath());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_export);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only the up arrow is shown, and onOptionsItemSelected turns it into a back press.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        typeface = Typeface.createFromAsset(getAssets(), "MuseoSansRounded-300.otf");
        effects = parseEffects();

        effectScroll = (RecyclerView) findViewById(R.id.effect_scroll);
        // A horizontal, non-reversed list, so the effects run left to right in array order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectScroll.setLayoutManager(linearLayoutManager);
        effectScroll.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows are built in code and left empty here, because bindEffectItem sets their
                // text, padding and drawables on every bind.
                TextView tv = new TextView(ExportActivity.this);
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new EffectViewHolder(tv);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                // position and effect are final so the click listener works on the row as it was
                // bound.
                final JsonObject effect = effects.get(position).getAsJsonObject();
                bindEffectItem((TextView) holder.itemView, effect);
                // The selected state drives both the text ColorStateList and the stroke selector
                // layer.
                holder.itemView.setSelected(selectedIndex == position);
                holder.itemView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // notifyDataSetChanged rebinds every row, so the old row loses its
                        // selected state and the new one gains it. Each rebind also rebuilds that
                        // row's drawables.
                        selectedIndex = position;
                        if (exportView != null) {
                            exportView.setLook(effect);
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return effects.size();
            }
        });
        // Adds an over-scroll bounce at the horizontal ends of the strip.
        OverScrollDecoratorHelper.setUpOverScroll(effectScroll, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        exportView = (ExportView)findViewById(R.id.export_view);
        // The view is given the progress view before any texture setup is queued.
        exportView.fadingView = findViewById(R.id.progressView);
        // texture setup has to run on the GL thread
        exportView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Each texture id comes from an intent extra and defaults to 0 when that extra is
                // absent.
                exportView.setTexture(getIntent().getIntExtra("texture", 0));
                exportView.setOutlineTexture(getIntent().getIntExtra("outline", 0));
                exportView.setIndexTexture(getIntent().getIntExtra("indexTexture", 0));
                // Reads selectedIndex when the runnable runs on the GL thread, not when it is
                // queued.
                JsonObject look = effects.get(selectedIndex).getAsJsonObject();
                exportView.setLook(look);
            }
        });

        // The done button is the only path to sharing.
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDrawing();
            }
        });

        // Attaches the ad screen here, and onDestroy detaches it.
        AdManager.getInstance().attachScreen(this);
        AdManager.getInstance().show(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // For home, super runs first and then onBackPressed, which leaves the screen. Every item,
        // handled or not, returns true.
        if (item.getItemId() == android.R.id.home) {
            Log.d("ExportActivity", "pressed home");
            super.onOptionsItemSelected(item);
            onBackPressed();
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdManager.getInstance().detachScreen(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the analytics resume call in onResume, so each visible period of the screen
        // gets its own session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

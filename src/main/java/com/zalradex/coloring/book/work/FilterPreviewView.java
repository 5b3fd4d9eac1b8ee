/*
 * Shows a filtered preview of a saved coloring by combining its colored image with the template
 * line art in one of three border styles, then running a GPUImage filter chain over the result.
 * loadTemplate fetches both bitmaps through Picasso on the shared executor and posts applyFilter
 * to the UI thread. applyFilter either downloads the filter's image first, finishing in
 * loadTarget, or filters straight away. The three composites are built lazily and cached until the
 * view detaches. setImageBitmap recycles the previous preview whenever a different one replaces
 * it.
 */
package com.zalradex.coloring.book.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalradex.coloring.book.util.BookTemplate;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FilterPreviewView extends ImageView {
    private GPUImage gpuImage;
    private Bitmap srcBitmap;
    private Bitmap tplBitmap;
    private Bitmap previewBitmap;
    private Bitmap blackBorderBitmap;
    private Bitmap whiteBorderBitmap;
    private Bitmap noBorderBitmap;
    private FilterItem filterItem;
    /**
     * 0 selects the black-border composite, 1 the white one, and 2 no border. Any other value
     * falls back to black.
     */
    private int borderStyle = 0;
    private Handler handler = new Handler();
    private BookTemplate template;
    private boolean vignette;

    public FilterPreviewView(Context context) {
        super(context);
        initGpuImage(context, null, 0);
    }

    public FilterPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGpuImage(context, attrs, 0);
    }

    public FilterPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGpuImage(context, attrs, defStyle);
    }

    private void initGpuImage(Context context, AttributeSet attrs, int defStyle) {
        gpuImage = new GPUImage(context);
    }

    /**
     * Kept in a field because Picasso holds Targets only weakly, so a local Target could be
     * collected before the image arrives.
     */
    private Target loadTarget = new Target() {


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            gpuImage.deleteImage();
            if (borderStyle == 2) {
                gpuImage.setImage(getNoBorderBmp());
            } else if (borderStyle == 1) {
                gpuImage.setImage(getWhiteBorderBmp());
            } else {
                gpuImage.setImage(getBlackBorderBmp());
            }
            String filterName = (null == filterItem ? null : filterItem.name);
            // The downloaded image goes into the chain alongside the border style and vignette
            // flag.
            gpuImage.setFilter(FilterItem.buildFilterChain(filterName, bitmap, borderStyle, isVignette()));
            setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    public void applyFilter() {
        // Both bitmaps come from loadTemplate, so calls made before it finishes do nothing.
        if (null == tplBitmap || null == srcBitmap) {
            return;
        }

        // download filter image first
        if (filterItem != null && !TextUtils.isEmpty(filterItem.imageUrl)) {
            // The filter image is scaled to fit within the colored image's size without cropping.
            Picasso.with(getContext()).load(filterItem.imageUrl).config(Bitmap.Config.ARGB_8888).resize(srcBitmap.getWidth(), srcBitmap.getHeight()).centerInside().into(loadTarget);
        } else {
            gpuImage.deleteImage();
            if (borderStyle == 2) {
                gpuImage.setImage(getNoBorderBmp());
            } else if (borderStyle == 1) {
                gpuImage.setImage(getWhiteBorderBmp());
            } else {
                gpuImage.setImage(getBlackBorderBmp());
            }
            gpuImage.setFilter(FilterItem.buildFilterChain(null, null, borderStyle, isVignette()));
            setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        }

    }

    private void recyclePreview() {
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (blackBorderBitmap != null) {
            blackBorderBitmap.recycle();
            blackBorderBitmap = null;
        }
        if (whiteBorderBitmap != null) {
            whiteBorderBitmap.recycle();
            whiteBorderBitmap = null;
        }
        if (noBorderBitmap != null) {
            noBorderBitmap.recycle();
            noBorderBitmap = null;
        }
    }

    public void loadTemplate(final BookTemplate template) {
        this.template = template;
        ColoringWork.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    srcBitmap = Picasso.with(getContext()).load(template.getDisplayUrl()).get();
                    // The line art is resized and center-cropped to exactly the colored image's
                    // size, so the composites line up pixel for pixel.
                    tplBitmap = Picasso.with(getContext()).load(template.getIndexUrl()).resize(srcBitmap.getWidth(), srcBitmap.getHeight()).centerCrop().get();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyFilter();
                        }
                    });
                    // Builds the no-border composite in advance on the background thread.
                    // getNoBorderBmp is synchronized, so a UI-thread call waits instead of
                    // building a second copy.
                    getNoBorderBmp();
                } catch (Exception e) {

                }
            }
        });
    }

    public boolean isVignette() {
        return vignette;
    }

    public Bitmap getBlackBorderBmp() {
        // Built on first use and reused until recyclePreview. The white and no-border variants
        // follow the same pattern.
        blackBorderBitmap = blackBorderBitmap == null ? FilterItem.overlay(getContext(), srcBitmap, tplBitmap) : blackBorderBitmap;
        return blackBorderBitmap;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public FilterItem getFilterItem() {
        return filterItem;
    }

    public synchronized Bitmap getNoBorderBmp() {
        noBorderBitmap = noBorderBitmap == null ? FilterItem.applyTexture(getContext(), srcBitmap, tplBitmap) : noBorderBitmap;
        return noBorderBitmap;
    }

    public Bitmap getPreviewBmp() {
        return previewBitmap;
    }

    public Bitmap getSrcBmp() {
        return srcBitmap;
    }

    public Bitmap getTplBmp() {
        return tplBitmap;
    }

    public Bitmap getWhiteBorderBmp() {
        whiteBorderBitmap = whiteBorderBitmap == null ? FilterItem.applyTextureOnWhite(getContext(), srcBitmap, tplBitmap) : whiteBorderBitmap;
        return whiteBorderBitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        // After the loader's work on the same single thread, which may still build a bitmap.
        ColoringWork.executor.execute(new Runnable() {
            @Override
            public void run() {
                recyclePreview();
            }
        });
        if (template != null) {
            // Clears cached loads so the next preview rereads files that may have been saved
            // since.
            Picasso.with(getContext()).invalidate(template.getDisplayUrl());
            Picasso.with(getContext()).invalidate(template.getIndexUrl());
        }
        super.onDetachedFromWindow();
    }

    public void setBlackBorderBmp(Bitmap blackBorderBitmap) {
        this.blackBorderBitmap = blackBorderBitmap;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setFilterItem(FilterItem filterItem) {
        this.filterItem = filterItem;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The old preview is recycled only when a different bitmap replaces it, so setting the
        // same one twice does not recycle it.
        if (previewBitmap != bitmap) {
            if (previewBitmap != null) {
                previewBitmap.recycle();
            }
        }
        previewBitmap = bitmap;
        super.setImageBitmap(previewBitmap);
    }

    public void setNoBorderBmp(Bitmap noBorderBitmap) {
        // Replaces the cached composite without recycling the old one, as do the other setters
        // here.
        this.noBorderBitmap = noBorderBitmap;
    }

    public void setPreviewBmp(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public void setSrcBmp(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    public void setTplBmp(Bitmap tplBitmap) {
        this.tplBitmap = tplBitmap;
    }

    public void setVignette(boolean vignette) {
        this.vignette = vignette;
    }

    public void setWhiteBorderBmp(Bitmap whiteBorderBitmap) {
        this.whiteBorderBitmap = whiteBorderBitmap;
    }

}

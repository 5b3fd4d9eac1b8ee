// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), an OpenGL ES renderer that cannot
// run under Robolectric: it keeps the image and filter it is given and hands the image back.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void deleteImage() {
        image = null;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** The filter is not rendered: a copy of the image given comes back. */
    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }
}

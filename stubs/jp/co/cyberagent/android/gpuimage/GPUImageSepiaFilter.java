// Stand-in for GPUImage's GPUImageSepiaFilter: a plain holder.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
}

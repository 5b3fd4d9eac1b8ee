// Stand-in for GPUImage's GPUImageVignetteFilter: a plain holder.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {
}

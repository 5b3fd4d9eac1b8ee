// Stand-in for GPUImage's GPUImageGrayscaleFilter: a plain holder.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}

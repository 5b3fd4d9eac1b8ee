// Stand-in for GPUImage's GPUImageFilter: a plain holder, nothing is rendered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}

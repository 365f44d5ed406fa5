package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the renderer's filter: no shader, a picture passes unchanged.
 */
public class GPUImageFilter {
}

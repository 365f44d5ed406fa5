package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

/**
 * Stand-in for the GPU filter renderer. A renderer is not rebuilt: no shader runs and nothing of
 * the camera preview is drawn, so a picture passes through a filter unchanged.
 */
public class GPUImage {
    /**
     * Sphere radius for the live camera preview.
     */
    public static final float FISHEYERADIUS = 0.45f;
    /**
     * Sphere radius for a still picture.
     */
    public static final float FISHEYERADIUSFORPICTURE = 0.5f;

    public Bitmap mCurrentBitmap;
    private GPUImageFilter mFilter = new GPUImageFilter();

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setUpCamera(Camera camera) {
        camera.startPreview();
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap;
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}

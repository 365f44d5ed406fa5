package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Stand-in for the renderer's filter of that name: it keeps the values it is given.
 */
public class GPUImageSphereRefractionFilter extends GPUImageFilter {
    private float aspectRatio;
    private float radius;
    private PointF center;
    private float refractiveIndex;

    public GPUImageSphereRefractionFilter(float aspectRatio, float radius, PointF center, float refractiveIndex) {
        this.aspectRatio = aspectRatio;
        this.radius = radius;
        this.center = center;
        this.refractiveIndex = refractiveIndex;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}

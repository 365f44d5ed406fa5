package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Stand-in for the renderer's filter of that name: it keeps the values it is given.
 */
public class GPUImageGlassSphereStyle2Filter extends GPUImageFilter {
    private PointF center;
    private float radius;
    private float aspectRatio;
    private float refractiveIndex;

    public GPUImageGlassSphereStyle2Filter(PointF center, float radius, float aspectRatio, float refractiveIndex) {
        this.center = center;
        this.radius = radius;
        this.aspectRatio = aspectRatio;
        this.refractiveIndex = refractiveIndex;
    }
}

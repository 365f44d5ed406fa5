/*
 * Opens the back camera on each resume, feeds its preview into a GPUImageView and applies one of
 * four sphere filters chosen by a stored index, then releases the camera on pause. The filter
 * dialog maps the chosen filter's class back to that index and saves it, so the next resume and
 * the next launch start with the same style. A capture decodes the JPEG, renders it again through
 * the view's current filter, writes it to a fixed temp file under external storage and only then
 * starts the editor.
 */
package com.pelvara.android.instafisheyecamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.beltezo.android.commonandroid.file.FileSupport;
import com.beltezo.android.commonandroid.service.BaseImageService;
import com.beltezo.android.commonandroid.util.InstaFrameSpreadUtil;
import com.pelvara.android.instafisheyecamera.utils.GPUImageFilterTools;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereStyle2Filter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereStyle2RefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Camera screen. It shows the back camera through the stored fish-eye style, and the picture it
 * takes, with that style, becomes the temp image that PhotoEdit opens.
 */
public class FishEyeCameraActivity extends AppCompatActivity implements View.OnClickListener {
    private GPUImageView mGPUImageView;
    private GPUImageFilter mFilter;
    private Camera mCamera;
    /**
     * Preview height divided by width, set in onResume and handed to the filter dialog so the
     * filters it builds match the preview's shape.
     */
    private float mCurAsptio;
    /**
     * Expected to be 0 to 3; for any other value onResume sets no filter at all.
     */
    private int selectedFishEyeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        setContentView(R.layout.activity_camera);

        mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
        findViewById(R.id.button_choose_filter).setOnClickListener(this);
        findViewById(R.id.button_capture).setOnClickListener(this);
        // Read once per creation; onResume uses it on every resume, and the dialog listener
        // overwrites it.
        selectedFishEyeIndex = InstaFrameSpreadUtil.getCameraSelectedIndex(this);
    }

    /**
     * The back camera is held only while the screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Opened again on every resume because onPause releases it, so the camera is never held
        // while the screen is hidden.
        mCamera = Camera.open();
        mGPUImageView.mGPUImage.setUpCamera(mCamera);
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // Height over width, e.g. a 640 by 480 preview gives 480 / 640 = 0.75.
        float aspect = (float) size.height / (float) size.width;
        mCurAsptio = aspect;
        // This index order must match the mapping in the dialog listener: 0 sphere refraction, 1
        // glass sphere style 2, 2 sphere style 2 refraction, 3 glass sphere.
        if (selectedFishEyeIndex == 0) {
            switchFilterTo(new GPUImageSphereRefractionFilter(aspect, GPUImage.FISHEYERADIUS, new PointF(0.5f, 0.5f), 0.5f));
        } else if (selectedFishEyeIndex == 1) {
            switchFilterTo(new GPUImageGlassSphereStyle2Filter(new PointF(0.5f, 0.5f), 0.28f, aspect, 0.71f));
        } else if (selectedFishEyeIndex == 2) {
            switchFilterTo(new GPUImageSphereStyle2RefractionFilter(aspect, GPUImage.FISHEYERADIUS, new PointF(0.5f, 0.5f), -0.71f));
        } else if (selectedFishEyeIndex == 3) {
            switchFilterTo(new GPUImageGlassSphereFilter(aspect, GPUImage.FISHEYERADIUS, new PointF(0.5f, 0.5f), 0.5f));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // Preview is stopped before release; clearing the field lets onResume reopen it and
            // makes a second onPause do nothing.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        mFilter = filter;
        mGPUImageView.setFilter(mFilter);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.button_choose_filter) {
            GPUImageFilterTools.showDialog(this, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                @Override
                public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
                    // A filter that is none of the three checked classes is recorded as index 1.
                    if (filter instanceof GPUImageSphereRefractionFilter) {
                        selectedFishEyeIndex = 0;
                    } else if (filter instanceof GPUImageSphereStyle2RefractionFilter) {
                        selectedFishEyeIndex = 2;
                    } else if (filter instanceof GPUImageGlassSphereFilter) {
                        selectedFishEyeIndex = 3;
                    } else {
                        selectedFishEyeIndex = 1;
                    }
                    // Saved so that onResume, here and after a restart, rebuilds the same style.
                    InstaFrameSpreadUtil.setCameraSelectedIndex(getApplicationContext(), selectedFishEyeIndex);
                    switchFilterTo(filter);
                }
            }, true, mCurAsptio);
        } else if (view.getId() == R.id.button_capture) {
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    savePicture(data);
                }
            });
        }
    }

    /**
     * The JPEG gets the current filter, becomes ext/app_name/.tmp/tmp.jpg, and the editor opens.
     */
    private void savePicture(byte[] data) {
        // The JPEG is decoded and rendered off-screen through the current filter, so the saved
        // file carries the effect seen in the preview.
        Bitmap bitmap = mGPUImageView.mGPUImage.getBitmapWithFilterApplied(
                BitmapFactory.decodeByteArray(data, 0, data.length));
        // Every capture overwrites this same file.
        File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/.tmp/tmp.jpg");
        // The folder is made first so the write below has somewhere to go.
        FileSupport.createDirectory(file.getParent());
        try {
            new BaseImageService(this).bitmapToFile(bitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 100);
            // The editor starts only after the write succeeded; on IOException the trace is
            // printed and this screen stays.
            startActivity(new Intent(getApplicationContext(), PhotoEdit.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

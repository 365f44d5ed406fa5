/*
 * Runs the camera screen under Robolectric, with a camera shadow that delivers a real JPEG and a
 * media-decoding shadow from TestSupport. The first test follows a capture from the home screen's
 * camera button through the preview, the shutter and the temporary file to the hand-off to
 * PhotoEdit. It also checks that pausing releases the camera. The second test checks that a chosen
 * style is stored and used again by a new camera screen.
 */
package com.pelvara.android.instafisheyecamera;

import static com.beltezo.android.commonandroid.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.ImageView;

import com.beltezo.android.commonandroid.TestSupport;
import com.beltezo.android.commonandroid.util.InstaFrameSpreadUtil;
import com.pelvara.android.instafisheyecamera.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FishEyeCameraActivityTest.ShadowJpegCamera.class, TestSupport.ShadowDecodingMedia.class})
public class FishEyeCameraActivityTest {

    /**
     * Robolectric's camera hands over an empty picture; this one hands over a real JPEG.
     */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * It is static so the test can set the bytes before the click without holding the shadow
         * instance.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, at once and with a null camera; the shutter and raw
            // callbacks are skipped.
            jpeg.onPictureTaken(picture, null);
        }
    }

    @Test
    public void shutterHandsThePictureToTheEditor() throws Exception {
        // The camera permissions are granted before startup, so the screens run as they would
        // after the user allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new PermissionUtil().getCameraPermissions());
        InstaFishEyeHomeActivity home = StartUpActivityTest.startApp();
        home.findViewById(R.id.button_camera).performClick();
        ActivityController<FishEyeCameraActivity> controller =
                Robolectric.buildActivity(FishEyeCameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        FishEyeCameraActivity camera = controller.get();
        Camera device = (Camera) field(camera, "mCamera");
        assertTrue(shadowOf(device).isPreviewing());
        // With no style stored yet, the camera opens with GPUImageSphereRefractionFilter.
        assertTrue(field(camera, "mFilter") instanceof GPUImageSphereRefractionFilter);

        // A solid blue 64×48 picture lets the saved file's size and colour be traced back to it.
        ShadowJpegCamera.picture = TestSupport.jpeg(64, 48, 0xff0000ff);
        camera.findViewById(R.id.button_capture).performClick();
        File tmp = new File(Environment.getExternalStorageDirectory(), "Fish Eye/.tmp/tmp.jpg");
        Bitmap saved = BitmapFactory.decodeFile(tmp.getPath());
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
        int pixel = saved.getPixel(10, 10);
        // JPEG is lossy, so the colour check allows a margin instead of an exact pixel value.
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 15);

        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoEdit.class.getName(), next.getComponent().getClassName());
        controller.pause();
        assertTrue(shadowOf(device).isReleased());
        PhotoEdit editor = Robolectric.buildActivity(PhotoEdit.class, next).setup().get();
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) editor.findViewById(R.id.edit_imageview)).getDrawable()).getBitmap();
        // The editor shows the captured picture at its full 64-pixel width.
        assertEquals(64, shown.getWidth());

        // Resuming before back returns the screen to the active state a user pressing back would
        // meet.
        controller.resume();
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void chosenStyleIsStoredAndReopened() throws Exception {
        FishEyeCameraActivity camera = Robolectric.buildActivity(FishEyeCameraActivity.class).setup().get();
        camera.findViewById(R.id.button_choose_filter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, shadowOf(dialog).getItems().length);
        // Index 3 is the fourth and last style; choosing it stores the index and switches the
        // filter at once.
        shadowOf(dialog).clickOnItem(3);
        assertEquals(3, InstaFrameSpreadUtil.getCameraSelectedIndex(camera));
        assertTrue(field(camera, "mFilter") instanceof GPUImageGlassSphereFilter);

        FishEyeCameraActivity reopened = Robolectric.buildActivity(FishEyeCameraActivity.class).setup().get();
        // A new camera screen reads the stored index and opens with the same filter.
        assertTrue(field(reopened, "mFilter") instanceof GPUImageGlassSphereFilter);
    }
}

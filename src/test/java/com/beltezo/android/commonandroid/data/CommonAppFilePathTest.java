/*
 * Checks that CommonAppFilePath puts the "Fish Eye" folder under external storage while it is
 * mounted and under the app's files directory once it is removed, and that the derived paths hang
 * off that folder.
 */
package com.beltezo.android.commonandroid.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonAppFilePathTest {

    @Test
    public void pathsFollowTheStorageThatIsThere() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Fish Eye";
        assertEquals(ext, CommonAppFilePath.APP_PATH(app));
        assertEquals(ext + "/.export/export.jpg", CommonAppFilePath.EXPORT_IMAGE_TMP_PATH(app));
        assertEquals(ext + "/.framethumb", CommonAppFilePath.FRAME_THUMB_FOLDER(app));

        // Changing the state halfway shows the paths are worked out on each call rather than kept
        // from the first one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String files = app.getFilesDir().getAbsolutePath() + "/Fish Eye";
        assertEquals(files, CommonAppFilePath.APP_PATH(app));
        assertEquals(files + "/.export/icon.jpg", CommonAppFilePath.ICON_IMAGE_TMP_PATH(app));
        assertEquals(files + "/.export/export_instagram.jpg", CommonAppFilePath.EXPORT_IMAGE_TMP_PATH_FORINSTAGRAM(app));
    }
}

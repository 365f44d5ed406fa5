package com.pelvara.android.instafisheyecamera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The runtime permissions each screen needs, and whether they are all held.
 */
public class PermissionUtil {

    /**
     * The camera, and storage for the picture it writes.
     */
    public String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Unlike the camera set, there is no camera permission here, only storage read and write.
     */
    public String[] getGalleryPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * True only when every one of the permissions is granted.
     */
    public boolean verifyPermissions(Activity activity, String[] permissions) {
        // An empty array gives true. Context.checkSelfPermission exists only from API 23 on.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

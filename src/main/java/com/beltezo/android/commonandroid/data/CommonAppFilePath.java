/*
 * Builds the app's storage paths from one base directory, which is the app name under external
 * storage when that is mounted and under the app's private files directory otherwise. Every other
 * path is that base plus a fixed suffix. Each call recomputes the base, so the result can change
 * if the storage state changes between calls.
 */
package com.beltezo.android.commonandroid.data;

import android.content.Context;
import android.os.Environment;

import com.beltezo.android.commonandroid.R;

public class CommonAppFilePath {
    public static String APP_PATH(Context context){
        if(isExternalStorageAvailable()){
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name);
        }else{
            return context.getFilesDir().getAbsolutePath() + "/" + context.getString(R.string.app_name);
        }
    }

    public static boolean isExternalStorageAvailable(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String FRAME_THUMB_FOLDER(Context context){
        return APP_PATH(context)+"/.framethumb";
    }
    public static final String EXPORT_IMAGE_EXT = ".jpg";
    public static final String EXPORT_IMAGE_TYPE = "image/jpeg";
    public static final String EXPORT_IMAGE_TMP_PATH(Context context){
        // These helpers only build strings; nothing here creates the .export folder.
        return APP_PATH(context)+"/.export/export"+EXPORT_IMAGE_EXT;
    }

    public static final String ICON_IMAGE_TMP_PATH(Context context){
        return APP_PATH(context)+"/.export/icon"+EXPORT_IMAGE_EXT;
    }
    
    public static final String EXPORT_IMAGE_TMP_PATH_FORINSTAGRAM(Context context){
        return APP_PATH(context)+"/.export/export_instagram"+EXPORT_IMAGE_EXT;
    }
}

/*
 * Static helpers over java.io.File check whether a path exists, create directories, delete items,
 * copy bytes into a path and report whether external storage is mounted. Every copy goes through
 * copyInputStreamToPath. The asset and file variants open a stream and hand it over, and that
 * method creates a missing parent directory, copies in 1 KB chunks and closes the stream. Only the
 * instance copyAssetFileToPath reads the Context held by BaseService; every other method is
 * static.
 */
package com.beltezo.android.commonandroid.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseFileService extends BaseService {

    public BaseFileService(Context _ctx) {
        super(_ctx);
    }

    /**
     * A null path returns false instead of throwing; otherwise this reports whether a file or
     * directory exists there.
     */
    public static boolean isItemExisted(String path) {
        if (path != null) {
            File f = new File(path);
            return f.exists();
        } else
            return false;
    }

    /**
     * mkdirs creates every missing ancestor and returns false if the directory already exists or
     * could not be made, and a null path also gives false. A SecurityException is logged and
     * rethrown.
     */
    public static boolean createDirectory(String path) throws SecurityException {
        boolean result = false;
        if (path != null) {
            File f = new File(path);
            try {
                result = f.mkdirs();
            } catch (SecurityException e) {
                Log.d("BaseFileService", "create directory error!");
                throw e;
            }
        }
        return result;
    }

    /**
     * Closes inStream, and on an IOException the file stream too. Returns false without touching
     * anything if any argument is null or the path is empty.
     */
    public static boolean copyInputStreamToPath(InputStream inStream, String path) throws IOException {
        boolean res = false;
        if (inStream != null && path != null && path.length() > 0) {
            File fdir = new File(path);
            OutputStream outStream = null;
            try {
                // The parent is created first so FileOutputStream can open the target. If creation
                // fails, the next line throws FileNotFoundException, which the catch below handles
                // as an IOException.
                if (!BaseFileService.isItemExisted(fdir.getParent()))
                    BaseFileService.createDirectory(fdir.getParent());
                outStream = new FileOutputStream(fdir);
                byte[] buf = new byte[1024];
                int c = 0;
                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes also
                // ends it.
                while ((c = inStream.read(buf)) > 0) {
                    outStream.write(buf, 0, c);
                    outStream.flush();
                }
                // On success both streams are closed here; on an IOException the catch closes them
                // instead before rethrowing.
                outStream.close();
                inStream.close();
                res = true;
            } catch (IOException e) {
                Log.d("BaseFileService", "copy inputstream error!");
                if (outStream != null)
                    outStream.close();
                inStream.close();
                throw e;
            }
        }
        return res;
    }


    /*
     * @params asset_file_path, e.g., test.mp3
     */
    public boolean copyAssetFileToPath(String asset_file_path, String target_path) throws IOException {
        boolean res = false;
        if (asset_file_path != null && asset_file_path.length() > 0 && target_path != null && target_path.length() > 0) {
            AssetManager am = this.ctx.getAssets();
            try {
                InputStream inStream = am.open(asset_file_path);
                res = BaseFileService.copyInputStreamToPath(inStream, target_path);
            } catch (IOException e) {
                Log.d("BaseFileService", "copy asset file error!");
                throw e;
            }
        }
        return res;
    }

    /*
     * @params asset_file_path, e.g., test.mp3
     */
    public static boolean copyAssetFileToPath(Context ctx, String asset_file_path, String target_path) throws IOException {
        boolean res = false;
        if (asset_file_path != null && asset_file_path.length() > 0 && target_path != null && target_path.length() > 0) {
            AssetManager am = ctx.getAssets();
            try {
                InputStream inStream = am.open(asset_file_path);
                res = BaseFileService.copyInputStreamToPath(inStream, target_path);
            } catch (IOException e) {
                Log.d("BaseFileService", "copy asset file error!");
                throw e;
            }
        }
        return res;
    }

    /**
     * A missing or unreadable source makes the FileInputStream constructor throw
     * FileNotFoundException, which is logged and rethrown.
     */
    public static boolean copyFileToPath(String file_path, String target_path) throws IOException {
        boolean res = false;
        try {
            FileInputStream finStream = new FileInputStream(file_path);
            res = BaseFileService.copyInputStreamToPath(finStream, target_path);
            // A target that copies nothing leaves the source open.
            if (!res)
                finStream.close();
        } catch (IOException e) {
            Log.d("BaseFileService", "copyFileToPath error!");
            throw e;
        }
        return res;
    }


    /**
     * 判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    public static boolean hasSDCard() {
        // This returns true only when the state equals MEDIA_MOUNTED, so a read-only mount, which
        // reports a different state, gives false.
        if (android.os.Environment.MEDIA_MOUNTED.equals(
                android.os.Environment.getExternalStorageState())) {
            return true;
        } else
            return false;
    }


    /**
     * File.delete removes a file or an empty directory and returns false when nothing was deleted.
     */
    public static boolean deleteItem(String file_path) {
        File f = new File(file_path);
        return f.delete();
    }


}

/*
 * Static helpers for common file work: existence checks, reading and writing text, creating
 * directories, copying streams, files and assets, and saving image bytes or bitmaps. The copy
 * methods all go through copyInputStreamToPath, which creates the destination's parent folder,
 * copies in 1024-byte chunks and closes the input it was given. Failures are reported in two ways:
 * some methods catch and print exceptions and return false or a partial result, while others log
 * and rethrow. The only instance method reaches assets through the Context kept by BaseSupport.
 */
package com.beltezo.android.commonandroid.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

public class FileSupport extends BaseSupport {

    /**
     * 文件或者目录是否存在
     *
     * @param path 目录或者文件路径
     * @return true or false
     */
    public static boolean isItemExisted(String path) {
        // A null path counts as missing rather than throwing.
        return null != path ? (new File(path)).exists() : false;
    }

    /**
     * 将一个String写入到文件中
     *
     * @param str      要写入的String内容
     * @param filePath 文件路径
     * @return true or false
     */
    public static boolean string2File(String str, String filePath) {

        boolean isSaved = false;
        File file = new File(filePath);
        BufferedReader in = null;
        BufferedWriter out = null;
        try {

            // FileWriter needs the parent folders to exist, so they are made first.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            in = new BufferedReader(new StringReader(str));
            // FileWriter uses the platform default charset and replaces any existing content of
            // the file.
            out = new BufferedWriter(new FileWriter(file));
            int c;
            char[] buff = new char[DEFAULT_BUFFER_SIZE];
            while ((c = in.read(buff)) != -1) {
                out.write(buff, 0, c);
            }
            out.flush();
            in.close();
            out.close();
            // This is set only after every char has been written and flushed, so any IOException
            // leaves it false.
            isSaved = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The streams are closed again here so that an exception partway through still
            // releases them; closing an already closed reader or writer is allowed.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSaved;
    }

    public static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * 将文件转化为一个String
     *
     * @param fileName    程序员要转化的文件名称
     * @param decode_type 传送的编码格式，决定了输入流按照什么样的格式来读取文件内容
     * @return String 要转化的字符串
     */
    public static String file2String(String fileName, String decode_type) {
        File file = new File(fileName);
        StringWriter writer = new StringWriter();
        InputStreamReader reader = null;
        try {
            // A null or blank encoding falls back to the platform default. Any other value is used
            // as a charset name, and an unknown name throws, which the catch below swallows.
            if (null == decode_type || "".equals(decode_type.trim())) {
                reader = new InputStreamReader(new FileInputStream(file));
            } else {
                reader = new InputStreamReader(new FileInputStream(file), decode_type);
            }
            int c;
            char[] buff = new char[DEFAULT_BUFFER_SIZE];
            while (-1 != (c = reader.read(buff))) {
                writer.write(buff, 0, c);
            }
        } catch (Exception e) {
            // Any failure, including a missing file, is only printed; the method returns whatever
            // was read so far, which is an empty string if opening failed.
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return writer.toString();
    }

    /**
     * 创建目录，创建指定路径的目录和所有不存在的父目录。如果创建失败返回false
     *
     * @param dirPath 目录路径
     * @return true or false
     * @throws SecurityException 没有创建权限时抛出异常
     */
    public static boolean createDirectory(String dirPath) throws SecurityException {
        boolean bRet = false;
        if (null != dirPath) {
            File file = new File(dirPath);
            try {
                // mkdirs() returns false when the directory already exists, so false does not
                // always mean a failure.
                bRet = file.mkdirs();
            } catch (SecurityException e) {
                Log.d("BaseFileService", "create directory error!");
                throw e;
            }
        }
        return bRet;
    }

    /**
     * 拷贝inputStream中的数据到指定路径中
     *
     * @param input    InputStream
     * @param destPath 目标保存路径
     * @return true or false
     * @throws IOException
     */
    public static boolean copyInputStreamToPath(InputStream input, String destPath) throws IOException {
        boolean ret = false;
        if ((null != input) && (null != destPath) && destPath.length() > 0) {
            File destFile = new File(destPath);
            OutputStream fos = null;
            try {
                // getParent() is null for a bare file name. isItemExisted treats that as missing
                // and createDirectory then does nothing, so the file is opened relative to the
                // current directory.
                if (!isItemExisted(destFile.getParent())) {
                    createDirectory(destFile.getParent());
                }
                fos = new FileOutputStream(destFile);
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                int numRead = 0;
                // The loop ends when read() reports no more bytes. The input is closed afterwards,
                // so callers must not reuse it.
                while ((numRead = input.read(buffer)) > 0) {
                    fos.write(buffer, 0, numRead);
                    fos.flush();
                }
                fos.close();
                input.close();
                ret = true;
            } catch (IOException e) {
                Log.d("BaseFileService", "copy inputstream error!");
                // Both streams are closed on failure too.
                if (null != fos) {
                    fos.close();
                }
                input.close();
                throw e;
            }
        }
        return ret;
    }

    /**
     * 将指定Path的文件拷贝到destPath中
     *
     * @param srcPath  源文件路径
     * @param destPath 目标拷贝路径
     * @return true or false
     * @throws IOException
     */
    public static boolean copyFileToPath(String srcPath, String destPath) throws IOException {
        try {
            InputStream input = new FileInputStream(srcPath);
            // copyInputStreamToPath closes the stream itself, both on success and on IOException.
            boolean copied = copyInputStreamToPath(input, destPath);
            // A destination that copies nothing leaves the source open.
            if (!copied) {
                input.close();
            }
            return copied;
        } catch (IOException e) {
            Log.d("BaseFileService", "copyFileToPath error!");
            throw e;
        }
    }

    /**
     * 删除文件或目录
     *
     * @param filePath 目录或文件路径
     * @return true or false
     */
    public static boolean deleteItem(String filePath) {
        File f = new File(filePath);
        // As with File.delete(), this returns false for a missing path or a non-empty directory.
        return f.delete();
    }

    public FileSupport(Context ctx) {
        super(ctx);
    }

    /**
     * 将assets中的一个文件拷贝到指定路径中
     *
     * @param assetPath asset文件路径
     * @param destPath  目标文件路径
     * @return true or false
     * @throws IOException
     */
    public boolean copyAssetFileToPath(String assetPath, String destPath) throws IOException {
        boolean bRet = false;
        if ((null != assetPath) && (assetPath.length() > 0) &&
                (null != destPath) && (destPath.length() > 0)) {
            // This uses the Context stored by BaseSupport, and the static overload below does the
            // same work with a Context the caller supplies.
            AssetManager am = ctx.getAssets();
            try {
                // am.open throws IOException for a missing asset, which is logged and rethrown.
                bRet = copyInputStreamToPath(am.open(assetPath), destPath);
            } catch (IOException e) {
                Log.d("BaseFileService", "copy asset file error!");
                throw e;
            }
        }
        return bRet;
    }

    /**
     * 将assets中的一个文件拷贝到指定路径中
     *
     * @param ctx       传入一个Context，用于访问assets
     * @param assetPath asset文件路径
     * @param destPath  目标文件路径
     * @return true or false
     * @throws IOException
     */
    public static boolean copyAssetFileToPath(Context ctx, String assetPath, String destPath) throws IOException {
        boolean bRet = false;
        if ((null != assetPath) && (assetPath.length() > 0) &&
                (null != destPath) && (destPath.length() > 0)) {
            AssetManager am = ctx.getAssets();
            try {
                bRet = copyInputStreamToPath(am.open(assetPath), destPath);
            } catch (IOException e) {
                Log.d("BaseFileService", "copy asset file error!");
                throw e;
            }
        }
        return bRet;
    }

    /**
     * 判断SDCard是否挂在上
     *
     * @return true or false
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 存储图片 "sdcard1/abc/x_?.jpg"
     *
     * @param path    "sdcard1/abc"
     * @param imgname "x_1.jpg"
     * @param buffer  要保存图片的字节
     */
    public static void saveImageFile(String path, String imgname, byte[] buffer) throws IOException {
        // A directory that cannot be made is not reported here; in that case the FileOutputStream
        // below fails with FileNotFoundException.
        if (!isItemExisted(path)) {
            createDirectory(path);
        }
        // Example: path "sdcard1/abc" and imgname "x_1.jpg" give "sdcard1/abc/x_1.jpg".
        String save_file = path + "/" + imgname;
        // Any existing file of that name is overwritten.
        FileOutputStream fos = new FileOutputStream(new File(save_file));
        try {
            fos.write(buffer, 0, buffer.length);
        } finally {
            fos.close();
        }

    }

    /**
     * 存储图片
     *
     * @param bmp      图片
     * @param filename 文件名(没有文件类型)
     * @param path     存储路径
     * @return true or false
     * @throws FileNotFoundException 文件找不到异常
     */
    static boolean saveBitmap2file(Bitmap bmp, String filename, String path) throws FileNotFoundException {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        FileOutputStream stream = null;
        try {
            // Path and filename are joined with no separator, so path must end with "/": path
            // "/a/" and filename "b" give "/a/b", with no extension unless the filename carries
            // one. The image is written as JPEG at quality 100, the highest setting.
            stream = new FileOutputStream(path + filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        // compress returns false when encoding fails. That result is returned unless closing the
        // stream fails, which also yields false.
        boolean saved = bmp.compress(format, quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return saved;
    }

    /**
     * 获取SDCard的目录路径功能
     *
     * @return 路径
     */
    public static String getSDRootDir() {
        // This returns the external storage root whether or not it is mounted; hasSDCard() tells
        // whether it can be used.
        return Environment.getExternalStorageDirectory().toString();
    }
}

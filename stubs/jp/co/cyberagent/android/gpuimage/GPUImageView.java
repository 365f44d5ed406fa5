package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the renderer's view: it shows the current picture as it is, and decodes and saves
 * it for real.
 */
public class GPUImageView extends ImageView {
    public GPUImage mGPUImage = new GPUImage();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
        requestRender();
    }

    public void requestRender() {
        invalidate();
    }

    /**
     * Decodes the picture through the ContentResolver, shows it, then sends the handler a message.
     */
    public void setImage(Uri uri, Handler handler) {
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            mGPUImage.mCurrentBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setImageBitmap(mGPUImage.mCurrentBitmap);
        handler.sendEmptyMessage(0);
    }

    /**
     * Writes the current picture as JPEG to folderName/fileName on external storage, off the main
     * thread; the listener hears of it on the main thread.
     */
    public void saveToPictures(final String folderName, final String fileName,
                               final GPUImage.OnPictureSavedListener listener) {
        final Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied(mGPUImage.mCurrentBitmap);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The path is relative to the storage root, not the Pictures folder the library
                // uses, and no media scan follows.
                final File file = new File(Environment.getExternalStorageDirectory(), folderName + "/" + fileName);
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPictureSaved(Uri.fromFile(file));
                    }
                });
            }
        }).start();
    }
}

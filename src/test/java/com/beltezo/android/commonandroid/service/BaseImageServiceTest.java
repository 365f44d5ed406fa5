/*
 * Checks BaseImageService's decoding, sizing, saving and media-store methods on JPEGs written by
 * TestSupport. The first test gives a 40 by 20 image an EXIF rotation and shows that rotation and
 * sample size are applied; the second works through the sizing arithmetic on a 400 by 200 image;
 * the last registers a content provider of its own under the media authority to see what
 * saveMediaEntry writes and how getImagePath reads it back.
 */
package com.beltezo.android.commonandroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.beltezo.android.commonandroid.TestSupport;
import com.beltezo.android.commonandroid.file.FileSupport;
import com.beltezo.android.commonandroid.struct.TPSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseImageServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BaseImageService service = new BaseImageService(app);

    private void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void exifRotationAndSampleSizeAreApplied() throws Exception {
        File file = TestSupport.writeJpeg(new File(app.getFilesDir(), "turned.jpg"), 40, 20, 0xff0000ff);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A 90 degree rotation swaps the sides, so 40 by 20 decodes as 20 by 40.
        assertSize(20, 40, service.bitmapFromFile(file, 1));
        // Sample size 2 then halves each side: 10 by 20.
        assertSize(10, 20, service.bitmapFromFile(file, 2));
        // A 20 by 20 limit is expected to pick the same sample size of 2 for this image.
        assertSize(10, 20, service.decodeImageFile(file.getPath(), new TPSize(20, 20)));
        // A missing file decodes to null.
        assertNull(service.bitmapFromFile(new File(app.getFilesDir(), "none.jpg"), 1));
    }

    @Test
    public void sizesFollowTheLimits() throws Exception {
        String path = TestSupport.writeJpeg(new File(app.getFilesDir(), "wide.jpg"), 400, 200, 0xff00ff00).getPath();
        TPSize size = service.getImageSizeFromFile(path);
        assertEquals(400, size.width);
        assertEquals(200, size.height);
        // The longest side is scaled to the limit: 400 by 200 with 100 becomes 100 by 50.
        size = service.getScaleSize(path, 100);
        assertEquals(100, size.width);
        assertEquals(50, size.height);
        // Null when the limit is not below the longest side; here 400 equals it.
        assertNull(service.getScaleSize(path, 400));

        // The result follows the larger ratio rounded down: 300 / 100 = 3 here, and 140 / 100 =
        // 1.4 gives 1 below.
        assertEquals(3, service.scaleSampleSize(new TPSize(100, 100), new TPSize(300, 140)));
        assertEquals(1, service.scaleSampleSize(new TPSize(100, 100), new TPSize(140, 140)));
        // Fitting into 100 by 100 is expected to give 200 by 100, not an exact fit, while a box
        // larger than the image leaves it at 400 by 200.
        assertSize(200, 100, BaseImageService.getFitBitmap(path, 100, 100));
        assertSize(400, 200, BaseImageService.getFitBitmap(path, 500, 500));
        // resize is expected to give exactly the requested size.
        assertSize(30, 15, service.resize(BaseImageService.getFitBitmap(path, 500, 500), new TPSize.TPImageSize(30, 15)));

        // Decoding from a stream with a 200 by 100 target is expected to halve the 400 by 200
        // image.
        assertSize(200, 100, service.decodeImageInputStream(new FileInputStream(path), new TPSize(200, 100)));

        // True for a decodable image, false for a text file or a missing one.
        assertTrue(service.checkPicture(path));
        String copy = app.getFilesDir() + "/copy.jpg";
        assertTrue(service.bitmapToFile(BaseImageService.getFitBitmap(path, 500, 500), copy, Bitmap.CompressFormat.JPEG, 90));
        assertTrue(service.checkPicture(copy));
        FileSupport.string2File("plain text", app.getFilesDir() + "/note.txt");
        assertFalse(service.checkPicture(app.getFilesDir() + "/note.txt"));
        assertFalse(service.checkPicture(app.getFilesDir() + "/none.jpg"));
    }

    /**
     * A media store of the test's own: Robolectric's refuses the _data column that the library
     * writes, as a scoped-storage device does.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Inserted rows in order; a row's id in the returned uri is its 1-based position.
         */
        private final List<ContentValues> rows = new ArrayList<ContentValues>();
        /**
         * The last cursor handed out, kept so the test can check the caller closed it.
         */
        private Cursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The first insert gets id 1, which query reads back as rows.get(0).
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            int id = (int) ContentUris.parseId(uri);
            // An unknown id gives an empty cursor that still has both columns.
            if (id >= 1 && id <= rows.size()) {
                cursor.addRow(new Object[]{id, rows.get(id - 1).getAsString("_data")});
            }
            this.cursor = cursor;
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void mediaEntryIsStoredAndFoundByItsId() throws Exception {
        // Registered under the "media" authority that MediaStore uris use, so the library's insert
        // and query reach this provider.
        MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
        String path = TestSupport.writeJpeg(new File(app.getFilesDir(), "Album/shot.jpg"), 8, 8, 0xff000000).getPath();
        Uri uri = BaseImageService.saveMediaEntry(app, path, null, null, 0, 90, null, null);
        ContentValues row = media.rows.get(0);
        assertEquals("shot.jpg", row.getAsString("title"));
        assertEquals("image/jpeg", row.getAsString("mime_type"));
        // The bucket name is expected to be the parent folder's name in lower case: "Album"
        // becomes "album".
        assertEquals("album", row.getAsString("bucket_display_name"));
        assertTrue(row.getAsLong("datetaken") > 0);
        // The id in the returned uri leads back to the stored path.
        assertEquals(path, service.getImagePath((int) ContentUris.parseId(uri)));
        // getImagePath is expected to close its cursor for a found id and for a missing one alike.
        assertTrue(media.cursor.isClosed());
        assertNull(service.getImagePath(99));
        assertTrue(media.cursor.isClosed());
        // A file that does not exist gets no entry and a null uri.
        assertNull(BaseImageService.saveMediaEntry(app, app.getFilesDir() + "/none.jpg", null, null, 0, 0, null, null));
    }
}

/*
 * Checks FileSupport and BaseFileService on real files under the app's files directory: a string
 * round trip, stream, file and asset copies that create their target folders, image saving, and
 * deletion and existence checks. Paths are reused within each test, so later steps rely on files
 * that earlier steps wrote.
 */
package com.beltezo.android.commonandroid.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beltezo.android.commonandroid.service.BaseFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileSupportTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final String root = app.getFilesDir().getPath();

    @Test
    public void stringRoundTripsThroughAFile() {
        String path = root + "/new/text.txt";
        assertTrue(FileSupport.string2File("Grüße\nzwei", path));
        // Non-ASCII text is expected to survive being written and read back as UTF-8.
        assertEquals("Grüße\nzwei", FileSupport.file2String(path, "UTF-8"));
        // A missing file reads as an empty string, not null.
        assertEquals("", FileSupport.file2String(root + "/missing.txt", "UTF-8"));
    }

    @Test
    public void copiesLandInFoldersMadeForThem() throws Exception {
        assertTrue(FileSupport.copyInputStreamToPath(new ByteArrayInputStream("abc".getBytes()), root + "/a/b/c.txt"));
        // A null stream makes the copy return false.
        assertFalse(FileSupport.copyInputStreamToPath(null, root + "/a/none.txt"));
        assertTrue(FileSupport.copyFileToPath(root + "/a/b/c.txt", root + "/d/c.txt"));
        // Relies on an asset named sample.txt that holds "asset text" followed by a newline.
        assertTrue(new FileSupport(app).copyAssetFileToPath("sample.txt", root + "/e/sample.txt"));
        // A null charset is accepted when reading.
        assertEquals("asset text\n", FileSupport.file2String(root + "/e/sample.txt", null));
        assertEquals("abc", FileSupport.file2String(root + "/d/c.txt", null));

        FileSupport.saveImageFile(root + "/img", "x_1.jpg", new byte[]{1, 2, 3});
        assertEquals(3, new File(root + "/img/x_1.jpg").length());

        // A folder that still holds a file is not deleted; once the file is gone it is.
        assertFalse(FileSupport.deleteItem(root + "/d"));
        assertTrue(FileSupport.deleteItem(root + "/d/c.txt"));
        assertTrue(FileSupport.deleteItem(root + "/d"));
        assertFalse(FileSupport.isItemExisted(root + "/d"));
        assertFalse(FileSupport.isItemExisted(null));
    }

    @Test
    public void bitmapIsSavedOrItsMissingFolderReported() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The folder ends with a slash and is joined to the file name as given.
        assertTrue(FileSupport.saveBitmap2file(bitmap, "shot.jpg", root + "/"));
        assertEquals(4, BitmapFactory.decodeFile(root + "/shot.jpg").getWidth());
        try {
            // Unlike the copy methods, saving a bitmap does not create its folder and throws
            // FileNotFoundException instead.
            FileSupport.saveBitmap2file(bitmap, "shot.jpg", root + "/none/");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void baseFileServiceCopiesAndDeletes() throws Exception {
        assertTrue(BaseFileService.copyInputStreamToPath(new ByteArrayInputStream("xyz".getBytes()), root + "/s/t/u.txt"));
        assertTrue(BaseFileService.copyFileToPath(root + "/s/t/u.txt", root + "/v/u.txt"));
        assertTrue(new BaseFileService(app).copyAssetFileToPath("sample.txt", root + "/w/sample.txt"));
        assertTrue(BaseFileService.copyAssetFileToPath(app, "sample.txt", root + "/y/sample.txt"));
        assertEquals("xyz", FileSupport.file2String(root + "/v/u.txt", null));
        assertEquals("asset text\n", FileSupport.file2String(root + "/y/sample.txt", null));
        // False because the folder was already made by the copy above.
        assertFalse(BaseFileService.createDirectory(root + "/v"));
        assertTrue(BaseFileService.deleteItem(root + "/v/u.txt"));
        assertFalse(BaseFileService.isItemExisted(root + "/v/u.txt"));
    }
}

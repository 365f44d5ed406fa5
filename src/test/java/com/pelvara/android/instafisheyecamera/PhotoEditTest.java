/*
 * Exercises the photo editor against a real file on external storage. setUp marks storage mounted,
 * stamps the feed's last update time as now, and writes a 70 by 50 JPEG to Fish Eye/.tmp/tmp.jpg,
 * which the editor loads when it starts. The tests pick menu items by title and use idleUntil to
 * wait for background work to report back. They then check toasts, decoded output files, the
 * content resolver's insert statements and started intents. Share helpers come from
 * ActivityGalleryTest, and the feed test starts a local FeedServer and resets the update time to
 * zero so a fetch is due.
 */
package com.pelvara.android.instafisheyecamera;

import static com.beltezo.android.commonandroid.TestSupport.idleUntil;
import static com.beltezo.android.commonandroid.TestSupport.menuItem;
import static com.pelvara.android.instafisheyecamera.ActivityGalleryTest.assertMissingTargetOffersItsDownload;
import static com.pelvara.android.instafisheyecamera.ActivityGalleryTest.installShareTarget;
import static com.pelvara.android.instafisheyecamera.ActivityGalleryTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltezo.android.commonandroid.TestSupport;
import com.beltezo.android.commonandroid.util.InstaFrameSpreadUtil;
import com.google.android.gms.ads.AdView;

import feedserver.FeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowDecodingMedia.class)
public class PhotoEditTest {
    /**
     * JUnit builds a new instance per test, so both fields are read afresh for each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final File ext = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InstaFrameSpreadUtil.setLastUpdateTime(System.currentTimeMillis(), app);
        // The 70 and 50 here are the width and height that the display, save and share checks
        // assert later.
        TestSupport.writeJpeg(new File(ext, "Fish Eye/.tmp/tmp.jpg"), 70, 50, 0xffff0000);
    }

    private PhotoEdit editor() {
        return Robolectric.buildActivity(PhotoEdit.class).setup().get();
    }

    /**
     * Shared by the phone and tablet runs: the decoded bitmap must keep its 70 by 50 size, layout
     * must give the picture a height, and the banner must sit at adsIndex in its parent, the one
     * point where the two layouts differ.
     */
    private void assertShowsTheCameraPictureAndBanner(PhotoEdit editor, int adsIndex) {
        ImageView picture = (ImageView) editor.findViewById(R.id.edit_imageview);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(70, shown.getWidth());
        assertEquals(50, shown.getHeight());
        // Sizes are only laid out after the looper idles; the bitmap check above needs no layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picture.getHeight() > 0);
        ViewGroup ads = (ViewGroup) editor.findViewById(R.id.layout_ads);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(adsIndex, ((ViewGroup) ads.getParent()).indexOfChild(ads));
    }

    @Test
    public void editorShowsTheCameraPictureWithABanner() {
        assertShowsTheCameraPictureAndBanner(editor(), 1);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletEditorUsesTheTabletLayout() {
        assertShowsTheCameraPictureAndBanner(editor(), 0);
    }

    @Test
    public void saveWritesThePictureAndItsMediaEntry() throws Exception {
        PhotoEdit editor = editor();
        // menuItem finds the option by its title; saving finishes off the main thread, so the test
        // polls until a toast appears.
        editor.onOptionsItemSelected(menuItem(editor, "Save"));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is passed as the assertion message so a mismatch shows it; the file must sit
        // in external storage's Fish Eye folder with a 17-digit name.
        assertTrue(toast, toast.matches("picture has saved to path:" + ext.getPath() + "/Fish Eye/\\d{17}\\.jpg"));
        // Stripping the fixed prefix leaves the saved path, which is decoded to confirm it holds
        // the 70-wide picture.
        String path = toast.substring("picture has saved to path:".length());
        assertEquals(70, BitmapFactory.decodeFile(path).getWidth());
        // The first insert into the content resolver must carry that same path in the DATA column.
        assertEquals(path, shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));

        // android.R.id.home, the up button, must finish the editor.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareSendsTheExportToTheChosenApp() throws Exception {
        // Only this package is registered as a share target; the second target is left
        // uninstalled.
        installShareTarget("com.facebook.katana");
        PhotoEdit editor = editor();
        // Shares go through this export file, which is decoded below to confirm the picture was
        // written.
        File export = new File(ext, "Fish Eye/.export/export.jpg");

        editor.onOptionsItemSelected(menuItem(editor, "Facebook"));
        // waitForStart returns the chooser; the actual share intent is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = waitForStart(editor);
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", target.getPackage());
        assertEquals(Uri.fromFile(export), target.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(70, BitmapFactory.decodeFile(export.getPath()).getWidth());

        editor.onOptionsItemSelected(menuItem(editor, "Google+"));
        // The helper checks that the uninstalled target's item leads to an offer to download it,
        // under the given label and package.
        assertMissingTargetOffersItsDownload(editor, "Google+", "com.google.android.apps.plus");

        editor.onOptionsItemSelected(menuItem(editor, "Other"));
        Intent plain = ((Intent) waitForStart(editor).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SEND, plain.getAction());
        assertEquals("#FishEye", plain.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(export), plain.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutAPictureNothingIsSavedOrShared() throws Exception {
        // Deleting the picture leaves the editor with nothing loaded.
        new File(ext, "Fish Eye/.tmp/tmp.jpg").delete();
        installShareTarget("com.facebook.katana");
        PhotoEdit editor = editor();
        // Neither share nor save may start an intent, insert a media entry or toast.
        editor.onOptionsItemSelected(menuItem(editor, "Facebook"));
        editor.onOptionsItemSelected(menuItem(editor, "Save"));
        // Save still shows a progress dialog, kept final so the Callable can read it; the wait is
        // for that dialog to close, since no toast will come.
        final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertFalse(progress.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Back still warns, because nothing was saved.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Warn", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backWarnsWhileUnsaved() {
        PhotoEdit editor = editor();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warn", shadowOf(warn).getTitle().toString());
        // The negative button keeps the editor open.
        warn.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        // The first click dismissed the dialog, so it is shown again before its positive button is
        // pressed.
        warn.show();
        // The positive button leaves, and the editor starts finishing once the looper runs the
        // click.
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void feedIsFetchedOverHttpsAndStored() throws Exception {
        // Creating FeedServer points the default proxy and https handling at a local server that
        // serves TestSupport.RSS; finally stops it even when the wait or the assertions fail.
        FeedServer feed = new FeedServer(TestSupport.RSS);
        try {
            // A last update time of zero makes a fetch due when the editor starts.
            InstaFrameSpreadUtil.setLastUpdateTime(0, app);
            editor();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The stored time turning positive shows the fetch finished and was recorded.
                    return InstaFrameSpreadUtil.getLastUpdateTime(app) > 0;
                }
            });
            TestSupport.assertFeedStored(app);
        } finally {
            feed.stop();
        }
    }
}

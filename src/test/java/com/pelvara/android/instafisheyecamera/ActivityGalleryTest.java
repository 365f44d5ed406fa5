/*
 * Exercises the gallery editor end to end under Robolectric. galleryWithPicture() builds the
 * activity and answers the pick request it makes on start with a freshly written 80×60 JPEG. It
 * then idles the main looper so the picture is loaded before a test acts. setUp marks external
 * storage as mounted and stamps the last feed update as now, so only the test that resets the
 * stamp sees a fetch. The static helpers register a share target, wait for a background start, and
 * check the install prompt for a missing target. The tests cover style choice and storage, saving
 * with its media entry, sharing, the unsaved warning and the three-hour feed window.
 */
package com.pelvara.android.instafisheyecamera;

import static com.beltezo.android.commonandroid.TestSupport.field;
import static com.beltezo.android.commonandroid.TestSupport.idleUntil;
import static com.beltezo.android.commonandroid.TestSupport.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.beltezo.android.commonandroid.TestSupport;
import com.beltezo.android.commonandroid.util.InstaFrameSpreadUtil;

import feedserver.FeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereStyle2Filter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereStyle2RefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class ActivityGalleryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File ext = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without a recent stamp, each gallery start would fetch the feed in the background, as
        // the last test shows for a stamp of 0.
        InstaFrameSpreadUtil.setLastUpdateTime(System.currentTimeMillis(), app);
    }

    private ActivityGallery galleryWithPicture() throws Exception {
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = TestSupport.writeJpeg(new File(app.getCacheDir(), "picked.jpg"), 80, 60, 0xff00ff00);
        // Delivering the file Uri as RESULT_OK acts as the user's pick; the idle lets the
        // main-thread work queued by the result finish before the view is checked.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the recorded starts keeps the pick request from being taken for a later started
        // activity.
        shadowOf(gallery).clearNextStartedActivities();
        return gallery;
    }

    @Test
    public void pickedPictureIsShownWithTheStoredStyle() throws Exception {
        // Stored index 2 must map to the third entry of the style list used in the next test,
        // GPUImageSphereStyle2RefractionFilter.
        InstaFrameSpreadUtil.setCameraSelectedIndex(app, 2);
        ActivityGallery gallery = galleryWithPicture();
        GPUImageView view = (GPUImageView) gallery.findViewById(R.id.gpuimage);
        // The view holds the bitmap at its decoded 80×60, unscaled.
        assertEquals(80, view.mGPUImage.mCurrentBitmap.getWidth());
        assertEquals(60, view.mGPUImage.mCurrentBitmap.getHeight());
        assertTrue(view.getDrawable() != null);
        assertTrue(field(gallery, "mFilter") instanceof GPUImageSphereStyle2RefractionFilter);

        ActivityGallery cancelled = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves nothing to edit, so the gallery finishes.
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void chosenStyleIsShownStoredAndReopened() throws Exception {
        Class<?>[] styles = {GPUImageGlassSphereStyle2Filter.class, GPUImageSphereRefractionFilter.class,
                GPUImageSphereStyle2RefractionFilter.class, GPUImageGlassSphereFilter.class};
        for (int i = 0; i < styles.length; i++) {
            ActivityGallery gallery = galleryWithPicture();
            gallery.findViewById(R.id.button_choose_filter).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Item i reads "STYLE i+1", so the dialog's order matches the styles array.
            assertEquals("STYLE " + (i + 1), shadowOf(dialog).getItems()[i].toString());
            shadowOf(dialog).clickOnItem(i);
            assertEquals(styles[i], field(gallery, "mFilter").getClass());
            // A second gallery built after the click opens with the same style, which shows the
            // choice was stored and not only applied.
            assertEquals(styles[i], field(galleryWithPicture(), "mFilter").getClass());
        }
    }

    @Test
    public void saveWritesThePictureAndItsMediaEntry() throws Exception {
        final ActivityGallery gallery = galleryWithPicture();
        gallery.onOptionsItemSelected(menuItem(gallery, "Save"));
        // Saving runs off the main thread; the toast signals that it has finished, so the loop
        // waits for it.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        String toast = ShadowToast.getTextOfLatestToast();
        // The file lands in the app's folder under external storage with a numeric name, and the
        // path is taken from the toast itself.
        assertTrue(toast, toast.matches("Saved: " + ext.getPath() + "/Fish Eye/\\d+\\.jpg"));
        String path = toast.substring("Saved: ".length());
        assertEquals(80, BitmapFactory.decodeFile(path).getWidth());
        // The media store insert records that same path in its DATA column.
        assertEquals(path, shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));

        // Once the picture is saved, back finishes at once with no warning, unlike in
        // backOrUpWarnsWhileUnsaved.
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(gallery.isFinishing());
    }

    public static void installShareTarget(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        // Registering a handler for ACTION_SEND with type image/jpeg makes the package manager
        // report the package as able to take image shares.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
    }

    public static Intent waitForStart(final Activity activity) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the start recorded, so getNextStartedActivity below can still
                // consume it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void assertMissingTargetOffersItsDownload(Activity activity, String name, String packageName) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please install " + name + " first", shadowOf(dialog).getMessage().toString());
        // The negative button offers the download by opening the store's details page for the
        // missing package.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://market.android.com/details?id=" + packageName, download.getDataString());
    }

    @Test
    public void shareSendsTheExportToTheChosenApp() throws Exception {
        installShareTarget("com.instagram.android");
        ActivityGallery gallery = galleryWithPicture();
        // Every share path sends this same export file; its width of 80, checked below, shows it
        // holds the picked picture.
        File export = new File(ext, "Fish Eye/.export/export.jpg");

        gallery.onOptionsItemSelected(menuItem(gallery, "Instagram"));
        Intent chooser = waitForStart(gallery);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent bound to the registered package.
        assertEquals("com.instagram.android", target.getPackage());
        assertEquals(Uri.fromFile(export), target.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(80, BitmapFactory.decodeFile(export.getPath()).getWidth());

        gallery.onOptionsItemSelected(menuItem(gallery, "Twitter"));
        // This target's package was never registered, so the gallery prompts to install it instead
        // of sharing.
        assertMissingTargetOffersItsDownload(gallery, "Twitter", "com.twitter.android");

        gallery.onOptionsItemSelected(menuItem(gallery, "Other"));
        // The untargeted entry sends a plain ACTION_SEND with the hashtag text and the export.
        Intent plain = ((Intent) waitForStart(gallery).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SEND, plain.getAction());
        assertEquals("#FishEye", plain.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(export), plain.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backOrUpWarnsWhileUnsaved() throws Exception {
        ActivityGallery gallery = galleryWithPicture();
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warn", shadowOf(warn).getTitle().toString());
        // The negative button dismisses the warning and keeps the editor open.
        warn.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gallery.isFinishing());

        // The action bar's home item takes the same warning path as back, and its positive button
        // leaves.
        gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        warn = ShadowAlertDialog.getLatestAlertDialog();
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void feedIsFetchedAndStoredAtMostEveryThreeHours() throws Exception {
        FeedServer feed = new FeedServer(TestSupport.RSS);
        try {
            // Two hours since the last update is inside the three-hour window, so this start must
            // not fetch.
            InstaFrameSpreadUtil.setLastUpdateTime(System.currentTimeMillis() - 2 * 3600 * 1000, app);
            Robolectric.buildActivity(ActivityGallery.class).setup();
            // The pause gives a wrongly started fetch time to reach the server before the request
            // count is checked.
            Thread.sleep(300);
            assertEquals(0, feed.getRequests());

            // A stamp of 0 lies far outside the window, so this start fetches.
            InstaFrameSpreadUtil.setLastUpdateTime(0, app);
            long before = System.currentTimeMillis();
            Robolectric.buildActivity(ActivityGallery.class).setup();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return InstaFrameSpreadUtil.getLastUpdateTime(app) > 0;
                }
            });
            // The new stamp is no earlier than the time taken just before the start, so it belongs
            // to this fetch.
            assertTrue(InstaFrameSpreadUtil.getLastUpdateTime(app) >= before);
            TestSupport.assertFeedStored(app);
        } finally {
            // The server is stopped even when an assertion fails.
            feed.stop();
        }
    }
}

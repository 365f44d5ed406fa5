/*
 * Drives the home screen under Robolectric. Each test builds a fresh activity through home(),
 * presses a button or the back key, and reads the result back through shadows: a permission
 * request, the next started intent, an alert dialog or a killed process. The camera and gallery
 * tests see the request first, then feed onRequestPermissionsResult a result, then press again
 * once the application holds the permissions. The recommend test saves an app list with
 * InstaFrameSpreadUtil after the activity is up, so the buttons read whatever list is stored when
 * clicked.
 */
package com.pelvara.android.instafisheyecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.beltezo.android.commonandroid.TestSupport;
import com.beltezo.android.commonandroid.data.NormalAlertDO;
import com.beltezo.android.commonandroid.util.InstaFrameSpreadUtil;
import com.pelvara.android.instafisheyecamera.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InstaFishEyeHomeActivityTest {

    /**
     * setup() runs create, start, resume and visible, so views exist and click listeners are
     * attached before a test presses anything.
     */
    private InstaFishEyeHomeActivity home() {
        return Robolectric.buildActivity(InstaFishEyeHomeActivity.class).setup().get();
    }

    @Test
    public void homeIsFullScreenWithItsButtonsTwoByTwo() {
        InstaFishEyeHomeActivity home = home();
        // Idling runs the pending layout work, so the views below have measured sizes and
        // positions before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // FLAG_FULLSCREEN is one bit of the window flags, so the masked value is non-zero only
        // when that bit is set.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(home.getActionBar().isShowing());

        View camera = home.findViewById(R.id.button_camera);
        View gallery = home.findViewById(R.id.button_gallery);
        View recommand1 = home.findViewById(R.id.button_recommand1);
        View recommand2 = home.findViewById(R.id.button_recommand2);
        // A positive width rules out all four views sitting at zero, where every equality below
        // would pass trivially.
        assertTrue(camera.getWidth() > 0);
        assertEquals(camera.getTop(), gallery.getTop());
        assertEquals(recommand1.getTop(), recommand2.getTop());
        assertEquals(camera.getLeft(), recommand1.getLeft());
        assertEquals(gallery.getLeft(), recommand2.getLeft());
        // Strict inequalities prove the grid does not overlap: the gallery starts right of the
        // camera's right edge, and the second row starts below the camera's bottom.
        assertTrue(gallery.getLeft() > camera.getRight());
        assertTrue(recommand1.getTop() > camera.getBottom());
    }

    /**
     * Takes the oldest queued start from the shadow and compares its component's class name, so
     * each call consumes one start; if nothing was started the null intent makes getComponent
     * throw.
     */
    private void assertStarted(ShadowActivity activity, Class<?> expected) {
        assertEquals(expected.getName(), activity.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraButtonOpensTheCameraWithItsPermissionsOrOnTheirGrant() {
        // The expected list comes from the app's own PermissionUtil; the three-entry result arrays
        // below match its length.
        String[] permissions = new PermissionUtil().getCameraPermissions();
        InstaFishEyeHomeActivity home = home();
        // Without granted permissions the click must ask for them under PERMISSION_CAMERA_REQUEST.
        home.findViewById(R.id.button_camera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(InstaFishEyeHomeActivity.PERMISSION_CAMERA_REQUEST, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);

        // Drains anything the click queued, so the null check after the denial sees only what the
        // result callback starts.
        shadowOf(home).getNextStartedActivity();
        // Each -1 is PackageManager.PERMISSION_DENIED; a denial must start nothing.
        home.onRequestPermissionsResult(request.requestCode, permissions, new int[]{-1, -1, -1});
        assertNull(shadowOf(home).getNextStartedActivity());

        // The permissions are granted on the application before reporting 0, PERMISSION_GRANTED,
        // so they are held whether the activity reads the result array or asks the context, and
        // the later click runs with them in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        home.onRequestPermissionsResult(request.requestCode, permissions, new int[]{0, 0, 0});
        assertStarted(shadowOf(home), FishEyeCameraActivity.class);

        // With the permissions held, a second click must open the camera straight away.
        home.findViewById(R.id.button_camera).performClick();
        assertStarted(shadowOf(home), FishEyeCameraActivity.class);
    }

    @Test
    public void galleryButtonOpensTheGalleryWithItsPermissionsOrOnTheirGrant() {
        String[] permissions = new PermissionUtil().getGalleryPermissions();
        InstaFishEyeHomeActivity home = home();
        home.findViewById(R.id.button_gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(InstaFishEyeHomeActivity.PERMISSION_GALLERY_REQUEST, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);

        shadowOf(home).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Two result entries match the gallery list's length; only the grant path is checked here.
        home.onRequestPermissionsResult(request.requestCode, permissions, new int[]{0, 0});
        assertStarted(shadowOf(home), ActivityGallery.class);

        home.findViewById(R.id.button_gallery).performClick();
        assertStarted(shadowOf(home), ActivityGallery.class);
    }

    @Test
    public void recommendButtonsOpenTheirInstalledAppOrOfferIt() {
        InstaFishEyeHomeActivity home = home();
        // With no saved recommendation list the click must neither show a dialog nor start
        // anything.
        home.findViewById(R.id.button_recommand1).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Only com.example.one gets a launcher activity, so the first recommendation counts as
        // installed and the second as missing.
        ComponentName launcher = new ComponentName("com.example.one", "com.example.one.Main");
        ShadowPackageManager packageManager = shadowOf(home.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        // Entries map by position: the first to recommand1, the second to recommand2.
        InstaFrameSpreadUtil.saveRecommandAppInfoList(Arrays.asList(TestSupport.recommended("One", "com.example.one"), TestSupport.recommended("Two", "com.example.two")), home);

        home.findViewById(R.id.button_recommand1).performClick();
        // An installed app is opened through its launcher component, with no dialog.
        assertEquals(launcher, shadowOf(home).getNextStartedActivity().getComponent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        home.findViewById(R.id.button_recommand2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recommended new app", shadowOf(dialog).getTitle().toString());
        // The expected title and message come from the entry that TestSupport.recommended built
        // for "Two".
        assertEquals("Two\nTwo app", shadowOf(dialog).getMessage().toString());
        // The negative button is the download choice; once the looper runs, it starts ACTION_VIEW
        // on a store details URL that ends in the entry's package name.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.two", download.getDataString());

        // An empty package name and an empty local URL leave the entry with no link to open.
        NormalAlertDO linkless = TestSupport.recommended("None", "");
        linkless.setAppLocalUrl("");
        InstaFrameSpreadUtil.saveRecommandAppInfoList(Arrays.asList(linkless, linkless), home);
        // checkActivities(true) makes starting an intent that nothing handles throw, so the test
        // passes only if the activity handles that case and still closes the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.button_recommand2).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOffersToQuit() {
        InstaFishEyeHomeActivity home = home();
        // Returning true means the back key is consumed and the quit dialog is shown instead.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit Fish Eye", shadowOf(dialog).getTitle().toString());
        // The quit dialog uses the rate-dialog ids: button_dontrate carries Cancel, button_rate is
        // tried next, and button_ratelater carries Quit App.
        Button cancel = (Button) dialog.findViewById(R.id.button_dontrate);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        // ShadowProcess records killProcess calls, so Cancel must neither finish the activity nor
        // kill the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // With checkActivities on, the button_rate click must cope with a start that finds no
        // handler and still dismiss the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.button_rate).performClick();
        assertFalse(dialog.isShowing());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button quit = (Button) dialog.findViewById(R.id.button_ratelater);
        assertEquals("Quit App", quit.getText().toString());
        quit.performClick();
        // Quit ends the app by killing its own pid, which the shadow records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

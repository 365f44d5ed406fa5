/*
 * Drives the launch-counting rate prompt through a real Activity under Robolectric, seeding and
 * reading the "apprater" preferences to steer when it appears. Every launch goes through launch(),
 * and every button press through click(), which checks the label before pressing. The tests cover
 * when the prompt first shows and what each of its buttons does. They also cover a rate press with
 * no app able to take the intent, and the separate quit dialog, whose buttons rate, cancel or kill
 * the process.
 */
package com.beltezo.android.commonandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.widget.Button;

import com.beltezo.android.commonandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Launches once and returns the rate dialog that launch showed, or null.
     */
    private AlertDialog launch() {
        // Without this reset, getLatestAlertDialog would still return a dialog from an earlier
        // launch, and a launch that showed nothing would not read as null.
        ShadowAlertDialog.reset();
        AppRater.app_launched(activity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int id, String text) {
        Button button = (Button) dialog.findViewById(id);
        // Checking the caption first makes a wrong id or a changed label fail here instead of
        // pressing some other button.
        assertEquals(text, button.getText().toString());
        button.performClick();
    }

    @Test
    public void rateDialogComesFromTheSeventhLaunchADayAfterTheFirst() {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        for (int i = 1; i <= 7; i++) {
            assertNull(launch());
        }
        // Moving the first launch back 25 hours, more than a day, is what lets the eighth launch
        // prompt; the seven before it all fell within the first day.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        AlertDialog dialog = launch();
        assertEquals("Rate Fish Eye", shadowOf(dialog).getTitle().toString());
        click(dialog, R.id.button_ratelater, "Remind me later");

        click(launch(), R.id.button_dontrate, "No, thanks");
        // After "No, thanks" the prompt stays off, and the expected count of 9 shows that this
        // tenth launch is not counted either.
        assertNull(launch());
        assertEquals(9, prefs.getLong("launch_count", 0));
    }

    @Test
    public void rateOpensTheStoreAndStopsTheDialog() {
        // A count of 6 and a first launch 1 ms after the epoch make the next launch the seventh
        // and long past a day, so it prompts at once.
        activity.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", 1).commit();
        click(launch(), R.id.button_rate, "Rate Fish Eye");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.pelvara.android.instafisheyecamera", store.getDataString());
        assertNull(launch());
    }

    @Test
    public void rateWithoutAStoreAppOpensNothing() {
        // With activity checking on, starting an intent that nothing resolves throws, as on a
        // device with no store app; the test expects the dialog to close anyway and the prompt to
        // stay off afterwards.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", 1).commit();
        AlertDialog dialog = launch();
        click(dialog, R.id.button_rate, "Rate Fish Eye");
        assertFalse(dialog.isShowing());
        assertNull(launch());

        CommonUtil.showRateDialog(activity);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, R.id.button_rate, "Rate Fish Eye");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quitDialogRatesQuitsOrCancels() {
        CommonUtil.showRateDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit Fish Eye", shadowOf(dialog).getTitle().toString());
        click(dialog, R.id.button_dontrate, "Cancel");
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        CommonUtil.showRateDialog(activity);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.button_rate, "Rate Fish Eye");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        CommonUtil.showRateDialog(activity);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.button_ratelater, "Quit App");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

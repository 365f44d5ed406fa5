/*
 * Robolectric tests of MainActivity's start-up recommendation and feed fetch, driven through
 * SpreadUtil's stored state: the start count, the last update time and the recommended app list.
 * Each test seeds that state, launches the activity and checks the dialog, the started intent, the
 * toasts or what was stored.
 */
package com.beltezo.android.commonandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.beltezo.android.commonandroid.data.NormalAlertDO;
import com.beltezo.android.commonandroid.util.SpreadUtil;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyTenthStartRecommendsTheFirstAppNotInstalled() {
        // A fresh update time keeps the feed fetch, which a stale time starts, out of this test.
        SpreadUtil.setLastUpdateTime(System.currentTimeMillis(), app);
        // Ten counted starts put the launch below on its tenth-start case.
        for (int i = 0; i < 10; i++) {
            SpreadUtil.countAndSaveStartTimes(app);
        }
        // The first entry carries this app's own package, so the dialog must skip it and offer
        // "Two".
        SpreadUtil.saveRecommandAppInfoList(Arrays.asList(TestSupport.recommended("Self", app.getPackageName()),
                TestSupport.recommended("Two", "com.example.two"), TestSupport.recommended("Three", "com.example.three")), app);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recommended new app", shadowOf(dialog).getTitle().toString());
        assertEquals("Two\nTwo app", shadowOf(dialog).getMessage().toString());
        // Showing the dialog is expected to reset the start count to "0".
        assertEquals("0", SpreadUtil.getStartTimes(app));
        // The negative button is the download choice, which opens the offered app's store link.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.two",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Clears the recorded dialog so the null check below sees only what the second launch
        // does.
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second launch counts one start and, below ten, shows no dialog.
        assertEquals("1", SpreadUtil.getStartTimes(app));
    }

    @Test
    public void downloadOfAnAppWithoutStoreLinkOpensNothing() {
        SpreadUtil.setLastUpdateTime(System.currentTimeMillis(), app);
        for (int i = 0; i < 10; i++) {
            SpreadUtil.countAndSaveStartTimes(app);
        }
        // Empty package and empty link, so the download choice has nothing to open.
        NormalAlertDO linkless = TestSupport.recommended("None", "");
        linkless.setAppLocalUrl("");
        SpreadUtil.saveRecommandAppInfoList(Collections.singletonList(linkless), app);
        // Makes starting an activity that nothing can handle throw, so any attempt to open the
        // empty link would fail the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is expected to close even though nothing was opened.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedIsFetchedAfterTwoMinutes() throws Exception {
        FeedServer feed = new FeedServer(TestSupport.RSS);
        try {
            // One minute old, below the two minutes that trigger a fetch.
            SpreadUtil.setLastUpdateTime(System.currentTimeMillis() - 60 * 1000, app);
            Robolectric.setupActivity(MainActivity.class);
            // Real time for any background fetch to reach the server before its request count is
            // read.
            Thread.sleep(300);
            assertEquals(0, feed.getRequests());

            long before = System.currentTimeMillis();
            // Three minutes old, past the threshold, so this launch fetches.
            SpreadUtil.setLastUpdateTime(before - 3 * 60 * 1000, app);
            Robolectric.setupActivity(MainActivity.class);
            assertEquals("start url request", ShadowToast.getTextOfLatestToast());
            // The fetch finishes off the main thread and reports with a toast, so the main looper
            // is pumped until that toast appears.
            TestSupport.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "finish reading recommand request".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // The stored update time is expected to be refreshed to no earlier than the moment
            // before launch.
            assertTrue(SpreadUtil.getLastUpdateTime(app) >= before);
            TestSupport.assertFeedStored(app);
        } finally {
            // Stops the server even when an assertion above fails.
            feed.stop();
        }
    }
}

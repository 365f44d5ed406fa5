/*
 * Checks that SpreadUtil and InstaFrameSpreadUtil share one set of stored records, so a value
 * written through either one reads back through the other. The tests run on the application
 * context's preferences. They cover counters kept as strings, the saved list of recommended apps,
 * and the list of display records that grows or counts up as showings are saved. They also cover
 * recovery from a stored list that cannot be read, finding and launching installed packages, and
 * the app, device and date facts that both utilities report.
 */
package com.beltezo.android.commonandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.beltezo.android.commonandroid.TestSupport;
import com.beltezo.android.commonandroid.constance.Constance;
import com.beltezo.android.commonandroid.data.LocalDisplayAppDO;
import com.beltezo.android.commonandroid.data.NormalAlertDO;
import com.pelvara.android.instafisheyecamera.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpreadUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void recordsReadBackThroughEitherUtility() {
        SpreadUtil.setLastUpdateTime(1234L, app);
        assertEquals(1234L, InstaFrameSpreadUtil.getLastUpdateTime(app));
        InstaFrameSpreadUtil.setLastUpdateTime(5678L, app);
        assertEquals(5678L, SpreadUtil.getLastUpdateTime(app));
        // On a fresh run the app reads as not first-started until the flag is set.
        assertFalse(SpreadUtil.isAppFirstStarted(app));
        SpreadUtil.setIsAppFirstStart(true, app);
        assertTrue(InstaFrameSpreadUtil.isAppFirstStarted(app));
        InstaFrameSpreadUtil.setIsAppFirstStart(false, app);
        assertFalse(SpreadUtil.isAppFirstStarted(app));

        SpreadUtil.countAndSaveStartTimes(app);
        InstaFrameSpreadUtil.countAndSaveStartTimes(app);
        // One start counted through each utility gives "2", so both increment the same stored
        // counter.
        assertEquals("2", SpreadUtil.getStartTimes(app));
        InstaFrameSpreadUtil.clearStartTimes(app);
        assertEquals("0", InstaFrameSpreadUtil.getStartTimes(app));
        InstaFrameSpreadUtil.countAndSaveEditTimes(app);
        assertEquals("1", InstaFrameSpreadUtil.getEditTimes(app));
        InstaFrameSpreadUtil.clearEditTimes(app);
        assertEquals("0", InstaFrameSpreadUtil.getEditTimes(app));
        InstaFrameSpreadUtil.setCameraSelectedIndex(app, 3);
        assertEquals(3, InstaFrameSpreadUtil.getCameraSelectedIndex(app));
        InstaFrameSpreadUtil.setDrawerShow(true, app);
        assertTrue(InstaFrameSpreadUtil.isDragerShowed(app));

        assertTrue(SpreadUtil.getRecommandAppInfoList(app).isEmpty());
        NormalAlertDO alert = TestSupport.recommended("One", "com.example.one");
        SpreadUtil.saveRecommandAppInfoList(Collections.singletonList(alert), app);
        NormalAlertDO back = InstaFrameSpreadUtil.getRecommandAppInfoList(app).get(0);
        assertEquals("One", back.getAppName());
        assertEquals("One app", back.getAppDesc());
        assertEquals(alert.getAppLocalUrl(), back.getAppLocalUrl());
        assertEquals("com.example.one", back.getAppPackageName());
        SpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.one", "popup", app);
        InstaFrameSpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.two", "popup", app);
        // app.one's record at index 0 and app.two's at index 1 show that new records are appended
        // in order, and the recommended list read next is untouched by these saves.
        assertEquals("app.two", SpreadUtil.getLocalAppInfoList(app).get(1).getAppID());
        assertEquals("One", InstaFrameSpreadUtil.getRecommandAppInfoList(app).get(0).getAppName());
    }

    @Test
    public void secondShowingCountsOnItsRecordAndOthersStartNewOnes() {
        SpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.one", "popup", app);
        SpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.one", "popup", app);
        InstaFrameSpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.one", "popup", app);
        InstaFrameSpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.one", "banner", app);
        // Raising the start count here makes the next app.one popup a new record, so a record only
        // counts up while its app ID, type and start count all match.
        SpreadUtil.countAndSaveStartTimes(app);
        SpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.one", "popup", app);
        InstaFrameSpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.two", "popup", app);

        List<LocalDisplayAppDO> records = InstaFrameSpreadUtil.getLocalAppInfoList(app);
        assertEquals(4, records.size());
        // The three popup showings before the start share record 0, whose count is "3"; its begin
        // time stays "" and its start count "0".
        assertEquals("3", records.get(0).getShowTimes());
        assertEquals("0", records.get(0).getAppStartTimes());
        assertEquals("", records.get(0).getBeginTime());
        assertEquals("banner", records.get(1).getShowType());
        // Record 2 is the popup saved after the start, carrying start count "1" and a single
        // showing.
        assertEquals("1", records.get(2).getAppStartTimes());
        assertEquals("1", records.get(2).getShowTimes());
        assertEquals("app.two", SpreadUtil.getLocalAppInfoList(app).get(3).getAppID());
    }

    @Test
    public void unreadableDisplayRecordsStartAgain() {
        // The stored list lacks beginTime, which this test treats as unreadable; saving onto it
        // must still succeed.
        String lacksBeginTime = "{\"array\":[{\"appID\":\"app.one\",\"startTimes\":\"0\",\"showTimes\":\"1\",\"showType\":\"popup\"}]}";
        SharedPreferences preferences = app.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, 0);
        preferences.edit().putString(Constance.LOCAL_AD_INFO_KEY, lacksBeginTime).commit();
        SpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.one", "popup", app);
        // A single record here, and app.two at index 0 below, show that the unreadable list is
        // dropped and a fresh one begun with only the new record.
        assertEquals(1, SpreadUtil.getLocalAppInfoList(app).size());
        preferences.edit().putString(Constance.LOCAL_AD_INFO_KEY, lacksBeginTime).commit();
        InstaFrameSpreadUtil.saveDisplayInfoWithAppIDAndAlertType("app.two", "popup", app);
        assertEquals("app.two", InstaFrameSpreadUtil.getLocalAppInfoList(app).get(0).getAppID());
    }

    @Test
    public void installedAppsAreFoundAndOpened() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String self = app.getPackageName();
        assertTrue(SpreadUtil.checkApkExist(app, self));
        assertFalse(InstaFrameSpreadUtil.checkApkExist(app, "com.example.missing"));
        // Empty and null package names are both reported as missing rather than throwing.
        assertFalse(SpreadUtil.checkApkExist(app, ""));
        assertFalse(InstaFrameSpreadUtil.checkApkExist(app, null));

        SpreadUtil.openApp(self, activity);
        // Opening the test's own package starts its launch activity, StartUpActivity.
        assertEquals(StartUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        InstaFrameSpreadUtil.openApp(self, activity);
        assertEquals(StartUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SpreadUtil.openApp("com.example.missing", activity);
        InstaFrameSpreadUtil.openApp("", activity);
        // Neither the missing nor the empty package started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appDeviceAndDateFacts() throws Exception {
        assertEquals("com.pelvara.android.instafisheyecamera", SpreadUtil.getAppID(app));
        assertEquals("2.6.0", SpreadUtil.getAppVersion(app));
        assertEquals("2.6.0", InstaFrameSpreadUtil.getAppVersion(app));
        assertEquals("2", InstaFrameSpreadUtil.getDeviceType());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Even with READ_PHONE_STATE granted, both utilities are expected to return "" under this
        // environment.
        assertEquals("", SpreadUtil.getDeviceID(app));
        assertEquals("", InstaFrameSpreadUtil.getDeviceID(app));

        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 17:06:07");
        String text = SpreadUtil.getTextFromDateAndFormate(date, "yyyy-MM-dd HH:mm:ss");
        assertEquals("2024-03-05 17:06:07", text);
        // Parsing the formatted text with the same pattern, in the same default time zone, gives
        // back the identical Date to the second.
        assertEquals(date, InstaFrameSpreadUtil.getDateFromTextAndFormate(text, "yyyy-MM-dd HH:mm:ss"));
        // The constant's pattern renders hour 17 as "05", so its hour field uses a 12-hour clock,
        // while the other fields keep year-to-second order.
        assertEquals("2024-03-05-05-06-07", InstaFrameSpreadUtil.getTextFromDateAndFormate(date, Constance.DATE_FORMAT_STRING));
        try {
            // Text that does not fit the pattern must throw ParseException; reaching the next line
            // fails the test.
            SpreadUtil.getDateFromTextAndFormate("March", "yyyy-MM-dd");
            throw new AssertionError("parsed");
        } catch (ParseException expected) {
        }
    }
}

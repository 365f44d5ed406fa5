/*
 * Launches the splash activity and follows it to the home screen. startApp polls until the splash
 * starts its next activity and checks the delay and the target. It then builds the home activity
 * from that intent, whose version label the test reads.
 */
package com.pelvara.android.instafisheyecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    /**
     * Launches the app as the launcher does and returns the home screen once the splash has run out.
     */
    public static InstaFishEyeHomeActivity startApp() throws Exception {
        long start = System.nanoTime();
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        Intent next = null;
        // Polls every 20 ms for up to 5,000,000,000 ns, that is 5 s, of wall time; each pass idles
        // the main looper so work the splash has posted can run.
        while (next == null && System.nanoTime() - start < 5000000000L) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // At least 850,000,000 ns, that is 0.85 s, must have passed, so the splash cannot skip its
        // delay.
        assertTrue(System.nanoTime() - start >= 850000000L);
        assertTrue(splash.isFinishing());
        assertEquals(InstaFishEyeHomeActivity.class.getName(), next.getComponent().getClassName());
        // Building from next gives the home activity the splash's own intent, extras included.
        return Robolectric.buildActivity(InstaFishEyeHomeActivity.class, next).setup().get();
    }

    @Test
    public void splashOpensTheHomeScreenAfterItsDelay() throws Exception {
        InstaFishEyeHomeActivity home = startApp();
        assertEquals("Ver: 2.6.0", ((TextView) home.findViewById(R.id.str_version)).getText().toString());
    }
}

/*
 * Starts the app through StartUpActivityTest.startApp() and prints the class of the home screen
 * that is showing and its version text.
 */
package com.pelvara.android.instafisheyecamera;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        InstaFishEyeHomeActivity home = StartUpActivityTest.startApp();
        System.out.println("Showing: " + home.getClass().getSimpleName() + ", "
                + ((TextView) home.findViewById(R.id.str_version)).getText());
    }
}

package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity: a platform Activity whose support action
 * bar wraps the platform one, or is null when the theme has none.
 */
public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar != null ? new ActionBar(actionBar) : null;
    }
}

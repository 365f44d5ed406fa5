package android.support.v7.app;

/**
 * Stand-in for the support library's ActionBar: hands each call on to the platform action bar.
 */
public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void hide() {
        actionBar.hide();
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}

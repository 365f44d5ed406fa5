/*
 * Data holder for one recommended app, filled through its setters and read back through its
 * getters.
 */
package com.beltezo.android.commonandroid.data;

/**
 * One recommended app of the feed: its name, description, store link and package name.
 */
public class NormalAlertDO {
    private String appName;
    private String appDesc;
    /**
     * The store link; in the tests it ends in "details?id=" followed by the package name, and a
     * feed item whose link cannot be parsed leaves it empty.
     */
    private String appLocalUrl;
    private String appPackageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getAppLocalUrl() {
        return appLocalUrl;
    }

    public void setAppLocalUrl(String appLocalUrl) {
        this.appLocalUrl = appLocalUrl;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }
}

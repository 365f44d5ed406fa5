package com.beltezo.android.commonandroid.data;

/**
 * One display record: which app was shown, at which start count, how often and as which type.
 */
public class LocalDisplayAppDO {
    /**
     * Every field except beginTime starts null until its setter runs.
     */
    private String appID;
    /**
     * The counts are kept as strings, so parse them before comparing or adding.
     */
    private String appStartTimes;
    /**
     * Empty rather than null, since JSONObject.put drops a null value and the stored record would
     * then fail to read back.
     */
    private String beginTime = "";
    private String showTimes;
    /**
     * A string like the rest; a reader has to match its values exactly.
     */
    private String showType;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppStartTimes() {
        return appStartTimes;
    }

    public void setAppStartTimes(String appStartTimes) {
        this.appStartTimes = appStartTimes;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(String showTimes) {
        this.showTimes = showTimes;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }
}

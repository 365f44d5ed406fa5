/*
 * Collects app-wide constants in one class: string keys and tags, a date pattern and an HTTP
 * timeout value. None of the fields is final, so any caller can reassign one and every later
 * reader sees the change.
 */
package com.beltezo.android.commonandroid.constance;

public class Constance {

    // RSS
    public static String TMP_RECOMAND_REQUEST_URL = "http://feed-host.example/?feed=rss2";

    public static String SHARED_PRENFERENCE_LOCAL_ADDRESS = "BELTEZO_SHARED_PRENFERENCE_LOCAL_ADDRESS";
    public static String LOCAL_AD_INFO_KEY = "BELTEZO_LOCAL_AD_INFO_KEY";
    public static String LOCAL_RECOMMAND_INFO_KEY = "BELTEZO_LOCAL_RECOMMAND_INFO_KEY";
    public static String LAST_RECOMMAND_LIST_GETTIME = "LAST_RECOMMAND_LIST_GETTIME";

    public static String APP_EDIT_TIMES = "APP_EDIT_TIMES";
    public static String APP_STARIT_TIMES = "APP_STARIT_TIMES";
    public static String APP_SHARE_TIMES = "APP_SHARE_TIMES";
    public static String APP_IS_FIRST_START = "APP_IS_FIRST_START";
    public static String CAMERA_SELECTED_INDEX = "CAMERA_SELECTED_INDEX";

    public static String DATE_FORMAT_STRING = "yyyy-MM-dd-hh-mm-ss";
    public static String REQUEST_TYPE_SEND = "REQUEST_TYPE_SEND";
    public static String REQUEST_TYPE_CANCEL = "REQUEST_TYPE_CANCEL";

    /**
     * Evaluates to 15000, written as a product so the count of seconds stays visible.
     */
    public static int HTTP_RQUEST_TIME_OUT_INTERVAL = 1000 * 15;
}

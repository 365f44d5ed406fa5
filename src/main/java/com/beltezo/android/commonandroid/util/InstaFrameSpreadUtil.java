/*
 * Gathers static helpers that read and write one private preferences file named in Constance, plus
 * getters for app, device and locale details. Start and edit counters are stored as ints but
 * returned as decimal strings. Display records are kept as a JSON string shaped {"array":[{...}]}.
 * saveDisplayInfoWithAppIDAndAlertType ties these together: it loads the records with
 * getLocalAppInfoList, matches them against the current start count from getStartTimes, raises or
 * adds a record, then rewrites the whole list with saveLocalAppInfoList. The recommended-app list
 * uses the same JSON shape under its own key.
 */
package com.beltezo.android.commonandroid.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.beltezo.android.commonandroid.constance.Constance;
import com.beltezo.android.commonandroid.data.LocalDisplayAppDO;
import com.beltezo.android.commonandroid.data.NormalAlertDO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstaFrameSpreadUtil
{
	// 获取上次下载插入接口广告列表的时间
	public static long getLastUpdateTime(Context context)
	{
		// Returns 0 when no time has been stored yet.
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		return preferences.getLong(Constance.LAST_RECOMMAND_LIST_GETTIME, 0);
	}

	// 设置上次下载插入接口广告列表的时间
	public static void setLastUpdateTime(long lastUpdateTime, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		// Stores the value in whatever unit the caller uses; nothing here reads the clock.
		editor.putLong(Constance.LAST_RECOMMAND_LIST_GETTIME, lastUpdateTime);

		editor.commit();
	}

	// 设置是否第一次启动软件
	public static void setIsAppFirstStart(boolean isFirstStart, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Constance.APP_IS_FIRST_START, isFirstStart);

		editor.commit();
	}

	// 询问软件是否第一次启动
	public static boolean isAppFirstStarted(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		// Defaults to false, so this reads true only after setIsAppFirstStart(true) has been
		// committed.
		return preferences.getBoolean(Constance.APP_IS_FIRST_START, false);
	}

	// 是否已经弹出过快捷方式插入广告的抽屉
	public static void setDrawerShow(boolean isDrawShow, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		// Uses a literal key, not one from Constance; isDragerShowed reads the same "DRAG_SHOW"
		// key, so the two must change together.
		editor.putBoolean("DRAG_SHOW", isDrawShow);

		editor.commit();
	}

	public static boolean isDragerShowed(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		return preferences.getBoolean("DRAG_SHOW", false);
	}

	public static String getAppID(Context context)
	{
		// The package name serves as the app ID.
		return context.getPackageName();
	}

	public static String getAppVersion(Context context)
	{
		PackageManager pm = context.getPackageManager();
		// Kept only when the package lookup throws; otherwise versionName replaces it.
		String version = "1.0.0";
		try
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	public static int getCameraSelectedIndex(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		// Defaults to index 0 when nothing has been saved.
		return preferences.getInt(Constance.CAMERA_SELECTED_INDEX, 0);
	}

	public static void setCameraSelectedIndex(Context context, int index)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(Constance.CAMERA_SELECTED_INDEX, index);
		editor.commit();
	}

	public static String getStartTimes(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		int startTimes = preferences.getInt(Constance.APP_STARIT_TIMES, 0);
		// The int count comes back as text, e.g. 5 becomes "5", and an unset count gives "0".
		// saveDisplayInfoWithAppIDAndAlertType compares stored records against this text.
		return String.valueOf(startTimes);
	}

	public static String getEditTimes(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		int editTimes = preferences.getInt(Constance.APP_EDIT_TIMES, 0);
		// Same conversion as getStartTimes, applied to the edit counter.
		return String.valueOf(editTimes);
	}

	public static String getDeviceType()
	{
		return "2";
	}

	public static String getWifiMac(Context context)
	{
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		// Returns whatever WifiInfo reports, with no null or format check here.
		String macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}

	public static String getDeviceID(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// A null ID becomes an empty string, so callers never get null from this method.
		if (deviceId != null)
		{
			return deviceId;
		}
		else
		{
			return "";
		}
	}

	public static String getSystemLanguage()
	{
		Locale locale = Locale.getDefault();
		// Language code of the default locale, e.g. "en"; getSystemCountry below gives e.g. "US",
		// or an empty string when the locale has no country.
		String language = locale.getLanguage();
		return language;
	}

	public static String getSystemCountry()
	{
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		return country;
	}

	public static void countAndSaveStartTimes(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		int startTimes = preferences.getInt(Constance.APP_STARIT_TIMES, 0);
		// Read, add one, write: a stored 3 becomes 4, and an unset count starts from 0 and becomes
		// 1.
		startTimes++;

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(Constance.APP_STARIT_TIMES, startTimes);
		editor.commit();
	}

	public static void countAndSaveEditTimes(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		int editTimes = preferences.getInt(Constance.APP_EDIT_TIMES, 0);
		editTimes++;

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(Constance.APP_EDIT_TIMES, editTimes);
		editor.commit();
	}

	public static void clearEditTimes(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Writes 0 instead of removing the key, so the getters then return "0", the same as before
		// any count.
		editor.putInt(Constance.APP_EDIT_TIMES, 0);
		editor.commit();
	}

	public static void clearStartTimes(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(Constance.APP_STARIT_TIMES, 0);
		editor.commit();
	}

	// 获取本地存储的插入广告用过条缓存信息
	public static ArrayList<LocalDisplayAppDO> getLocalAppInfoList(Context context)
	{
		final ArrayList<LocalDisplayAppDO> localAppInfoList = new ArrayList<LocalDisplayAppDO>();

		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		// Missing data reads as an empty string and returns the empty list just below.
		String localInfo = preferences.getString(Constance.LOCAL_AD_INFO_KEY, "");

		if (localInfo.length() <= 0)
			return localAppInfoList;
		try
		{
			// The expected shape is
			// {"array":[{"appID","startTimes","beginTime","showTimes","showType"}]}, with every
			// field read as a string, matching what saveLocalAppInfoList writes.
			JSONObject object = new JSONObject(localInfo);
			JSONArray array = object.getJSONArray("array");
			for (int index = 0; index < array.length(); index++)
			{
				JSONObject item = (JSONObject) array.get(index);
				LocalDisplayAppDO localDisplayAppDO = new LocalDisplayAppDO();
				localDisplayAppDO.setAppID(item.getString("appID"));
				localDisplayAppDO.setAppStartTimes(item.getString("startTimes"));
				localDisplayAppDO.setBeginTime(item.getString("beginTime"));
				localDisplayAppDO.setShowTimes(item.getString("showTimes"));
				localDisplayAppDO.setShowType(item.getString("showType"));

				localAppInfoList.add(localDisplayAppDO);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Unparsable JSON or a missing field yields null rather than an empty list, so callers
			// must check for null, as saveDisplayInfoWithAppIDAndAlertType does.
			return null;
		}

		return localAppInfoList;
	}

	public static void saveLocalAppInfoList(List<LocalDisplayAppDO> list, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		// Builds the whole list anew, and the stored string is replaced, not merged, so callers
		// must pass the full list.
		JSONArray jsonArray = new JSONArray();
		try
		{
			for (LocalDisplayAppDO localDisplayAppDO : list)
			{
				JSONObject item = new JSONObject();
				item.put("appID", localDisplayAppDO.getAppID());
				item.put("startTimes", localDisplayAppDO.getAppStartTimes());
				item.put("beginTime", localDisplayAppDO.getBeginTime());
				item.put("showTimes", localDisplayAppDO.getShowTimes());
				item.put("showType", localDisplayAppDO.getShowType());

				jsonArray.put(item);
			}
			JSONObject object = new JSONObject();
			object.put("array", jsonArray);

			SharedPreferences.Editor editor = preferences.edit();
			// Reached only after every item has been serialised; a JSONException leaves the old
			// stored value unchanged.
			editor.putString(Constance.LOCAL_AD_INFO_KEY, object.toString());
			editor.commit();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes to its own key, LOCAL_RECOMMAND_INFO_KEY, apart from saveLocalAppInfoList's.
	 */
	public static void saveRecommandAppInfoList(List<NormalAlertDO> list, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		JSONArray jsonArray = new JSONArray();
		try
		{
			for (NormalAlertDO normalAlertDO : list)
			{
				JSONObject item = new JSONObject();
				// These field names must match the ones getRecommandAppInfoList reads back.
				item.put("appName", normalAlertDO.getAppName());
				item.put("appDesc", normalAlertDO.getAppDesc());
				item.put("appLocalUrl", normalAlertDO.getAppLocalUrl());
				item.put("appPackageName", normalAlertDO.getAppPackageName());
				jsonArray.put(item);
			}
			JSONObject object = new JSONObject();
			object.put("array", jsonArray);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(Constance.LOCAL_RECOMMAND_INFO_KEY, object.toString());
			editor.commit();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads LOCAL_RECOMMAND_INFO_KEY. Stored data that lacks a field makes this return null.
	 * No stored data gives an empty list.
	 */
	public static ArrayList<NormalAlertDO> getRecommandAppInfoList(Context context)
	{
		final ArrayList<NormalAlertDO> localAppInfoList = new ArrayList<NormalAlertDO>();

		SharedPreferences preferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		String localInfo = preferences.getString(Constance.LOCAL_RECOMMAND_INFO_KEY, "");

		if (localInfo.length() <= 0)
			return localAppInfoList;
		try
		{
			JSONObject object = new JSONObject(localInfo);
			JSONArray array = object.getJSONArray("array");
			for (int index = 0; index < array.length(); index++)
			{
				JSONObject item = (JSONObject) array.get(index);
				NormalAlertDO normalAlertDO = new NormalAlertDO();
				normalAlertDO.setAppName(item.getString("appName"));
				normalAlertDO.setAppDesc(item.getString("appDesc"));
				normalAlertDO.setAppLocalUrl(item.getString("appLocalUrl"));
				normalAlertDO.setAppPackageName(item.getString("appPackageName"));

				localAppInfoList.add(normalAlertDO);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}

		return localAppInfoList;
	}

	public static String getTextFromDateAndFormate(Date date, String fmt)
	{
		// Formats with Android's DateFormat, using fmt as the pattern.
		String text = DateFormat.format(fmt, date).toString();
		return text;
	}

	public static Date getDateFromTextAndFormate(String text, String fmt) throws ParseException
	{
		// Parses with the default locale; text that does not match fmt throws ParseException to
		// the caller.
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		Date date = sdf.parse(text);
		return date;
	}

	public static boolean checkApkExist(Context context, String packageName)
	{
		// A null or empty name returns false without asking the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try
		{
			// Finding the info is the test; NameNotFoundException means the package was not found
			// and gives false.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static void openApp(String packageName, Context context)
	{

		// Returns quietly when the package is missing, so a failed open shows nothing.
		if (!checkApkExist(context, packageName))
			return;

		PackageInfo pi = null;
		try
		{
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Limits the launcher query to activities of this one package.
		resolveIntent.setPackage(pi.packageName);

		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

		// 没有启动界面的应用返回空列表
		ResolveInfo ri = apps.isEmpty() ? null : apps.get(0);
		if (ri != null)
		{
			String activityPackageName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			// Starts the first matching launcher activity explicitly by its package and class
			// name.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(activityPackageName, className);
			intent.setComponent(cn);
			context.startActivity(intent);
		}
	}

	// 保存展示次数
	public static void saveDisplayInfoWithAppIDAndAlertType(String appID, String alertType, Context context)
	{
		boolean exist = false;
		// Read-modify-write: the full list is loaded, changed in memory, and saved back whole
		// below.
		List<LocalDisplayAppDO> list = getLocalAppInfoList(context);
		// Stored records that cannot be read give null, and the records then start again.
		if (list == null)
		{
			list = new ArrayList<LocalDisplayAppDO>();
		}
		for (LocalDisplayAppDO item : list)
		{
			// A record matches only when its start count, app ID and alert type all equal the
			// current values, so each new app start begins fresh records for the same app and
			// type.
			if (item.getAppStartTimes().equals(getStartTimes(context)) && item.getAppID().equals(appID) && item.getShowType().equals(alertType))
			{
				int count = Integer.parseInt(item.getShowTimes());
				// showTimes is text: "2" parses to 2 and is stored back as "3". Every matching
				// record is raised, not only the first one.
				item.setShowTimes(String.valueOf(count + 1));
				exist = true;
			}
		}
		// A new record starts at "1". beginTime keeps its empty default.
		if (!exist)
		{
			LocalDisplayAppDO localDisplayAppDO = new LocalDisplayAppDO();
			localDisplayAppDO.setAppID(appID);
			localDisplayAppDO.setAppStartTimes(getStartTimes(context));
			localDisplayAppDO.setShowTimes("1");
			localDisplayAppDO.setShowType(alertType);
			list.add(localDisplayAppDO);
		}
		// Rewrites the stored list, including unchanged records from earlier start counts.
		saveLocalAppInfoList(list, context);
	}

}

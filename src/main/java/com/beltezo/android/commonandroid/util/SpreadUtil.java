/*
 * Reads app and device details and keeps app state in a single private SharedPreferences file.
 * That file holds a first-start flag, a launch counter, a last-update time, and two lists stored
 * as JSON strings of the form {"array": [...]}. Every writer uses commit, so the value is written
 * before the call returns. The list readers give an empty list when the key is unset and null when
 * the stored JSON cannot be read. saveDisplayInfoWithAppIDAndAlertType reads the display list,
 * counts one more showing for the current launch and writes the whole list back, so records tell
 * launches apart only if countAndSaveStartTimes runs once per launch.
 */
package com.beltezo.android.commonandroid.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

public class SpreadUtil {

	/*
	 * 取本地缓存的首页推荐信息列表的最后更新时间
	 */
	public static  long getLastUpdateTime(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		// 0 until setLastUpdateTime has stored a value.
		long lastUpdateTime = sharedPreferences.getLong(Constance.LAST_RECOMMAND_LIST_GETTIME, 0);
		return lastUpdateTime;
	}

	/*
	 * 存本地缓存的首页推荐信息列表的最后更新时间
	 */
	public static  void setLastUpdateTime(long time, Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(Constance.LAST_RECOMMAND_LIST_GETTIME, time);
		editor.commit();
	}

	/*
	 * 存APP是不是第一次启动的标记
	 */
	public static  void setIsAppFirstStart(boolean isFirst, Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(Constance.APP_IS_FIRST_START, isFirst);
		editor.commit();
	}

	/*
	 * 读取是否第一次启动APP的状态
	 */
	public static  boolean isAppFirstStarted(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		// false until a value has been stored.
		boolean isFirstStart = sharedPreferences.getBoolean(Constance.APP_IS_FIRST_START, false);
		return isFirstStart;
	}

	/*
	 * 读取App的ID
	 */
	public static  String getAppID(Context context) {
		String appiD = context.getPackageName();
		return appiD;
	}

	/*
	 * 读取app的版本号
	 */
	public static  String getAppVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// "1.0.0" is returned only when the package manager cannot find this app's own package.
		return "1.0.0";
	}

	/*
	 * 取app的启动次数
	 */
	public static  String getStartTimes(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		// Returned as text because display records store and compare the launch count as a string.
		int times = sharedPreferences.getInt(Constance.APP_STARIT_TIMES, 0);
		return String.valueOf(times);
	}

	/*
	 * 读取Wifi的mac地址
	 */
	public static  String getWifiMac(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// 取出mac地址:
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		return mac;
	}

	/*
	 * 取设备编号 这里使用国际移动存储设备身份码（IMEI：International Mobile Equipment Identity）
	 */
	public static  String getDeviceID(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephonyManager.getDeviceId();
		// A null from the telephony service becomes "".
		if (deviceID == null) {
			return "";
		}
		return deviceID;
	}

	/*
	 * 取设备类型，这里取2，android的代号为2
	 */
	public static  String getDeviceType() {
		return "2";
	}

	public static  String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static  String getSystemCountry() {
		return Locale.getDefault().getCountry();
	}

	/*
	 * 统计启动次数
	 */
	public static  void countAndSaveStartTimes(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		int times = sharedPreferences.getInt(Constance.APP_STARIT_TIMES, 0);
		// The counter starts at 0, so the first launch stores 1.
		times += 1;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(Constance.APP_STARIT_TIMES, times);
		editor.commit();
	}

	/*
	 * 清除启动次数记录
	 */
	public static  void clearStartTimes(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// After this reset, counting restarts at 1, so display records from earlier launches with
		// the same count are matched again by saveDisplayInfoWithAppIDAndAlertType.
		editor.putInt(Constance.APP_STARIT_TIMES, 0);
		editor.commit();
	}

	/*
	 * 取本地保存的弹出框信息的列表
	 */
	public static ArrayList<LocalDisplayAppDO> getLocalAppInfoList(Context context) {
		ArrayList<LocalDisplayAppDO> localList = new ArrayList<LocalDisplayAppDO>();
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		String jsonString = sharedPreferences.getString(Constance.LOCAL_AD_INFO_KEY, "");
		// An unset key gives the empty list, while malformed JSON or a missing field gives null,
		// so callers see two different results.
		if (jsonString.length() <= 0) {
			return localList;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("array");
			for (int i = 0; i < jsonArray.length(); i++) {
				// getString throws when a field is missing, so one incomplete entry discards the
				// whole list.
				JSONObject tempObject = (JSONObject) jsonArray.get(i);
				LocalDisplayAppDO sappDo = new LocalDisplayAppDO();
				sappDo.setAppID(tempObject.getString("appID"));
				sappDo.setAppStartTimes(tempObject.getString("startTimes"));
				sappDo.setBeginTime(tempObject.getString("beginTime"));
				sappDo.setShowTimes(tempObject.getString("showTimes"));
				sappDo.setShowType(tempObject.getString("showType"));
				localList.add(sappDo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return localList;
	}

	/*
	 * 将显示日志保存到本地
	 */
	public static void saveLocalAppInfoList(List<LocalDisplayAppDO> localList, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		// The new string replaces the whole stored list; on a JSONException nothing is written and
		// the previous value stays.
		JSONArray jsonArray = new JSONArray();
		try {
			for (LocalDisplayAppDO sappDo : localList) {
				JSONObject tempJsonObject = new JSONObject();
				tempJsonObject.put("appID", sappDo.getAppID());
				tempJsonObject.put("startTimes", sappDo.getAppStartTimes());
				tempJsonObject.put("beginTime", sappDo.getBeginTime());
				tempJsonObject.put("showTimes", sappDo.getShowTimes());
				tempJsonObject.put("showType", sappDo.getShowType());
				jsonArray.put(tempJsonObject);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("array", jsonArray);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(Constance.LOCAL_AD_INFO_KEY, jsonObject.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 保存首页推荐信息到本地
	 */
	public static void saveRecommandAppInfoList(List<NormalAlertDO> localList, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		// The format matches the display list but uses its own key; getRecommandAppInfoList reads
		// back these four field names.
		JSONArray jsonArray = new JSONArray();
		try {
			for (NormalAlertDO sappDo : localList) {
				JSONObject tempJsonObject = new JSONObject();
				tempJsonObject.put("appName", sappDo.getAppName());
				tempJsonObject.put("appDesc", sappDo.getAppDesc());
				tempJsonObject.put("appLocalUrl", sappDo.getAppLocalUrl());
				tempJsonObject.put("appPackageName", sappDo.getAppPackageName());
				jsonArray.put(tempJsonObject);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("array", jsonArray);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(Constance.LOCAL_RECOMMAND_INFO_KEY, jsonObject.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 *  取本地保存的首页推荐信息列表
	 */
	public static ArrayList<NormalAlertDO> getRecommandAppInfoList(Context context) {
		ArrayList<NormalAlertDO> localList = new ArrayList<NormalAlertDO>();
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS,
				Context.MODE_PRIVATE);
		String jsonString = sharedPreferences.getString(Constance.LOCAL_RECOMMAND_INFO_KEY, "");
		// As with the display list, an unset key gives an empty list and unreadable JSON gives
		// null.
		if (jsonString.length() <= 0) {
			return localList;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("array");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempObject = (JSONObject) jsonArray.get(i);
				NormalAlertDO sappDo = new NormalAlertDO();
				sappDo.setAppName(tempObject.getString("appName"));
				sappDo.setAppDesc(tempObject.getString("appDesc"));
				sappDo.setAppLocalUrl(tempObject.getString("appLocalUrl"));
				sappDo.setAppPackageName(tempObject.getString("appPackageName"));
				localList.add(sappDo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return localList;
	}
	
	/*
	 * 用指定的格式来转换一个日期
	 */
	public static String getTextFromDateAndFormate(Date date, String formateString) {
		CharSequence sequence = DateFormat.format(formateString, date);
		return sequence.toString();
	}
	
	/*
	 * 将文本型的日期变为标准的date格式
	 */
	public static Date getDateFromTextAndFormate(String dString, String formateString) throws ParseException {
		// A new SimpleDateFormat with the default locale is made on each call; text that does not
		// match the pattern throws ParseException to the caller.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formateString);
		Date date = simpleDateFormat.parse(dString);
		return date;
	}
	
	/*
	 * 检查APP是不是存在手机中
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// This flag also finds packages uninstalled with their data kept, so true does not
			// mean a launcher activity exists; openApp checks for one separately.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/*
	 * 根据包名启动APP
	 */
	public static void openApp(String packageName, Context context) {
		if (!checkApkExist(context, packageName)) {
			return;
		}
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Asks only for launcher activities of this package and starts the first one by its
		// explicit component; a package with none is left alone without error.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		PackageManager pManager = context.getPackageManager();
		List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

		ResolveInfo ri = apps.isEmpty() ? null : apps.get(0);

		if (ri != null) {
			String pName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);

			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(pName, className);

			intent.setComponent(cn);
			context.startActivity(intent);
		}
	}
	
	/*
	 * 保存显示信息，这个是弹框广告的比例处理用
	 */
	public static void saveDisplayInfoWithAppIDAndAlertType(String appID,String alertType,Context context){
		// Stored records that cannot be read (see getLocalAppInfoList) give null, and the records
		// then start again from an empty list.
		List<LocalDisplayAppDO> localDisplays = getLocalAppInfoList(context);
		if (localDisplays == null) {
			localDisplays = new ArrayList<LocalDisplayAppDO>();
		}
		boolean isSamePlace = false;
		for(LocalDisplayAppDO localDisplayAppDO : localDisplays){
			// A record matches on the current launch count, app id and alert type, and every match
			// is incremented, so duplicate records each gain one. Example: at launch 3, a record
			// ("x", "3", type "1", showTimes "2") becomes showTimes "3" when called with "x" and
			// "1". showTimes must hold a decimal integer, or parseInt throws.
			if (localDisplayAppDO.getAppStartTimes().equals(getStartTimes(context))
						&& localDisplayAppDO.getAppID().equals(appID) && localDisplayAppDO.getShowType().equals(alertType)) {
					localDisplayAppDO.setShowTimes(String.valueOf(Integer.parseInt(localDisplayAppDO.getShowTimes()) + 1));
					isSamePlace = true;
			}
		}
		// With no record for this launch, app and type, a new one starts at 1; beginTime is not
		// set here.
		if (!isSamePlace) {
			LocalDisplayAppDO localDisplayAppDO = new LocalDisplayAppDO();
			localDisplayAppDO.setAppID(appID);
			localDisplayAppDO.setAppStartTimes(getStartTimes(context));
			localDisplayAppDO.setShowTimes("1");
			localDisplayAppDO.setShowType(alertType);
			localDisplays.add(localDisplayAppDO);
		}
		saveLocalAppInfoList(localDisplays, context);
	}
}

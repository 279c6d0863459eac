// Stand-in for the maker's client-library utilities (com.kiwi.util.Utilities): device facts from Android's
// own APIs, and the library's set-up calls (app mode, download folders, events, network).
package com.kiwi.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.kiwi.Log.LOG_LEVEL;
import com.kiwi.backend.NetworkMonitor;
import com.kiwi.backend.ServerTask;
import com.kiwi.events.EventManager;

import java.io.File;

public class Utilities {
	/** Set by setAndroidMode: the activity that notifications open, the alarm receiver. */
	public static String activityClassName;
	public static String receiverClassName;
	public static UserPreference preferences;
	/** Set by initializeKiwiLibrary. */
	public static String eventsUrl;
	public static String userId;
	public static boolean eventsEnabled = true;

	public static String getMailId(Context context) {
		try {
			AccountManager am = AccountManager.get(context);
			Account[] accounts = am.getAccountsByType("com.google");
			if (accounts.length == 0) {
				accounts = am.getAccounts();
			}
			return accounts.length > 0 ? accounts[0].name : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The telephony device id where the app may read it, else the Android id. */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			// not allowed on this Android version
		}
		return id == null || id.isEmpty() ? getAndroidID(context) : id;
	}

	public static String getAppVersion(Context context) {
		try {
			String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return v == null ? "" : v;
		} catch (Exception e) {
			return "";
		}
	}

	/** e.g. "WIFI", "MOBILE LTE", or "No Connection". */
	@SuppressWarnings("deprecation")
	public static String getConnectionDetails(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "No Connection";
		}
		String type = info.getTypeName(), sub = info.getSubtypeName();
		if (type == null) {
			type = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "UNKNOWN";
		}
		return type + (sub == null || sub.isEmpty() ? "" : " " + sub);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceManufacturerDetails() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getCarrierDetails(Context context) {
		String name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		return name == null || name.isEmpty() ? "unknown" : name;
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static void setAndroidMode(Context context, String activityClass, String receiverClass, UserPreference prefs, boolean firstTime) {
		activityClassName = activityClass;
		receiverClassName = receiverClass;
		preferences = prefs;
	}

	/** Creates the download folder when it is an absolute path (one the storage checks chose). */
	public static void setDownloadParams(Context context, String rootDir, String downloadDirectory, String assetUrl) {
		if (downloadDirectory != null && new File(downloadDirectory).isAbsolute() && !new File(downloadDirectory).mkdirs()) {
			android.util.Log.d("Utilities", "Download folder " + downloadDirectory + " exists or cannot be made");
		}
	}

	/** Starts events: they are posted to eventsServerUrl from now on; sets Config.INIT_COMPLETE. */
	public static void initializeKiwiLibrary(String eventsServerUrl, String user, String appVersion, String packageName, boolean debug,
			LOG_LEVEL logLevel, String payerFlag, boolean enableEvents, UserPreference prefs) {
		eventsUrl = eventsServerUrl;
		userId = user;
		eventsEnabled = enableEvents;
		preferences = prefs;
		Config.APP_VERSION = appVersion == null ? "" : appVersion;
		Config.INIT_COMPLETE = true;
		EventManager.flush();
	}

	/** Server calls retry retryCount times retryDelayMillis apart; report tells monitor when the server is unreachable. */
	public static void initNetworkConfig(NetworkMonitor monitor, int retryDelayMillis, int retryCount, boolean report, String batchRequestsUrl) {
		ServerTask.setNetworkConfig(monitor, retryDelayMillis, retryCount, report, batchRequestsUrl);
	}

	public static void setGameStartTime(UserPreference prefs, int startTime) {
		prefs.put("kiwi_game_start_time", "" + startTime);
	}

	public static void setIsPayer(UserPreference prefs) {
		prefs.put("kiwi_is_payer", true);
	}
}

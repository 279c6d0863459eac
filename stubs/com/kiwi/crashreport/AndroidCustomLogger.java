// Stand-in for the maker's client-library crash-report logger (com.kiwi.crashreport.AndroidCustomLogger):
// starts the served ACRA with the application's @ReportsCrashes settings and puts the game's data into its reports.
package com.kiwi.crashreport;

import android.app.Application;

import org.acra.ACRA;

public class AndroidCustomLogger implements ICustomLogger {
	private static final AndroidCustomLogger instance = new AndroidCustomLogger();
	private static boolean started = false;

	public static void init(Application application) {
		try {
			ACRA.init(application);
			started = true;
		} catch (RuntimeException e) {
			android.util.Log.e("AndroidCustomLogger", "Crash reports not started", e);
		}
	}

	public static AndroidCustomLogger getInstance() {
		return instance;
	}

	@Override
	public void log(String tag, String message) {
		android.util.Log.i(tag, message);
		put("last_log", tag + ": " + message);
	}

	@Override
	public void initCustomData(String userId, String level, String payerFlag) {
		put("user_id", userId);
		put("level", level);
		put("payer_flag", payerFlag);
	}

	private void put(String key, String value) {
		if (started) {
			ACRA.getErrorReporter().putCustomData(key, value);
		}
	}
}

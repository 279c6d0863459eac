// Stand-in for the maker's client-library logger (com.kiwi.Log.Log): hands on to android.util.Log.
package com.kiwi.Log;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}
}

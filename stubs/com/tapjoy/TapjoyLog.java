// Stand-in for the Tapjoy SDK's log switch (com.tapjoy.TapjoyLog); the offer-wall service is not rebuilt.
package com.tapjoy;

public class TapjoyLog {
	static boolean enabled = false;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	static void i(String msg) {
		if (enabled) {
			android.util.Log.i("TapjoyStandIn", msg);
		}
	}
}

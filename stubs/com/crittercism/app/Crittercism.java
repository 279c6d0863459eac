// Stand-in for the Crittercism crash-report SDK (com.crittercism.app.Crittercism); the service is not rebuilt.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
	public static void init(Context context, String key) {
		android.util.Log.i("CrittercismStandIn", "crash reports for app key " + key + " are not sent anywhere");
	}
}

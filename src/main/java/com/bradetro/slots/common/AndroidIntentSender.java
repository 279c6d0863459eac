package com.bradetro.slots.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bradetro.slots.util.IntentSender;

/**
 * Opens store pages with market intents; without a store app, the store's web page opens instead.
 */
public class AndroidIntentSender implements IntentSender {

	/** Market intent prefix, e.g. "market://details?id=" (set from the build properties). */
	public static String MARKET_STATIC_STRING = "market://details?id=";
	/** Store web page prefix used when no app handles the market intent. */
	public static String MARKET_BROWSER_STRING = "https://play.google.com/store/apps/details?id=";

	private Context context;

	public AndroidIntentSender(Context context) {
		this.context = context;
	}

	@Override
	public void rateApp() {
		goToGame(context.getPackageName());
	}

	@Override
	public void goToGame(String packageName) {
		try {
			startView(MARKET_STATIC_STRING + packageName);
		} catch (ActivityNotFoundException e) {
			Log.w("IntentSender", "No market app, opening the store page in the browser");
			startView(MARKET_BROWSER_STRING + packageName);
		}
	}

	private void startView(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i("IntentSender", "Opening " + uri);
		context.startActivity(intent);
	}
}

package com.bradetro.slots.common;

import android.content.Context;
import android.util.Log;

import com.kiwi.adnetwork.IAnalyticsTracker;
import com.kiwi.util.BuildEnvHelper;

/**
 * Analytics of the game: page views, level-ups, purchases, the payer flag and offer-wall rewards
 * are written to the device log under the build's analytics code. No ad network is contacted.
 */
public class AndroidAnalyticsTracker implements IAnalyticsTracker {

	private static final String TAG = "Analytics";

	private Context context;
	private String trackingCode;
	private boolean started = false;

	public AndroidAnalyticsTracker(Context context, BuildEnvHelper buildEnvHelper) {
		this.context = context;
		trackingCode = buildEnvHelper == null ? "" : buildEnvHelper.getGoogleAnalyticsCode();
	}

	private void track(String what) {
		Log.i(TAG, "[" + trackingCode + "] " + what);
	}

	@Override
	public void initializeAdNetworks() {
		if (!started) {
			started = true;
			track("session started for " + context.getPackageName());
		}
	}

	@Override
	public void trackPageView(String page) {
		track("page view " + page);
	}

	@Override
	public void trackLevelUpgrade(int level) {
		track("level up " + level);
	}

	@Override
	public void trackTapjoyTransaction(String type, int cost) {
		track("offer wall reward " + type + " worth " + cost + " cents");
	}

	@Override
	public void trackPayerFlag() {
		track("player became a payer");
	}

	@Override
	public void trackInappPurchase(String orderId, String productId, int cost) {
		track("purchase " + productId + " order " + orderId + " for " + cost + " cents");
	}
}

// Stand-in for the maker's client-library billing manager base (com.kiwi.billing.BaseAppBillingManager): asks
// the purchase client for a purchase; the client's answer comes back as onPurchaseSuccessful/onPurchaseFailed.
package com.kiwi.billing;

import android.content.Intent;

public abstract class BaseAppBillingManager {
	private BaseInAppPurchaseClient client;

	/** Throws NullPointerException while no purchase client is set (the game shows its market message). */
	public boolean requestPurchase(String productId, String devPayload) {
		return client.requestPurchase(productId, devPayload);
	}

	public abstract void onPurchaseSuccessful(String productId, String orderId, String developerPayload, String packageName, String purchaseToken,
			String notificationId, long purchaseTime, long nonce);

	public abstract void onPurchaseFailed(String productId, String orderId, String failureReason);

	public void onActivityDestroy() {
		client = null;
	}

	/** The store stand-in is always there to answer. */
	public boolean checkBillingSupported() {
		return true;
	}

	public BaseInAppPurchaseClient getBaseInAppPurchaseClient() {
		return client;
	}

	public void setInAppPurchaseClient(BaseInAppPurchaseClient client) {
		this.client = client;
		if (client != null) {
			client.manager = this;
		}
	}

	/** A billing result (request code 10001); true when it answered a purchase asked for. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return client != null && client.handleActivityResult(requestCode, resultCode, data);
	}
}

// Stand-in for the maker's client-library purchase client factory (com.kiwi.billing.InAppPurchaseClientFactory):
// every store type gets the store stand-in client.
package com.kiwi.billing;

import android.app.Activity;
import android.os.Handler;

public class InAppPurchaseClientFactory {
	private static final InAppPurchaseClientFactory instance = new InAppPurchaseClientFactory();

	public static InAppPurchaseClientFactory getInstance() {
		return instance;
	}

	public BaseInAppPurchaseClient createIAPClient(String storeType, Activity activity, Handler handler, String marketPublicKey) {
		BaseInAppPurchaseClient.setMarketPublicKey(marketPublicKey);
		return new BaseInAppPurchaseClient(activity, handler, storeType);
	}
}

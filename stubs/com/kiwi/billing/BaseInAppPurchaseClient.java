// Stand-in for the maker's client-library purchase client (com.kiwi.billing.BaseInAppPurchaseClient): a store
// stand-in. Every purchase is answered unpaid (a billing result with request code 10001 that ends in
// onPurchaseFailed); only payNextPurchase(), which a test calls, makes the next purchase paid.
package com.kiwi.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.kiwi.util.UserPreference;

/**
 * Keeps at most one pending purchase per client. requestPurchase builds it as an Intent, takes and
 * clears the static payNext flag, and posts its result through the handler to the manager, or to
 * appBillingManager when none is set. That manager routes the result back to handleActivityResult,
 * which accepts it only when the order id matches the pending one. A paid purchase is stored as an
 * unprocessed transaction before onPurchaseSuccessful is called; any other purchase goes to
 * onPurchaseFailed.
 */
public class BaseInAppPurchaseClient {
	public static final int REQUEST_CODE = 10001;
	public static BaseAppBillingManager appBillingManager;
	private static UserPreference preferences;
	private static String marketPublicKey;
	private static boolean logTransactionsLocally;
	private static boolean payNext;
	private static int orders;

	BaseAppBillingManager manager;
	private final Activity activity;
	private final Handler handler;
	private final String storeType;
	private Intent pending;
	private boolean pendingPaid;

	BaseInAppPurchaseClient(Activity activity, Handler handler, String storeType) {
		this.activity = activity;
		this.handler = handler;
		this.storeType = storeType;
	}

	public static void setPreferences(UserPreference prefs) {
		preferences = prefs;
	}

	public static void setMarketPublicKey(String key) {
		marketPublicKey = key;
	}

	public static void setIfLogTransactionsLocally(boolean log) {
		logTransactionsLocally = log;
	}

	/** Test hook: the next purchase asked for is paid. Nothing else makes the store stand-in pay. */
	public static synchronized void payNextPurchase() {
		payNext = true;
	}

	/** Re-sends an answer the activity has not had yet. */
	public void onActivityStart() {
		if (pending != null) {
			answer(pending);
		}
	}

	synchronized boolean requestPurchase(String productId, String devPayload) {
		pendingPaid = payNext;
		payNext = false;
		pending = new Intent().putExtra("product_id", productId).putExtra("developer_payload", devPayload)
				.putExtra("order_id", storeType + "." + activity.getPackageName() + "." + (++orders) + "." + System.currentTimeMillis())
				.putExtra("purchase_time", System.currentTimeMillis());
		log("asked", pending);
		answer(pending);
		return true;
	}

	private void answer(final Intent data) {
		final int result = pendingPaid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		handler.post(() -> {
			BaseAppBillingManager m = manager != null ? manager : appBillingManager;
			if (m != null) {
				m.handleActivityResult(REQUEST_CODE, result, data);
			}
		});
	}

	synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || pending == null || data == null
				|| !pending.getStringExtra("order_id").equals(data.getStringExtra("order_id"))) {
			return false;
		}
		Intent p = pending;
		boolean paid = pendingPaid && resultCode == Activity.RESULT_OK;
		pending = null;
		pendingPaid = false;
		String productId = p.getStringExtra("product_id");
		String orderId = p.getStringExtra("order_id");
		String payload = p.getStringExtra("developer_payload");
		BaseAppBillingManager m = manager != null ? manager : appBillingManager;
		log(paid ? "paid" : "not paid", p);
		if (paid) {
			long time = p.getLongExtra("purchase_time", 0);
			String token = "token." + orderId;
			if (preferences != null && !preferences.isPlanPurchaseTransactionEntryExists(orderId)) {
				preferences.addUnprocessedTransaction(orderId, productId, payload, false, true, activity.getPackageName(), token, orderId, time, time);
			}
			m.onPurchaseSuccessful(productId, orderId, payload, activity.getPackageName(), token, orderId, time, time);
		} else {
			m.onPurchaseFailed(productId, orderId, "Not paid: the store stand-in takes no payment");
		}
		return true;
	}

	private void log(String what, Intent p) {
		if (logTransactionsLocally) {
			android.util.Log.i("IAP", what + ": " + p.getStringExtra("product_id") + " order " + p.getStringExtra("order_id") + " key "
					+ marketPublicKey);
		}
	}
}

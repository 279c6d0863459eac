// Stand-in for the maker's client-library preference interface (com.kiwi.util.UserPreference); the game's
// AndroidUserPreference implements it.
package com.kiwi.util;

public interface UserPreference {

	void put(String key, String value);

	void put(String key, boolean value);

	void remove(String key);

	String getString(String key);

	String getString(String key, String defValue);

	boolean getBoolean(String key);

	boolean getBoolean(String key, boolean defValue);

	int appMetricSampleSize();

	void removeAll();

	String getPrimaryEmail();

	String getDeviceId();

	String getAppVersion();

	String getConnectionDetails();

	String getPackageName();

	int getSdkVersion();

	String getDeviceManufacturer();

	String getDeviceModel();

	String getCarrierName();

	String getReferrerDetails(String key);

	String getFBAttributionId();

	String getReleaseVersion();

	String getUserLocation();

	String getAndroidId();

	void addUnprocessedTransaction(String orderId, String productId, String developerPayload, boolean isProcessed, boolean isConsumed,
			String packageName, String purchaseToken, String notificationId, long purchaseTime, long nonce);

	void removeProcessedTransaction(String orderId);

	void updateProcessedTransactionIsProcessed(String orderId, boolean isProcessed);

	void updateProcessedTransactionIsConsumed(String orderId, boolean isConsumed);

	boolean isPlanPurchaseTransactionEntryExists(String orderId);
}

// Stand-in for the maker's client-library analytics interface (com.kiwi.adnetwork.IAnalyticsTracker).
package com.kiwi.adnetwork;

public interface IAnalyticsTracker {

	void initializeAdNetworks();

	void trackPageView(String page);

	void trackLevelUpgrade(int level);

	void trackTapjoyTransaction(String type, int cost);

	void trackPayerFlag();

	void trackInappPurchase(String orderId, String productId, int cost);
}

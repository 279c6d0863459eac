// Stand-in for the maker's client-library purchase-plan callback (com.kiwi.backend.PlanPurchaseGameServerNotifier):
// logs the server's answer to a PURCHASE_PLAN call.
package com.kiwi.backend;

public class PlanPurchaseGameServerNotifier implements GameServerNotifier {
	public static PlanPurchaseGameServerNotifier planPurchaseGameServerNotifier = new PlanPurchaseGameServerNotifier();

	@Override
	public void onGameServerResponse(GameResponse response) {
		System.out.println("PlanPurchase: server recorded the purchase: " + response);
	}

	@Override
	public void onGameServerRequestFailure() {
		System.out.println("PlanPurchase: server did not record the purchase");
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}
}

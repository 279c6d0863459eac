// Stand-in for the Tapjoy SDK's connection (com.tapjoy.TapjoyConnect): the offer-wall service is not rebuilt;
// this records what the game asks of it (connect, user, offer wall, completed actions). Offer-wall rewards
// reach the game through the game server (gameserver.GameServer.addPendingReward, source "tapjoy").
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapjoyConnect {
	private static TapjoyConnect instance;

	public String userId;
	public String offerWallCurrencyId;
	public int offerWallShown = 0;
	public final List<String> completedActions = new ArrayList<String>();

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect();
		TapjoyLog.i("connected app " + appId);
	}

	/** null until requestTapjoyConnect. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String id) {
		userId = id;
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
		offerWallCurrencyId = currencyId;
		offerWallShown++;
		TapjoyLog.i("offer wall shown for user " + userId + ", currency " + currencyId);
	}

	public void actionComplete(String actionId) {
		completedActions.add(actionId);
		TapjoyLog.i("action complete " + actionId);
	}
}

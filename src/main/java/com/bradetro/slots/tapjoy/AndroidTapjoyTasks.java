package com.bradetro.slots.tapjoy;

import android.util.Log;

import com.bradetro.slots.configs.GeneralConfig;
import com.bradetro.slots.user.User;
import com.tapjoy.TapjoyConnect;

/**
 * Offer-wall tasks through the Tapjoy client that SlotsActivity.initializeTapjoy connects. Rewards
 * come back through the game server (the resources diff).
 */
public class AndroidTapjoyTasks implements ITapjoyTasks {

	private static final String TAG = "TapjoyTasks";

	private int lastNotifiedLevel = 0;

	/**
	 * Opens the offer wall in the money currency; the player's id goes along so the server can
	 * credit the reward.
	 */
	@Override
	public void displayTapjoyOfferWall(String payload) {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if (tapjoy == null) {
			Log.w(TAG, "Offer wall asked for before Tapjoy was connected");
			return;
		}
		Log.i(TAG, "Showing offer wall, payload " + payload);
		String userId = User.getUserId();
		if (userId != null)
			tapjoy.setUserID(userId);
		String currencyId = TapjoyConfig.currencyMap.get("money");
		tapjoy.showOffersWithCurrencyID(currencyId == null ? "" : currencyId, false);
	}

	/** Reports the reach-level action once the player is at tapjoy_ppa_level (Config.csv). */
	@Override
	public void notifyOnLevelChange(int level) {
		GeneralConfig config = GeneralConfig.generalConfig;
		int ppaLevel = config == null ? level : config.getIntConfig("tapjoy_ppa_level", level);
		if (level < ppaLevel || lastNotifiedLevel >= ppaLevel)
			return;
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		if (tapjoy == null) {
			Log.w(TAG, "Level " + level + " not reported: Tapjoy is not connected");
			return;
		}
		lastNotifiedLevel = level;
		Log.i(TAG, "Reporting level " + level + " as action " + TapjoyConfig.TJC_REACH_LEVEL_ACTION_ID);
		tapjoy.actionComplete(TapjoyConfig.TJC_REACH_LEVEL_ACTION_ID);
	}
}

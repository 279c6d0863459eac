package com.bradetro.slots.tapjoy;

import java.util.HashMap;

/**
 * Offer-wall settings, filled by SlotsActivity from the build properties.
 */
public class TapjoyConfig {

	public static String APP_ID = "";
	public static String APP_SECRET_KEY = "";
	/** Action reported when the player reaches tapjoy_ppa_level. */
	public static String TJC_REACH_LEVEL_ACTION_ID = "";

	/** Game resource ("money") to the offer wall's currency id. */
	public static HashMap<String, String> currencyMap = new HashMap<String, String>();

	public static void initializeCurrencyMap(String moneyCurrencyId) {
		currencyMap.clear();
		if (moneyCurrencyId != null && !moneyCurrencyId.equals(""))
			currencyMap.put("money", moneyCurrencyId);
	}
}

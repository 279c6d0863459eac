package com.bradetro.slots.configs;

/**
 * Analytics settings of the game.
 */
public class AdNetworkConfig {

	/** Page name tracked when the activity starts. */
	public static final String GOOGLE_ANALYTICS_ACTIVITY_PAGE_CODE = "/SlotsActivity";
}

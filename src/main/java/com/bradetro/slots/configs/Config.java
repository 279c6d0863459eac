package com.bradetro.slots.configs;

/**
 * Build and server settings of the game. SlotsActivity sets the base and asset URLs from the build
 * properties and then calls updateServerUrls(), which derives every other server URL from them.
 */
public class Config {

	public static String SERVER_BASE_URL = "http://127.0.0.1:18080/slots";
	public static String ASSET_SERVER_URL = "http://127.0.0.1:18080/assets/";

	public static String NEW_USER_ID_URL;
	public static String RESOURCE_UPDATE_URL;
	public static String PURCHASE_PLAN_URL;
	public static String TOURNAMENT_URL;
	public static String XPROMO_SRC_UPDATE_URL;
	public static String EVENTS_SERVER_URL;
	public static String BATCH_REQUESTS_URL;

	static {
		updateServerUrls();
	}

	/** Only a "qa" build turns this off. */
	public static boolean IS_PRODUCTION = true;
	public static boolean IS_AMAZON_BUILD = false;
	/** Purchases always go through the store. */
	public static final boolean MARKET_PURCHASE_ENABLED = true;

	public static final String BACKEND_TAG = "BACKEND";

	/** Prefix of app folders under external storage. */
	public static final String ANDROID_DATA_PATH = "Android/data/";
	/** Replaced by SlotsActivity with the folder it picks (saved in preferences). */
	public static String APP_ROOT_DIR = ANDROID_DATA_PATH + "com.velvivia.millionaireslots";
	/** Downloaded content; SlotsApplication.openExternal looks here before the built-in assets. */
	public static String APP_DOWNLOAD_DIR = APP_ROOT_DIR + "/assets/";

	public static enum STORAGE_ID {
		SDCARD("/sdcard"), INTERNAL_MEMORY("/data");

		private String storageRoot;

		private STORAGE_ID(String root) {
			storageRoot = root;
		}

		public void setStorageRoot(String root) {
			storageRoot = root;
		}

		public String getStorageRoot() {
			return storageRoot;
		}
	}

	public static enum TOURNAMENT_STATUS {
		ANNOUNCED, WAITING, LIVE
	}

	public static boolean isProduction() {
		return IS_PRODUCTION;
	}

	public static void updateServerUrls() {
		NEW_USER_ID_URL = SERVER_BASE_URL + "/users/new?";
		RESOURCE_UPDATE_URL = SERVER_BASE_URL + "/resources/diff?";
		PURCHASE_PLAN_URL = SERVER_BASE_URL + "/purchase/plan?";
		TOURNAMENT_URL = SERVER_BASE_URL + "/tournament/";
		XPROMO_SRC_UPDATE_URL = SERVER_BASE_URL + "/xpromo/update?";
		EVENTS_SERVER_URL = SERVER_BASE_URL + "/events";
		BATCH_REQUESTS_URL = SERVER_BASE_URL + "/batch";
	}
}

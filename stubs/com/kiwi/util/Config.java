// Stand-in for the maker's client-library settings (com.kiwi.util.Config).
package com.kiwi.util;

public class Config {

	public enum EAPPSTORE_BUILD {
		GOOGLE, AMAZON;

		/** The store named by appstore_name; GOOGLE for an unknown name. */
		public static EAPPSTORE_BUILD getValue(String name) {
			for (EAPPSTORE_BUILD b : values()) {
				if (b.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
					return b;
				}
			}
			return GOOGLE;
		}
	}

	public static EAPPSTORE_BUILD APPSTORE_BUILDTYPE = EAPPSTORE_BUILD.GOOGLE;
	/** Set by Utilities.initializeKiwiLibrary; events are logged only after it. */
	public static boolean INIT_COMPLETE = false;
	public static String APP_VERSION = "";
}

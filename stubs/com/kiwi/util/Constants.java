// Stand-in for the maker's client-library constants (com.kiwi.util.Constants).
package com.kiwi.util;

public class Constants {

	public enum GAME_CLOSE_MODE {
		EXIT, PAUSE, CRASH
	}

	/** Preference key under which the install referrer is kept. */
	public static String REFERRER_KEY = "referrer";
}

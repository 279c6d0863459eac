// Stand-in for the maker's client-library server actions (com.kiwi.backend.ServerAction).
package com.kiwi.backend;

public enum ServerAction {
	ADD, ADD_HAPPINESS, PURCHASE_PLAN, RESOURCES_DIFF, XPROMO_SOURCE_UPDATE;

	/** Actions whose URL carries the local resource differences. */
	public static boolean requireResourceSync(ServerAction action) {
		return action == PURCHASE_PLAN || action == RESOURCES_DIFF;
	}
}

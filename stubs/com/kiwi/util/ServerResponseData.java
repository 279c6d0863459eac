// Stand-in for the maker's client-library server metrics (com.kiwi.util.ServerResponseData): a snapshot of
// the server calls made so far, sent with the app metrics event.
package com.kiwi.util;

public class ServerResponseData {
	private static int totalRequests;
	private static int totalFailures;
	private static long totalMillis;

	public final int requests;
	public final int failures;
	public final long averageMillis;

	public ServerResponseData() {
		synchronized (ServerResponseData.class) {
			requests = totalRequests;
			failures = totalFailures;
			averageMillis = totalRequests == 0 ? 0 : totalMillis / totalRequests;
		}
	}

	/** Counts one server call (ServerTask and EventManager call this). */
	public static synchronized void record(long millis, boolean ok) {
		totalRequests++;
		totalMillis += millis;
		if (!ok) {
			totalFailures++;
		}
	}
}

// Stand-in for the maker's client-library server call (com.kiwi.backend.ServerTask): a real HTTP request to
// the URL the game built, retried, its JSON answer handed to the notifier as a GameResponse (an HTTP error or
// an improper answer: onGameServerRequestFailure). A server that cannot be reached after the retries is
// reported to the NetworkMonitor given by Utilities.initNetworkConfig (NO_CONNECTION), and NO_ERROR once a
// later request gets through.
package com.kiwi.backend;

import com.kiwi.util.ServerResponseData;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.List;

public class ServerTask {
	private static NetworkMonitor networkMonitor;
	private static int retryDelayMillis = 1000;
	private static int retries = 2;
	private static boolean reportFailures = true;
	static String batchUrl;

	private final ServerRequestParam param;
	private String postBody;
	ServerSyncManager manager;

	public ServerTask(ServerRequestParam param) {
		this.param = param;
	}

	/** Set by Utilities.initNetworkConfig. */
	public static void setNetworkConfig(NetworkMonitor monitor, int retryDelay, int retryCount, boolean report, String batchRequestsUrl) {
		networkMonitor = monitor;
		retryDelayMillis = retryDelay;
		retries = retryCount;
		reportFailures = report;
		batchUrl = batchRequestsUrl;
	}

	/** Runs one call on the calling thread; batchUrlData, when given, is POSTed to url. */
	public static void takeActionWithURL(ServerAction action, GameServerNotifier notifier, String url, String batchUrlData) {
		ServerTask task = new ServerTask(new ServerRequestParam(action, url, notifier));
		task.postBody = batchUrlData;
		task.send();
	}

	String url() {
		return param.notifier == null ? param.url : param.notifier.updateUserAssetIdInUrl(param.url);
	}

	/** Sends the request; false when the server could not be reached (the task may be sent again). */
	boolean send() {
		String body;
		try {
			body = request(url(), postBody);
		} catch (Utility.StatusException e) {
			body = "";
		} catch (IOException e) {
			unreachable(e);
			return false;
		}
		answer(body);
		reachable();
		return true;
	}

	/** Sends several tasks as one POST to the batch URL: one URL a line in, a JSON array of answers out. */
	static boolean sendBatch(List<ServerTask> tasks) {
		StringBuilder sb = new StringBuilder();
		for (ServerTask t : tasks) {
			sb.append(t.url()).append('\n');
		}
		JSONArray answers;
		try {
			answers = new JSONArray(request(batchUrl, sb.toString()));
		} catch (Utility.StatusException | JSONException e) {
			answers = new JSONArray();
		} catch (IOException e) {
			tasks.get(0).unreachable(e);
			return false;
		}
		for (int i = 0; i < tasks.size(); i++) {
			tasks.get(i).answer(answers.isNull(i) ? "" : answers.opt(i).toString());
		}
		tasks.get(0).reachable();
		return true;
	}

	private static String request(String url, String body) throws IOException {
		for (int attempt = 0;; attempt++) {
			long t = System.currentTimeMillis();
			try {
				String s = body == null ? Utility.readFromUrl(url) : Utility.post(url, body);
				ServerResponseData.record(System.currentTimeMillis() - t, true);
				return s;
			} catch (IOException e) {
				ServerResponseData.record(System.currentTimeMillis() - t, false);
				if (attempt >= retries) {
					throw e;
				}
				try {
					Thread.sleep(retryDelayMillis);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	private void answer(String body) {
		final GameServerNotifier notifier = param.notifier;
		GameResponse r = null;
		try {
			r = GameResponse.parse(body, param.action);
		} catch (Exception e) {
			System.out.println("ServerTask: Improper answer to " + param.url + ": " + body);
		}
		final GameResponse response = r;
		if (notifier != null) {
			deliver(() -> {
				if (response != null) {
					notifier.onGameServerResponse(response);
				} else {
					notifier.onGameServerRequestFailure();
				}
			});
		}
	}

	/** The server answered: a connection error the monitor shows is over. */
	private void reachable() {
		final NetworkMonitor monitor = networkMonitor;
		if (monitor != null && monitor.isConnectionError()) {
			deliver(() -> monitor.blockOnConnectionError(ConnectionErrorType.NO_ERROR));
		}
	}

	private void unreachable(IOException e) {
		System.out.println("ServerTask: Server unreachable for " + param.url + ": " + e);
		final GameServerNotifier notifier = param.notifier;
		final NetworkMonitor monitor = networkMonitor;
		deliver(() -> {
			if (notifier != null) {
				notifier.onGameServerRequestFailure();
			}
			if (reportFailures && monitor != null) {
				monitor.blockOnConnectionError(ConnectionErrorType.NO_CONNECTION);
			}
		});
	}

	private void deliver(Runnable r) {
		if (manager == null) {
			r.run();
		} else {
			manager.deliver(r);
		}
	}
}

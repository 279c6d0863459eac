// Stand-in for the maker's client-library event logger (com.kiwi.events.EventManager): events queue and are
// POSTed, form-encoded, on a background thread to the events URL that Utilities.initializeKiwiLibrary gives.
package com.kiwi.events;

import com.kiwi.backend.Utility;
import com.kiwi.util.Config;
import com.kiwi.util.ServerResponseData;
import com.kiwi.util.Utilities;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventManager {
	private static final LinkedList<EventData> queue = new LinkedList<EventData>();
	private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "EventSender");
		t.setDaemon(true);
		return t;
	});
	private static int appLoadTime;

	protected static void addInLogQueue(EventData data) {
		synchronized (queue) {
			queue.add(data);
		}
		flush();
	}

	protected static void setAppLoadTime(int seconds) {
		appLoadTime = seconds;
	}

	/** Posts the queued events once the events URL is known; an event that cannot be posted waits for the next flush. */
	public static void flush() {
		if (Utilities.eventsUrl == null) {
			return;
		}
		sender.execute(() -> {
			while (true) {
				EventData e;
				synchronized (queue) {
					e = queue.peek();
				}
				if (e == null) {
					return;
				}
				long t = System.currentTimeMillis();
				try {
					if (Utilities.eventsEnabled) {
						Utility.post(Utilities.eventsUrl, encode(e));
					}
					ServerResponseData.record(System.currentTimeMillis() - t, true);
				} catch (IOException ex) {
					ServerResponseData.record(System.currentTimeMillis() - t, false);
					android.util.Log.w("EventManager", "Cannot post event: " + ex);
					return;
				}
				synchronized (queue) {
					queue.remove(e);
				}
			}
		});
	}

	private static String encode(EventData e) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder("priority=" + e.priority);
		for (NameValuePair p : e.params) {
			sb.append('&').append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static List<NameValuePair> base(String event) {
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		l.add(new BasicNameValuePair("user_id", Utilities.userId));
		l.add(new BasicNameValuePair("event", event));
		l.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
		return l;
	}

	/** app_metrics: frame rate, load time (the given one, else the one set at app start) and the server calls so far. */
	public static void logMetricsEvent(int fps, ServerResponseData serverData, int memory, int loadTime, int textureCount,
			int assetCount, int downloadTime) {
		if (!Config.INIT_COMPLETE) {
			return;
		}
		List<NameValuePair> l = base("app_metrics");
		l.add(new BasicNameValuePair("fps", "" + fps));
		l.add(new BasicNameValuePair("load_time", "" + (loadTime >= 0 ? loadTime : appLoadTime)));
		l.add(new BasicNameValuePair("memory", "" + memory));
		l.add(new BasicNameValuePair("texture_count", "" + textureCount));
		l.add(new BasicNameValuePair("asset_count", "" + assetCount));
		l.add(new BasicNameValuePair("download_time", "" + downloadTime));
		l.add(new BasicNameValuePair("server_requests", "" + serverData.requests));
		l.add(new BasicNameValuePair("server_failures", "" + serverData.failures));
		l.add(new BasicNameValuePair("server_avg_ms", "" + serverData.averageMillis));
		addInLogQueue(new EventData(1, l));
	}

	/** session_length, from the alarm set when the game closed; posted to the URL the alarm carries when this process has none. */
	public static void logSessionLengthEvent(String url, String user, String appVersion, int length, String closeMode, int startTime) {
		if (Utilities.eventsUrl == null) {
			Utilities.eventsUrl = url;
		}
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		l.add(new BasicNameValuePair("user_id", user));
		l.add(new BasicNameValuePair("event", "session_length"));
		l.add(new BasicNameValuePair("app_version", appVersion));
		l.add(new BasicNameValuePair("session_length", "" + length));
		l.add(new BasicNameValuePair("close_mode", closeMode));
		l.add(new BasicNameValuePair("start_time", "" + startTime));
		addInLogQueue(new EventData(1, l));
	}

	/** exception: the throwable's class, message and stack trace. */
	public static void logExceptionEvent(Throwable t, boolean fatal, int level) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		List<NameValuePair> l = base("exception");
		l.add(new BasicNameValuePair("level", "" + level));
		l.add(new BasicNameValuePair("is_fatal", "" + fatal));
		l.add(new BasicNameValuePair("exception", t.getClass().getName()));
		l.add(new BasicNameValuePair("message", String.valueOf(t.getMessage())));
		l.add(new BasicNameValuePair("stack_trace", sw.toString()));
		addInLogQueue(new EventData(1, l));
	}
}

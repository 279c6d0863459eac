// Stand-in for the maker's client-library notification scheduler (com.kiwi.notifications.GameNotificationManager):
// each event is an AlarmManager alarm whose PendingIntent goes to the receiver class given by
// Utilities.setAndroidMode (action com.kiwi.notifications.ALARM, one PendingIntent per id as its request
// code); the receiver hands it on to the notification service.
package com.kiwi.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.kiwi.util.Config;
import com.kiwi.util.Constants;
import com.kiwi.util.UserPreference;
import com.kiwi.util.Utilities;

import java.util.HashSet;
import java.util.Set;

/**
 * Each event becomes an RTC_WAKEUP alarm whose PendingIntent uses the event id as its request
 * code, so scheduling the same id again with FLAG_UPDATE_CURRENT replaces that alarm. The
 * scheduled ids are kept under "alarm_ids" in the "kiwi_notifications" SharedPreferences so that
 * cancelAllNotifications can find them, and forget removes one id from that set. Nothing is
 * scheduled until Utilities.receiverClassName is set. The session alarm always uses id -2 and also
 * needs an events URL.
 */
public class GameNotificationManager {
	static final String ACTION = "com.kiwi.notifications.ALARM";
	static final String ID = "kiwi_id", TYPE = "kiwi_type", TITLE = "kiwi_title", TEXT = "kiwi_text", ICON_TYPE = "kiwi_icon_type",
			PAYLOAD = "kiwi_payload", MIN_TIME = "kiwi_min_time", THROTTLE = "kiwi_throttle", VOLUME = "kiwi_volume", ICON = "kiwi_icon",
			WINDOW_HOURS = "kiwi_window_hours", ACTIVITY = "kiwi_activity", EVENTS_URL = "kiwi_events_url", USER_ID = "kiwi_user_id",
			SESSION_LENGTH = "kiwi_session_length", CLOSE_MODE = "kiwi_close_mode", START_TIME = "kiwi_start_time",
			APP_VERSION = "kiwi_app_version";
	/** UserPreference keys the service reads. */
	static final String CLOSING_TIME_KEY = "kiwi_game_closing_time";
	static final int SESSION_ALARM_ID = -2;

	private final Context context;
	private final UserPreference preferences;

	public GameNotificationManager(Context context, UserPreference preferences) {
		this.context = context.getApplicationContext();
		this.preferences = preferences;
	}

	/** Shows text after delaySeconds (while the game is not in front), within the min-time, throttle and volume limits. */
	public void scheduleEvent(int id, NotificationType type, String title, String text, String iconType, String payload, int delaySeconds,
			int minTime, int throttleTime, int volume, int icon, int windowHours) {
		Intent intent = alarmIntent(id);
		if (intent == null) {
			return;
		}
		intent.putExtra(TYPE, type.name()).putExtra(TITLE, title).putExtra(TEXT, text).putExtra(ICON_TYPE, iconType).putExtra(PAYLOAD, payload)
				.putExtra(MIN_TIME, minTime).putExtra(THROTTLE, throttleTime).putExtra(VOLUME, volume).putExtra(ICON, icon)
				.putExtra(WINDOW_HOURS, windowHours).putExtra(ACTIVITY, Utilities.activityClassName);
		setAlarm(id, intent, delaySeconds);
	}

	/** Logs session_length delaySeconds after the game closed unless the game is back in front by then. */
	public void scheduleSessionLengthEvent(int sessionLength, Constants.GAME_CLOSE_MODE mode, int startTime, int delaySeconds, int icon,
			int windowHours) {
		Intent intent = alarmIntent(SESSION_ALARM_ID);
		if (intent == null || Utilities.eventsUrl == null) {
			return;
		}
		intent.putExtra(TYPE, NotificationType.SESSION_LENGTH.name()).putExtra(SESSION_LENGTH, sessionLength).putExtra(CLOSE_MODE, mode.name())
				.putExtra(START_TIME, startTime).putExtra(EVENTS_URL, Utilities.eventsUrl).putExtra(USER_ID, Utilities.userId)
				.putExtra(APP_VERSION, Config.APP_VERSION);
		setAlarm(SESSION_ALARM_ID, intent, delaySeconds);
	}

	public void setGameClosingTime(int epochSeconds) {
		UserPreference prefs = preferences != null ? preferences : Utilities.preferences;
		if (prefs != null) {
			prefs.put(CLOSING_TIME_KEY, "" + epochSeconds);
		}
	}

	public void cancelEvent(int id) {
		Intent intent = alarmIntent(id);
		if (intent != null) {
			PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if (pi != null) {
				alarmManager().cancel(pi);
				pi.cancel();
			}
		}
		forget(context, id);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public void cancelAllNotifications() {
		for (String id : new HashSet<String>(ids(context))) {
			cancelEvent(Integer.parseInt(id));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private Intent alarmIntent(int id) {
		if (Utilities.receiverClassName == null) {
			android.util.Log.w("GameNotificationManager", "No alarm receiver set (Utilities.setAndroidMode)");
			return null;
		}
		return new Intent(ACTION).setClassName(context, Utilities.receiverClassName).putExtra(ID, id);
	}

	private void setAlarm(int id, Intent intent, int delaySeconds) {
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L, pi);
		Set<String> ids = new HashSet<String>(ids(context));
		ids.add("" + id);
		store(context).edit().putStringSet("alarm_ids", ids).commit();
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	static void forget(Context context, int id) {
		Set<String> ids = new HashSet<String>(ids(context));
		if (ids.remove("" + id)) {
			store(context).edit().putStringSet("alarm_ids", ids).commit();
		}
	}

	private static Set<String> ids(Context context) {
		return store(context).getStringSet("alarm_ids", new HashSet<String>());
	}

	private static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("kiwi_notifications", Context.MODE_PRIVATE);
	}
}

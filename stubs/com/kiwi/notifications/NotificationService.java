// Stand-in for the maker's client-library notification service (com.kiwi.notifications.NotificationService):
// the base of the game's service; shows an alarm's notification through NotificationManager within its
// min-time (after the game closed), throttle (since the last one) and volume (per window of hours) limits.
package com.kiwi.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.kiwi.util.UserPreference;

/**
 * onStartCommand shows a notification only for intents that carry text, then stops the service.
 * show reads the closing time, the last-shown time and a "windowStart:count" record, all in epoch
 * seconds. The count restarts once the window of hours (24 by default) has passed. A notification
 * is skipped if it comes too soon after closing or after the last one, or if the volume is
 * positive and already reached. For example, with a volume of 3 and a count of 3, nothing is
 * shown.
 */
public abstract class NotificationService extends Service {
	static final String CHANNEL = "kiwi_game";
	static final String LAST_SHOWN_KEY = "kiwi_last_notification_time";
	static final String SHOWN_KEY = "kiwi_notifications_shown";

	public int onStartCommand(Intent intent, int flags, int startId, UserPreference preferences) {
		if (intent != null && intent.hasExtra(GameNotificationManager.TEXT)) {
			show(intent, preferences);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Called after a game reminder was shown. */
	public abstract void scheduleNextGameReminderAlarm(int id, int notificationIcon);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void show(Intent in, UserPreference prefs) {
		long now = System.currentTimeMillis() / 1000;
		long closed = Long.parseLong(prefs.getString(GameNotificationManager.CLOSING_TIME_KEY, "0"));
		long last = Long.parseLong(prefs.getString(LAST_SHOWN_KEY, "0"));
		// "windowStart:count" of the notifications shown in the current window
		String[] shown = prefs.getString(SHOWN_KEY, "0:0").split(":");
		long windowStart = Long.parseLong(shown[0]);
		int count = Integer.parseInt(shown[1]);
		int volume = in.getIntExtra(GameNotificationManager.VOLUME, 0);
		if (now - windowStart >= in.getIntExtra(GameNotificationManager.WINDOW_HOURS, 24) * 3600L) {
			windowStart = now;
			count = 0;
		}
		if (now - closed < in.getIntExtra(GameNotificationManager.MIN_TIME, 0) || now - last < in.getIntExtra(GameNotificationManager.THROTTLE, 0)
				|| (volume > 0 && count >= volume)) {
			return;
		}
		int id = in.getIntExtra(GameNotificationManager.ID, 0);
		int icon = in.getIntExtra(GameNotificationManager.ICON, 0);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Game", NotificationManager.IMPORTANCE_DEFAULT));
		Notification.Builder b = new Notification.Builder(this, CHANNEL).setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
				.setContentTitle(in.getStringExtra(GameNotificationManager.TITLE)).setContentText(in.getStringExtra(GameNotificationManager.TEXT))
				.setAutoCancel(true);
		String activity = in.getStringExtra(GameNotificationManager.ACTIVITY);
		if (activity != null) {
			Intent open = new Intent().setClassName(this, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.putExtra(GameNotificationManager.PAYLOAD, in.getStringExtra(GameNotificationManager.PAYLOAD));
			b.setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, b.build());
		prefs.put(LAST_SHOWN_KEY, "" + now);
		prefs.put(SHOWN_KEY, windowStart + ":" + (count + 1));
		if (NotificationType.GAME_REMINDER.name().equals(in.getStringExtra(GameNotificationManager.TYPE))) {
			scheduleNextGameReminderAlarm(id, icon);
		}
	}
}

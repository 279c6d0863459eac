// Stand-in for the maker's client-library alarm receiver (com.kiwi.notifications.AlarmReceiver): the base of
// the game's receiver; a fired alarm becomes the session_length event, or goes to the notification service
// when the game is not in front.
package com.kiwi.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kiwi.events.EventManager;
import com.kiwi.util.UserPreference;

public abstract class AlarmReceiver extends BroadcastReceiver {

	protected void processIntent(Context context, Intent intent, Class<?> serviceClass, UserPreference preferences, boolean isForeground) {
		GameNotificationManager.forget(context, intent.getIntExtra(GameNotificationManager.ID, 0));
		if (isForeground) {
			return;
		}
		if (NotificationType.SESSION_LENGTH.name().equals(intent.getStringExtra(GameNotificationManager.TYPE))) {
			EventManager.logSessionLengthEvent(intent.getStringExtra(GameNotificationManager.EVENTS_URL),
					intent.getStringExtra(GameNotificationManager.USER_ID), intent.getStringExtra(GameNotificationManager.APP_VERSION),
					intent.getIntExtra(GameNotificationManager.SESSION_LENGTH, 0), intent.getStringExtra(GameNotificationManager.CLOSE_MODE),
					intent.getIntExtra(GameNotificationManager.START_TIME, 0));
			return;
		}
		try {
			context.startService(new Intent(intent).setClass(context, serviceClass));
		} catch (IllegalStateException e) {
			android.util.Log.w("AlarmReceiver", "Cannot start the notification service: " + e);
		}
	}
}

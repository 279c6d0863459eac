/*
 * Supplies the app's user preferences to the base service's four-argument onStartCommand. Its
 * override for rescheduling the next game reminder only prints an empty line, so no reminder is
 * scheduled from here.
 */
package com.bradetro.slots.notifications;

import android.content.Intent;

import com.velvivia.millionaireslots.AndroidUserPreference;
import com.kiwi.notifications.NotificationService;
import com.kiwi.util.UserPreference;

public class SlotsNotificationService extends NotificationService {
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserPreference appUserPreference = AndroidUserPreference.getInstance(
                getApplicationContext());
        return super.onStartCommand(intent, flags, startId, appUserPreference);
    }
	
	@Override
	public void scheduleNextGameReminderAlarm(int id,int notificationIcon)
	{
		System.out.println("");
	}	
	
}

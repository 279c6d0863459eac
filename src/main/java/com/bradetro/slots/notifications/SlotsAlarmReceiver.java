/*
 * Handles alarm broadcasts by fetching the app-wide user preferences and handing the intent to the
 * inherited processIntent. It names SlotsNotificationService as the service class and passes
 * whether SlotsActivity is in the foreground.
 */
package com.bradetro.slots.notifications;

import android.content.Context;
import android.content.Intent;

import com.velvivia.millionaireslots.AndroidUserPreference;
import com.velvivia.millionaireslots.SlotsActivity;
import com.kiwi.Log.Log;
import com.kiwi.notifications.AlarmReceiver;
import com.kiwi.util.UserPreference;

/**
 * A {@link BroadcastReceiver} that listens to Alarm intents.
 */
public class SlotsAlarmReceiver extends AlarmReceiver{
    private static final String TAG = SlotsAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used so the preference instance is tied to the app rather
        // than to the receiver's short-lived context.
        UserPreference appUserPreference = AndroidUserPreference.getInstance(
                context.getApplicationContext());
        Log.d(TAG, "Received notification intent. "+context+","+intent);
        processIntent(context, intent,SlotsNotificationService.class,appUserPreference,SlotsActivity.isForeground);
    }
}

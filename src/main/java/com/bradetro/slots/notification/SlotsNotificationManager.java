/*
 * Wraps a GameNotificationManager to schedule and cancel the game's local notifications, and to
 * report session length when the game closes. Every method returns early when the wrapped manager
 * is null. The two scheduling methods also do nothing when the player's "Notifications" setting is
 * false. Minimum time, throttle time and volume are read from app config on each call, so config
 * changes apply to later calls. registerGameClosed updates static session timing fields on
 * SlotsApplication, which other code shares.
 */
package com.bradetro.slots.notification;

import com.kiwi.backend.ConnectionErrorType;
import com.kiwi.notifications.GameNotificationManager;
import com.kiwi.notifications.NotificationType;
import com.kiwi.util.Constants;
import com.bradetro.slots.SlotsApplication;

public class SlotsNotificationManager {
	
	private String notificationTitle = "Millionaire Slots";
	private int notificationIcon;
	private String TAG = SlotsNotificationManager.class.getName();
	private GameNotificationManager gameNotificationManager = null;
	private SlotsApplication app = null;
	
	
	public SlotsNotificationManager(GameNotificationManager gNM,int notificationIcon,SlotsApplication app){
		gameNotificationManager = gNM;
		this.notificationIcon  = notificationIcon;
		this.app = app;
	}
	
	/*
	 * Schedules a reminder notification for playing the game, using the delay of the first reminder.
	 */
	public void scheduleGameReminderAlarm(){
		if(null == gameNotificationManager || false == this.app.playerData.settings.get("Notifications")){
			return;
		} 
		// Only a single reminder is scheduled here, taken from whatever instance getOneInstance
		// returns; a null result schedules nothing.
		GameReminderNotification firstNotification = GameReminderNotification.getOneInstance();
		if(null != firstNotification){
			// The delay is multiplied by 60, so a delay of 30 gives 1800, which is sent both as
			// the payload text "1800" and as the numeric delay argument.
			int time = firstNotification.notificationDelay * 60;
			System.out.println("Scheduling KiwiGame reminder alarm "+ time);
			// The reminder id string must parse as an integer, or parseInt throws
			// NumberFormatException.
			gameNotificationManager.scheduleEvent(Integer.parseInt(firstNotification.id),NotificationType.GAME_REMINDER,
					notificationTitle, firstNotification.notificationString, "", "" + time,time,
					app.config.getIntConfig("getNotificationsMinTime"),
					app.config.getIntConfig("getNotificationsThrottleTime"),
					app.config.getIntConfig("getNotificationsVolume"),notificationIcon,24);
		}
	}

	/*
	 * Schedules a game play notification with the given text, payload and delay.
	 */
	public void scheduleGamePlayNotification(String notificationString,String payLoad,int time,int uniqueKey){
		if(null == gameNotificationManager || false == this.app.playerData.settings.get("Notifications")){
			return;
		}
		String iconType = "slots_daily_bonus"; //setting static icon
		// uniqueKey becomes the event id, so passing the same key to cancelNotification removes
		// this event.
		gameNotificationManager.scheduleEvent(uniqueKey,NotificationType.GAME_PLAY,
				notificationTitle, notificationString, iconType, payLoad,time,
				app.config.getIntConfig("getNotificationsMinTime"),
				app.config.getIntConfig("getNotificationsThrottleTime"),
				app.config.getIntConfig("getNotificationsVolume"),notificationIcon,24);
	}
	
	public void cancelNotification(int uniqueKey){
		if(null == gameNotificationManager){
			return;
		} 
		gameNotificationManager.cancelEvent(uniqueKey);
	}
	
	public void cancelAllNotifications(){
		if(null == gameNotificationManager){
			return;
		}
		gameNotificationManager.cancelAllNotifications();
	}

	public void registerGameClosed(Constants.GAME_CLOSE_MODE gameCloseMode)
	{
		if(null == gameNotificationManager){
			return;
		}
		System.out.println("RegisterGameClosed call for mode :"+gameCloseMode.toString());
		// Pause time is stored in whole seconds since the epoch.
		SlotsApplication.sessionPauseTime = System.currentTimeMillis()/1000L;

		// A zero start time adds nothing. Otherwise, a start of 1000 and a pause of 1300 add 300
		// to the running total.
		if (SlotsApplication.sessionStartTime != 0)  {
			SlotsApplication.sessionLengthCumulative += (SlotsApplication.sessionPauseTime - SlotsApplication.sessionStartTime);
		}
		// When a connection error is recorded, neither the session event nor the closing time is
		// sent, and the cumulative total is kept even on exit or crash.
		if (SlotsApplication.connectionErrorType != ConnectionErrorType.NO_ERROR) {
			//Avoid session length event call as not network is already detected
			System.out.println("Avoid session length event call as not network is already detected");
		} else {
			// The long second counts are narrowed to int for these calls.
			gameNotificationManager.scheduleSessionLengthEvent((int)SlotsApplication.sessionLengthCumulative,
					gameCloseMode,(int)SlotsApplication.sessionStartTime, 100,notificationIcon,24);
			gameNotificationManager.setGameClosingTime((int)SlotsApplication.sessionPauseTime);
			if(gameCloseMode == Constants.GAME_CLOSE_MODE.EXIT || gameCloseMode == Constants.GAME_CLOSE_MODE.CRASH)
			{
				/*
				 * Cumulative session time is reset to 0 on exit or crash
				 */
				SlotsApplication.sessionLengthCumulative = 0;
			}
		}
	}
}

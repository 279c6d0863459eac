package com.bradetro.slots.notification;

/**
 * A reminder to come back and play, sent notificationDelay minutes after the game was left.
 */
public class GameReminderNotification {

	/** Notification id, as a number in text. */
	public String id;
	/** Minutes. */
	public int notificationDelay;
	public String notificationString;

	private static final GameReminderNotification DAILY_REMINDER = new GameReminderNotification("9001", 24 * 60,
			"Your daily bonus is waiting! Come back and spin.");

	public GameReminderNotification(String id, int notificationDelay, String notificationString) {
		this.id = id;
		this.notificationDelay = notificationDelay;
		this.notificationString = notificationString;
	}

	/** The reminder to schedule: a day after the game was left. */
	public static GameReminderNotification getOneInstance() {
		return DAILY_REMINDER;
	}
}

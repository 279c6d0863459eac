// Stand-in for the maker's client-library notification kinds (com.kiwi.notifications.NotificationType).
package com.kiwi.notifications;

public enum NotificationType {
	GAME_PLAY, GAME_REMINDER, SESSION_LENGTH
}

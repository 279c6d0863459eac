package com.bradetro.slots.util;

/**
 * Opens store pages from the game.
 */
public interface IntentSender {

	/** Opens this game's store page so the player can rate it. */
	public void rateApp();

	/** Opens the store page of the game with the given package name. */
	public void goToGame(String packageName);
}

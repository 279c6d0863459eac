package com.bradetro.slots.tapjoy;

/**
 * Offer-wall tasks the game asks of the device.
 */
public interface ITapjoyTasks {

	/** Shows the offer wall; payload tells where it was opened from. */
	public void displayTapjoyOfferWall(String payload);

	/** Tells the offer network that the player reached a level. */
	public void notifyOnLevelChange(int level);
}

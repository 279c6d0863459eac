package com.bradetro.slots.backend;

/**
 * One resource count of the player as the server holds it (the /diff answer's userResources).
 */
public class UserStat {

	public String id;
	public long quantity;

	/** The server names a resource in lower case ("xp", "money"); UserDataWrapper compares against "XP" and "MONEY". */
	public void fixId() {
		id = id.toUpperCase();
	}
}

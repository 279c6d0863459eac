package com.bradetro.slots.backend;

/**
 * One resource count of the player as the server holds it (the /diff answer's userResources).
 */
public class UserStat {

	public String id;
	public long quantity;

	/**
	 * The server may name a resource in any case or with a prefix ("xp", "resource_xp", "money",
	 * "coins"); UserDataWrapper compares against "XP" and "MONEY".
	 */
	public void fixId() {
		if (id == null)
			return;
		String name = id.trim().toUpperCase();
		if (name.contains("XP") || name.contains("EXPERIENCE")) {
			id = "XP";
		} else if (name.contains("MONEY") || name.contains("COIN")) {
			id = "MONEY";
		}
	}
}

package com.bradetro.slots.model;

/**
 * One row of Levels.csv: the experience that ends the level and the bet and line limits while in it.
 */
public class LevelInfo {

	public int experienceNeeded;
	public int maxBet;
	public int maxLines;
}

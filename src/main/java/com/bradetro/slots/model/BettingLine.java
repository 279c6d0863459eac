package com.bradetro.slots.model;

/**
 * One pay line, from a PayLine value "startSymbol row1 row2 row3 row4 row5 endSymbol": the side
 * badge numbers (1 to 9) at its left and right ends and the row (1 top, 2 middle, 3 bottom) it
 * crosses on each reel. SlotGameScreen fills symbols and determines the win after each spin.
 */
public class BettingLine {

	public int[] rows = new int[5];
	public int startSymbol;
	public int endSymbol;
	public int[] symbols = new int[5];
	public boolean won;
	public int numMatched;
	public int matchStart;
	public int winSymbolIdx;
	/** Brightness of a winning line, pulsing between 0.4 and 1. */
	public float winAnimation;
	private float animationTime;

	public BettingLine(int start, int row1, int row2, int row3, int row4, int row5, int end) {
		startSymbol = start;
		rows[0] = row1;
		rows[1] = row2;
		rows[2] = row3;
		rows[3] = row4;
		rows[4] = row5;
		endSymbol = end;
		reset();
	}

	public void reset() {
		won = false;
		numMatched = 0;
		matchStart = 0;
		winSymbolIdx = -1;
		winAnimation = 1;
		animationTime = 0;
	}

	public void update(float deltaTime) {
		if (won) {
			animationTime += deltaTime;
			winAnimation = 0.7f + 0.3f * (float)Math.cos(animationTime * Math.PI * 2);
		}
	}
}

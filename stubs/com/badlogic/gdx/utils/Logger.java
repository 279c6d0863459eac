// Stand-in for libGDX's old (0.9.x) API: a tagged logger (the game only creates one).
package com.badlogic.gdx.utils;

public class Logger {
	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public String toString() {
		return tag;
	}
}

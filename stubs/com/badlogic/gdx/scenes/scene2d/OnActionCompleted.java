// Stand-in for libGDX's old (0.9.x) API: told when an action finishes.
package com.badlogic.gdx.scenes.scene2d;

public interface OnActionCompleted {
	public void completed(Action action);
}

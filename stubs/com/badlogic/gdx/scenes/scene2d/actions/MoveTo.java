// Stand-in for libGDX's old (0.9.x) API: moves an actor to (x, y) over duration seconds.
package com.badlogic.gdx.scenes.scene2d.actions;

public class MoveTo extends AnimationAction {
	protected float x, y, startX, startY;

	public static MoveTo $(float x, float y, float duration) {
		MoveTo action = new MoveTo();
		action.x = x;
		action.y = y;
		action.duration = duration;
		return action;
	}

	protected void begin() {
		startX = target.x;
		startY = target.y;
	}

	protected void apply(float alpha) {
		target.x = startX + (x - startX) * alpha;
		target.y = startY + (y - startY) * alpha;
	}
}

// Stand-in for libGDX's old (0.9.x) API: scales an actor to (scaleX, scaleY) over duration seconds.
package com.badlogic.gdx.scenes.scene2d.actions;

public class ScaleTo extends AnimationAction {
	protected float scaleX, scaleY, startX, startY;

	public static ScaleTo $(float scaleX, float scaleY, float duration) {
		ScaleTo action = new ScaleTo();
		action.scaleX = scaleX;
		action.scaleY = scaleY;
		action.duration = duration;
		return action;
	}

	protected void begin() {
		startX = target.scaleX;
		startY = target.scaleY;
	}

	protected void apply(float alpha) {
		target.scaleX = startX + (scaleX - startX) * alpha;
		target.scaleY = startY + (scaleY - startY) * alpha;
	}
}

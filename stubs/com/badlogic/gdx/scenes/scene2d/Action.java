// Stand-in for libGDX's old (0.9.x) API: something an Actor runs over time (Actor.act drives it).
package com.badlogic.gdx.scenes.scene2d;

public abstract class Action {
	protected OnActionCompleted listener;

	public abstract void setTarget(Actor actor);

	public abstract void act(float delta);

	public abstract boolean isDone();

	public Action setCompletionListener(OnActionCompleted listener) {
		this.listener = listener;
		return this;
	}

	public void callActionCompletedListener() {
		if (listener != null)
			listener.completed(this);
	}
}

// Stand-in for libGDX's old (0.9.x) API: a timed action with an optional interpolator.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Interpolator;

public abstract class AnimationAction extends Action {
	protected float duration, taken;
	protected Actor target;
	protected Interpolator interpolator;
	protected boolean done;

	public AnimationAction setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	public boolean isDone() {
		return done;
	}

	/** Remembers the target's start values. */
	public void setTarget(Actor actor) {
		target = actor;
		taken = 0;
		done = false;
		begin();
	}

	public void act(float delta) {
		taken += delta;
		if (taken >= duration) {
			taken = duration;
			done = true;
		}
		float alpha = duration <= 0 ? 1 : taken / duration;
		apply(interpolator == null ? alpha : interpolator.getInterpolation(alpha));
	}

	protected abstract void begin();

	protected abstract void apply(float alpha);
}

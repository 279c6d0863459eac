// Stand-in for libGDX's old (0.9.x) API: runs actions together; done when all are.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Parallel extends Action {
	protected Action[] actions;
	protected boolean[] finished;

	public static Parallel $(Action... actions) {
		Parallel parallel = new Parallel();
		parallel.actions = actions;
		parallel.finished = new boolean[actions.length];
		return parallel;
	}

	public void setTarget(Actor actor) {
		for (int i = 0; i < actions.length; i++) {
			finished[i] = false;
			actions[i].setTarget(actor);
		}
	}

	public void act(float delta) {
		for (int i = 0; i < actions.length; i++) {
			if (finished[i])
				continue;
			actions[i].act(delta);
			if (actions[i].isDone()) {
				finished[i] = true;
				actions[i].callActionCompletedListener();
			}
		}
	}

	public boolean isDone() {
		for (boolean f : finished)
			if (!f)
				return false;
		return true;
	}
}

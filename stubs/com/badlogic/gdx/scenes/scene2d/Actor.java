// Stand-in for libGDX's old (0.9.x) API: a node of the scene graph with public position, size and state fields.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

public class Actor {
	public Group parent;
	public String name;
	public float x, y, width, height;
	public float originX, originY;
	public float scaleX = 1, scaleY = 1;
	public float rotation;
	public final Color color = new Color(1, 1, 1, 1);
	public boolean visible = true;
	public boolean touchable = true;
	protected final List<Action> actions = new ArrayList<Action>();

	public Actor() {
	}

	public Actor(String name) {
		this.name = name;
	}

	/** Runs the actions; a finished one is removed, then its completion listener is told. */
	public void act(float delta) {
		if (actions.isEmpty())
			return;
		for (Action action : new ArrayList<Action>(actions)) {
			if (!actions.contains(action))
				continue;
			action.act(delta);
			if (action.isDone()) {
				actions.remove(action);
				action.callActionCompletedListener();
			}
		}
	}

	/** Draws in the parent's coordinates (the batch's transform holds the parent's). */
	public void draw(SpriteBatch batch, float parentAlpha) {
	}

	/** x and y are in this actor's coordinates; returns the actor that takes a touch there, or null. */
	public Actor hit(float x, float y) {
		return x >= 0 && x < width && y >= 0 && y < height ? this : null;
	}

	/** Returning true makes this actor receive the drags and the touch-up of that pointer. */
	public boolean touchDown(float x, float y, int pointer) {
		return false;
	}

	public void touchUp(float x, float y, int pointer) {
	}

	public void touchDragged(float x, float y, int pointer) {
	}

	public void action(Action action) {
		action.setTarget(this);
		actions.add(action);
	}

	public void remove() {
		if (parent != null)
			parent.removeActor(this);
	}

	/** Parent coordinates to this actor's, in place; false when a zero scale hides it. */
	boolean parentToLocal(float[] point) {
		if (scaleX == 0 || scaleY == 0)
			return false;
		float px = point[0] - x - originX, py = point[1] - y - originY;
		if (rotation != 0) {
			double rad = Math.toRadians(-rotation);
			float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad), rx = px * cos - py * sin;
			py = px * sin + py * cos;
			px = rx;
		}
		point[0] = px / scaleX + originX;
		point[1] = py / scaleY + originY;
		return true;
	}

	/** Stage coordinates to this actor's, in place. */
	void stageToLocal(float[] point) {
		if (parent != null) {
			parent.stageToLocal(point);
			parentToLocal(point);
		}
	}

	public String toString() {
		return name != null ? name : getClass().getSimpleName();
	}
}

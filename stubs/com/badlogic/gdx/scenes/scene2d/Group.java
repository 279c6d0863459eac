// Stand-in for libGDX's old (0.9.x) API: an actor holding child actors, drawn and hit in its own transform.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

public class Group extends Actor {
	protected final List<Actor> children = new ArrayList<Actor>();
	private final Matrix4 localTransform = new Matrix4();
	private final Matrix4 worldTransform = new Matrix4();
	private final Matrix4 oldTransform = new Matrix4();

	public Group() {
	}

	public Group(String name) {
		super(name);
	}

	public void act(float delta) {
		super.act(delta);
		for (Actor child : children.toArray(new Actor[children.size()]))
			child.act(delta);
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		applyTransform(batch);
		drawChildren(batch, parentAlpha);
		resetTransform(batch);
	}

	protected void drawChildren(SpriteBatch batch, float parentAlpha) {
		for (Actor child : children.toArray(new Actor[children.size()]))
			if (child.visible)
				child.draw(batch, parentAlpha * color.a);
	}

	protected void applyTransform(SpriteBatch batch) {
		oldTransform.set(batch.getTransformMatrix());
		worldTransform.set(oldTransform).mul(updateTransform());
		batch.setTransformMatrix(worldTransform);
	}

	protected void resetTransform(SpriteBatch batch) {
		batch.setTransformMatrix(oldTransform);
	}

	/** This group's own transform (position, origin, rotation, scale) for its children. */
	protected Matrix4 updateTransform() {
		float[] m = localTransform.idt().val;
		double rad = Math.toRadians(rotation);
		float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
		m[0] = cos * scaleX;
		m[4] = -sin * scaleY;
		m[1] = sin * scaleX;
		m[5] = cos * scaleY;
		m[12] = x + originX - m[0] * originX - m[4] * originY;
		m[13] = y + originY - m[1] * originX - m[5] * originY;
		return localTransform;
	}

	/** The topmost visible, touchable child hit; a plain group itself takes no touches. */
	public Actor hit(float x, float y) {
		float[] point = new float[2];
		for (int i = children.size() - 1; i >= 0; i--) {
			Actor child = children.get(i);
			if (!child.visible || !child.touchable)
				continue;
			point[0] = x;
			point[1] = y;
			if (!child.parentToLocal(point))
				continue;
			Actor hit = child.hit(point[0], point[1]);
			if (hit != null)
				return hit;
		}
		return null;
	}

	/** Adds on top; an actor that has a parent leaves it first. */
	public void addActor(Actor actor) {
		addActorAt(children.size(), actor);
	}

	public void addActorAt(int index, Actor actor) {
		actor.remove();
		children.add(Math.min(index, children.size()), actor);
		actor.parent = this;
	}

	public void removeActor(Actor actor) {
		if (children.remove(actor))
			actor.parent = null;
	}

	/** The first actor of that name among the children, else among their descendants. */
	public Actor findActor(String name) {
		for (Actor child : children)
			if (name.equals(child.name))
				return child;
		for (Actor child : children)
			if (child instanceof Group) {
				Actor found = ((Group) child).findActor(name);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The live list of children, bottom first. */
	public List<Actor> getActors() {
		return children;
	}

	public void clear() {
		for (Actor child : children)
			child.parent = null;
		children.clear();
	}
}

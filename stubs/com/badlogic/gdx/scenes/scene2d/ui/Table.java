// Stand-in for libGDX's old (0.9.x) API: a group with a background; add() centres an actor in it.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;
import java.util.List;

public class Table extends Group {
	private final List<Actor> cells = new ArrayList<Actor>();
	protected NinePatch background;

	public Table() {
	}

	public Table(String name) {
		super(name);
	}

	/** Adds the actor as a child kept centred in the table. */
	public Actor add(Actor actor) {
		addActor(actor);
		cells.add(actor);
		return actor;
	}

	public void setBackground(NinePatch background) {
		this.background = background;
	}

	public void removeActor(Actor actor) {
		super.removeActor(actor);
		cells.remove(actor);
	}

	public void clear() {
		super.clear();
		cells.clear();
	}

	protected void layout() {
		for (Actor cell : cells) {
			cell.x = (width - cell.width) / 2;
			cell.y = (height - cell.height) / 2;
		}
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		applyTransform(batch);
		if (background != null)
			background.draw(batch, 0, 0, width, height);
		drawSelf(batch);
		layout();
		drawChildren(batch, parentAlpha);
		resetTransform(batch);
	}

	/** What the table draws over its background and under its children. */
	protected void drawSelf(SpriteBatch batch) {
	}

	/** Inside its bounds the table takes the touch unless a child does. */
	public Actor hit(float x, float y) {
		Actor hit = super.hit(x, y);
		if (hit != null)
			return hit;
		return x >= 0 && x < width && y >= 0 && y < height ? this : null;
	}
}

// Stand-in for libGDX's old (0.9.x) API: the root group, its acting and drawing, and touch dispatch from screen pixels.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * Handles only touches, where libGDX's Stage, as an InputProcessor, also takes key events and
 * routes them to a focused actor.
 */
public class Stage implements InputProcessor {
	protected float width, height;
	protected final Group root = new Group("root");
	protected final SpriteBatch batch = new SpriteBatch();
	private final Actor[] focused = new Actor[20];
	private final float[] point = new float[2];
	private final Matrix4 camera = new Matrix4();

	/** Only stretching is done: the stage's width x height covers the whole screen. */
	public Stage(float width, float height, boolean stretch) {
		this.width = width;
		this.height = height;
		camera.setToOrtho2D(0, 0, width, height, 0, 1);
	}

	public void addActor(Actor actor) {
		root.addActor(actor);
	}

	public void removeActor(Actor actor) {
		root.removeActor(actor);
	}

	public void act(float delta) {
		root.act(delta);
	}

	public void draw() {
		batch.setProjectionMatrix(camera);
		batch.begin();
		if (root.visible)
			root.draw(batch, 1);
		batch.end();
	}

	private void toStage(int x, int y) {
		int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		point[0] = w == 0 ? x : x * width / w;
		point[1] = h == 0 ? height - y : (h - y) * height / h;
	}

	/** The hit actor, then its parents, are offered the touch until one takes it. */
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (pointer < 0 || pointer >= focused.length)
			return false;
		toStage(x, y);
		float sx = point[0], sy = point[1];
		for (Actor actor = root.hit(sx, sy); actor != null; actor = actor.parent) {
			point[0] = sx;
			point[1] = sy;
			actor.stageToLocal(point);
			if (actor.touchDown(point[0], point[1], pointer)) {
				focused[pointer] = actor;
				return true;
			}
		}
		return false;
	}

	public boolean touchDragged(int x, int y, int pointer) {
		if (pointer < 0 || pointer >= focused.length || focused[pointer] == null)
			return false;
		toStage(x, y);
		focused[pointer].stageToLocal(point);
		focused[pointer].touchDragged(point[0], point[1], pointer);
		return true;
	}

	public boolean touchUp(int x, int y, int pointer, int button) {
		if (pointer < 0 || pointer >= focused.length || focused[pointer] == null)
			return false;
		Actor actor = focused[pointer];
		focused[pointer] = null;
		toStage(x, y);
		actor.stageToLocal(point);
		actor.touchUp(point[0], point[1], pointer);
		return true;
	}

}

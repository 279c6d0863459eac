// Stand-in for libGDX's old (0.9.x) API: draws nothing; it records each frame's draws as text lines (the "screen").
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

public class SpriteBatch {
	private static List<String> current = new ArrayList<String>();
	private static List<String> last = new ArrayList<String>();

	/** A copy of the last completed frame's draws: "name x,y wxh" per image, "\"text\" x,y" per text. */
	public static synchronized List<String> lastFrame() {
		return new ArrayList<String>(last);
	}

	/** Called by the backend before each render(): the current list becomes the last frame. */
	public static synchronized void newFrame() {
		last = current;
		current = new ArrayList<String>();
	}

	private static synchronized void record(String line) {
		current.add(line);
	}

	private final Matrix4 projection = new Matrix4();
	private final Matrix4 transform = new Matrix4();
	private final Color color = new Color(1, 1, 1, 1);
	private boolean drawing, projectionSet;

	/** The projection starts as the screen in pixels, as in libGDX. */
	public SpriteBatch() {
		if (Gdx.graphics != null) {
			projection.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0, 1);
			projectionSet = true;
		}
	}

	public void begin() {
		if (drawing)
			throw new IllegalStateException("you have to call SpriteBatch.end() first");
		drawing = true;
	}

	public void end() {
		if (!drawing)
			throw new IllegalStateException("SpriteBatch.begin must be called before end.");
		drawing = false;
	}

	public void setColor(Color tint) {
		color.set(tint);
	}

	public void setBlendFunction(int srcFunc, int dstFunc) {
	}

	public void enableBlending() {
	}

	public void disableBlending() {
	}

	public void setProjectionMatrix(Matrix4 projection) {
		this.projection.set(projection);
		projectionSet = true;
	}

	/** Draws are recorded in the coordinates this matrix maps them to (the scene graph's stage coordinates). */
	public void setTransformMatrix(Matrix4 transform) {
		this.transform.set(transform);
	}

	public Matrix4 getTransformMatrix() {
		return transform;
	}

	public void draw(Texture texture, float x, float y, float width, float height) {
		add(String.valueOf(texture), x, y, 0, 0, width, height, 1, 1, 0);
	}

	public void draw(TextureRegion region, float x, float y) {
		draw(region, x, y, region.getRegionWidth(), region.getRegionHeight());
	}

	public void draw(TextureRegion region, float x, float y, float width, float height) {
		add(String.valueOf(region), x, y, 0, 0, width, height, 1, 1, 0);
	}

	public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
		add(String.valueOf(region), x, y, originX, originY, width, height, scaleX, scaleY, rotation);
	}

	private void add(String name, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
		if (!drawing)
			throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
		double rad = Math.toRadians(rotation);
		float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
		float[] box = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (int corner = 0; corner < 4; corner++) {
			float lx = (((corner & 1) == 0 ? 0 : width) - originX) * scaleX, ly = ((corner < 2 ? 0 : height) - originY) * scaleY;
			extend(box, x + originX + cos * lx - sin * ly, y + originY + sin * lx + cos * ly);
		}
		int w = Math.round(box[2] - box[0]), h = Math.round(box[3] - box[1]);
		if (w != 0 && h != 0 && onScreen(box))
			record(name + " " + Math.round(box[0]) + "," + Math.round(box[1]) + " " + w + "x" + h);
	}

	/** Grows box (minX, minY, maxX, maxY) by the point (x, y) as the transform maps it. */
	private void extend(float[] box, float x, float y) {
		float[] m = transform.val;
		float sx = m[0] * x + m[4] * y + m[12], sy = m[1] * x + m[5] * y + m[13];
		box[0] = Math.min(box[0], sx);
		box[1] = Math.min(box[1], sy);
		box[2] = Math.max(box[2], sx);
		box[3] = Math.max(box[3], sy);
	}

	/** False when the box lies wholly outside what the projection shows. */
	private boolean onScreen(float[] box) {
		if (!projectionSet)
			return true;
		float[] p = projection.val;
		float x1 = p[0] * box[0] + p[12], x2 = p[0] * box[2] + p[12], y1 = p[5] * box[1] + p[13], y2 = p[5] * box[3] + p[13];
		return Math.max(x1, x2) > -1 && Math.min(x1, x2) < 1 && Math.max(y1, y2) > -1 && Math.min(y1, y2) < 1;
	}

	/** Text from BitmapFont, its block's bottom-left at (x, y); line breaks show as \n. */
	void drawText(String text, float x, float y, float width, float height) {
		if (!drawing)
			throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
		float[] m = transform.val;
		if (text.length() == 0 || m[0] == 0 || m[5] == 0)
			return;
		float[] box = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		extend(box, x, y);
		extend(box, x + width, y + height);
		if (onScreen(box))
			record("\"" + text.replace("\n", "\\n") + "\" " + Math.round(box[0]) + "," + Math.round(box[1]));
	}

	public void dispose() {
	}
}

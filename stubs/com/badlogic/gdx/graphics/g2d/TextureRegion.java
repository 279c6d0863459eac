// Stand-in for libGDX's old (0.9.x) API: a rectangle of a Texture.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

public class TextureRegion {
	Texture texture;
	float u, v, u2, v2;
	int regionWidth, regionHeight;

	public TextureRegion(Texture texture) {
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	public TextureRegion(Texture texture, int x, int y, int width, int height) {
		this(texture, (float) x / Math.max(1, texture.getWidth()), (float) y / Math.max(1, texture.getHeight()),
				(float) (x + width) / Math.max(1, texture.getWidth()), (float) (y + height) / Math.max(1, texture.getHeight()));
		regionWidth = Math.abs(width);
		regionHeight = Math.abs(height);
	}

	public TextureRegion(Texture texture, float u, float v, float u2, float v2) {
		this.texture = texture;
		this.u = u;
		this.v = v;
		this.u2 = u2;
		this.v2 = v2;
		regionWidth = Math.round(Math.abs(u2 - u) * texture.getWidth());
		regionHeight = Math.round(Math.abs(v2 - v) * texture.getHeight());
	}

	public float getU() {
		return u;
	}

	public float getV() {
		return v;
	}

	public float getU2() {
		return u2;
	}

	public float getV2() {
		return v2;
	}

	public int getRegionWidth() {
		return regionWidth;
	}

	public int getRegionHeight() {
		return regionHeight;
	}

	/** The name SpriteBatch's draw list shows: the texture's file name (an atlas region gives its own name). */
	public String toString() {
		return String.valueOf(texture);
	}
}

// Stand-in for libGDX's old (0.9.x) API: a stretchable image; the draw list shows it as one entry with its region's name.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

public class NinePatch {
	private final TextureRegion region;

	/** A null texture gives a patch that draws nothing. */
	public NinePatch(Texture texture) {
		this(texture == null ? null : new TextureRegion(texture));
	}

	public NinePatch(TextureRegion region) {
		this(region, 0, 0, 0, 0);
	}

	/** The edges are kept for the API; the draw list shows the patch as one image. */
	public NinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		this.region = region;
	}

	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		if (region != null)
			batch.draw(region, x, y, width, height);
	}

	public float getTotalWidth() {
		return region == null ? 0 : region.getRegionWidth();
	}

	public float getTotalHeight() {
		return region == null ? 0 : region.getRegionHeight();
	}

	public String toString() {
		return String.valueOf(region);
	}
}

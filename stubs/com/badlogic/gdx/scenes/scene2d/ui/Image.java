// Stand-in for libGDX's old (0.9.x) API: shows a region, texture or nine-patch at the actor's bounds.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Image extends Actor {
	protected TextureRegion region;
	protected NinePatch patch;

	/** A null region gives an empty image that draws nothing. */
	public Image(TextureRegion region) {
		this.region = region;
		if (region != null) {
			width = region.getRegionWidth();
			height = region.getRegionHeight();
		}
	}

	public Image(Texture texture) {
		this(texture == null ? null : new TextureRegion(texture));
	}

	public Image(NinePatch patch) {
		this.patch = patch;
		if (patch != null) {
			width = patch.getTotalWidth();
			height = patch.getTotalHeight();
		}
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		if (region != null)
			batch.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		else if (patch != null)
			patch.draw(batch, x + originX - originX * scaleX, y + originY - originY * scaleY, width * scaleX, height * scaleY);
	}
}

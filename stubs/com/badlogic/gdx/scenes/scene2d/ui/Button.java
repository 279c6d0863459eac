// Stand-in for libGDX's old (0.9.x) API: a button drawn from its style's up/down/checked images; fires its ClickListener.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Button extends Table {
	public static class ButtonStyle {
		public NinePatch up, down, checked;
		public float pressedOffsetX, pressedOffsetY;

		public ButtonStyle() {
		}

		public ButtonStyle(NinePatch up, NinePatch down, NinePatch checked) {
			this.up = up;
			this.down = down;
			this.checked = checked;
		}
	}

	public boolean isPressed;
	public boolean isChecked;
	protected ButtonStyle style;
	protected ClickListener listener;

	public Button(TextureRegion up) {
		this(up, null, null);
	}

	public Button(TextureRegion up, TextureRegion down) {
		this(up, down, null);
	}

	public Button(TextureRegion up, TextureRegion down, TextureRegion checked) {
		this(new ButtonStyle(patch(up), patch(down), patch(checked)), null);
		if (up != null) {
			width = up.getRegionWidth();
			height = up.getRegionHeight();
		}
	}

	public Button(ButtonStyle style, String name) {
		super(name);
		setStyle(style);
		if (style.up != null) {
			width = style.up.getTotalWidth();
			height = style.up.getTotalHeight();
		}
	}

	private static NinePatch patch(TextureRegion region) {
		return region == null ? null : new NinePatch(region);
	}

	public void setStyle(ButtonStyle style) {
		this.style = style;
	}

	public ButtonStyle getStyle() {
		return style;
	}

	public Button setClickListener(ClickListener listener) {
		this.listener = listener;
		return this;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * The style's pressedOffsetX and pressedOffsetY are never read in this stub, whereas libGDX
	 * shifts the button's content by them while it is pressed.
	 */
	protected void drawSelf(SpriteBatch batch) {
		NinePatch image = isPressed && style.down != null ? style.down : isChecked && style.checked != null ? style.checked : style.up;
		if (image != null)
			image.draw(batch, 0, 0, width, height);
	}

	/** The button takes every touch inside its bounds (its children do not). */
	public Actor hit(float x, float y) {
		return x >= 0 && x < width && y >= 0 && y < height ? this : null;
	}

	public boolean touchDown(float x, float y, int pointer) {
		isPressed = true;
		return true;
	}

	public void touchDragged(float x, float y, int pointer) {
		isPressed = hit(x, y) != null;
	}

	/** A touch that went down on the button and comes up inside it flips isChecked, then clicks. */
	public void touchUp(float x, float y, int pointer) {
		isPressed = false;
		if (hit(x, y) != null) {
			isChecked = !isChecked;
			if (listener != null)
				listener.click(this, x, y);
		}
	}
}

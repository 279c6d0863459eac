// Stand-in for libGDX's old (0.9.x) API: text in a font and colour, aligned in the actor's bounds.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Label extends Actor {
	public static class LabelStyle {
		public BitmapFont font;
		public Color fontColor;

		public LabelStyle(BitmapFont font, Color fontColor) {
			this.font = font;
			this.fontColor = fontColor;
		}
	}

	// Align bits: 1 centre, 2 top, 4 bottom, 8 left, 16 right.
	private static final int TOP = 2, BOTTOM = 4, LEFT = 8, RIGHT = 16;

	protected LabelStyle style;
	protected CharSequence text;
	protected boolean wrap;
	protected int labelAlign = LEFT;

	public Label(CharSequence text, LabelStyle style) {
		this(text, style, null);
	}

	/** Sized to its text; a null text draws nothing. */
	public Label(CharSequence text, LabelStyle style, String name) {
		super(name);
		this.style = style;
		this.text = text == null ? "" : text;
		TextBounds bounds = textBounds();
		width = bounds.width;
		height = bounds.height;
	}

	public void setText(CharSequence text) {
		this.text = text == null ? "" : text;
	}

	public void setStyle(LabelStyle style) {
		this.style = style;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	/** labelAlign places the text block in the bounds; lineAlign is kept by the API only (the draw list shows blocks). */
	public void setAlignment(int labelAlign, int lineAlign) {
		this.labelAlign = labelAlign;
	}

	private TextBounds textBounds() {
		TextBounds bounds = new TextBounds();
		if (style == null || style.font == null)
			return bounds;
		TextBounds b = wrap && width > 0 ? style.font.getWrappedBounds(text, width) : style.font.getMultiLineBounds(text);
		bounds.width = b.width;
		bounds.height = b.height;
		return bounds;
	}

	/** Labels never take touches. */
	public Actor hit(float x, float y) {
		return null;
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		if (style == null || style.font == null || text.length() == 0)
			return;
		TextBounds bounds = textBounds();
		float tx = x, ty = y;
		if ((labelAlign & RIGHT) != 0)
			tx += width - bounds.width;
		else if ((labelAlign & LEFT) == 0)
			tx += (width - bounds.width) / 2;
		if ((labelAlign & TOP) != 0)
			ty += height - bounds.height;
		else if ((labelAlign & BOTTOM) == 0)
			ty += (height - bounds.height) / 2;
		if (wrap && width > 0)
			style.font.drawWrapped(batch, text, tx, ty + bounds.height, width);
		else
			style.font.draw(batch, text, tx, ty + bounds.height);
	}
}

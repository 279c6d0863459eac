// Stand-in for libGDX's old (0.9.x) API: a table drawn with its style's background and title.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Window extends Table {
	public static class WindowStyle {
		public BitmapFont titleFont;
		public Color titleFontColor;
		public NinePatch background;

		public WindowStyle(BitmapFont titleFont, Color titleFontColor, NinePatch background) {
			this.titleFont = titleFont;
			this.titleFontColor = titleFontColor;
			this.background = background;
		}
	}

	protected WindowStyle style;
	protected String title;

	public Window(String title, WindowStyle style) {
		this.title = title;
		this.style = style;
		setBackground(style.background);
	}

	/** A non-empty title is drawn centred along the top edge. */
	protected void drawSelf(SpriteBatch batch) {
		if (title == null || title.length() == 0 || style.titleFont == null)
			return;
		float w = style.titleFont.getMultiLineBounds(title).width;
		style.titleFont.draw(batch, title, (width - w) / 2, height);
	}
}

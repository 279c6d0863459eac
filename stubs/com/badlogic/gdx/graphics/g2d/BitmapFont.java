// Stand-in for libGDX's old (0.9.x) API: a BMFont text .fnt file, read for line height and glyph advances.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

public class BitmapFont {
	public static class TextBounds {
		public float width, height;
	}

	private final String name;
	private final Map<Integer, Integer> advances = new HashMap<Integer, Integer>();
	private float lineHeight;
	private final TextBounds bounds = new TextBounds();

	/**
	 * flip is ignored and no page texture is loaded, while libGDX flips glyphs for y-down drawing
	 * and loads the font's page image.
	 */
	public BitmapFont(FileHandle fontFile, boolean flip) {
		name = fontFile.name();
		for (String line : fontFile.readString().replace("\r", "").split("\n")) {
			Map<String, String> values = new HashMap<String, String>();
			for (String part : line.trim().split("\\s+")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					values.put(part.substring(0, eq), part.substring(eq + 1));
			}
			if (line.startsWith("common ")) {
				lineHeight = Integer.parseInt(values.get("lineHeight"));
			} else if (line.startsWith("char ") && values.containsKey("id") && values.containsKey("xadvance")) {
				advances.put(Integer.parseInt(values.get("id")), Integer.parseInt(values.get("xadvance")));
			}
		}
	}

	private float getLineHeight() {
		return lineHeight;
	}

	private float lineWidth(CharSequence str, int start, int end) {
		int width = 0;
		for (int i = start; i < end; i++) {
			Integer advance = advances.get((int) str.charAt(i));
			if (advance == null)
				advance = advances.containsKey(32) ? advances.get(32) : 0;
			width += advance;
		}
		return width;
	}

	/** Widest line and all lines' height ('\n' separates lines). */
	public TextBounds getMultiLineBounds(CharSequence str) {
		float width = 0;
		int lines = 1, start = 0;
		for (int i = 0; i <= str.length(); i++) {
			if (i == str.length() || str.charAt(i) == '\n') {
				width = Math.max(width, lineWidth(str, start, i));
				if (i < str.length())
					lines++;
				start = i + 1;
			}
		}
		bounds.width = width;
		// Height is lines times lineHeight, while libGDX uses the cap height plus lineHeight for
		// each further line.
		bounds.height = lines * getLineHeight();
		return bounds;
	}

	/** Lines broken at '\n' and, between words, where they would pass wrapWidth. */
	public TextBounds getWrappedBounds(CharSequence str, float wrapWidth) {
		float width = 0;
		int lines = 0;
		for (String paragraph : str.toString().split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String joined = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && lineWidth(joined, 0, joined.length()) > wrapWidth) {
					width = Math.max(width, lineWidth(line, 0, line.length()));
					lines++;
					line = word;
				} else
					line = joined;
			}
			width = Math.max(width, lineWidth(line, 0, line.length()));
			lines++;
		}
		bounds.width = width;
		bounds.height = lines * getLineHeight();
		return bounds;
	}

	public TextBounds drawWrapped(SpriteBatch batch, CharSequence str, float x, float y, float wrapWidth) {
		getWrappedBounds(str, wrapWidth);
		batch.drawText(str.toString(), x, y - bounds.height, bounds.width, bounds.height);
		return bounds;
	}

	/** Records the text in the batch's draw list at its bottom-left corner; y is the text's top, as in libGDX. */
	public TextBounds draw(SpriteBatch batch, CharSequence str, float x, float y) {
		getMultiLineBounds(str);
		batch.drawText(str.toString(), x, y - bounds.height, bounds.width, bounds.height);
		return bounds;
	}

	public void dispose() {
	}

	public String toString() {
		return name;
	}
}

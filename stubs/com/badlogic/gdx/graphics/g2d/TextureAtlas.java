// Stand-in for libGDX's old (0.9.x) API: regions read from a TexturePacker text pack file.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TextureAtlas {
	public static class AtlasRegion extends TextureRegion {
		public int index;
		public String name;
		public float offsetX, offsetY;
		public int packedWidth, packedHeight;
		public int originalWidth, originalHeight;

		AtlasRegion(Texture texture, int x, int y, int width, int height) {
			super(texture, x, y, width, height);
		}

		public String toString() {
			return index < 0 ? name : name + "#" + index;
		}
	}

	private final List<Texture> textures = new ArrayList<Texture>();
	private final List<AtlasRegion> regions = new ArrayList<AtlasRegion>();

	/** Page images are read from the pack file's folder. */
	public TextureAtlas(FileHandle packFile) {
		FileHandle imagesDir = packFile.parent();
		String[] lines = packFile.readString().replace("\r", "").split("\n");
		Texture page = null;
		int[] xy = null, size = null, orig = null, offset = null;
		String regionName = null;
		int index = -1;
		boolean rotate = false, newPage = true;
		for (int i = 0; i <= lines.length; i++) {
			String line = i < lines.length ? lines[i] : "";
			boolean indented = line.length() > 0 && Character.isWhitespace(line.charAt(0));
			line = line.trim();
			if (regionName != null && (!indented || line.length() == 0)) {
				if (xy == null || size == null)
					throw new RuntimeException("Region " + regionName + " lacks xy or size: " + packFile);
				int w = rotate ? size[1] : size[0], h = rotate ? size[0] : size[1];
				AtlasRegion region = new AtlasRegion(page, xy[0], xy[1], w, h);
				region.name = regionName;
				region.index = index;
				region.packedWidth = size[0];
				region.packedHeight = size[1];
				region.originalWidth = orig != null ? orig[0] : size[0];
				region.originalHeight = orig != null ? orig[1] : size[1];
				region.offsetX = offset != null ? offset[0] : 0;
				region.offsetY = offset != null ? offset[1] : 0;
				regions.add(region);
				regionName = null;
			}
			if (line.length() == 0) {
				newPage = true;
				continue;
			}
			int colon = line.indexOf(':');
			if (newPage) {
				page = new Texture(imagesDir.child(line));
				textures.add(page);
				newPage = false;
			} else if (indented && regionName != null && colon > 0) {
				String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
				if (key.equals("rotate"))
					rotate = value.equals("true");
				else if (key.equals("xy"))
					xy = ints(value);
				else if (key.equals("size"))
					size = ints(value);
				else if (key.equals("orig"))
					orig = ints(value);
				else if (key.equals("offset"))
					offset = ints(value);
				else if (key.equals("index"))
					index = Integer.parseInt(value);
			} else if (!indented && (colon < 0 || !isPageKey(line.substring(0, colon)))) {
				regionName = line;
				xy = size = orig = offset = null;
				index = -1;
				rotate = false;
			}
		}
	}

	/**
	 * format, filter and repeat are only recognised so they are not taken as region names; their
	 * values never reach the page Texture, whereas libGDX applies the filter and wrap to it.
	 */
	private static boolean isPageKey(String key) {
		return key.equals("format") || key.equals("filter") || key.equals("repeat") || key.equals("size");
	}

	private static int[] ints(String value) {
		String[] parts = value.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Integer.parseInt(parts[i].trim());
		return result;
	}

	/** The first region of that name in the pack file, or null. */
	public AtlasRegion findRegion(String name) {
		for (AtlasRegion region : regions)
			if (region.name.equals(name))
				return region;
		return null;
	}

	/** Every region of that name, in index order. */
	public List<AtlasRegion> findRegions(String name) {
		List<AtlasRegion> matched = new ArrayList<AtlasRegion>();
		for (AtlasRegion region : regions)
			if (region.name.equals(name))
				matched.add(region);
		Collections.sort(matched, new Comparator<AtlasRegion>() {
			public int compare(AtlasRegion a, AtlasRegion b) {
				return a.index < b.index ? -1 : a.index == b.index ? 0 : 1;
			}
		});
		return matched;
	}

	public void dispose() {
		for (Texture texture : textures)
			texture.dispose();
		textures.clear();
	}
}

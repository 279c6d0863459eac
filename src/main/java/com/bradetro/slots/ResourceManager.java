package com.bradetro.slots;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fonts, textures and atlas packs by file name, opened through SlotsApplication.openExternal (the
 * download folder first, then the built-in assets). Regions are searched in the packs in load order.
 */
public class ResourceManager {

	private static ResourceManager resourceManager = null;

	private SlotsApplication app;
	private LinkedHashMap<String, BitmapFont> fonts = new LinkedHashMap<String, BitmapFont>();
	private LinkedHashMap<String, Texture> textures = new LinkedHashMap<String, Texture>();
	private LinkedHashMap<String, TextureAtlas> packs = new LinkedHashMap<String, TextureAtlas>();
	private ArrayList<String> reloadPacks;

	private ResourceManager(SlotsApplication app) {
		this.app = app;
	}

	public static ResourceManager getInstance(SlotsApplication app) {
		if (resourceManager == null) {
			resourceManager = new ResourceManager(app);
		}
		return resourceManager;
	}

	/**
	 * Frees everything loaded; the next getInstance starts empty.
	 */
	public static void disposeOnFinish() {
		if (resourceManager != null) {
			for (TextureAtlas atlas : resourceManager.packs.values())
				atlas.dispose();
			for (Texture texture : resourceManager.textures.values())
				texture.dispose();
			for (BitmapFont font : resourceManager.fonts.values())
				font.dispose();
		}
		resourceManager = null;
	}

	public BitmapFont addFont(String fontFile) {
		BitmapFont font = fonts.get(fontFile);
		if (font == null) {
			font = new BitmapFont(app.openExternal(fontFile, true), false);
			fonts.put(fontFile, font);
		}
		return font;
	}

	public BitmapFont getFont(String fontFile) {
		return fonts.get(fontFile);
	}

	/**
	 * Loads the texture once; later calls return the same one. A null name gives null.
	 */
	public Texture addTexture(String textureFile) {
		if (textureFile == null)
			return null;
		Texture texture = textures.get(textureFile);
		if (texture == null) {
			texture = new Texture(app.openExternal(textureFile, true));
			textures.put(textureFile, texture);
		}
		return texture;
	}

	public Texture getTexture(String textureFile) {
		return textures.get(textureFile);
	}

	/**
	 * Loads the pack once; a missing pack file is only logged.
	 */
	public TextureAtlas addTexturePack(String packFile) {
		try {
			return loadPack(packFile);
		} catch (FileNotFoundException e) {
			System.out.println("ResourceManager: " + e.getMessage());
			return null;
		}
	}

	/**
	 * As addTexturePack, but a machine whose pack is not there (not downloaded yet) fails, so the
	 * menu leaves that machine out.
	 */
	public TextureAtlas addMachineTexturePack(String packFile) throws FileNotFoundException {
		return loadPack(packFile);
	}

	private TextureAtlas loadPack(String packFile) throws FileNotFoundException {
		if (packFile == null)
			throw new FileNotFoundException("no pack file name");
		TextureAtlas atlas = packs.get(packFile);
		if (atlas == null) {
			FileHandle handle = app.openExternal(packFile, true);
			if (!handle.exists())
				throw new FileNotFoundException("missing pack " + packFile);
			atlas = new TextureAtlas(handle);
			packs.put(packFile, atlas);
		}
		return atlas;
	}

	public void disposeTexturePack(String packFile) {
		TextureAtlas atlas = packs.remove(packFile);
		if (atlas != null)
			atlas.dispose();
	}

	/**
	 * The first region of that name in the loaded packs, or null.
	 */
	public TextureAtlas.AtlasRegion getPackRegion(String name) {
		if (name == null)
			return null;
		for (TextureAtlas atlas : packs.values()) {
			TextureAtlas.AtlasRegion region = atlas.findRegion(name);
			if (region != null)
				return region;
		}
		return null;
	}

	/**
	 * All frames of that name, in index order, from the first pack that has them; empty when none.
	 */
	public TextureAtlas.AtlasRegion[] getPackRegions(String name) {
		for (TextureAtlas atlas : packs.values()) {
			List<TextureAtlas.AtlasRegion> regions = atlas.findRegions(name);
			if (!regions.isEmpty())
				return regions.toArray(new TextureAtlas.AtlasRegion[regions.size()]);
		}
		return new TextureAtlas.AtlasRegion[0];
	}

	/**
	 * Reloads one group per call after a pause: step 0 the fonts, step 1 the textures, then one pack
	 * per step. The call after the last group ends the reload.
	 */
	public void reloadAssets(int step) {
		if (step == 0) {
			reloadPacks = new ArrayList<String>(packs.keySet());
			for (String name : new ArrayList<String>(fonts.keySet()))
				fonts.put(name, new BitmapFont(app.openExternal(name, true), false));
		} else if (step == 1) {
			for (String name : new ArrayList<String>(textures.keySet()))
				textures.put(name, new Texture(app.openExternal(name, true)));
		} else if (reloadPacks != null && step - 2 < reloadPacks.size()) {
			String name = reloadPacks.get(step - 2);
			if (packs.containsKey(name))
				packs.put(name, new TextureAtlas(app.openExternal(name, true)));
		} else {
			reloadPacks = null;
			SlotsApplication.wasPaused = false;
		}
	}
}

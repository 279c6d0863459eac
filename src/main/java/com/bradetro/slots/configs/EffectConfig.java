package com.bradetro.slots.configs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.bradetro.slots.SlotsApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Short atlas animations played once over everything else. Each row of configs/Effects.csv
 * (id,pack,region,frameTime,x,y,width,height) defines one; the id is a dialog name (ModalDialog
 * plays its name on show) or a game event such as WinningLine. x,y is the centre of the effect;
 * a width or height of 0 takes the frame's packed size. Ids without a row play nothing.
 */
public class EffectConfig {

	private static EffectConfig effectConfig = null;

	private SlotsApplication app;
	private HashMap<String, Properties> definitions = new HashMap<String, Properties>();
	private ArrayList<Effect> playing = new ArrayList<Effect>();
	private SpriteBatch spriteBatch;
	private final Matrix4 viewMatrix = new Matrix4();

	private static class Effect {
		String id;
		TextureAtlas.AtlasRegion[] frames;
		float frameTime, time, x, y, width, height;
	}

	private EffectConfig(SlotsApplication app) {
		this.app = app;
		spriteBatch = new SpriteBatch();
		viewMatrix.setToOrtho2D(0.0f, 0.0f, SlotsApplication.REF_WIDTH, SlotsApplication.REF_HEIGHT, 0, 1000);
	}

	public static EffectConfig getInstance(SlotsApplication app) {
		if (effectConfig == null) {
			effectConfig = new EffectConfig(app);
		}
		return effectConfig;
	}

	/**
	 * Reads the definitions; without the CSV no effect plays.
	 */
	public void init() {
		definitions.clear();
		playing.clear();
		try {
			Properties rows = app.config.csvToProperties("configs/Effects.csv");
			for (int i = 1; i <= rows.size(); i++) {
				Properties row = (Properties) rows.get(i);
				definitions.put(row.getProperty("id"), row);
			}
		} catch (Exception e) {
			System.out.println("EffectConfig: no effects loaded, " + e);
		}
	}

	public void play(String id) {
		Properties def = definitions.get(id);
		if (def != null) {
			playAt(id, Float.parseFloat(def.getProperty("x")), Float.parseFloat(def.getProperty("y")));
		}
	}

	/**
	 * Starts the effect centred on x,y; one already running with that id starts over.
	 */
	public void playAt(String id, float x, float y) {
		Properties def = definitions.get(id);
		if (def == null) {
			return;
		}
		app.getResourceManager().addTexturePack(def.getProperty("pack"));
		TextureAtlas.AtlasRegion[] frames = app.getResourceManager().getPackRegions(def.getProperty("region"));
		if (frames.length == 0) {
			return;
		}
		stop(id);
		Effect effect = new Effect();
		effect.id = id;
		effect.frames = frames;
		effect.frameTime = Float.parseFloat(def.getProperty("frameTime"));
		effect.width = Float.parseFloat(def.getProperty("width"));
		effect.height = Float.parseFloat(def.getProperty("height"));
		if (effect.width == 0)
			effect.width = frames[0].packedWidth;
		if (effect.height == 0)
			effect.height = frames[0].packedHeight;
		effect.x = x - effect.width / 2;
		effect.y = y - effect.height / 2;
		playing.add(effect);
	}

	private void stop(String id) {
		for (int i = playing.size() - 1; i >= 0; i--) {
			if (playing.get(i).id.equals(id))
				playing.remove(i);
		}
	}

	/**
	 * An effect ends after its last frame has shown for frameTime.
	 */
	public void update(float dt) {
		for (int i = playing.size() - 1; i >= 0; i--) {
			Effect effect = playing.get(i);
			effect.time += dt;
			if (effect.time >= effect.frames.length * effect.frameTime)
				playing.remove(i);
		}
	}

	public void render() {
		if (playing.isEmpty()) {
			return;
		}
		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.begin();
		spriteBatch.enableBlending();
		spriteBatch.setColor(Color.WHITE);
		for (Effect effect : playing) {
			int frame = Math.min((int) (effect.time / effect.frameTime), effect.frames.length - 1);
			spriteBatch.draw(effect.frames[frame], effect.x, effect.y, effect.width, effect.height);
		}
		spriteBatch.end();
	}

	/**
	 * The next getInstance builds a new instance.
	 */
	public static void disposeOnFinish() {
		effectConfig = null;
	}
}

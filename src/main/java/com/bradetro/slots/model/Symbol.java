package com.bradetro.slots.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * One reel symbol. Standard symbols share the standard regions and draw region regionIdx; the
 * scatter, bonus and wild symbols own their frame sequence and cycle through it on the wheels
 * marked in wheelsToAnimateOn.
 */
public class Symbol {

	public enum Type { Standard, Scatter, Bonus, Wild };

	private static final float FRAME_TIME = 0.1f;
	// Standard symbols built so far; SlotGameScreen builds them first, then scatter, bonus, wild.
	private static int standardCount = 0;

	public int code;
	public TextureAtlas.AtlasRegion[] textureRegions;
	public int regionIdx;
	public boolean isAnimated;
	public int animationFrameRegionIdx;
	public boolean[] wheelsToAnimateOn;
	private float animationTime;

	/**
	 * code is the index in SlotGameScreen.symbols: a standard symbol's region index, then the
	 * scatter, bonus and wild codes follow the standard ones.
	 */
	public Symbol(Type type, TextureAtlas.AtlasRegion[] regions, boolean animated, int regionIndex, int wheels) {
		if (type == Type.Standard) {
			code = regionIndex;
			standardCount = regionIndex + 1;
		} else {
			code = standardCount + type.ordinal() - 1;
		}
		textureRegions = regions;
		isAnimated = animated;
		regionIdx = regionIndex;
		wheelsToAnimateOn = new boolean[wheels];
		reset();
	}

	public void reset() {
		for (int i=0; i<wheelsToAnimateOn.length; i++) {
			wheelsToAnimateOn[i] = false;
		}
		animationTime = 0;
		animationFrameRegionIdx = regionIdx;
	}

	public void update(float deltaTime) {
		if (isAnimated && textureRegions != null && textureRegions.length > 0) {
			animationTime += deltaTime;
			animationFrameRegionIdx = (regionIdx + (int)(animationTime / FRAME_TIME)) % textureRegions.length;
		}
	}
}

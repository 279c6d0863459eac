/*
 * Shows a full-screen window with a "Loading" label and a looping frame animation taken from the
 * named texture pack. update(delta) advances the animation clock and swaps in the matching frame,
 * and show and hide attach the window to the stage or detach it.
 */
package com.bradetro.slots.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.bradetro.slots.SlotsApplication;

/**
 * Loading indicator with an animated image
 *
 */
public class LoadingScreen {
	private Image loadImage;
	private Window window;
	private SlotsApplication app;
	private float duration, time;
	private Animation animation;

	/**
	 * Default window-based loading screen
	 */
	public LoadingScreen(SlotsApplication app, String animName) {
		this.app = app;
		duration = app.config.getFloatConfig("LoadAnimationFrameDuration");
		time = 0;
		// The window must exist before setLoadImage, which adds the first frame to it.
		createUI();
		
		TextureAtlas.AtlasRegion []regions;
		regions = app.getResourceManager().getPackRegions(animName);
		setLoadImage(regions[0]);
		// Every region in the pack becomes one frame, each lasting the configured duration.
		animation = new Animation(duration, regions);
	}
	
	private void setLoadImage(TextureAtlas.AtlasRegion region) {
		if (loadImage != null)
			window.removeActor(loadImage);
		loadImage = new Image(region);
		// Centres the untrimmed frame on (400, 240) and then adds the trim offset; a region 100
		// wide with offsetX 10 gets x = 400 - 50 + 10 = 360.
		loadImage.x = 400 - region.originalWidth/2 + region.offsetX;
		loadImage.y = 240 - region.originalHeight/2 + region.offsetY;
		loadImage.width = region.packedWidth;
		loadImage.height = region.packedHeight;
		window.addActor(loadImage);
	}

	public void createUI() {
		NinePatch bg = new NinePatch(app.getResourceManager().addTexture(app.config.getConfig("LoadingBackground")));
		Window.WindowStyle ws = new Window.WindowStyle(app.getResourceManager().getFont("cooper18.fnt"), Color.WHITE, bg);
		window = new Window("", ws);
		int windowWidth = SlotsApplication.REF_WIDTH;
		int windowHeight = SlotsApplication.REF_HEIGHT;
		window.x = 0;
		window.y = 0;
		window.width = windowWidth;
		window.height = windowHeight;
		Label label = app.config.configLabel("Loading", app.getStyle("14w"));
		window.addActor(label);
	}

	public void update(float delta) {
		time += delta;
		// Looping playback means the frame index wraps once time passes the full cycle, and a new
		// Image replaces the old one on every call.
		setLoadImage((TextureAtlas.AtlasRegion) animation.getKeyFrame(time, true));
	}
	
	public void show() {
		app.stage.addActor(window);
	}

	public void hide() {
		app.stage.removeActor(window);	
	}
}

/*
 * Scene actor that plays a sequence of atlas frames stretched to a set box, looping the whole
 * sequence once per second of accumulated frame time. init must run before the first draw, because
 * frames stays null until then. Once disabled, the actor stops drawing, and hit always returns
 * null, so it never takes touch input.
 */
package com.bradetro.slots.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.bradetro.slots.SlotsApplication;

public class AtlasAnimator extends Actor {

	String sheetName = null;
	String regionName = null;
	float stateTime;
	TextureRegion currentFrame;
	TextureAtlas.AtlasRegion [] frames;
	int animationFrameRegionIdx = 0;
	private boolean disabled = false;
	SlotsApplication app = null;
	
	public AtlasAnimator(SlotsApplication _app, String fileName,String rgnName)
	{
		app = _app;
		sheetName = fileName;
		regionName = rgnName;
		stateTime = 0f;
	}
	public void init(float entityX,float entityY,float _height, float _width) {	
		frames = app.getResourceManager().getPackRegions(regionName);
		stateTime = 0;
		x=entityX;
        y=entityY;
		height = _height;
		width = _width;
	}
	@Override
	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		if (disabled) {
			return;
		} 
		stateTime += Gdx.app.getGraphics().getDeltaTime();
		// Wrapping keeps stateTime in [0, 1), so the index below stays between 0 and frames.length
		// - 1.
		if (stateTime >= 1) {
			stateTime = stateTime%1.0f;
		}
		
		// With 10 frames and stateTime 0.35, frame 3 is drawn.
		animationFrameRegionIdx = (int) (frames.length * stateTime);
		spriteBatch.draw(frames[animationFrameRegionIdx], x,y,width,height);
	}

    public void disable() {
        disabled =  true;
    }

	public Actor hit(float x, float y) {
		return null;
	}

}

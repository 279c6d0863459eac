package com.bradetro.slots.screens;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.bradetro.slots.SlotsApplication;

/**
 * Progress bar for mastery experience
 *
 */
public class MasteryProgressBar extends Group {
	
	private Image fgImage, bgImage;
	private float maxWidth, currentProgress;
	private Group barScaleGroup;
	private Group uiGroup;
	private TextureAtlas.AtlasRegion fgRegion;
	private NinePatch patch;
	private float maxValue;
	private SlotsApplication app;
	
	
	public MasteryProgressBar(SlotsApplication app, float x, float y, int width, int height, int margin, float max, Group parentGroup) {
		this(app, x, y, max, parentGroup, "masterybarbg", "masterybar_center");
	}

	/** The same bar drawn with other background and fill regions, such as the header's XP bar. */
	MasteryProgressBar(SlotsApplication app, float x, float y, float max, Group parentGroup, String bgName, String fgName) {
		super();
		currentProgress = 0;
		this.app = app;
		
		maxValue = max;
		
		uiGroup = new Group();
		bgImage = new Image(app.getResourceManager().getPackRegion(bgName));
		bgImage.x = x;
		bgImage.y = 2 + y;
		uiGroup.addActor(bgImage);

		fgRegion = app.getResourceManager().getPackRegion(fgName);
		patch = new NinePatch(fgRegion, 2, 2, 0, 0);
		
		fgImage = new Image(fgRegion);

		fgImage.x = 3 + x;
		fgImage.y = 2 + y;
		fgImage.width = 0;
		fgImage.height = fgRegion.packedHeight;
		barScaleGroup = new Group();
		
		// The fill is inset 3 px on each side of the background. A background 206 px wide gives a
		// 200 px track.
		maxWidth = bgImage.width - 6;

		parentGroup.addActor(uiGroup);
		// Added after the background so the fill draws on top. The bar shows nothing until the
		// first setProgress.
		parentGroup.addActor(barScaleGroup);
	}

	/**
	 * Set progress, clamped to the maximum value
	 * @param value
	 */
	public void setProgress(float value) {
		// Values above max are capped, and negative ratios clamp to 0. With max 1 and value 0.25
		// on a 200 px track, the fill is 50 px wide.
		currentProgress = Math.min(value, maxValue);
		float ratio = (currentProgress/maxValue);
		if (ratio > 1) ratio = 1;
		if (ratio < 0) ratio = 0;
		
		// The old fill is removed first so only one fill image is ever in the group.
		barScaleGroup.removeActor(fgImage);
		float width = ratio*maxWidth;
		
		//Use the nine-patch only when the bar is wider than the region
		if (width > fgRegion.packedWidth) {
			// The nine-patch keeps 2 px caps at each end and stretches only the middle. Below the
			// region's width the plain region is used instead.
			fgImage = new Image(patch);
		} else {
			fgImage = new Image(fgRegion);
		}

		//FIXME Hard code magic numbers
		fgImage.x = bgImage.x + 3;	
		fgImage.y = bgImage.y + fgRegion.offsetY + 3;
		fgImage.width = maxWidth*ratio;
		fgImage.height = fgRegion.packedHeight;
		barScaleGroup.addActorAt(0, fgImage);
	}
}

package com.bradetro.slots.screens;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.SlotsApplication;

/**
 * Progress bar for experience in the header: a background, a fill inset by the margin and the XP
 * amount centred on top.
 *
 */
public class ProgressBar extends Group {

	private Image fgImage, bgImage;
	private float maxWidth;
	private Group barScaleGroup;
	private TextureAtlas.AtlasRegion fgRegion;
	private NinePatch patch;
	private float maxValue;
	private int margin;
	private Label xpLabel;

	public ProgressBar(SlotsApplication app, float x, float y, int width, int height, int margin, float max, Group parentGroup) {
		super();
		maxValue = max;
		this.margin = margin;

		Group uiGroup = new Group();
		bgImage = new Image(app.getResourceManager().getPackRegion("xpbarbg"));
		bgImage.x = x;
		bgImage.y = y;
		bgImage.width = width;
		bgImage.height = height;
		uiGroup.addActor(bgImage);

		fgRegion = app.getResourceManager().getPackRegion("xpbar_center");
		patch = new NinePatch(fgRegion, 2, 2, 0, 0);
		fgImage = new Image(fgRegion);
		// The fill track is the bar less the margin on each side, e.g. 150 - 2*2 = 146 px.
		maxWidth = width - 2 * margin;
		barScaleGroup = new Group();

		xpLabel = new Label("", app.getStyle("14w"));
		xpLabel.x = x;
		xpLabel.y = y;
		xpLabel.width = width;
		xpLabel.height = height;
		xpLabel.setAlignment(1, 1);

		parentGroup.addActor(uiGroup);
		// The fill draws over the background and under the XP text.
		parentGroup.addActor(barScaleGroup);
		parentGroup.addActor(xpLabel);
	}

	/**
	 * Set progress, clamped to 0..max; with max 1 and value 0.5 on a 146 px track the fill is 73 px.
	 */
	public void setProgress(float value) {
		float ratio = Math.min(value, maxValue) / maxValue;
		if (ratio < 0) ratio = 0;

		barScaleGroup.removeActor(fgImage);
		float width = ratio * maxWidth;
		// The nine-patch keeps 2 px caps and stretches the middle once wider than the region.
		if (width > fgRegion.packedWidth) {
			fgImage = new Image(patch);
		} else {
			fgImage = new Image(fgRegion);
		}
		fgImage.x = bgImage.x + margin;
		fgImage.y = bgImage.y + margin;
		fgImage.width = width;
		fgImage.height = bgImage.height - 2 * margin;
		if (width > 0)
			barScaleGroup.addActor(fgImage);
	}

	public void setXp(String xp) {
		xpLabel.setText(xp);
	}
}

package com.bradetro.slots.screens;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.SlotsApplication;

/**
 * Progress bar for experience in the header: the mastery bar on the header's art, with the XP
 * amount centred on top.
 *
 */
public class ProgressBar {

	private MasteryProgressBar bar;
	private Label xpLabel;

	public ProgressBar(SlotsApplication app, float x, float y, int width, int height, int margin, float max, Group parentGroup) {
		bar = new MasteryProgressBar(app, x, y, max, parentGroup, "xpbarbg", "xpbar_center");
		xpLabel = new Label("", app.getStyle("14w"));
		xpLabel.x = x;
		xpLabel.y = y + 2;
		xpLabel.width = width;
		xpLabel.height = height;
		xpLabel.setAlignment(1, 1);
		parentGroup.addActor(xpLabel);
	}

	public void setProgress(float value) {
		bar.setProgress(value);
	}

	public void setXp(String xp) {
		xpLabel.setText(xp);
	}
}

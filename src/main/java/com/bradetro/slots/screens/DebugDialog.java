package com.bradetro.slots.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.bradetro.slots.SlotsApplication;

/**
 * Cheats for qa builds: each button sets one debug flag and closes the dialog; the next spin reads
 * the flag (SlotGameScreen.update) and lands that symbol on the middle row of the first three
 * reels.
 */
public class DebugDialog extends ModalDialog {

	private static final SlotsApplication.DebugFlag[] FLAGS = { SlotsApplication.DebugFlag.MiniGame,
			SlotsApplication.DebugFlag.Scatter, SlotsApplication.DebugFlag.Wild };

	public DebugDialog(final SlotsApplication app) {
		super(app, "Debug");
		// A 600x400 dialog: the title on top, then one 180 px button a row, centred.
		createCenteredLabel("Debug: land on the next spin", 270, 400, 100);
		for (int i = 0; i < FLAGS.length; i++) {
			final SlotsApplication.DebugFlag flag = FLAGS[i];
			Button button = createDebugButton(flag.name(), 210, 220 - i * 50);
			button.setClickListener(new ClickListener() {
				@Override
				public void click(Actor actor, float x, float y) {
					app.playUISound("Click");
					app.setDebugFlag(flag, true);
					hide();
				}
			});
		}
	}
}

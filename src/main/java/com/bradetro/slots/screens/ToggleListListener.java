package com.bradetro.slots.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.bradetro.slots.SlotsApplication;

/**
 * One on/off button of a settings flag (Music, Sounds, Notifications). A click sets the flag to the
 * button's value (PlayerData saves it and updates the sounds), shows this button as the chosen one
 * and the flag's other buttons as not chosen.
 */
public class ToggleListListener implements ClickListener {

	private SlotsApplication app;
	private String configName;
	private boolean value;

	public ToggleListListener(SlotsApplication app, String configName, boolean value) {
		this.app = app;
		this.configName = configName;
		this.value = value;
	}

	@Override
	public void click(Actor actor, float x, float y) {
		app.playUISound("Click");
		app.playerData.setConfigFlag(configName, value);
		if ("Notifications".equals(configName) && !value && SlotsApplication.slotsNotificationManager != null) {
			SlotsApplication.slotsNotificationManager.cancelAllNotifications();
		}
		Button button = (Button) actor;
		// Checked shows the "-d" look: the choice that is not in force.
		button.setChecked(false);
		Actor parent = actor.parent;
		while (parent != null && !(parent instanceof ModalDialog)) {
			parent = parent.parent;
		}
		if (parent != null) {
			((ModalDialog) parent).updateConfig(configName, button);
		}
	}
}

/*
 * Runs the bonus round as a group on app.stage: start builds the background, labels and five pick
 * buttons and starts the machine's music, pick settles each tap, update waits END_WAIT seconds
 * after the round is over and then pays out, and end stops the music and removes the group. Set
 * bonusMultiplier and bonusLinesFound before start, because the title and every prize use the
 * multiplier. start must come before any other call, since it creates uiGroup and the labels. The
 * caller watches finished to know when to call end.
 */
package com.bradetro.slots.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.notification.SlotsEventManager;
import com.bradetro.slots.user.User;

/**
 * The bonus game: a row of bonus symbols to pick. Move n fails with the machine's n-th
 * miniGameMoveFailChances value; a safe pick wins the line bet x MiniGamePickWin x bonusMultiplier.
 * A failed pick or the last pick ends the game, and after a short pause the winnings go to the
 * coins and finished is set.
 */
public class MiniGameScreen {

	private static final int PICKS = 5;
	/**
	 * Seconds between the last pick and the payout.
	 */
	private static final float END_WAIT = 2;

	public int bonusLinesFound;
	public int bonusMultiplier = 1;
	public boolean finished = false;

	private SlotsApplication app;
	private String name;
	private Group uiGroup;
	private Button[] picks = new Button[PICKS];
	private Label[] pickLabels = new Label[PICKS];
	private Label titleLabel;
	private Label winLabel;
	private Music music;
	private int move;
	private float won;
	/**
	 * Once set, pick ignores taps and update begins its countdown.
	 */
	private boolean over;
	private float endWait;

	public MiniGameScreen(SlotsApplication app, String machineName) {
		this.app = app;
		name = machineName;
	}

	public void start() {
		finished = false;
		over = false;
		move = 0;
		won = 0;
		endWait = END_WAIT;
		uiGroup = new Group("MiniGameScreen");
		Image background = new Image(app.getResourceManager().addTexture(app.config.getMachineParameter(name, "BackgroundTexture")));
		background.x = 0;
		background.y = 65;
		background.width = SlotsApplication.REF_WIDTH;
		background.height = 355;
		uiGroup.addActor(background);
		titleLabel = addLabel("BONUS GAME x" + bonusMultiplier + "\nPick a symbol!", 200, 330, 400);
		winLabel = addLabel("Bonus won: 0", 200, 90, 400);
		for (int i=0; i<PICKS; i++) {
			final int index = i;
			picks[i] = new Button(app.getResourceManager().getPackRegion("bonussymbol" + name.toLowerCase()));
			// Buttons sit 140 px apart at x 65, 205, 345, 485 and 625, each 110 wide, so the row
			// spans 65 to 735.
			picks[i].x = 65 + i*140;
			picks[i].y = 180;
			picks[i].width = 110;
			picks[i].height = 110;
			picks[i].setClickListener(new ClickListener() {
				@Override
				public void click(Actor actor, float x, float y) {
					pick(index);
				}
			});
			uiGroup.addActor(picks[i]);
			pickLabels[i] = addLabel("", picks[i].x, 140, 110);
		}
		app.stage.addActor(uiGroup);
		music = app.config.configMusic("BackgroundMusic", name);
		app.playMusic(music);
	}

	private Label addLabel(String text, float x, float y, float width) {
		Label label = new Label(text, app.whiteLabelStyle);
		label.x = x;
		label.y = y;
		label.width = width;
		label.height = 40;
		label.setAlignment(1, 1);
		uiGroup.addActor(label);
		return label;
	}

	private void pick(int index) {
		// A pressed symbol becomes untouchable, so tapping it again cannot score twice.
		if (over || !picks[index].touchable) {
			return;
		}
		app.playUISound("Click");
		picks[index].touchable = false;
		picks[index].isPressed = true;
		// The chance is read before move goes up, so the first pick uses index 0 of the machine's
		// fail chances.
		float failChance = app.config.getMiniGamePickChance(name, move);
		move++;
		if (SlotsApplication.RNG.nextFloat() < failChance) {
			pickLabels[index].setText("X");
			over = true;
		} else {
			// With lastBet 2, MiniGamePickWin missing (default 5) and multiplier 2, each safe pick
			// wins 2 x 5 x 2 = 20.
			float prize = app.playerData.lastBet * app.config.getMachineInt(name, "MiniGamePickWin", 5) * bonusMultiplier;
			won += prize;
			pickLabels[index].setText(String.format("%,.2f", prize));
			// Five safe picks in a row also end the round, with every prize kept.
			over = move >= PICKS;
		}
		winLabel.setText("Bonus won: " + String.format("%,.2f", won));
		if (over) {
			titleLabel.setText("BONUS OVER");
			if (won > 0) {
				app.playUISound("Cheer");
			}
		}
	}

	public void update() {
		if (over) {
			// Frame time is subtracted, so the payout comes about two seconds after the round
			// ended.
			endWait -= Gdx.graphics.getDeltaTime();
			if (endWait <= 0) {
				app.playerData.addMoney(won);
				app.commonHeader.refreshPlayerData();
				// The spin that found the bonus lines already advanced spinId.
				SlotsEventManager.logBonusGameEvent(User.userPreferences, User.getLevelForXP(), app.playerData.spinId - 1,
						won, bonusLinesFound, bonusMultiplier, move, name);
				finished = true;
			}
		}
	}

	public void render() {
		GL10 gl = Gdx.app.getGraphics().getGL10();
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	public void end() {
		if (music != null) {
			music.stop();
			music.dispose();
			music = null;
		}
		uiGroup.remove();
		// SlotGameScreen sets the multiplier only for two or more bonus lines.
		bonusMultiplier = 1;
	}

	/**
	 * Does nothing before start or after end, when there is no music.
	 */
	public void setMusicOn(boolean on) {
		if (music == null) {
			return;
		}
		if (on) {
			app.playMusic(music);
		} else {
			music.stop();
		}
	}
}

package com.bradetro.slots.screens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.SlotsApplication;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The more-games list: one row per MoreGames.csv row (name,icon,package) with the icon from
 * games.txt, the name and a button that opens the game's market page. Rows that do not fit
 * scroll by dragging the window.
 */
public class GameScrollWindow extends Group {

	private static final int ROW_HEIGHT = 90;
	private static final int ICON_SIZE = 80;

	private SlotsApplication app;
	private Properties games;
	private ArrayList<Group> rows = null;
	private float scrollY = 0;
	private float lastTouchY;

	public GameScrollWindow(SlotsApplication app, Properties games) {
		super("GameScrollWindow");
		this.app = app;
		this.games = games;
	}

	/**
	 * Built on the first draw: the dialog sizes this window and games.txt is loaded only after it
	 * is created.
	 */
	private void buildRows() {
		rows = new ArrayList<Group>();
		for (int i = 1; games != null && i <= games.size(); i++) {
			Properties game = (Properties) games.get(i);
			final String packageName = game.getProperty("package");
			Group row = new Group(game.getProperty("name"));
			row.width = width;
			row.height = ROW_HEIGHT;

			TextureAtlas.AtlasRegion icon = app.getResourceManager().getPackRegion(game.getProperty("icon"));
			if (icon != null) {
				Image image = new Image(icon);
				image.x = 5;
				image.y = (ROW_HEIGHT - ICON_SIZE) / 2;
				image.width = ICON_SIZE;
				image.height = ICON_SIZE;
				row.addActor(image);
			}

			Button button = app.createButton("Get");
			button.x = width - button.width - 5;
			button.y = (ROW_HEIGHT - button.height) / 2;
			button.setClickListener(new ClickListener() {
				@Override
				public void click(Actor actor, float x, float y) {
					app.playUISound("Click");
					app.browseGame(packageName);
				}
			});

			Label label = new Label(game.getProperty("name"), app.labelStyle);
			label.x = ICON_SIZE + 15;
			label.y = 0;
			label.width = button.x - label.x - 5;
			label.height = ROW_HEIGHT;
			label.setAlignment(8, 8);

			row.addActor(label);
			row.addActor(button);
			addActor(row);
			rows.add(row);
		}
		layoutRows();
	}

	/**
	 * Rows go down from the top, moved up by scrollY; only rows wholly inside the window show.
	 */
	private void layoutRows() {
		for (int i = 0; i < rows.size(); i++) {
			Group row = rows.get(i);
			row.y = height - (i + 1) * ROW_HEIGHT + scrollY;
			row.visible = row.y >= 0 && row.y + ROW_HEIGHT <= height;
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (rows == null) {
			buildRows();
		}
		super.draw(batch, parentAlpha);
	}

	/**
	 * Touches between the buttons land on the window itself, so it can be dragged.
	 */
	@Override
	public Actor hit(float x, float y) {
		Actor hit = super.hit(x, y);
		if (hit == null && x >= 0 && x < width && y >= 0 && y < height) {
			hit = this;
		}
		return hit;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		lastTouchY = y;
		return true;
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		if (rows == null) {
			return;
		}
		scrollY += y - lastTouchY;
		lastTouchY = y;
		float maxScroll = Math.max(0, rows.size() * ROW_HEIGHT - height);
		scrollY = Math.max(0, Math.min(scrollY, maxScroll));
		layoutRows();
	}
}

package com.bradetro.slots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * The loading art shown while init1..init4 run, and again while the textures are reloaded after
 * a pause. It reads its two textures straight from the built-in assets, so it needs no config.
 */
public class StartLoadingScreen implements Screen {

	public static enum ScreenState {
		LOADING, SHOWING, DONE
	};

	private static final String BACKGROUND_TEXTURE = "loadingscreen.png";
	private static final String BAR_TEXTURE = "loadingbar.png";
	// Each update fills a quarter of the bar: the frames of init1..init4 show 1/4 to full.
	private static final float PROGRESS_STEP = 0.25f;
	private static final int BAR_X = 200;
	private static final int BAR_Y = 60;
	private static final int BAR_WIDTH = 400;
	private static final int BAR_HEIGHT = 20;

	public ScreenState currentState = ScreenState.LOADING;

	private SpriteBatch spriteBatch;
	private final Matrix4 viewMatrix = new Matrix4();
	private Texture bgTexture;
	private Texture barTexture;
	private float progress;

	public StartLoadingScreen(SlotsApplication app) {
		spriteBatch = new SpriteBatch();
		viewMatrix.setToOrtho2D(0.0f, 0.0f, SlotsApplication.REF_WIDTH, SlotsApplication.REF_HEIGHT, 0, 1000);
	}

	/**
	 * LOADING (the start, or set by a pause) loads the art again and empties the bar; after that
	 * each update fills a step.
	 */
	@Override
	public void update() {
		if (currentState == ScreenState.LOADING) {
			freeTextures();
			bgTexture = new Texture(Gdx.files.internal(SlotsApplication.LOCAL_PLAYER_DIR + BACKGROUND_TEXTURE));
			barTexture = new Texture(Gdx.files.internal(SlotsApplication.LOCAL_PLAYER_DIR + BAR_TEXTURE));
			progress = 0;
			currentState = ScreenState.SHOWING;
		} else if (currentState == ScreenState.SHOWING) {
			progress = Math.min(1f, progress + PROGRESS_STEP);
		}
	}

	@Override
	public void render() {
		if (currentState != ScreenState.SHOWING) {
			return;
		}
		final GL10 gl = Gdx.app.getGraphics().getGL10();
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.begin();
		spriteBatch.setColor(Color.WHITE);
		spriteBatch.draw(bgTexture, 0, 0, SlotsApplication.REF_WIDTH, SlotsApplication.REF_HEIGHT);
		if (progress > 0) {
			spriteBatch.draw(barTexture, BAR_X, BAR_Y, BAR_WIDTH * progress, BAR_HEIGHT);
		}
		spriteBatch.end();
	}

	/**
	 * Frees the art; a pause sets LOADING again, which loads it back.
	 */
	@Override
	public void dispose() {
		freeTextures();
		currentState = ScreenState.DONE;
	}

	private void freeTextures() {
		if (bgTexture != null) {
			bgTexture.dispose();
			barTexture.dispose();
		}
		bgTexture = null;
		barTexture = null;
	}

	@Override
	public boolean isDone() {
		return currentState == ScreenState.DONE;
	}
}

package com.bradetro.slots;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bradetro.slots.backend.ServerApi;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.model.PlayerData;
import com.bradetro.slots.user.User;
import com.kiwi.backend.ConnectionErrorType;
import com.kiwi.backend.ServerSyncManager;
import com.velvivia.millionaireslots.AndroidUserPreference;
import com.velvivia.millionaireslots.SlotsActivity;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * Plays the game as a player would: starts the server stand-in and SlotsActivity under
 * Robolectric, moves frames with the main looper's clock, taps with real MotionEvents in the
 * game's 800x480 coordinates and reads the screen from the last frame's draw list.
 */
public class GameDriver {
	public static final int PORT = 18080;
	private static GameServer server;
	private static Object test;

	public ActivityController<SlotsActivity> controller;
	public SlotsActivity activity;

	public static GameServer server() {
		if (server == null) {
			server = GameServer.start(PORT);
		}
		return server;
	}

	/**
	 * A Tournament.csv row starting startIn seconds from the server's now. Its hour slot counts from
	 * the UTC day two minutes on, in case start-up reads the clock just before a midnight: the game
	 * then places it a day early, and its two 12-hour pushes of an ended slot bring it back.
	 */
	public static String tournament(String machine, long startIn, long duration, int fee, int maxBet, int maxLines) {
		long now = server().now(), day = (now + 120) / 86400 * 86400;
		return machine + "," + machine + " Cup," + machine + "," + ((now + startIn - day) / 3600.0 + 1) + "," + duration
				+ ",5000," + fee + "," + maxBet + "," + maxLines;
	}

	/** Tournament.csv rows the next start reads from the download folder instead of the shipped schedule. */
	public static void tournaments(String... rows) throws IOException {
		File csv = new File(RuntimeEnvironment.getApplication().getFilesDir(), Config.APP_DOWNLOAD_DIR + "configs/Tournament.csv");
		csv.getParentFile().mkdirs();
		Files.write(csv.toPath(), ("Id,Description,Machine,HourSlot,DurationSeconds,Prize,Fee,MaxBet,MaxLines\n"
				+ String.join("\n", rows) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Starts the game as a new player: the preference singleton of an earlier test is dropped; at a
	 * test's first start so is the game clock, which may still run on an earlier test's server time
	 * (a new process reads the device's clock until /diff answers).
	 */
	public GameDriver start() {
		server();
		try {
			Field field = AndroidUserPreference.class.getDeclaredField("userPreference");
			field.setAccessible(true);
			field.set(null, null);
			if (test != RuntimeEnvironment.getApplication()) {
				test = RuntimeEnvironment.getApplication();
				field = User.class.getDeclaredField("clockBase");
				field.setAccessible(true);
				field.set(null, -1L);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		controller = Robolectric.buildActivity(SlotsActivity.class).setup();
		activity = controller.get();
		return this;
	}

	/** Starts the game and waits until start-up has ended on the machine menu. */
	public GameDriver startToMenu() {
		start();
		waitUntil(() -> SlotsApplication.isInitialized && SlotsApplication.stageRenderIndex > 1, 60);
		frames(5);
		return this;
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void waitSeconds(float seconds) {
		frames(Math.max(1, Math.round(seconds * 1000 / 16)));
	}

	/** Moves frames until the condition holds or the game's clock has moved maxSeconds. */
	public boolean waitUntil(BooleanSupplier condition, float maxSeconds) {
		for (int i = 0; i < maxSeconds * 1000 / 16; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			frames(1);
		}
		return condition.getAsBoolean();
	}

	public void tap(float x, float y) {
		slide(x, y, x, y);
	}

	/** Presses at (x, y), moves to (toX, toY) and lets go there. */
	public void slide(float x, float y, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		if (toX != x || toY != y) {
			touch(down, MotionEvent.ACTION_MOVE, toX, toY);
			frames(2);
		}
		touch(down, MotionEvent.ACTION_UP, toX, toY);
		frames(3);
	}

	private static void touch(long down, int action, float x, float y) {
		View view = ((AndroidGraphics) Gdx.graphics).getView();
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x * view.getWidth() / SlotsApplication.REF_WIDTH,
				view.getHeight() - y * view.getHeight() / SlotsApplication.REF_HEIGHT, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Blocks the game on a lost connection until the NoConnection dialog shows. An answer still on
	 * its way when the error is set would lift it again, so the server queue's thread first finishes
	 * what it has (a no-op put behind it) and its answers are handed over.
	 */
	public boolean loseConnection() {
		try {
			Field field = ServerApi.class.getDeclaredField("syncManager");
			field.setAccessible(true);
			Object queue = field.get(null);
			field = ServerSyncManager.class.getDeclaredField("executor");
			field.setAccessible(true);
			Future<?> done = ((ExecutorService) field.get(queue)).submit(() -> { });
			waitUntil(done::isDone, 10);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		frames(1);
		return waitUntil(() -> {
			if (!SlotsApplication.networkMonitor.isConnectionError())
				SlotsApplication.networkMonitor.blockOnConnectionError(ConnectionErrorType.NO_CONNECTION);
			return "NoConnection".equals(dialog());
		}, 5);
	}

	public void back() {
		activity.onBackPressed();
		frames(3);
	}

	public SlotsApplication game() {
		try {
			Field field = SlotsActivity.class.getDeclaredField("game");
			field.setAccessible(true);
			return (SlotsApplication) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<String> screen() {
		return SpriteBatch.lastFrame();
	}

	public boolean shows(String part) {
		for (String line : screen()) {
			if (line.contains(part)) {
				return true;
			}
		}
		return false;
	}

	public String dialog() {
		SlotsApplication game = game();
		return game == null || game.currentDialog == null ? null : game.currentDialog.getName();
	}

	/** The current dialog once it has popped in and is not popping out (a back then hides it once), else null. */
	public String dialogUp() {
		SlotsApplication game = game();
		return game == null || game.currentDialog == null || game.currentDialog.scaleX != 1f ? null : dialog();
	}

	public String report() {
		StringBuilder sb = new StringBuilder();
		for (String line : screen()) {
			sb.append("  ").append(line).append('\n');
		}
		PlayerData player = PlayerData.playerData;
		sb.append("dialog: ").append(dialog()).append('\n');
		if (player != null) {
			sb.append("coins: ").append((long) player.getMoney()).append("  level: ").append(player.level).append('\n');
		}
		return sb.toString();
	}

	public void stop() {
		controller.pause().stop().destroy();
	}
}

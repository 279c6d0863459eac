/*
 * Drives the game under Robolectric through GameDriver taps, back presses and waits, checking the
 * header, the menu drop-down, settings, the dialog queue, the upgrade and rate prompts, the coin
 * counter and More Games. Helpers read private game fields by reflection and swap a UI sound for a
 * counting Recorder. config() writes an override Config.csv before a driver starts, and the test
 * deletes it in finally so later tests read the built-in file. Each test stops its driver in
 * finally. The settings test then starts a second driver to see what was saved.
 */
package com.bradetro.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.screens.ModalDialog;
import com.bradetro.slots.screens.PopupManager;
import com.bradetro.slots.user.User;
import com.kiwi.backend.ConnectionErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** Header, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	/** A UI sound that counts what the game asks of it. */
	static class Recorder implements Sound {
		/**
		 * Each counter rises by one per call, so a test compares counts taken before and after an
		 * action.
		 */
		int plays, loops, stops;

		/**
		 * Returns the new count as the sound id, so ids start at 1 and differ between plays.
		 */
		public long play() {
			return ++plays;
		}

		public long loop() {
			return ++loops;
		}

		public void stop() {
			stops++;
		}

		/**
		 * Volume changes are ignored because only call counts matter here.
		 */
		public void setVolume(long soundId, float volume) {
		}

		public void dispose() {
		}
	}

	@SuppressWarnings("unchecked")
	private static Recorder sound(GameDriver driver, String name) throws Exception {
		Recorder recorder = new Recorder();
		((Map<String, Sound>) field(driver.game(), "uiSounds")).put(name, recorder);
		return recorder;
	}

	/**
	 * Only fields declared on the runtime class itself are found, not inherited ones. Reflective
	 * failures become an unchecked IllegalStateException so the helper can run inside waitUntil
	 * lambdas.
	 */
	private static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean shown(GameDriver driver, String name) {
		// Checking scaleX == 1f as well as isShown makes a following tap land on the dialog at
		// full size.
		return driver.waitUntil(() -> name.equals(driver.dialog()) && driver.game().currentDialog.isShown
				&& driver.game().currentDialog.scaleX == 1f, 5);
	}

	private static void closeIntro(GameDriver driver) {
		assertTrue(shown(driver, "Intro"));
		// The Intro dialog follows the menu start. The tap at 400,140 is its close button, and the
		// wait confirms no dialog replaces it.
		driver.tap(400, 140);
		assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
	}

	private static String started(GameDriver driver) {
		Intent intent = shadowOf(driver.activity).getNextStartedActivity();
		return intent == null ? null : intent.getAction() + " " + intent.getDataString();
	}

	private static File configFile() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), Config.APP_DOWNLOAD_DIR + "configs/Config.csv");
	}

	/** A newer Config.csv in the download folder, which openExternal reads before the built-in one. */
	private static void config(String... keyValues) throws Exception {
		// The path is relative to the working directory, so the tests must run from the module
		// root.
		String csv = new String(Files.readAllBytes(Paths.get("src/main/assets/assets/configs/Config.csv")), "UTF-8");
		for (int i = 0; i < keyValues.length; i += 2) {
			// Arguments are read in pairs, and the multiline regex swaps each whole "key,…" line
			// for "key,value". For example, config("optional_AppUpgrade_version", "1.1.0")
			// rewrites only that line. A key with no line leaves the text unchanged.
			csv = csv.replaceAll("(?m)^" + keyValues[i] + ",.*$", keyValues[i] + "," + keyValues[i + 1]);
		}
		// Creates the download folders, which may not exist yet in a fresh application sandbox.
		configFile().getParentFile().mkdirs();
		Files.write(configFile().toPath(), csv.getBytes("UTF-8"));
	}

	private static int alarms() {
		// Counts the alarms the Robolectric shadow AlarmManager holds, so notification scheduling
		// and cancelling can be seen as the count changes.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().size();
	}

	private static ModalDialog alert(GameDriver driver, String title) {
		Properties properties = new Properties();
		properties.setProperty("alertTitle", title);
		// Only builds the GenericAlert dialog with the given title; the caller decides when to
		// show() it, which is how several can be queued.
		return driver.game().config.makeDialog("GenericAlert", properties);
	}

	@Test
	public void settingsButtonsSetAndSaveTheFlagsAndTheSoundsFollow() throws Exception {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			Recorder click = sound(driver, "Click");
			// The gear button at 760,450 opens Settings. The Music row starts with "on" active and
			// "off" dimmed (the -d suffix).
			driver.tap(760, 450);
			assertTrue(shown(driver, "Settings"));
			assertTrue(driver.shows("btnon 400,300") && driver.shows("btnoff-d 500,300"));
			// Turning Music off must update both the in-memory flag and the saved preference, and
			// the button images swap.
			driver.tap(540, 320);
			assertFalse(driver.game().playerData.getConfigFlag("Music"));
			assertFalse(User.getBooleanPreference("Music"));
			assertTrue(driver.shows("btnon-d 400,300") && driver.shows("btnoff 500,300"));
			driver.tap(540, 260);
			assertFalse(User.getBooleanPreference("Sounds"));
			// Sounds are off here, so this turns them on and off again. The click count rises by
			// exactly one across the two taps, so one tap is silent.
			int clicks = click.plays;
			driver.tap(440, 260);
			driver.tap(540, 260);
			assertEquals(clicks + 1, click.plays);

			// Scheduling a notification adds one alarm. Switching Notifications off must cancel
			// it, and both scheduling calls made afterwards must add none.
			int alarms = alarms();
			SlotsApplication.slotsNotificationManager.scheduleGamePlayNotification(" Collect Daily Bonus", "test_payload", 3600, 100);
			assertEquals(alarms + 1, alarms());
			driver.tap(540, 200);
			assertFalse(User.getBooleanPreference("Notifications"));
			assertEquals(0, alarms());
			SlotsApplication.slotsNotificationManager.scheduleGamePlayNotification(" Collect Daily Bonus", "test_payload", 3600, 100);
			SlotsApplication.slotsNotificationManager.scheduleGameReminderAlarm();
			assertEquals(0, alarms());

			// 670,385 closes Settings. 170,320 opens the Cherry machine, and 715,32 spins it.
			driver.tap(670, 385);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			driver.tap(170, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin"), 10));
			driver.tap(715, 32);
			Object game = field(driver.game(), "gameScreen");
			assertTrue((Boolean) field(game, "isSpinning"));
			// The reels spin, but with Music off the spin music must stay silent.
			assertFalse(((Music) field(game, "spinMusic")).isPlaying());
		} finally {
			driver.stop();
		}
		// A fresh driver reads back what was saved, so Music is still off and Settings shows its
		// "off" state.
		GameDriver again = new GameDriver().startToMenu();
		try {
			assertFalse(again.game().playerData.getConfigFlag("Music"));
			again.tap(760, 450);
			assertTrue(shown(again, "Settings"));
			assertTrue(again.shows("btnon-d 400,300") && again.shows("btnoff 500,300"));
		} finally {
			again.stop();
		}
	}

	@Test
	public void menuButtonRollsTheDropDownWhoseButtonsOpenInfoAndTournaments() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			// 40,450 toggles the drop-down. The one-second wait lets it roll out before the
			// buttons are checked.
			driver.tap(40, 450);
			driver.waitSeconds(1);
			assertTrue(driver.shows("btninfo 4,383") && driver.shows("btntournament 4,343"));
			// The trailing space in "btnmenu " keeps the check from matching btnmenuclose.
			assertTrue(driver.shows("btnmenuclose 10,430") && !driver.shows("btnmenu "));
			driver.tap(40, 450);
			driver.waitSeconds(1);
			assertTrue(driver.shows("btnmenu 10,430") && !driver.shows("btnmenuclose"));
			assertFalse(driver.shows("btninfo 4,383"));

			driver.tap(40, 450);
			driver.waitSeconds(1);
			// Opening Info must also roll the drop-down back in, as the later check of btnmenu
			// shows.
			driver.tap(54, 403);
			assertTrue(shown(driver, "Info"));
			driver.waitSeconds(1);
			assertTrue(driver.shows("btnmenu 10,430") && !driver.shows("btninfo 4,383"));
			driver.tap(400, 90);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));

			driver.tap(40, 450);
			driver.waitSeconds(1);
			driver.tap(54, 363);
			assertTrue(shown(driver, "TournamentDialog"));
			assertTrue(driver.shows("\"Enter\""));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void backClosesDialogsOpensExitAndTheHeaderBackLeavesAMachine() {
		GameDriver driver = new GameDriver().start();
		try {
			// A back press during loading is made before initialisation. Intro still shows
			// afterwards, so that early press has no lasting effect.
			driver.back();
			driver.waitUntil(() -> SlotsApplication.isInitialized && SlotsApplication.stageRenderIndex > 1, 60);
			assertTrue(shown(driver, "Intro"));
			driver.back();
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));

			assertTrue(driver.loseConnection());
			assertTrue(shown(driver, "NoConnection"));
			// Back does not close NoConnection; only a NO_ERROR report from the network monitor
			// clears it.
			driver.back();
			driver.waitSeconds(1);
			assertEquals("NoConnection", driver.dialog());
			SlotsApplication.networkMonitor.blockOnConnectionError(ConnectionErrorType.NO_ERROR);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));

			driver.tap(170, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin"), 10));
			driver.game().config.makeDialog("FreeTimeUp", null).show();
			// canSwitchToMainMenu is false while FreeTimeUp is opening and true once it is fully
			// shown. Back leaves it open, and its OK button returns to the menu, where btncherry
			// shows.
			assertFalse(driver.game().canSwitchToMainMenu());
			assertTrue(shown(driver, "FreeTimeUp"));
			assertTrue(driver.game().canSwitchToMainMenu());
			driver.back();
			driver.waitSeconds(1);
			assertEquals("FreeTimeUp", driver.dialog());
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null && driver.shows("btncherry 106,256"), 5));

			driver.tap(170, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin"), 10));
			// On a machine, the header button at 40,450 leaves for the menu instead of opening the
			// drop-down.
			driver.tap(40, 450);
			assertTrue(driver.waitUntil(() -> driver.shows("btncherry 106,256") && !driver.shows("btnspin"), 5));

			// Back with no dialog on the menu asks to exit, and 310,140 confirms, which finishes
			// the activity.
			driver.back();
			assertTrue(shown(driver, "ExitPopup"));
			driver.tap(310, 140);
			assertTrue(driver.waitUntil(() -> driver.activity.isFinishing(), 5));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void theHeaderBackAndMainMenuStayOnTheMachineDuringFreeSpins() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			for (int i = 0; i < 5; i++) { // no bonus game by chance: it would cover FreeTimeUp
				float[] strip = driver.game().config.getReelStrip("Cherry", i);
				// Moves reel slot 10's value onto slot 0, so the strip's sum stays the same.
				strip[0] += strip[10];
				strip[10] = 0;
			}
			driver.tap(170, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin"), 10));
			// The Scatter debug flag makes the next spin start free spins.
			driver.game().setDebugFlag(SlotsApplication.DebugFlag.Scatter, true);
			driver.tap(715, 32);
			Object game = field(driver.game(), "gameScreen");
			assertTrue(driver.waitUntil(() -> Boolean.TRUE.equals(field(game, "inFreeSpinMode")), 10));
			assertFalse(driver.game().canSwitchToMainMenu());
			// During free spins the header back must not replace the game screen.
			driver.tap(40, 450);
			assertTrue(field(driver.game(), "gameScreen") == game);
			// Back closes whatever dialogs free-spin mode brought, so FreeTimeUp can be shown on
			// its own.
			while (driver.dialog() != null) {
				driver.back();
				driver.waitUntil(() -> driver.dialog() == null, 5);
			}
			driver.game().config.makeDialog("FreeTimeUp", null).show();
			assertTrue(shown(driver, "FreeTimeUp"));
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> !"FreeTimeUp".equals(driver.dialog()), 5));
			// Even FreeTimeUp's OK keeps the same game screen while free spins run.
			assertTrue(field(driver.game(), "gameScreen") == game);
		} finally {
			driver.stop();
		}
	}

	@Test
	public void aForcedUpgradeVersionShowsForceUpgradeWhoseUpdateOpensTheMarket() throws Exception {
		// This version goes into the override file before the driver starts, so it is read at
		// startup and ForceUpgrade follows Intro.
		config("forced_AppUpgrade_version", "1.0.1");
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			assertTrue(shown(driver, "ForceUpgrade"));
			driver.tap(400, 140);
			assertEquals("android.intent.action.VIEW market://details?id=com.velvivia.millionaireslots", started(driver));
		} finally {
			driver.stop();
			configFile().delete();
		}
	}

	@Test
	public void anOptionalUpgradeAndTheRateDialogOpenTheMarketAndVersionsCompareByNumber() throws Exception {
		config("optional_AppUpgrade_version", "1.1.0");
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			assertTrue(shown(driver, "OptionalUpgrade"));
			// 490,140 is the dialog's dismiss button, and it must start no activity.
			driver.tap(490, 140);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			assertNull(started(driver));

			// 500 experience brings up Rate. Rating opens the store page and sets isAppRated, and
			// a later 5000 experience shows no dialog.
			driver.game().playerData.addExperience(500);
			assertTrue(shown(driver, "Rate"));
			driver.tap(310, 140);
			assertEquals("android.intent.action.VIEW market://details?id=com.velvivia.millionaireslots", started(driver));
			assertTrue(driver.game().playerData.isAppRated);
			driver.waitSeconds(1);
			driver.game().playerData.addExperience(5000);
			driver.waitSeconds(1);
			assertNull(driver.dialog());

			// Each case is {first, second, expected}. Parts compare as numbers, so "1.9.0" against
			// "1.10.0" gives false because 10 > 9, not by string order.
			Method check = SlotsApplication.class.getDeclaredMethod("isUpdateNotRequired", String.class, String.class);
			check.setAccessible(true);
			String[][] cases = { { "1.0.0", "1.0.1", "false" }, { "1.0.0", "1.0.0", "true" }, { "1.0.0", "0.9.9", "true" },
					{ "1.9.0", "1.10.0", "false" }, { "2.0.0", "1.9.9", "true" }, { "1.2.3", "1.2.10", "false" } };
			for (String[] c : cases) {
				assertEquals(c[0] + " vs " + c[1], Boolean.valueOf(c[2]), check.invoke(driver.game(), c[0], c[1]));
			}
		} finally {
			driver.stop();
			configFile().delete();
		}
	}

	@Test
	public void dialogsWaitInTurnNoConnectionDropsTheQueueAndNoCoinsReplacesTournaments() throws Exception {
		// the first page's tournament (the soonest) is one this player may enter
		GameDriver.tournaments(GameDriver.tournament("Cherry", 600, 3600, 100, 5, 5), GameDriver.tournament("Gold", 7200, 3600, 200, 10, 9));
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			// The three alerts queue and appear one at a time in call order. Each OK tap at
			// 400,140 brings on the next.
			alert(driver, "First").show();
			alert(driver, "Second").show();
			alert(driver, "Third").show();
			for (String title : new String[] { "First", "Second", "Third" }) {
				assertTrue(shown(driver, "GenericAlert"));
				assertTrue(driver.shows("\"" + title + "\""));
				driver.tap(400, 140);
				driver.waitUntil(() -> !driver.shows("\"" + title + "\""), 5);
			}
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));

			alert(driver, "First").show();
			alert(driver, "Second").show();
			// Losing the connection empties the queue, so the two waiting alerts never return
			// after reconnecting.
			assertTrue(driver.loseConnection());
			assertTrue(shown(driver, "NoConnection"));
			assertTrue(PopupManager.getInstance().isQueueEmpty());
			assertFalse(driver.shows("\"First\""));
			SlotsApplication.networkMonitor.blockOnConnectionError(ConnectionErrorType.NO_ERROR);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			driver.waitSeconds(1);
			assertNull(driver.dialog());

			driver.game().config.makeDialog("TournamentDialog", null).show();
			assertTrue(shown(driver, "TournamentDialog"));
			// With 50 coins, the Enter tap at 400,90 swaps the tournament dialog for NoCoins.
			driver.game().playerData.setMoney(50);
			driver.tap(400, 90);
			assertTrue(shown(driver, "NoCoins"));
			assertFalse(driver.shows("\"Enter\""));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void theCoinCounterStepsToTheBalanceWithThePaySoundAndTheXpBarFollows() throws Exception {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			Recorder pay = sound(driver, "Pay");
			Object header = driver.game().commonHeader;
			List<Float> shown = new ArrayList<Float>();
			// The counter counts up from the old balance of 1000 to 1200 one frame at a time. The
			// loop stops at 1200 or after 200 frames.
			driver.game().playerData.addMoney(200);
			while (shown.size() < 200 && (shown.isEmpty() || shown.get(shown.size() - 1) != 1200f)) {
				driver.frames(1);
				shown.add((Float) field(header, "displayMoney"));
			}
			// The steps shrink: 1040 after the first frame and 1072 after the second. Every later
			// value is strictly higher, and the last is exactly 1200.
			assertEquals(1040f, shown.get(0), 0.01f);
			assertEquals(1072f, shown.get(1), 0.01f);
			for (int i = 1; i < shown.size(); i++) {
				assertTrue(shown.get(i) > shown.get(i - 1));
			}
			assertEquals(1200f, shown.get(shown.size() - 1), 0f);
			driver.frames(1);
			assertTrue(driver.shows("\"1,200.00\""));
			// One count-up plays the pay sound once, loops it once and stops it once.
			assertEquals(1, pay.plays);
			assertEquals(1, pay.loops);
			assertEquals(1, pay.stops);

			// With Sounds off, a rise and a fall both still reach the new balance, but the pay
			// sound is never played again.
			driver.game().playerData.setConfigFlag("Sounds", false);
			driver.game().playerData.addMoney(100);
			assertTrue(driver.waitUntil(() -> driver.shows("\"1,300.00\""), 5));
			driver.game().playerData.addMoney(-50);
			assertTrue(driver.waitUntil(() -> driver.shows("\"1,250.00\""), 5));
			assertEquals(1, pay.plays);
			assertEquals(1, pay.loops);

			driver.tap(170, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin"), 10));
			driver.tap(715, 32);
			// After one spin's 25 experience the bar's centre is 36 wide. 75 more makes 100 and a
			// level-up, and refreshPlayerData redraws the header: level "2", label "100", and no
			// centre piece.
			assertTrue(driver.shows("xpbar_center 83,429 36x20") && driver.shows("\"25\""));
			driver.game().playerData.addExperience(75);
			assertTrue(driver.game().playerData.checkForLevelUp());
			driver.game().commonHeader.refreshPlayerData();
			driver.frames(2);
			assertTrue(driver.shows("\"2\" 151,456") && driver.shows("\"100\"") && !driver.shows("xpbar_center"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void moreGamesListsTheGamesAndGetOpensTheirMarketPage() throws Exception {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			// 80,30 opens More Games. The Get tap at 600,315 opens the first game's store page.
			driver.tap(80, 30);
			assertTrue(shown(driver, "MoreGames"));
			assertTrue(driver.shows("gameicon1 125,275 80x80") && driver.shows("\"Placeholder Poker\""));
			assertTrue(driver.shows("gameicon2 125,185 80x80") && driver.shows("\"Placeholder Bingo\""));
			driver.tap(600, 315);
			assertEquals("android.intent.action.VIEW market://details?id=com.example.poker", started(driver));
			driver.tap(670, 385);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			// Closing releases the icon regions. Reopening shows the dialog again, so its icons
			// must be loadable a second time.
			assertNull(driver.game().getResourceManager().getPackRegion("gameicon1"));
			driver.tap(80, 30);
			assertTrue(shown(driver, "MoreGames"));
		} finally {
			driver.stop();
		}
	}
}

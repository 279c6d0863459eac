/*
 * Robolectric tests that drive the game through GameDriver against the local GameServer, which
 * records every request and holds players, pending rewards, content files, injected failures and a
 * clock offset. The server is static and shared by all tests, so counts are taken as a baseline
 * first and compared as differences afterwards, and any test that moves the clock or injects
 * failures resets them in finally. User preferences outlive a GameDriver, so a test can stop one
 * driver and start another to act as the same player returning. The helpers read private fields by
 * reflection, shift the server or device clock, and wait for dialogs.
 */
package com.bradetro.slots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.bradetro.slots.backend.ServerApi;
import com.bradetro.slots.backend.UserStat;
import com.bradetro.slots.common.AndroidIntentSender;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.configs.TournamentManager;
import com.bradetro.slots.model.PlayerData;
import com.bradetro.slots.model.SlotWheel;
import com.bradetro.slots.model.Tournament;
import com.bradetro.slots.tapjoy.AndroidTapjoyTasks;
import com.bradetro.slots.tapjoy.TapjoyConfig;
import com.bradetro.slots.user.IDeviceApplication;
import com.bradetro.slots.user.User;
import com.kiwi.backend.ConnectionErrorType;
import com.kiwi.backend.DesktopServerSyncManager;
import com.kiwi.backend.ServerAction;
import com.kiwi.notifications.GameNotificationManager;
import com.kiwi.util.BuildEnvHelper;
import com.tapjoy.TapjoyConnect;
import com.velvivia.millionaireslots.AndroidUserPreference;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** User id and market, rewards, connection errors, content update, hot machine, other calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/**
	 * Looks the field up on the given type rather than on the owner's runtime class, and takes a
	 * null owner for static fields; any reflective failure becomes an IllegalStateException.
	 */
	private static Object field(Class<?> type, Object owner, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Replaces the static field behind GameDriver.server(), so later calls and later tests use a
	 * server started after the old one was stopped.
	 */
	private static void setServer(GameServer server) throws ReflectiveOperationException {
		Field f = GameDriver.class.getDeclaredField("server");
		f.setAccessible(true);
		f.set(null, server);
	}

	/**
	 * Counts the recorded requests whose text contains requestPart; the log keeps growing across
	 * tests, so callers compare against a count taken earlier.
	 */
	private static long count(String requestPart) {
		return GameDriver.server().requests().stream().filter(r -> r.contains(requestPart)).count();
	}

	/** Server clock at the given UTC time of today (seconds into the day). */
	private static void serverTimeOfDay(long seconds) {
		// Example: with real time 1,000,000 s and seconds 3600, today's midnight is 950,400 and
		// the target is 954,000, so the offset is -46,000; it can be negative.
		long real = System.currentTimeMillis() / 1000;
		GameDriver.server().setClockOffset(real / 86400 * 86400 + seconds - real);
	}

	/** The player leaves the game and comes back: start-up's resources diff runs again. */
	private static void leaveAndComeBack(GameDriver driver) {
		// A pause and resume brings the game back through start-up, which sends /diff again and
		// applies pending rewards; the wait lasts until the stage renders again.
		driver.controller.pause();
		driver.frames(2);
		driver.controller.resume();
		assertTrue(driver.waitUntil(() -> SlotsApplication.stageRenderIndex > 1, 30));
	}

	/** Game time passes (the player waits) until the server time t - 1. */
	private static void passTimeUntil(GameDriver driver, long t) {
		// Moves the Robolectric clock to one second before t, so the crossing of t is left to the
		// waits that follow. Example: with server time 1000 and t 1600, it advances 599 s.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(t - 1 - User.getCurrentEpochTimeOnServer()));
		driver.frames(1);
	}

	private static SlotWheel[] wheels(GameDriver driver) {
		// The field is read on the screen's runtime class because that is where "wheel" is
		// declared.
		Object screen = field(SlotsApplication.class, driver.game(), "gameScreen");
		return (SlotWheel[]) field(screen.getClass(), screen, "wheel");
	}

	/** Waits until the dialog is current and has come in. */
	private static boolean shown(GameDriver driver, String dialog) {
		// Waits one more second even after a timeout, so the dialog's entry animation has finished
		// before any tap.
		boolean shown = driver.waitUntil(() -> dialog.equals(driver.dialog()), 60);
		driver.waitSeconds(1);
		return shown;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls on real wall time in 20 ms steps for up to 10 s, not on game frames, because the
		// work it waits for runs outside the driver's frames; the final assert evaluates the
		// condition once more, so a timeout fails the test.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void firstRunKeepsItsServerIdAndClockAndALaterRunReusesThem() {
		GameServer server = GameDriver.server();
		// Puts the server three days and 1234 s ahead of the device, so a game clock that matched
		// the device instead would fail the checks below.
		server.setClockOffset(3 * 86400 + 1234);
		long newIds = count("/slots/users/new?");
		String userId;
		long hotStart;
		GameDriver first = new GameDriver();
		try {
			first.startToMenu();
			userId = User.getPreference("slotsUser");
			assertEquals(newIds + 1, count("/slots/users/new?"));
			// The creation time the server gives the new player is stored as a preference.
			assertEquals("" + server.player(userId).creationTime, User.getPreference("slotsCreationTime"));
			assertTrue(first.shows("\"" + userId + "\""));
			// The trailing "&" keeps this id from also matching longer ids that begin with it.
			assertEquals(1, count("/slots/diff?user_id=" + userId + "&"));
			// the /diff answer: the server's resources, named by fixId as UserDataWrapper compares them
			UserStat[] stats = User.userDataWrapper.userResources;
			assertEquals("MONEY", stats[0].id);
			assertEquals("XP", stats[1].id);
			assertEquals(server.player(userId).money, stats[0].quantity);
			// the game clock is the server's (three days ahead of the device), and so is the hot machine's
			assertTrue(Math.abs(User.getCurrentEpochTimeOnServer() - server.now()) <= 2);
			hotStart = User.getHotmachineStartTime();
			// The hot machine's start is at least 590 s after the server's current time.
			assertTrue(hotStart - server.now() >= 590);
		} catch (RuntimeException | Error e) {
			server.setClockOffset(0);
			throw e;
		} finally {
			first.stop();
		}
		GameDriver later = new GameDriver();
		try {
			later.startToMenu();
			assertEquals(userId, User.getPreference("slotsUser"));
			assertEquals(newIds + 1, count("/slots/users/new?"));
			// A returning player creates no new user, and /diff is sent with is_first_time=false.
			assertEquals(1, count("/slots/diff?user_id=" + userId + "&version=1&is_first_time=false"));
			assertEquals(hotStart, User.getHotmachineStartTime());
		} finally {
			server.setClockOffset(0);
			later.stop();
		}
	}

	@Test
	public void resourcesDiffAddsServerRewardsAndATapjoyRewardToastsAndSetsThePayerFlag() {
		GameServer server = GameDriver.server();
		GameDriver driver = new GameDriver().startToMenu();
		try {
			String userId = User.getPreference("slotsUser");
			// Rewards from a source other than tapjoy: money 1000 + 200 shows as 1,200.00, the -5
			// xp leaves experience at 0, and there is no toast and no payer flag.
			server.addPendingReward(userId, "kiwi:7:invite", "money", 200);
			server.addPendingReward(userId, "kiwi:7:invite", "xp", -5);
			leaveAndComeBack(driver);
			assertTrue(driver.waitUntil(() -> driver.shows("\"1,200.00\""), 10));
			assertEquals(0f, PlayerData.playerData.getExperience(), 0f);
			assertNull(ShadowToast.getTextOfLatestToast());
			assertEquals("0", User.getPayerFlag());

			// Tapjoy rewards raise a toast naming each amount, give 1,200 + 500 = 1,700 money and
			// 40 xp, set the payer flag to "1" and empty the server's pending list.
			server.addPendingReward(userId, "tapjoy", "money", 500);
			server.addPendingReward(userId, "tapjoy", "xp", 40);
			leaveAndComeBack(driver);
			assertTrue(driver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10));
			String toast = ShadowToast.getTextOfLatestToast();
			assertTrue(toast, toast.startsWith("Congratulations! You are rewarded with ") && toast.contains("500 money")
					&& toast.contains("40 xp"));
			assertTrue(driver.waitUntil(() -> driver.shows("\"1,700.00\""), 10));
			assertEquals(40f, PlayerData.playerData.getExperience(), 0f);
			assertEquals("1", User.getPayerFlag());
			assertTrue(server.player(userId).pendingRewards.isEmpty());
		} finally {
			driver.stop();
		}
	}

	@Test
	public void freeCoinsOpensTheOfferWallAndReachingTheTapjoyLevelNotifiesTapjoy() {
		GameDriver first = new GameDriver().startToMenu();
		try {
			TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
			first.waitSeconds(1);
			// Closes Intro, opens BuyCoins from the menu, then taps free coins, which opens the
			// offer wall once for this user id with the money currency id.
			first.tap(400, 140);
			assertTrue(first.waitUntil(() -> first.dialog() == null, 5));
			first.tap(540, 450);
			assertTrue(shown(first, "BuyCoins"));
			first.waitSeconds(1);
			first.tap(400, 85);
			assertEquals(1, tapjoy.offerWallShown);
			assertEquals(User.getPreference("slotsUser"), tapjoy.userId);
			assertEquals(TapjoyConfig.currencyMap.get("money"), tapjoy.offerWallCurrencyId);
		} finally {
			first.stop();
		}
		// the same player comes back at level 2, one spin short of tapjoy_ppa_level (3)
		User.setPreference("slotsUserLevel", 2);
		User.setPreference("slotsUserXp", "299.0");
		GameDriver later = new GameDriver().startToMenu();
		try {
			TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
			later.waitSeconds(1);
			later.tap(170, 320);
			assertTrue(later.waitUntil(() -> later.shows("\"Spin\""), 10));
			assertTrue(tapjoy.completedActions.isEmpty());
			later.tap(715, 30);
			// reels are random: free spins run by themselves, a bonus game is picked, dialogs (a summary, Rate) are closed
			for (int i = 0; i < 300 && PlayerData.playerData.level < 3; i++) {
				later.waitSeconds(1);
				if (PlayerData.playerData.level < 3) {
					later.tap(120 + i % 5 * 140, 235);
					if (later.dialogUp() != null)
						later.back();
				}
			}
			assertEquals(3, PlayerData.playerData.level);
			// Exactly one action is reported on reaching level 3: the reach-level action.
			assertEquals(Arrays.asList(TapjoyConfig.TJC_REACH_LEVEL_ACTION_ID), tapjoy.completedActions);
		} finally {
			later.stop();
		}
	}

	@Test
	public void diffIsTriedThreeTimesBeforeTheServerErrorDialogBlocksTheGame() {
		GameServer server = GameDriver.server();
		// The first two /diff calls fail and the third succeeds, so start-up recovers without an
		// error dialog.
		server.failNext("/diff", 2);
		GameDriver recovering = new GameDriver();
		try {
			recovering.startToMenu();
			assertEquals(3, count("/slots/diff?user_id=" + User.getPreference("slotsUser") + "&"));
			assertEquals(ConnectionErrorType.NO_ERROR, SlotsApplication.connectionErrorType);
			assertEquals("Intro", recovering.dialog());
		} finally {
			recovering.stop();
		}
		// Baseline: the user id is kept between the runs, so the three diffs above are already
		// counted.
		long diffs = count("/slots/diff?user_id=" + User.getPreference("slotsUser") + "&");
		// With three failures every try fails, so after three /diff calls NoConnection shows
		// "Server Error" and no /diff answer is kept.
		server.failNext("/diff", 3);
		GameDriver failing = new GameDriver();
		try {
			failing.start();
			assertTrue(shown(failing, "NoConnection"));
			assertTrue(failing.shows("\"Server Error\""));
			assertTrue(failing.shows("\"Exit\""));
			assertEquals(diffs + 3, count("/slots/diff?user_id=" + User.getPreference("slotsUser") + "&"));
			assertNull(User.userDataWrapper);
			failing.waitSeconds(5);
			assertEquals("NoConnection", failing.dialog());
			assertEquals(ConnectionErrorType.SERVER_IMPROPER_RESPONSE, SlotsApplication.connectionErrorType);
			// Tapping Exit finishes the activity.
			failing.tap(400, 140);
			assertTrue(failing.waitUntil(() -> failing.activity.isFinishing(), 5));
		} finally {
			// Clears the injection so no failure is left over for later tests.
			server.failNext("/diff", 0);
			failing.stop();
		}
	}

	@Test
	public void withTheServerDownStartUpEndsOnNoConnectionWhichGoesOnceTheServerIsBack() throws Exception {
		GameServer down = GameDriver.server();
		down.stop();
		// Cleared by hand because the static keeps a /diff answer across tests within the process.
		User.userDataWrapper = null; // a new process holds no /diff answer of an earlier test
		GameDriver driver = new GameDriver();
		try {
			driver.start();
			assertTrue(shown(driver, "NoConnection"));
			assertTrue(SlotsApplication.isInitialized);
			assertTrue(driver.shows("\"No Connection\""));
			assertTrue(driver.shows("\"Exit\""));
			// No user id is stored while the server cannot be reached.
			assertNull(User.getPreference("slotsUser"));
			// A new server on the same port lets the game's retries succeed; it then creates the
			// user, and the dialog gives way to Intro.
			setServer(GameServer.start(GameDriver.PORT));
			assertTrue(driver.waitUntil(() -> !"NoConnection".equals(driver.dialog()), 300));
			assertEquals(ConnectionErrorType.NO_ERROR, SlotsApplication.connectionErrorType);
			assertNotNull(GameDriver.server().player(User.getPreference("slotsUser")));
			assertEquals("Intro", driver.dialog());
		} finally {
			// If the test failed before the restart, a server is still started so later tests have
			// one.
			if (GameDriver.server() == down) {
				setServer(GameServer.start(GameDriver.PORT));
			}
			driver.stop();
		}
	}

	@Test
	public void newerContentIsDownloadedOnceAndReadBeforeTheBuiltInAssets() throws Exception {
		File file = new File(GameDriver.server().contentDir(), "configs/Config.csv");
		long downloads = count("GET /assets/files/configs/Config.csv");
		long lists = count("GET /assets/list");
		String csv = new String(Files.readAllBytes(Paths.get("src/main/assets/assets/configs/Config.csv")), "UTF-8");
		file.getParentFile().mkdirs();
		// The served Config.csv is the built-in one with StartingMoney changed from 1000 to 2345,
		// so 2,345.00 on screen shows the downloaded copy was read ahead of the built-in asset.
		Files.write(file.toPath(), csv.replace("StartingMoney,1000", "StartingMoney,2345").getBytes("UTF-8"));
		try {
			GameDriver first = new GameDriver();
			try {
				first.startToMenu();
				assertEquals(downloads + 1, count("GET /assets/files/configs/Config.csv"));
				assertTrue(first.game().openExternal("configs/Config.csv", false).exists());
				assertTrue(first.waitUntil(() -> first.shows("\"2,345.00\""), 5));
			} finally {
				first.stop();
			}
			GameDriver later = new GameDriver();
			try {
				later.startToMenu();
				assertEquals(downloads + 1, count("GET /assets/files/configs/Config.csv"));
				// The later run lists the files again but downloads no file it already holds.
				assertEquals(lists + 2, count("GET /assets/list"));
			} finally {
				later.stop();
			}
		} finally {
			// Deleted so that later tests get the built-in config.
			file.delete();
		}
	}

	@Test
	public void theHotMachineHeatsWithItsOwnPopupStripsFireAndTimerAndCoolsIntoANewOne() {
		// The server clock is set to 01:00 UTC of the current day.
		serverTimeOfDay(3600);
		GameDriver driver = new GameDriver();
		try {
			driver.startToMenu();
			SlotsApplication app = driver.game();
			long start = User.getHotmachineStartTime();
			int duration = User.getHotmachineDuration();
			assertEquals("Cherry", User.getHotslotmachineName());
			driver.waitSeconds(1);
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			passTimeUntil(driver, start);
			assertFalse(driver.shows("hotfire"));
			assertTrue(shown(driver, "HotSlotStart"));
			assertTrue(driver.shows("\"Cherry is hot\\nfor " + duration / 60 + " minutes!\""));
			// The fire image and the timer label appear at these fixed screen positions in the
			// popup.
			assertTrue(driver.screen().stream().anyMatch(l -> l.startsWith("hotfire#") && l.endsWith(" 91,241 158x158")));
			assertTrue(driver.screen().stream().anyMatch(l -> l.startsWith("\"00:") && l.endsWith(" 134,356")));
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			driver.tap(170, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("\"Spin\""), 10));
			assertTrue(driver.shows("\"Hot for : 00:"));
			SlotWheel[] wheels = wheels(driver);
			// While the machine is hot, each reel uses the hot config's strip.
			for (int i = 0; i < wheels.length; i++) {
				assertArrayEquals(app.config.hotmachineConfig.reelStrips[i], wheels[i].symbolChances, 0f);
			}
			passTimeUntil(driver, start + duration);
			assertTrue(shown(driver, "HotSlotFinish"));
			// After cooling, each reel is back on Cherry's own strip, which differs from the hot
			// strip, and a new hot start is set in the future.
			for (int i = 0; i < wheels.length; i++) {
				assertArrayEquals(app.config.getReelStrip("Cherry", i), wheels[i].symbolChances, 0f);
				assertFalse(Arrays.equals(app.config.hotmachineConfig.reelStrips[i], wheels[i].symbolChances));
			}
			assertTrue(User.getHotmachineStartTime() > User.getCurrentEpochTimeOnServer());
		} finally {
			GameDriver.server().setClockOffset(0);
			driver.stop();
		}
	}

	@Test
	public void aNewHotMachineStartsAfterOneOfTheDelaysForOneOfTheLengthsNeverOverItsTournament() {
		// 08:40 UTC: every delay and length would overlap the Cherry tournament at 09:00
		serverTimeOfDay(8 * 3600 + 40 * 60);
		GameDriver driver = new GameDriver();
		try {
			driver.startToMenu();
			SlotsApplication app = driver.game();
			Tournament tournament = TournamentManager.tournamentMap.get(User.getHotslotmachineName());
			long start = User.getHotmachineStartTime();
			int duration = User.getHotmachineDuration();
			// The chosen start and length do not overlap the tournament on the hot machine.
			assertFalse(tournament.isLiveWhile(start, duration));
			assertTrue(Arrays.asList(app.config.getConfig("HotSlotDuration").split(" ")).contains("" + duration));
			// one of the delays, or 10 minutes after the tournament it would have overlapped
			long delay = start - User.userDataWrapper.serverEpochTimeAtSessionStart;
			// Besides the tournament fallback (600 s after it ends), the delay may be up to 1 s
			// past a listed HotSlotStartTime value, for time spent between session start and the
			// choice. Example: a listed delay of 600 with a measured delay of 601 passes.
			boolean listed = start == tournament.startServerEpochTime + tournament.duration + 600;
			for (String d : app.config.getConfig("HotSlotStartTime").split(" ")) {
				listed |= delay - Long.parseLong(d) >= 0 && delay - Long.parseLong(d) <= 1;
			}
			assertTrue("delay " + delay, listed);
		} finally {
			GameDriver.server().setClockOffset(0);
			driver.stop();
		}
	}

	@Test
	public void theDesktopConstructorSendsPurchasePlanAndXPromoThroughDesktopServerSyncManager() throws Exception {
		// a desktop host: the server address from the setting, its own device, preferences and Gdx.app
		GameServer server = GameDriver.server();
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Config.SERVER_BASE_URL = new BuildEnvHelper("data/buildenv.properties", activity).getServerBaseUrl();
		Config.updateServerUrls();
		AndroidUserPreference preferences = new AndroidUserPreference(activity);
		preferences.initializeUserPreferences(activity);
		// The proxy answers false for boolean methods, uptime in milliseconds from nanoTime for
		// long methods, 0 for int methods and null for all others.
		IDeviceApplication host = (IDeviceApplication) Proxy.newProxyInstance(IDeviceApplication.class.getClassLoader(),
				new Class<?>[] { IDeviceApplication.class }, (p, m, a) -> m.getReturnType() == boolean.class ? false
						: m.getReturnType() == long.class ? System.nanoTime() / 1000000L
								: m.getReturnType() == int.class ? 0 : null);
		// Every Gdx.app method returns null.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] { Application.class }, (p, m, a) -> null);
		new SlotsApplication(null, preferences, new AndroidTapjoyTasks(), new AndroidIntentSender(activity), host,
				new GameNotificationManager(activity, preferences), 0);
		try {
			assertTrue(SlotsApplication.serverSyncManager instanceof DesktopServerSyncManager);
			// The constructor stores the desktop sync manager in SlotsApplication and in
			// ServerApi's static syncManager.
			assertSame(SlotsApplication.serverSyncManager, field(ServerApi.class, null, "syncManager"));
			ServerApi.takeAction(ServerAction.PURCHASE_PLAN, 1, "mil_slots_plan_1", 199, "order-1", 200000, "", true);
			ServerApi.xPromoUpdate(7, "install", "money");
			GameServer.Player player = server.player(User.getUserId());
			// The desktop manager sends its calls off the test thread, so this polls wall time
			// until both reach the server.
			waitFor(() -> player.purchases.size() == 1 && player.xpromoCalls.size() == 1);
			assertEquals("order-1", player.purchases.get(0).get("order_id"));
			assertEquals(2000, player.money);
			assertEquals("7", player.xpromoCalls.get(0).get("target_game_id"));
			assertEquals("install", player.xpromoCalls.get(0).get("action"));
		} finally {
			// Stops the sync manager this test created.
			SlotsApplication.serverSyncManager.onDestroy();
		}
	}
}

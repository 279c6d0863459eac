/*
 * Robolectric tests that run the whole game through GameDriver against the local game server and
 * check what its lifecycle does outside the screen. They check forced syncs and the reload on
 * resume, notification and session-length alarms, analytics events posted to the server, the move
 * of an old KiwiGame database into preferences, device facts sent with requests, production-only
 * analytics and crash reports, and the notifications setting. Helpers find scheduled alarms by the
 * "kiwi_id" extra of their intents, fire them and run the notification service they start, and
 * read the events the server recorded for a user. Tests that change static state, such as the
 * server clock offset, Config paths, IS_PRODUCTION or the default uncaught handler, put it back
 * before they end.
 */
package com.bradetro.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.graphics.Texture;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.db.DynamicAssetsDbHelper;
import com.bradetro.slots.notification.SlotsEventManager;
import com.bradetro.slots.notification.SlotsNotificationManager;
import com.bradetro.slots.notifications.SlotsNotificationService;
import com.bradetro.slots.user.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.kiwi.backend.AndroidServerSyncManager;
import com.kiwi.backend.ConnectionErrorType;
import com.kiwi.billing.BaseInAppPurchaseClient;
import com.kiwi.crashreport.AndroidCustomLogger;
import com.kiwi.db.PersistentUserPreference;
import com.velvivia.millionaireslots.AndroidUserPreference;
import com.velvivia.millionaireslots.SlotsActivity;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm scheduled now for the notification id its intent carries. */
	private static ShadowAlarmManager.ScheduledAlarm scheduled(int id) {
		// Only alarms still scheduled at this moment are searched, so a cancelled alarm yields
		// null; the first intent whose "kiwi_id" equals id wins, and an intent without that extra
		// counts as id 0.
		for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("kiwi_id", 0) == id) {
				return a;
			}
		}
		return null;
	}

	private static Intent alarm(int id) {
		ShadowAlarmManager.ScheduledAlarm a = scheduled(id);
		// The saved intent is returned so tests can read its kiwi_* extras; null means nothing is
		// scheduled for that id.
		return a == null ? null : shadowOf(a.operation).getSavedIntent();
	}

	/** Fires the alarm; the notification service it starts runs its command. */
	private static void fire(GameDriver driver, int id) {
		// One frame lets the main looper deliver the fired intent. The shadow application only
		// records started services, so the service is built and its command is run here by hand.
		alarmManager().fireAlarm(scheduled(id));
		driver.frames(1);
		Intent service = shadowOf(app()).getNextStartedService();
		// When the alarm started no service, only the frame is moved.
		if (service != null) {
			Robolectric.buildService(SlotsNotificationService.class, service).create().startCommand(0, 1);
		}
	}

	private static List<String> notificationTexts() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
		}
		// Sorting makes the comparison independent of the order in which notifications were
		// posted.
		Collections.sort(texts);
		return texts;
	}

	private static List<Map<String, String>> events(String userId, String name) {
		// Each recorded event is a map of its posted fields; the list keeps only those of this
		// user with this event name, in the server's order.
		return GameDriver.server().events().stream().filter(e -> userId.equals(e.get("user_id")) && name.equals(e.get("event")))
				.collect(Collectors.toList());
	}

	/** The fields of the player's last such event at the server (posted on a background thread). */
	private static String sent(GameDriver driver, String name, String... fields) {
		String userId = User.getUserId();
		// Events go out on a background thread, so frames are moved for up to 10 seconds of game
		// clock until at least one has arrived.
		assertTrue(name, driver.waitUntil(() -> !events(userId, name).isEmpty(), 10));
		List<Map<String, String>> found = events(userId, name);
		StringBuilder sb = new StringBuilder();
		for (String field : fields) {
			// Fields of the last matching event are joined by single spaces, so sent(driver,
			// "spin", "total_payout", "total_bet") gives "125 250"; a field the event lacks shows
			// as "null".
			sb.append(sb.length() == 0 ? "" : " ").append(found.get(found.size() - 1).get(field));
		}
		return sb.toString();
	}

	private static boolean logged(String tag, String part) {
		// True when any message logged under the tag contains part.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(part));
	}

	@Test
	public void pauseForcesSyncRecordsSessionHidesPopupAndResumeReloadsBehindLoadingScreen() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			SlotsApplication game = driver.game();
			final boolean[] synced = { false };
			// The sync manager is swapped for one that records forceSync calls, so the pause below
			// can be checked to force a sync.
			SlotsApplication.serverSyncManager = new AndroidServerSyncManager(driver.activity) {
				@Override
				public void forceSync() {
					synced[0] = true;
					super.forceSync();
				}
			};
			// Pausing must then hide the NoConnection dialog that this raised.
			assertTrue(driver.loseConnection());
			// Taken before the pause so that the reload on resume can be shown to hand out a new
			// texture object.
			Texture box = ResourceManager.getInstance(game).getTexture("box.png");

			driver.controller.pause();
			assertTrue(synced[0]);
			assertNull(game.connectionErrorDialog);
			assertNull(alarm(-2)); // no session event while the connection is down

			// The error is cleared so that the resumed game can reach the server and finish its
			// reload.
			SlotsApplication.networkMonitor.blockOnConnectionError(ConnectionErrorType.NO_ERROR);
			// Moving the recorded pause back by 101 makes the resume count as a new session, which
			// the app_init event checked below relies on.
			SlotsApplication.sessionPauseTime -= 101; // away long enough for a new session
			driver.controller.resume();
			driver.frames(2);
			assertTrue(SlotsApplication.wasPaused);
			// While wasPaused is still true, the full-screen loading image and its bar are drawn
			// in place of the menu.
			assertTrue(driver.shows("loadingscreen.png 0,0 800x480"));
			assertTrue(driver.shows("loadingbar.png"));
			assertTrue(driver.waitUntil(() -> !SlotsApplication.wasPaused, 5));
			assertNotSame(box, ResourceManager.getInstance(game).getTexture("box.png"));
			driver.frames(3);
			assertTrue(driver.shows("btncherry 106,256"));
			assertEquals("35 robolectric", sent(driver, "app_init", "os_id", "manufacturer"));
			// the reload after the resume logs its own load time, in seconds
			assertTrue(driver.waitUntil(() -> events(User.getUserId(), "app_metrics").size() == 2, 10));
			assertTrue(Integer.parseInt(sent(driver, "app_metrics", "load_time")) < 60);
		} finally {
			driver.stop();
		}
	}

	@Test
	public void scheduledNotificationsBecomeAlarmsShownOnlyWhileTheGameIsAway() {
		// server time an hour before the coin sale, bundle sale and free machine of Config.csv
		GameDriver.server().setClockOffset(1000000000L - 3600 - System.currentTimeMillis() / 1000);
		// Kept outside the try so the finally block can reset the clock offset even when start-up
		// fails.
		GameDriver driver = null;
		try {
			driver = new GameDriver().startToMenu();
			// Each of these ids must already have an alarm once start-up has read the schedule.
			int[] ids = { 501, 502, 503, 601, 602, 603, 701 };
			for (int id : ids) {
				assertNotNull("alarm " + id, alarm(id));
			}
			assertTrue(alarm(501).getStringExtra("kiwi_text").startsWith("Coin Sale starts in 5 mins! Get 100% more"));

			fire(driver, 501); // the game is in front: dropped
			assertTrue(notificationTexts().isEmpty());

			driver.controller.pause();
			// The pause adds the reminder 9001 and the session-length alarm -2, which carries
			// close mode PAUSE.
			assertEquals("86400", alarm(9001).getStringExtra("kiwi_payload")); // the game reminder
			assertEquals("PAUSE", alarm(-2).getStringExtra("kiwi_close_mode"));
			// With the game away, fired alarms post notifications, and two texts are expected
			// afterwards.
			fire(driver, 502);
			fire(driver, 9001);
			assertEquals("[Millionaire Slots: Hurry! the sale ends in 1 hour!, "
					+ "Millionaire Slots: Your daily bonus is waiting! Come back and spin.]", notificationTexts().toString());
			// The session alarm posts session_length with the close mode and the cumulative length
			// it was scheduled with.
			fire(driver, -2);
			assertEquals("PAUSE " + SlotsApplication.sessionLengthCumulative, sent(driver, "session_length", "close_mode", "session_length"));

			// On resume, every alarm checked above is cancelled and the shown notifications are
			// cleared.
			driver.controller.resume();
			assertTrue(driver.waitUntil(() -> SlotsApplication.stageRenderIndex > 1, 10));
			for (int id : ids) {
				assertNull("alarm " + id, alarm(id));
			}
			assertTrue(notificationTexts().isEmpty());
		} finally {
			// Later tests start on the device clock again.
			GameDriver.server().setClockOffset(0);
			if (driver != null) {
				driver.stop();
			}
		}
	}

	@Test
	public void everySlotsEventIsPostedWithTheFieldsItsLoggerBuilt() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			// These start-up events are posted without any call from the test.
			assertEquals("1", sent(driver, "slots_app_start", "level"));
			assertEquals("100000", sent(driver, "slots_b_sheet_app_start", "res1"));
			// Only waited for; its fields are not checked here.
			sent(driver, "app_metrics");

			// Each logger call posts one event, and the checks below read the last event of each
			// name.
			SlotsEventManager.logUserEngagedEvent(3, "menu", "Cherry");
			SlotsEventManager.logNewEngagedEvent(User.userPreferences, 3, "menu", "Gold");
			SlotsEventManager.logSpinEvent(User.userPreferences, 3, 7, 1.257f, 2.5f, 5, 0.5f, "Cherry", true, false, false, 1, false);
			SlotsEventManager.logBonusGameEvent(User.userPreferences, 3, 7, 12.5f, 2, 2f, 4, "Cherry");
			SlotsEventManager.logScatterSpinsEvent(3, 7, 30f, 0.5f, 10, "Cherry");
			SlotsEventManager.logNotifyAdNetworkEvent(5, User.userPreferences);
			SlotsEventManager.logMoneyUpdateLevelEvent(3, 50, 0, "Cherry");
			SlotsEventManager.logMoneyPurchasePlanEvent(3, 2000, 0, "mil_slots_plan_1", 199, "store");
			SlotsEventManager.logPurchasePlanEvent(3, 2000, 199, "store", "mil_slots_plan_1", "order-1", "organic");
			SlotsEventManager.logFailedTransactionEvent(3, "mil_slots_plan_1", 199, "Not paid", "order-2");
			SlotsEventManager.logDailyBonusEvent(3, 12.5f);
			SlotsEventManager.logTournamentEnterEvent("Cherry", "1");
			SlotsEventManager.logPayToUnlock("Gold", 500);

			assertEquals("menu Cherry 3", sent(driver, "slots_user_engaged", "from_event", "slots_level", "priority"));
			assertEquals("organic Gold", sent(driver, "slots_new_engaged", "utm_source", "slots_level"));
			// The expected values send amounts as hundredths with the fraction dropped: 1.257
			// becomes 125, 2.5 becomes 250 and 0.5 becomes 50. Bonus 12.5 becomes 1250, scatter 30
			// becomes 3000 and level money 50 becomes 5000.
			assertEquals("125 250 50 true", sent(driver, "spin", "total_payout", "total_bet", "line_bet", "is_hot"));
			assertEquals("1250 2.0 2", sent(driver, "bonus_game", "total_payout", "multiplier_symbol", "priority"));
			assertEquals("3000 50 10", sent(driver, "scatter_spins", "total_payout", "base_bet", "spins_count"));
			assertEquals("level-5 robolectric 1", sent(driver, "notify_adnetworks", "notification", "device_model", "is_new_user"));
			assertEquals("5000", sent(driver, "slots_money_update_level", "quantity_money"));
			assertEquals("2000 199", sent(driver, "slots_money_purchase_plan", "quantity_money", "cost"));
			assertEquals("order-1 money", sent(driver, "slots_purchase_plan", "order_id", "coin_type"));
			assertEquals("Not paid", sent(driver, "slots_failed_transaction", "failure_reason"));
			assertEquals("12.5", sent(driver, "slots_money_daily_bonus", "quantity"));
			assertEquals("Cherry 1000", sent(driver, "slots_tournament_enter", "machine_name", "num_coins"));
			assertEquals("slot_machine_Gold 500", sent(driver, "money_purchase_item", "item_id", "coins"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void oldKiwiGameDbIsCopiedIntoPreferencesDeletedAndMakesAReturningPlayer() throws Exception {
		String userId = "424242";
		// Rows written through this helper form the old store that start-up must copy into
		// preferences and then delete as KiwiGame.db.
		DynamicAssetsDbHelper helper = DynamicAssetsDbHelper.getHelper(app());
		// Opening the database for writing creates it before the DAO adds rows.
		helper.getWritableDatabase();
		Dao<PersistentUserPreference, String> dao = DaoManager.createDao(helper.getConnectionSource(), PersistentUserPreference.class);
		String[][] rows = { { "slotsUser", userId }, { "slotsCreationTime", "1700000000" }, { "payer_flag", "1" },
				{ "slotsUserCoins", "5000.0" }, { "slotsUserXp", "150.0" }, { "slotsUserLevel", "2" },
				{ "slotsUserColl", "" + System.currentTimeMillis() }, { "app_root_path", Config.APP_ROOT_DIR },
				{ "download_path", Config.APP_DOWNLOAD_DIR } };
		for (String[] row : rows) {
			dao.create(new PersistentUserPreference(row[0], row[1]));
		}
		// The settings are stored as booleans through the other constructor.
		dao.create(new PersistentUserPreference("Music", false));
		dao.create(new PersistentUserPreference("Sounds", true));
		dao.create(new PersistentUserPreference("Notifications", true));
		// Requests made so far are counted, so only those of the coming start are searched for
		// /users/new.
		int requests = GameDriver.server().requests().size();

		GameDriver driver = new GameDriver().startToMenu();
		try {
			assertFalse(app().getDatabasePath("KiwiGame.db").exists());
			List<String> asked = GameDriver.server().requests();
			assertFalse(asked.subList(requests, asked.size()).stream().anyMatch(r -> r.contains("/users/new")));
			// The copied 5000.0 coins show on the menu as "5,000.00", so the player counts as a
			// returning one.
			assertTrue(driver.shows("\"5,000.00\""));
			assertEquals(2, driver.game().playerData.level);
			assertFalse(driver.game().playerData.settings.get("Music"));
			assertEquals("1700000000 1 false", sent(driver, "app_init", "creation_time", "payer_flag", "is_new_user"));
			assertTrue(GameDriver.server().requests().stream().anyMatch(
					r -> r.contains("/diff?user_id=" + userId + "&version=1&is_first_time=false")));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void deviceFactsFirstRunFlagAndDownloadFolderReachTheServer() {
		// With mounted storage, start-up points both folders at external storage, so they are
		// saved here and restored in the finally block.
		String root = Config.APP_ROOT_DIR, download = Config.APP_DOWNLOAD_DIR;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("AT&T");
		GameDriver driver = new GameDriver().startToMenu();
		try {
			AndroidUserPreference prefs = AndroidUserPreference.getInstance(app());
			// The string starts with a space because the primary email comes back empty here.
			assertEquals(" a1b2c3d4 a1b2c3d4 1.0.0 MOBILE 35 15 robolectric robolectric AT&T",
					prefs.getPrimaryEmail() + " " + prefs.getDeviceId() + " " + prefs.getAndroidId() + " " + prefs.getAppVersion() + " "
							+ prefs.getConnectionDetails() + " " + prefs.getSdkVersion() + " " + prefs.getReleaseVersion() + " "
							+ prefs.getDeviceManufacturer() + " " + prefs.getDeviceModel() + " " + prefs.getCarrierName());
			// A new player starts with the first-run flag set.
			assertTrue(prefs.getBoolean("kiwi_first_time_007"));
			String external = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.velvivia.millionaireslots";
			assertEquals(external, prefs.getString("app_root_path"));
			assertEquals(external + "/assets/", prefs.getString("download_path"));
			assertTrue(new File(external + "/assets/").isDirectory());
			String userId = User.getUserId();
			// The carrier name goes out URL-encoded, so "AT&T" appears as AT%26T.
			String facts = "&device_id=a1b2c3d4&os_id=35&conn_details=MOBILE&manufacturer=robolectric&device_model=robolectric&carrier_name=AT%26T&";
			assertTrue(GameDriver.server().requests().stream().anyMatch(r -> r.contains("/diff?user_id=" + userId
					+ "&version=1&is_first_time=true") && r.contains(facts) && r.endsWith("&android_id=a1b2c3d4")));
			assertTrue(GameDriver.server().requests().stream().anyMatch(r -> r.contains("/users/new?") && r.contains("&utm_other=organic&")));
			assertFalse(logged("Analytics", "page view")); // a qa build
			// A blank user id leaves the first-run flag set; only a real id clears it.
			prefs.put("slotsUser", "  ");
			driver.activity.setFirstTimePlay();
			assertTrue(prefs.getBoolean("kiwi_first_time_007"));
			prefs.put("slotsUser", userId);
			driver.activity.setFirstTimePlay();
			assertFalse(prefs.getBoolean("kiwi_first_time_007"));
		} finally {
			driver.stop();
			Config.APP_ROOT_DIR = root;
			Config.APP_DOWNLOAD_DIR = download;
		}
	}

	@Test
	public void productionBuildTracksAnalyticsAndStartsCrashReports() throws Exception {
		GameDriver driver = new GameDriver();
		GameDriver.server();
		// The preference singleton is dropped as GameDriver.start does, but the activity is only
		// created here. This lets IS_PRODUCTION be set and the logger be set up before the rest of
		// the lifecycle runs.
		Field field = AndroidUserPreference.class.getDeclaredField("userPreference");
		field.setAccessible(true);
		field.set(null, null);
		driver.controller = Robolectric.buildActivity(SlotsActivity.class).create();
		driver.activity = driver.controller.get();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler(); // ACRA replaces it
		try {
			Config.IS_PRODUCTION = true;
			AndroidCustomLogger.init(driver.activity.getApplication()); // onCreate's production step
			// The remaining lifecycle steps run by hand now that production mode is on.
			driver.controller.start().postCreate(null).resume().visible();
			assertTrue(driver.waitUntil(() -> SlotsApplication.isInitialized && SlotsApplication.stageRenderIndex > 1, 60));
			String userId = User.getUserId();
			assertTrue(logged("Analytics", "page view"));
			assertTrue(logged("CrittercismStandIn", "placeholder"));
			assertEquals(userId, ACRA.getErrorReporter().getCustomData("user_id"));

			// A pending 500-money reward reaches the game through the resources diff fetched next,
			// and analytics must log it.
			GameDriver.server().addPendingReward(userId, "tapjoy", "money", 500);
			driver.game().getResourcesDiff();
			assertTrue(driver.waitUntil(() -> logged("Analytics", "offer wall reward money worth 50 cents"), 10));

			driver.waitSeconds(1);
			// Taps use the game's 800x480 coordinates; this one must leave no dialog up before the
			// BuyCoins dialog is opened.
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			driver.tap(540, 450);
			assertEquals("BuyCoins", driver.dialog());
			driver.waitSeconds(1);
			BaseInAppPurchaseClient.payNextPurchase();
			// After the next purchase is set to be paid, this tap must lead to analytics logging a
			// purchase of mil_slots_plan_1.
			driver.tap(400, 325);
			assertTrue(driver.waitUntil(() -> logged("Analytics", "purchase mil_slots_plan_1"), 10));
			driver.tap(670, 385); // close
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));

			// The extra experience combined with the spin below must take the player to level 2.
			driver.game().playerData.addExperience(99);
			for (int i = 0; i < 5; i++) { // no scatters or bonus symbols: the level check follows the spin
				float[] strip = driver.game().config.getReelStrip("Cherry", i);
				// The weights at indexes 9 and 10 are folded into index 0, so each strip keeps its
				// total weight while those two symbols can no longer land.
				strip[0] += strip[9] + strip[10];
				strip[9] = strip[10] = 0;
			}
			// The first tap must open a machine with a spin button, and the second tap spins.
			driver.tap(170, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin"), 10));
			driver.tap(715, 30);
			assertTrue(driver.waitUntil(() -> driver.game().playerData.level == 2, 10));
			assertTrue(logged("Analytics", "level up 2"));
		} finally {
			// Production mode and the handler ACRA replaced are put back for later tests.
			Config.IS_PRODUCTION = false;
			Thread.setDefaultUncaughtExceptionHandler(handler);
			driver.stop();
		}
	}

	@Test
	public void sessionLengthAddsUpOverPausesAndOnlyALongPauseIsANewSession() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			String userId = User.getUserId();
			// The cumulative length is zeroed and the session start moved back by 30, so the pause
			// adds about 30; the delta of 2 allows for clock movement.
			SlotsApplication.sessionLengthCumulative = 0;
			SlotsApplication.sessionStartTime -= 30;
			driver.controller.pause();
			long first = SlotsApplication.sessionLengthCumulative;
			assertEquals(30, first, 2);
			// The session alarm carries the same length as an int.
			assertEquals((int) first, alarm(-2).getIntExtra("kiwi_session_length", 0));

			driver.controller.resume(); // back at once: the same session
			// A second slots_app_start shows the resume ran start-up again, and no app_init shows
			// it stayed the same session.
			assertTrue(driver.waitUntil(() -> events(userId, "slots_app_start").size() == 2, 10));
			assertTrue(events(userId, "app_init").isEmpty());
			SlotsApplication.sessionStartTime -= 20;
			driver.controller.pause();
			assertEquals(first + 20, SlotsApplication.sessionLengthCumulative, 2);
		} catch (AssertionError e) {
			driver.stop();
			throw e;
		}
		driver.controller.stop().destroy(); // exit: the length goes out and starts again
		// Exiting schedules the session alarm with close mode EXIT and resets the cumulative
		// length to 0.
		assertEquals("EXIT", alarm(-2).getStringExtra("kiwi_close_mode"));
		assertEquals(0, SlotsApplication.sessionLengthCumulative);
	}

	@Test
	public void notificationsOffScheduleNothingAndOnScheduleAfterTheirDelay() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			SlotsNotificationManager manager = SlotsApplication.slotsNotificationManager;
			// With notifications off, the schedule call below adds no alarm, and the pause adds no
			// reminder 9001.
			driver.game().playerData.setConfigFlag("Notifications", false);
			manager.scheduleGamePlayNotification(" Collect Daily Bonus", "test_payload", 3600, 100);
			driver.controller.pause();
			assertNull(alarm(100));
			assertNull(alarm(9001));
			assertNotNull(alarm(-2)); // the session length is not a notification

			driver.controller.resume();
			driver.game().playerData.setConfigFlag("Notifications", true);
			assertTrue(driver.waitUntil(() -> SlotsApplication.stageRenderIndex > 1, 10));
			manager.scheduleGamePlayNotification(" Collect Daily Bonus", "test_payload", 3600, 100);
			// The alarm must fire an hour from now, within 2000 ms of clock movement.
			assertEquals(3600 * 1000L, scheduled(100).triggerAtTime - System.currentTimeMillis(), 2000);
			assertEquals(" Collect Daily Bonus", alarm(100).getStringExtra("kiwi_text"));
		} finally {
			driver.stop();
		}
	}
}

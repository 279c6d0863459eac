/*
 * Checks the coin economy end to end: store purchases, timed coin and bundle sales, the free
 * machine, pay-to-unlock and trophy machines, and the daily bonus. Windows are opened by config(),
 * which writes a changed Config.csv to the download folder before the game starts, with times
 * taken from the test server's clock through now(). Each test starts a GameDriver, taps through
 * dialogs and checks coins, screen lines, preferences, scheduled alarms, and the events and
 * purchases the test server records for this player. In the first test an unpaid purchase ends as
 * a failed transaction, while one made after BaseInAppPurchaseClient.payNextPurchase() adds coins.
 */
package com.bradetro.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.bradetro.slots.configs.TournamentManager;
import com.bradetro.slots.model.PlayerData;
import com.bradetro.slots.model.Tournament;
import com.bradetro.slots.user.User;
import com.bradetro.slots.util.Utility;
import com.kiwi.billing.BaseInAppPurchaseClient;
import com.velvivia.millionaireslots.AndroidUserPreference;
import com.velvivia.millionaireslots.SlotsActivity;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/** Buying coins, coin sale, bundle, free machine, pay to unlock, trophy machine, daily bonus. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

	/** Opens windows with data: a Config.csv in the download folder, which openExternal reads first. */
	private static void config(String... keyValues) throws Exception {
		// Always starts from the asset copy, so each call replaces any earlier download copy
		// instead of building on it, and keys not given keep their asset values.
		String csv = new String(Files.readAllBytes(Paths.get("src/main/assets/assets/configs/Config.csv")), "UTF-8");
		// Reads key, value pairs; each key is used as a regex and replaces its whole line, with
		// (?m) making ^ and $ match at every line.
		for (int i = 0; i < keyValues.length; i += 2) {
			csv = csv.replaceAll("(?m)^" + keyValues[i] + ",.*$", keyValues[i] + "," + keyValues[i + 1]);
		}
		// The file must exist before GameDriver starts the game for the changed windows to take
		// effect.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(),
				com.bradetro.slots.configs.Config.APP_DOWNLOAD_DIR + "configs/Config.csv");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), csv.getBytes("UTF-8"));
	}

	/** Server time (epoch seconds) plus the given seconds. */
	private static String now(long seconds) {
		// Negative seconds give a time in the past; for example, now(-3600) is a window that
		// opened an hour ago.
		return "" + (GameDriver.server().now() + seconds);
	}

	private static List<Map<String, String>> events(String name) {
		String userId = User.getPreference("slotsUser");
		return GameDriver.server().events().stream()
				.filter(e -> name.equals(e.get("event")) && userId.equals(e.get("user_id"))).collect(Collectors.toList());
	}

	private static Map<String, String> event(GameDriver driver, String name) {
		// Waits up to 10 s for the first such event and names the event in the failure message.
		assertTrue(name, driver.waitUntil(() -> !events(name).isEmpty(), 10));
		return events(name).get(0);
	}

	/** Alarm id -> seconds until it fires. */
	private static Map<Integer, Long> alarms() {
		Map<Integer, Long> alarms = new HashMap<Integer, Long>();
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// Keyed by each PendingIntent's request code. triggerAtTime and the clock are both in
			// milliseconds, so dividing by 1000 gives whole seconds left. If two alarms share a
			// code, only the last one is kept.
			alarms.put(shadowOf(a.operation).getRequestCode(), (a.triggerAtTime - System.currentTimeMillis()) / 1000);
		}
		return alarms;
	}

	private static void assertAlarm(Map<Integer, Long> alarms, int id, long seconds) {
		// A 30 s tolerance absorbs startup time. A missing id reads as -99, which fails for every
		// expected value used here.
		assertTrue(id + " in " + alarms, Math.abs(alarms.getOrDefault(id, -99L) - seconds) < 30);
	}

	private static void awaitDialog(GameDriver driver, String name, String part) {
		// part pins down the dialog's content as well as its name. On a timeout, the message
		// includes driver.report().
		assertTrue(name + "\n" + driver.report(), driver.waitUntil(() -> name.equals(driver.dialog()) && driver.shows(part), 10));
	}

	private static void closeIntro(GameDriver driver) {
		awaitDialog(driver, "Intro", "btnok 340,115");
		driver.tap(400, 140);
		// The wait's result is ignored, so an Intro that stays open fails a later step instead.
		driver.waitUntil(() -> !"Intro".equals(driver.dialog()), 5);
	}

	private static void closeOks(GameDriver driver) {
		// Keeps closing dialogs that show the OK button until none appears for 2 s. The
		// half-second pause gives the next dialog time to open.
		while (driver.waitUntil(() -> driver.dialog() != null && driver.shows("btnok 340,115"), 2)) {
			driver.tap(400, 140);
			driver.waitSeconds(0.5f);
		}
	}

	private static String line(GameDriver driver, String start) {
		// Returns the first screen line with that prefix, or null when none has it.
		return driver.screen().stream().filter(l -> l.startsWith(start)).findFirst().orElse(null);
	}

	private static int coins() {
		// The money is truncated to whole coins for the exact comparisons below.
		return (int) PlayerData.playerData.getMoney();
	}

	@Test
	public void buyAsksTheStoreUnpaidAndOnlyAPaidPurchaseAddsThePlanCoins() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			// The activity uses the same purchase client object the billing manager hands out.
			assertSame(SlotsApplication.appBillingManager.getBaseInAppPurchaseClient(), driver.activity.baseInAppPurchaseClient);
			driver.tap(540, 450);
			awaitDialog(driver, "BuyCoins", "coin4 260,125");
			assertTrue(driver.shows("coin1 260,305") && driver.shows("\"2,000\" 382,316") && driver.shows("\"$19.99\" 498,136"));
			// The unpaid purchase is refused: a failed transaction for plan 1, coins still 1000
			// and the payer flag still 0.
			driver.tap(400, 325);
			Map<String, String> failed = event(driver, "slots_failed_transaction");
			assertEquals("mil_slots_plan_1", failed.get("plan_id"));
			assertEquals(1000, coins());
			assertEquals("0", User.getPayerFlag());

			BaseInAppPurchaseClient.payNextPurchase();
			driver.tap(400, 265);
			// The paid plan 2 adds 5500, so 1000+5500=6500.
			assertTrue(driver.waitUntil(() -> coins() == 6500, 10));
			GameServer.Player player = GameDriver.server().player(User.getPreference("slotsUser"));
			assertTrue(driver.waitUntil(() -> !player.purchases.isEmpty(), 10));
			Map<String, String> purchase = player.purchases.get(0);
			assertEquals("mil_slots_plan_2", purchase.get("plan_name"));
			assertEquals("2", purchase.get("plan_id"));
			// cost and money are in hundredths: 499.0 is 4.99 and 550000 is the 5500 coins.
			assertEquals("499.0", purchase.get("cost"));
			assertEquals("550000", purchase.get("money"));
			assertEquals("1", User.getPayerFlag());
			assertFalse(User.getBooleanPreference("bundle_purchased", false));
			// A finished purchase leaves only the empty transaction list behind.
			assertEquals("{\"ts\":[]}", User.getPreference("unprocessed_transaction"));
			// Becoming a payer is logged exactly once.
			assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.endsWith("player became a payer")).count());
		} finally {
			driver.stop();
		}
	}

	@Test
	public void aBillingResultWithoutAClientRebuildsItAndTheStoreKeepsUnprocessedTransactions() throws Exception {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			// onActivityResult is made accessible and invoked directly to feed the activity a
			// billing result.
			Method onActivityResult = SlotsActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			onActivityResult.setAccessible(true);
			// With no client, buyCoins shows the market toast and reports a NullPointerException
			// as an exception event.
			SlotsApplication.appBillingManager.setInAppPurchaseClient(null);
			driver.game().buyCoins("2000", "$1.99", "mil_slots_plan_1");
			driver.waitSeconds(0.5f);
			assertEquals("Unable to load Android Market. Please check if Market has been activated and try again",
					ShadowToast.getTextOfLatestToast());
			assertEquals("java.lang.NullPointerException", event(driver, "exception").get("exception"));
			// A cancelled result for this request code is enough to rebuild the missing client.
			onActivityResult.invoke(driver.activity, 10001, Activity.RESULT_CANCELED, new Intent());
			assertTrue(SlotsApplication.appBillingManager.getBaseInAppPurchaseClient() != null);

			AndroidUserPreference store = (AndroidUserPreference) User.userPreferences;
			store.addUnprocessedTransaction("o1", "mil_slots_sale_plan_1", "pay", false, false, "pkg", "tok", "n1", 1500, 7);
			// A second entry with the same order id o1 is dropped: the list keeps the sale plan
			// and holds no mil_slots_plan_1.
			store.addUnprocessedTransaction("o1", "mil_slots_plan_1", "pay", true, true, "pkg", "tok", "n1", 1500, 7);
			store.addUnprocessedTransaction("o2", "mil_slots_bundle_sale_plan", "pay", false, false, "pkg", "tok", "n2", 1600, 8);
			String ts = User.getPreference("unprocessed_transaction");
			// Each entry is stored as strings, with the plan's index after its name (5 for the
			// sale plan, 9 for the bundle) and the processed and consumed flags after the payload.
			assertTrue(ts.startsWith("{\"ts\":[[\"o1\",\"mil_slots_sale_plan_1\",\"5\",\"pay\",\"false\",\"false\",\"pkg\",\"tok\",\"n1\",\"1500\",\"7\"],"));
			assertTrue(ts.contains(",[\"o2\",\"mil_slots_bundle_sale_plan\",\"9\",") && !ts.contains("mil_slots_plan_1"));
			// o1 counts as an existing plan purchase while only processed, and stops counting once
			// it is also consumed. o2, consumed but never processed, still counts.
			store.updateProcessedTransactionIsProcessed("o1", true);
			assertTrue(store.isPlanPurchaseTransactionEntryExists("o1"));
			assertTrue(User.getPreference("unprocessed_transaction").contains("\"pay\",\"true\",\"false\""));
			store.updateProcessedTransactionIsConsumed("o1", true);
			assertFalse(store.isPlanPurchaseTransactionEntryExists("o1"));
			store.updateProcessedTransactionIsConsumed("o2", true);
			assertTrue(store.isPlanPurchaseTransactionEntryExists("o2"));
			store.removeProcessedTransaction("o2");
			// Removing o2 leaves the same empty list a fresh store holds.
			assertEquals("{\"ts\":[]}", User.getPreference("unprocessed_transaction"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void coinSaleShowsOnceWithItsTimerGivesBonusRowsAndClosesBuyCoinsWhenItEnds() throws Exception {
		// The sale opened an hour ago and lasts 3640 s, so about 40 s remain. The timer reads 00hr
		// 00m, and the sale ends within the 60 s wait below.
		config("SaleOnTime", now(-3600), "SaleOnDuration", "3640");
		GameDriver driver = new GameDriver().startToMenu();
		try {
			awaitDialog(driver, "CoinSale", "btnbuycoins 340,115");
			assertTrue(driver.shows("\"x2\"") && driver.shows("\"4000\""));
			// Takes the first countdown line; two seconds later it must differ, which shows the
			// timer ticks.
			String timer = line(driver, "\"00hr 00m ");
			driver.waitSeconds(2);
			assertNotEquals(timer, line(driver, "\"00hr 00m "));
			driver.tap(400, 140);
			closeIntro(driver);
			awaitDialog(driver, "BuyCoins", "coin4 260,125");
			// BuyCoins marks the plan with sale2x and shows the doubled 4,000 at the $1.99 price.
			assertTrue(driver.shows("sale2x 215,350") && driver.shows("\"4,000\" 382,341") && driver.shows("\"$1.99\" 502,316"));
			// During the sale plan 1 gives the doubled 4000, while the sale plan keeps 2000 at
			// index 5.
			assertEquals("4000", SlotsApplication.PurchasePlanIdMap.get("mil_slots_plan_1"));
			assertEquals("2000", SlotsApplication.PurchasePlanIdMap.get("mil_slots_sale_plan_1"));
			assertEquals(Integer.valueOf(5), SlotsApplication.PurchasePlanIndexMap.get("mil_slots_sale_plan_1"));
			long t = User.getCurrentEpochTimeOnServer();
			// With t the server's current epoch seconds, the calls must give true for (t, 1) and
			// false for (t+1, 10), (t−10, 10) and (t, 0).
			assertTrue(Utility.hasSaleStarted(t, 1) && !Utility.hasSaleStarted(t + 1, 10));
			assertFalse(Utility.hasSaleStarted(t - 10, 10) || Utility.hasSaleStarted(t, 0));

			// BuyCoins closes by itself when the sale ends, so waiting for no dialog waits out the
			// sale, after which isSaleOn is false and plan 1 is back to 2000.
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 60));
			assertFalse(driver.game().isSaleOn);
			assertEquals("2000", SlotsApplication.PurchasePlanIdMap.get("mil_slots_plan_1"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void priceSlashSaleShowsOldAndNewPricesAndAsksForTheSalePlan() throws Exception {
		config("SaleOnTime", now(-3600), "PriceSlashSale", "y", "PriceSlashPercentage", "53");
		GameDriver driver = new GameDriver().startToMenu();
		try {
			awaitDialog(driver, "CoinSale", "btnbuycoins 340,115");
			assertTrue(driver.shows("\"53%\"") && driver.shows("\"$1.99\"") && driver.shows("\"$0.93\""));
			driver.tap(400, 140);
			closeIntro(driver);
			awaitDialog(driver, "BuyCoins", "coin4 260,125");
			assertTrue(driver.shows("\"2,000\" 382,316") && driver.shows("\"$1.99\" 502,316") && driver.shows("\"$0.99\" 502,341"));
			assertTrue(driver.shows("\"$20.99\" 498,136") && driver.shows("\"$9.99\" 502,161"));
			assertEquals("2000", SlotsApplication.PurchasePlanIdMap.get("mil_slots_plan_1"));
			driver.tap(400, 325);
			// During a price-slash sale, buying plan 1 asks the store for the sale plan, while
			// plan 1 still counts 2000 coins.
			assertEquals("mil_slots_sale_plan_1", event(driver, "slots_failed_transaction").get("plan_id"));
			assertEquals(1000, coins());
		} finally {
			driver.stop();
		}
	}

	@Test
	public void windowsAheadScheduleTheirNotifications() throws Exception {
		// Both sales start in 600 s and end at 90600; the free machine opens in 900.
		config("SaleOnTime", now(600), "SaleOnDuration", "90000", "BundlePackStartTime", now(600),
				"BundlePackDuration", "90000", "FreeMachineActiveTime", now(900));
		GameDriver driver = new GameDriver().startToMenu();
		try {
			Map<Integer, Long> alarms = alarms();
			// Expected offsets: 501 and 601 at 300 are the start 600 less 300, and 701 at 300 is
			// 900 less 600. 502 at 87000 and 602 at 83400 are the end 90600 less 3600 and less
			// 7200. 503 and 603 at 4200 are the end less 86400.
			assertAlarm(alarms, 501, 300);
			assertAlarm(alarms, 502, 87000);
			assertAlarm(alarms, 503, 4200);
			assertAlarm(alarms, 601, 300);
			assertAlarm(alarms, 602, 83400);
			assertAlarm(alarms, 603, 4200);
			assertAlarm(alarms, 701, 300);
		} finally {
			driver.stop();
		}
	}

	@Test
	public void salesEndingWithinADayScheduleNoDayBeforeNotification() throws Exception {
		// The sales end at 9600: 502 at 6000 is 9600−3600 and 602 at 2400 is 9600−7200. End less
		// 86400 is already past, so neither 503 nor 603 is set.
		config("SaleOnTime", now(600), "SaleOnDuration", "9000", "BundlePackStartTime", now(600), "BundlePackDuration", "9000");
		GameDriver driver = new GameDriver().startToMenu();
		try {
			Map<Integer, Long> alarms = alarms();
			assertAlarm(alarms, 502, 6000);
			assertAlarm(alarms, 602, 2400);
			assertFalse(alarms.toString(), alarms.containsKey(503) || alarms.containsKey(603));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void bundleSaleShowsOnceAndTheBoughtBundleOpensItsMachine() throws Exception {
		// The bundle window opened 3700 s ago, so its popup shows at startup.
		config("BundlePackStartTime", now(-3700));
		GameDriver driver = new GameDriver().startToMenu();
		try {
			awaitDialog(driver, "BundlePopup", "btndiamond 410,190");
			assertTrue(driver.shows("\"50000 coins\"") && driver.shows("\"= $9.99\"") && driver.shows("\"22hr "));
			assertTrue(driver.shows("btnbundle 160,8"));
			driver.tap(575, 335);
			closeIntro(driver);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			driver.tap(470, 320);
			awaitDialog(driver, "BundleAlert", "btndiamond 215,190");
			// The Diamond machine's alert leads back to the bundle popup, where the paid purchase
			// is made.
			driver.tap(400, 140);
			awaitDialog(driver, "BundlePopup", "btndiamond 410,190");
			BaseInAppPurchaseClient.payNextPurchase();
			driver.tap(400, 140);
			// The bundle adds 50000 coins, so 1000+50000=51000.
			assertTrue(driver.waitUntil(() -> coins() == 51000, 10));
			assertTrue(User.getBooleanPreference("bundle_purchased", false));
			GameServer.Player player = GameDriver.server().player(User.getPreference("slotsUser"));
			assertTrue(driver.waitUntil(() -> !player.purchases.isEmpty(), 10));
			assertEquals("mil_slots_bundle_sale_plan", player.purchases.get(0).get("plan_name"));
			assertEquals("9", player.purchases.get(0).get("plan_id"));
			// After buying, the bundle button leaves the menu, and Diamond shows unlocked and
			// opens.
			assertTrue(driver.waitUntil(() -> driver.dialog() == null && !driver.shows("btnbundle"), 5));
			assertTrue(driver.shows("btndiamond 406,256") && !driver.shows("lock 470,280"));
			driver.tap(470, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("\"Spin\""), 10));
			assertEquals("Diamond", driver.game().pickedMachineName);
		} finally {
			driver.stop();
		}
	}

	@Test
	public void freeMachinePlaysWhileLockedUntilItsTimeIsUp() throws Exception {
		// Set to 86400−40 s before now: Gold starts unlocked, its timer reads 00hr 00m, and
		// FreeTimeUp is awaited for up to 45 s.
		config("FreeMachineActiveTime", now(-86400 + 40));
		GameDriver driver = new GameDriver().startToMenu();
		try {
			assertTrue(driver.shows("btngold 256,256") && !driver.shows("lock 320,280"));
			closeIntro(driver);
			awaitDialog(driver, "FreeMachine", "btngold 215,190");
			assertTrue(driver.shows("\"Play Gold for free!\"") && driver.shows("\"00hr 00m "));
			closeOks(driver);
			driver.tap(320, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("\"Spin\""), 10));
			assertTrue(driver.waitUntil(() -> "FreeTimeUp".equals(driver.dialog()) && driver.shows("btnok 340,115"), 45));
			// Back does not dismiss FreeTimeUp; the dialog's own button does, after which Gold
			// shows locked again.
			driver.back();
			driver.waitSeconds(1);
			assertEquals("FreeTimeUp", driver.dialog());
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> driver.shows("btngold-d 256,256") && driver.shows("lock 320,280"), 5));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void payToUnlockTakesThePriceOnceAndOpensTheMachine() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			assertFalse(TournamentManager.tournamentMap.containsKey("Gold"));
			driver.slide(170, 320, 400, 100); // Cherry pressed and let go elsewhere: Gold still answers
			driver.tap(320, 320);
			awaitDialog(driver, "PayToUnlock", "btngold 215,190");
			assertTrue(driver.shows("\"Opens at level 2\\nor now for 500 coins.\""));
			driver.tap(400, 140);
			awaitDialog(driver, "PayToUnlockConfirm", "btnok 340,115");
			assertTrue(driver.shows("\"Unlock this machine\\nfor 500 coins?\""));
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null && driver.shows("btngold 256,256") && !driver.shows("lock 320,280"), 5));
			// The 500 price leaves 1000−500=500 coins, and the unlocked machines are stored as
			// |Gold|.
			assertEquals(500, coins());
			assertEquals("|Gold|", User.getPreference("UnlockedMachines"));
			assertTrue(TournamentManager.tournamentMap.containsKey("Gold"));
			Map<String, String> purchase = event(driver, "money_purchase_item");
			assertEquals("slot_machine_Gold", purchase.get("item_id"));
			assertEquals("500", purchase.get("coins"));

			// Shows the confirm dialog again for an already unlocked Gold; confirming it must not
			// charge a second time.
			Properties properties = new Properties();
			properties.setProperty("unlockImage", "btngold");
			driver.game().config.makeDialog("PayToUnlockConfirm", properties).show();
			awaitDialog(driver, "PayToUnlockConfirm", "btnok 340,115");
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			assertEquals(500, coins());
			driver.tap(320, 320);
			assertTrue(driver.waitUntil(() -> driver.shows("\"Spin\""), 10));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void unlockNeedsMoreCoinsThanThePrice() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			// 500 coins, equal to the price, leads to PayToUnlockBuy; 501 reaches the confirm
			// dialog, so more coins than the price are needed.
			PlayerData.playerData.setMoney(500);
			driver.tap(320, 320);
			awaitDialog(driver, "PayToUnlock", "btnok 340,115");
			driver.tap(400, 140);
			awaitDialog(driver, "PayToUnlockBuy", "btnbuycoins 340,115");
			driver.tap(400, 140);
			awaitDialog(driver, "BuyCoins", "coin4 260,125");
			driver.tap(670, 385);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			PlayerData.playerData.setMoney(501);
			driver.tap(320, 320);
			awaitDialog(driver, "PayToUnlock", "btnok 340,115");
			driver.tap(400, 140);
			awaitDialog(driver, "PayToUnlockConfirm", "btnok 340,115");
			assertEquals(501, coins());
		} finally {
			driver.stop();
		}
	}

	@Test
	public void trophyMachineOpensAtTheWinsNeededAndTheBundleMachineWaitsForTheBundle() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			driver.tap(620, 320);
			awaitDialog(driver, "TrophyUnlock", "btnruby 215,190");
			assertTrue(driver.shows("\"Win 3 tournaments\\nto unlock this machine.\""));
			closeOks(driver);
			// Each WIN_RANK result counts one tournament win: after one, two more are needed, and
			// the third unlocks Ruby with a toast.
			driver.game().showTournametResult("Cherry", Tournament.WIN_RANK);
			closeOks(driver);
			driver.tap(620, 320);
			awaitDialog(driver, "TrophyUnlock", "btnruby 215,190");
			assertTrue(driver.shows("\"Win 2 more tournaments\\nto unlock this machine.\""));
			closeOks(driver);
			driver.game().showTournametResult("Cherry", Tournament.WIN_RANK);
			driver.game().showTournametResult("Cherry", Tournament.WIN_RANK);
			driver.waitSeconds(0.5f);
			assertEquals("Congratulations! Trophy Machine Ruby is unlocked", ShadowToast.getTextOfLatestToast());
			assertTrue(driver.waitUntil(() -> driver.shows("btnruby 556,256") && !driver.shows("lock 620,280"), 5));
			closeOks(driver);
			// Without the bundle bought, the Diamond machine's alert leads on to
			// WaitTillBundleSalePopup.
			driver.tap(470, 320);
			awaitDialog(driver, "BundleAlert", "btndiamond 215,190");
			assertTrue(driver.shows("\"This machine comes\\nwith the bundle pack.\""));
			driver.tap(400, 140);
			awaitDialog(driver, "WaitTillBundleSalePopup", "btnok 340,115");
		} finally {
			driver.stop();
		}
	}

	@Test
	public void dailyBonusPipsFillOverTheWaitAndCollectGivesTheBonus() throws Exception {
		// The bonus wait is set to one minute. The server clock is offset by 50 before the game
		// starts and reset in finally so later tests see the normal clock.
		config("SpecialBonusWaitMinutes", "1");
		GameDriver.server().setClockOffset(50);
		GameDriver driver = new GameDriver().startToMenu();
		try {
			closeIntro(driver);
			// Three pips show at first, and the fourth pip with the collect button comes within 20
			// s.
			assertEquals(3, driver.screen().stream().filter(l -> l.startsWith("pip ")).count());
			assertFalse(driver.shows("btncollect"));
			assertTrue(driver.waitUntil(() -> driver.shows("pip 585,20") && driver.shows("btncollect 630,8"), 20));
			driver.tap(690, 30);
			awaitDialog(driver, "Daily", "btnok 340,115");
			// The timer starts at 00:00:5, just under the minute until the next bonus, and the
			// pips and collect button are gone.
			assertTrue(driver.shows("\"You collected 100 coins!\"") && driver.shows("\"00:00:5"));
			assertFalse(driver.shows("pip ") || driver.shows("btncollect"));
			assertEquals(1100, coins());
			assertEquals("100", User.getPreference("CollectBonusAmount"));
			// Alarm 100 is set 60 s ahead, when the next bonus is due.
			assertAlarm(alarms(), 100, 60);
			// quantity is in hundredths: 10000.0 for the 100 coins.
			assertEquals("10000.0", event(driver, "slots_money_daily_bonus").get("quantity"));

			PlayerData player = PlayerData.playerData;
			long now = User.getCurrentEpochTimeMillisOnServer();
			// The 60000 ms wait fills four pips of 15000 ms each, so 30000 ms gone gives 2 pips
			// and 30000 ms still to wait.
			player.lastCollection = now - 30000;
			assertEquals(2, player.getAccumulatedPips());
			assertEquals(30000, player.getNextBonusWait());
			// Past the full wait, the pips stop at 4 and the wait at 0.
			player.lastCollection = now - 600000;
			assertEquals(4, player.getAccumulatedPips());
			assertEquals(0, player.getNextBonusWait());
			// A collection time in the future reports 0 pips and is pulled back to now by
			// getAccumulatedPips.
			player.lastCollection = now + 5000;
			assertEquals(0, player.getAccumulatedPips());
			assertEquals(now, player.lastCollection);
		} finally {
			GameDriver.server().setClockOffset(0);
			driver.stop();
		}
	}
}

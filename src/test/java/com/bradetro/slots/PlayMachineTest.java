/*
 * Plays the Cherry machine through GameDriver and checks reels, stakes, wins, bet and line limits,
 * holds, the pay table, levels, mastery tiers and the rate prompt. Screen lines are parsed with
 * two patterns: CELL rebuilds the 3x5 grid of stopped symbols, and LABEL reads header labels by
 * position. linePays recomputes the expected win from the machine's paylines and payout table, and
 * the tests compare it with the shown label and the balance. start() moves scatter and bonus
 * weight onto symbol 0 so spins end without free spins or bonus games. Some tests reach private
 * SlotGameScreen members by reflection to land chosen symbols and run onSpinComplete directly.
 */
package com.bradetro.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bradetro.slots.model.PlayerData;
import com.bradetro.slots.model.SlotWheel;
import com.bradetro.slots.screens.ModalDialog;
import com.bradetro.slots.screens.SlotGameScreen;
import com.bradetro.slots.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Play a machine (Cherry: 9 standard symbols 0-8, scatter 9, bonus 10, wild 11). */
@RunWith(RobolectricTestRunner.class)
public class PlayMachineTest {

	/**
	 * Group 1 is the symbol sprite, group 2 its frame (the symbol code for cherrysymbol), and
	 * groups 3-4 its x,y. Only 130x100 reel cells match.
	 */
	private static final Pattern CELL = Pattern.compile(
			"(cherrysymbol|scattersymbolcherry|bonussymbolcherry|wildsymbolcherry)#(\\d+) (\\d+),(\\d+) 130x100");
	/**
	 * Matches a quoted label followed by a signed x,y position.
	 */
	private static final Pattern LABEL = Pattern.compile("\"(.*)\" (-?\\d+),(-?\\d+)");

	/** A new player on the menu after Intro; scatters and bonuses are taken off Cherry's reels. */
	private static GameDriver start(GameDriver driver) {
		driver.startToMenu();
		close(driver, "Intro", 400, 140);
		for (int i = 0; i < 5; i++) {
			float[] strip = driver.game().config.getReelStrip("Cherry", i);
			// Zeroes slots 9 and 10 on every reel and adds their values to slot 0, so each strip's
			// sum stays the same.
			strip[0] += strip[9] + strip[10];
			strip[9] = strip[10] = 0;
		}
		return driver;
	}

	private static void openCherry(GameDriver driver) {
		driver.tap(170, 320);
		// The spin button at 640,5 appears only once the machine has finished loading.
		assertTrue(driver.waitUntil(() -> driver.shows("btnspin 640,5"), 10));
	}

	private static boolean shown(GameDriver driver, String dialog) {
		// Unlike MenusTest, this does not wait for the opening scale, so callers tap only after
		// close() or waitUntil has seen it.
		return dialog.equals(driver.dialog()) && driver.game().currentDialog.isShown;
	}

	private static void close(GameDriver driver, String dialog, float x, float y) {
		assertTrue(driver.waitUntil(() -> shown(driver, dialog), 5));
		// The current dialog object is kept so the wait ends when any other dialog, or none,
		// replaces it. A second dialog of the same name therefore still counts as a close.
		ModalDialog current = driver.game().currentDialog;
		driver.tap(x, y);
		assertTrue(driver.waitUntil(() -> driver.game().currentDialog != current, 5));
	}

	/** Closes the OK dialogs a spin may bring. */
	private static void closeAll(GameDriver driver) {
		// Ends once no dialog appears within 0.5. Each dialog found is closed with the OK button
		// at 400,140.
		while (driver.waitUntil(() -> driver.dialog() != null, 0.5f)) {
			close(driver, driver.dialog(), 400, 140);
		}
	}

	/** Taps Spin and waits until the last reel has stopped (its hold button goes). */
	private static void spin(GameDriver driver) {
		driver.tap(715, 30);
		// Hold buttons appear as soon as Spin is tapped and vanish reel by reel, so their absence
		// means every reel has stopped.
		assertTrue(driver.shows("btnhold"));
		assertTrue(driver.waitUntil(() -> !driver.shows("btnhold"), 10));
	}

	private static String text(GameDriver driver, int x0, int x1, int y) {
		for (String line : driver.screen()) {
			Matcher m = LABEL.matcher(line);
			// A line that is not a label gets x = -1, and every caller's x0 is at least 130, so
			// group(3) is never read from an unmatched line. Returns the first match in screen
			// order, or null.
			int x = m.matches() ? Integer.parseInt(m.group(2)) : -1;
			if (x >= x0 && x <= x1 && Integer.parseInt(m.group(3)) == y) {
				return m.group(1);
			}
		}
		return null;
	}

	private static String lines(GameDriver driver) {
		return text(driver, 130, 180, 16);
	}

	private static String bet(GameDriver driver) {
		return text(driver, 245, 305, 16);
	}

	private static float win(GameDriver driver) {
		// substring(5) drops the "Win: " prefix and the commas are removed, so "Win: 1,875" parses
		// as 1875.
		return Float.parseFloat(text(driver, 345, 485, 9).substring(5).replace(",", ""));
	}

	/** Symbol codes shown on rows 1 (top) to 3 of the five reels. */
	private static int[][] reels(GameDriver driver) {
		// Row 0 is left unused so rows 1-3 index the grid directly.
		int[][] grid = new int[4][5];
		for (String line : driver.screen()) {
			Matcher m = CELL.matcher(line);
			// y maps to a row as (405 - y) / 110: 295 gives 1, 185 gives 2 and 75 gives 3.
			// Unmatched lines give 0 and are skipped, as is any cell outside rows 1-3.
			int row = m.matches() ? (405 - Integer.parseInt(m.group(4))) / 110 : 0;
			if (row >= 1 && row <= 3) {
				int code = m.group(1).equals("cherrysymbol") ? Integer.parseInt(m.group(2))
						: m.group(1).startsWith("scatter") ? 9 : m.group(1).startsWith("bonus") ? 10 : 11;
				// x maps to a reel as (x - 48) / 140: 48 gives reel 0 and 608 gives reel 4.
				grid[row][(Integer.parseInt(m.group(3)) - 48) / 140] = code;
			}
		}
		return grid;
	}

	/** Bet x the table's pay for each played line's run from the left (wilds join; scatter/bonus first: 0). */
	private static float linePays(GameDriver driver, int lines, float bet) {
		int[][] grid = reels(driver);
		float won = 0;
		for (int n = 1; n <= lines; n++) {
			// The first token of PayLineN is skipped, and the next five give the row on each reel.
			String[] rows = driver.game().config.getMachineParameter("Cherry", "PayLine" + n).split(" ");
			// The run symbol starts as wild (11) and takes the first non-wild code, so an all-wild
			// line pays as symbol 11.
			int symbol = 11;
			int count = 0;
			for (int reel = 0; reel < 5; reel++) {
				int code = grid[Integer.parseInt(rows[reel + 1])][reel];
				// The run ends on a scatter or bonus on reel 0, or on a non-wild that differs from
				// a known run symbol. For example, 8 8 8 W 1 stops at the 1 with four 8s.
				if (reel == 0 && (code == 9 || code == 10) || code != 11 && symbol != 11 && code != symbol) {
					break;
				}
				symbol = symbol == 11 ? code : symbol;
				count++;
			}
			// A single symbol never pays, and table entries of 0 add nothing.
			if (count >= 2) {
				won += bet * driver.game().config.getPayoutFromTable("Cherry", count, symbol);
			}
		}
		return won;
	}

	/** This player's last spin event on the server. */
	private static Map<String, String> lastSpinEvent() {
		// The event arrives on the server only some time after a spin, so callers poll this until
		// it is non-null. The user's saved id picks out this player's spins.
		Map<String, String> last = null;
		for (Map<String, String> event : GameDriver.server().events()) {
			if ("spin".equals(event.get("event")) && User.getPreference("slotsUser").equals(event.get("user_id"))) {
				last = event;
			}
		}
		return last;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static SlotGameScreen screen(GameDriver driver) throws ReflectiveOperationException {
		return (SlotGameScreen) field(driver.game(), "gameScreen");
	}

	/** Puts the symbols of grid[row][reel] on rows 1-3 of the stopped reels. */
	private static void land(SlotWheel[] wheels, int[][] grid) {
		for (int reel = 0; reel < 5; reel++) {
			for (int row = 1; row <= 3; row++) {
				// Looks up each code in the wheel's symbols array. grid[0] is empty and never
				// read.
				wheels[reel].pickedSymbols[row] = wheels[reel].symbols[grid[row][reel]];
			}
		}
	}

	@Test
	public void openingAMachineShowsItsLoadingFramesThenReelsFooterAndMasteryBar() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			driver.tap(170, 320);
			// Loading frame 0 shows at once, frame 1 within 0.5 and the spin button within another
			// 1.5. Then the five middle-row cells sit at x = 48 + 140 x reel.
			assertTrue(driver.shows("cherryloading#0 340,180"));
			assertTrue(driver.waitUntil(() -> driver.shows("cherryloading#1"), 0.5f));
			assertFalse(driver.shows("btnspin"));
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin 640,5"), 1.5f));
			assertFalse(driver.shows("cherryloading"));
			assertTrue(driver.shows("cherrybg.png 0,65 800x355"));
			for (int reel = 0; reel < 5; reel++) {
				assertTrue(driver.shows(" " + (48 + 140 * reel) + ",185 130x100"));
			}
			for (String part : new String[] {"btnmaxlines", "btnpaytable", "\"Win: 0\"", "\"Total Bet: 25.00\"",
					"masterybarbg 50,75", "\"0/100\"", "btnback"}) {
				assertTrue(part, driver.shows(part));
			}
			// A new player starts with 5 lines at a bet of 5, for a total of 25.
			assertEquals("5", lines(driver));
			assertEquals("5.00", bet(driver));
			driver.tap(40, 450);
			assertTrue(driver.waitUntil(() -> driver.shows("btncherry 106,256"), 2));
			assertFalse(driver.shows("btnspin"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void spinTakesTheStakeStopsReelsInOrderAndPaysTheLinesShown() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			openCherry(driver);
			// the game's Wild cheat: line 1 starts W W W, so it wins
			driver.game().setDebugFlag(SlotsApplication.DebugFlag.Wild, true);
			driver.tap(715, 30);
			PlayerData player = PlayerData.playerData;
			// The stake of 5 lines x 5 = 25 is taken at the tap, leaving 975, and the same 25 is
			// added as experience.
			assertEquals(975, player.getMoney(), 0.001);
			assertEquals(25, player.getExperience(), 0.001);
			assertTrue(driver.shows("\"25\""));
			int[] stopped = new int[5];
			// Records the first frame at which each reel's hold button is gone, for at most 600
			// frames. The checks below need strictly increasing frames, left to right.
			for (int frame = 1; driver.shows("btnhold") && frame < 600; frame++) {
				driver.frames(1);
				for (int i = 0; i < 5; i++) {
					if (stopped[i] == 0 && !driver.shows("btnhold " + (78 + 140 * i) + ",388")) {
						stopped[i] = frame;
					}
				}
			}
			for (int i = 1; i < 5; i++) {
				assertTrue(stopped[i - 1] + " before " + stopped[i], stopped[i - 1] < stopped[i]);
			}
			float won = linePays(driver, 5, 5);
			assertTrue(won > 0);
			assertEquals(won, win(driver), 0.001);
			assertEquals(975 + won, player.getMoney(), 0.001);
			assertTrue(driver.shows("highlight.png"));
			assertTrue(driver.shows("effectcoins"));
			assertTrue(driver.waitUntil(() -> lastSpinEvent() != null, 10));
			Map<String, String> event = lastSpinEvent();
			// The server event holds amounts in hundredths: a total bet of 25 is "2500", and the
			// payout is the win x 100 truncated to an int.
			assertEquals("2500", event.get("total_bet"));
			assertEquals("" + (int) (won * 100), event.get("total_payout"));
			assertEquals("5", event.get("number_lines"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void noCoinsShowsWhenTheStakeIsMoreThanTheCoinsAndTheButtonsComeBack() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			PlayerData.playerData.setMoney(30);
			openCherry(driver);
			// 5 x 5 would take half the coins or more: the bet steps down to 2
			assertEquals("2.00", bet(driver));
			assertTrue(driver.shows("\"Total Bet: 10.00\""));
			// 5 coins cannot cover the stake of 10, so the tap shows NoCoins without spinning, and
			// coins and experience stay as they were.
			PlayerData.playerData.setMoney(5);
			driver.tap(715, 30);
			assertEquals("NoCoins", driver.dialog());
			assertFalse(driver.shows("btnhold"));
			assertEquals(5, PlayerData.playerData.getMoney(), 0.001);
			assertEquals(0, PlayerData.playerData.getExperience(), 0.001);
			close(driver, "NoCoins", 575, 335);
			assertNull(driver.dialog());
			driver.tap(230, 30);
			assertEquals("1.00", bet(driver));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void betAndLinesStayWithinTheLevelsLimitsAndMaxLinesSpins() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			openCherry(driver);
			// Bet down from 5 goes 2, 1, 0.5 and then stays at the minimum of 0.5.
			for (String expected : new String[] {"2.00", "1.00", "0.50", "0.50"}) {
				driver.tap(230, 30);
				assertEquals(expected, bet(driver));
			}
			// a raise refused for want of coins keeps the bet, so the label and the total agree
			PlayerData.playerData.setMoney(1);
			driver.tap(320, 30);
			assertEquals("1.00", bet(driver));
			driver.tap(320, 30);
			close(driver, "NoCoins", 575, 335);
			// Dropping one line at a bet of 1 makes the total 4 x 1 = 4.00.
			driver.tap(115, 30);
			assertTrue(driver.shows("\"Total Bet: 4.00\""));
			driver.tap(195, 30);
			PlayerData.playerData.setMoney(1000);
			// level 1's max bet is 5, though BetIncrements goes on to 10
			for (String expected : new String[] {"2.00", "5.00", "5.00"}) {
				driver.tap(320, 30);
				assertEquals(expected, bet(driver));
			}
			// Lines go down to 1 and stop there.
			for (String expected : new String[] {"4", "3", "2", "1", "1"}) {
				driver.tap(115, 30);
				assertEquals(expected, lines(driver));
			}
			// level 1 plays 5 of Cherry's 9 lines
			for (String expected : new String[] {"2", "3", "4", "5", "5"}) {
				driver.tap(195, 30);
				assertEquals(expected, lines(driver));
			}
			driver.tap(115, 30);
			driver.tap(115, 30);
			assertEquals("3", lines(driver));
			// Max Lines sets 5 lines and spins at once: 5 x 5 = 25 leaves 975.
			driver.tap(560, 30);
			assertEquals("5", lines(driver));
			assertTrue(driver.shows("\"Total Bet: 25.00\""));
			assertTrue(driver.shows("btnhold"));
			assertEquals(975, PlayerData.playerData.getMoney(), 0.001);
		} finally {
			driver.stop();
		}
	}

	@Test
	public void holdStopsThatReelAtOnce() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			openCherry(driver);
			driver.tap(715, 30);
			// Holding reel 0 stops only that reel. Its three cells sit exactly on the row
			// positions 295, 185 and 75, and the symbols seen now must still be there after every
			// reel stops.
			driver.tap(118, 403);
			assertFalse(driver.shows("btnhold 78,388"));
			assertTrue(driver.shows("btnhold 218,388"));
			int[][] held = reels(driver);
			for (int row = 1; row <= 3; row++) {
				assertTrue(driver.shows(" 48," + (405 - 110 * row) + " 130x100"));
			}
			assertTrue(driver.waitUntil(() -> !driver.shows("btnhold"), 10));
			for (int row = 1; row <= 3; row++) {
				assertEquals(held[row][0], reels(driver)[row][0]);
			}
			assertTrue(driver.waitUntil(() -> lastSpinEvent() != null, 10));
			// The spin event reports the hold with is_stopped = "true".
			assertEquals("true", lastSpinEvent().get("is_stopped"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void payTableShowsEachSymbolWithItsPayoutsFromTheMachinesTable() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			openCherry(driver);
			driver.tap(50, 30);
			assertTrue(driver.waitUntil(() -> shown(driver, "PayTableDialog"), 5));
			// Pay-table sprite N shows symbol code N - 1. Counts with a pay of 0 are left out, so
			// each column lists only paying counts from 5 down.
			for (int symbol = 1; symbol <= 9; symbol++) {
				String counts = "";
				String pays = "";
				for (int count = 5; count >= 2; count--) {
					int pay = driver.game().config.getPayoutFromTable("Cherry", count, symbol - 1);
					if (pay > 0) {
						// The screen shows newlines escaped, so the expected text joins entries
						// with a literal backslash-n.
						counts += count + "\\n";
						pays += "-" + pay + "\\n";
					}
				}
				String name = "cherrysymbol." + symbol + " ";
				String image = driver.screen().stream().filter(l -> l.startsWith(name)).findFirst().get();
				int x = Integer.parseInt(image.split("[ ,]")[1]);
				// The counts column sits 62 right of the symbol image and the pays column 85
				// right.
				assertTrue(image, driver.shows("\"" + counts + "\" " + (x + 62) + ","));
				assertTrue(image, driver.shows("\"" + pays + "\" " + (x + 85) + ","));
			}
			// 670,230 turns to the paylines page.
			driver.tap(670, 230);
			assertTrue(driver.waitUntil(() -> driver.shows("paylinescherry"), 2));
			assertTrue(driver.shows("wildsymbolcherry"));
			close(driver, "PayTableDialog", 670, 385);
			driver.tap(50, 30);
			assertTrue(driver.waitUntil(() -> shown(driver, "PayTableDialog"), 5));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void levelUpPaysTheBonusRaisesBetAndLinesAndUnlocksGold() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			openCherry(driver);
			PlayerData player = PlayerData.playerData;
			// 90 + the spin's 25 experience passes 100, which is level 2. Any mastery dialogs the
			// win brings come first and are closed in the loop below.
			player.setExperience(90);
			spin(driver);
			float won = win(driver);
			while (driver.waitUntil(() -> shown(driver, "MasteryLevelUp"), 0.5f)) {
				close(driver, "MasteryLevelUp", 400, 140);
			}
			assertTrue(driver.waitUntil(() -> shown(driver, "LevelUp"), 5));
			assertTrue(driver.shows("\"You reached level 2!\""));
			assertTrue(driver.shows("\"Bonus: 200 coins\""));
			assertTrue(driver.shows("\"Max bet now 10\""));
			assertEquals(2, player.level);
			// The balance is the start minus the stake plus the win plus the 200 level bonus. The
			// machine picks up the new caps at once: 9 lines x 10 = 90.
			assertEquals(1000 - 25 + won + 200, player.getMoney(), 0.001);
			assertEquals("9", lines(driver));
			assertEquals("10.00", bet(driver));
			assertTrue(driver.shows("\"Total Bet: 90.00\""));
			close(driver, "LevelUp", 400, 140);
			assertTrue(driver.waitUntil(() -> shown(driver, "LevelUnlock"), 5));
			assertTrue(driver.shows("btngold 230,180 110x110"));
			close(driver, "LevelUnlock", 400, 140);
			// level 2's tournament intro leads back to the menu
			close(driver, "Intro", 400, 140);
			assertTrue(driver.waitUntil(() -> driver.shows("btngold 256,256"), 2));
			assertFalse(driver.shows("btngold-d"));
			// Gold's lock is gone from the menu, while the lock at 470,280 remains.
			assertFalse(driver.shows("lock 320,280"));
			assertTrue(driver.shows("lock 470,280"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void aWinCrossingAMasteryTierShowsMasteryLevelUpAndTheMenuStars() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			// Set before opening so the mastery bar starts at 90/100.
			User.setPreference("cherryMasteryPts", "90");
			openCherry(driver);
			assertTrue(driver.shows("\"90/100\""));
			assertTrue(driver.shows("masterybar_center 53,78 90x8"));
			// W W W on line 1 alone, no wild, 7 or 8 on reel 4, a bet of 2: a win of 20 to 300 crosses the first tier only
			float[] strip = driver.game().config.getReelStrip("Cherry", 3);
			strip[0] += strip[7] + strip[8] + strip[11];
			strip[7] = strip[8] = strip[11] = 0;
			// Four lines-down taps leave 1 line, and one bet-down tap makes the bet 2.
			for (int i = 0; i < 4; i++) {
				driver.tap(115, 30);
			}
			driver.tap(230, 30);
			driver.game().setDebugFlag(SlotsApplication.DebugFlag.Wild, true);
			spin(driver);
			assertTrue(driver.waitUntil(() -> shown(driver, "MasteryLevelUp"), 5));
			assertTrue(driver.shows("\"Daily bonus now 105 coins\""));
			assertTrue(driver.shows("\"Win 400 coins more \\nto acheive\""));
			assertTrue(driver.shows("masterystars1#0"));
			assertTrue(driver.shows("\"0/400\""));
			// Points snap to the 100 tier instead of 90 + win. The daily bonus becomes 105, and
			// the next tier needs 500 - 100 = 400 more.
			assertEquals("100", User.getPreference("cherryMasteryPts"));
			assertEquals("105", User.getPreference("CollectBonusAmount"));
			close(driver, "MasteryLevelUp", 400, 140);
			driver.tap(40, 450);
			assertTrue(driver.waitUntil(() -> driver.shows("btncherry 106,256"), 2));
			assertTrue(driver.shows("masterystars1#0 116,236"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void rateShowsWhenXpCrossesARateBegPointAndNeverOnceRated() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			PlayerData player = PlayerData.playerData;
			player.setExperience(480);
			// Repeats until no further level-up, which reaches level 3 at 480.
			while (player.checkForLevelUp()) {
				continue;
			}
			assertEquals(3, player.level);
			openCherry(driver);
			assertTrue(driver.shows("\"Total Bet: 180\""));
			driver.tap(715, 30);
			// 480 + 180 crosses 500
			assertEquals("Rate", driver.dialog());
			assertTrue(driver.shows("\"Please rate us in the store!\""));
			close(driver, "Rate", 310, 140);
			Intent intent = shadowOf(driver.activity).getNextStartedActivity();
			assertEquals("market://details?id=com.velvivia.millionaireslots", intent.getDataString());
			assertTrue(driver.waitUntil(() -> !driver.shows("btnhold"), 10));
			assertTrue(User.getBooleanPreference("slotsAppRated"));
			closeAll(driver);
			// Once rated, crossing 5000 spins with no dialog.
			player.setExperience(4900);
			driver.tap(715, 30);
			assertTrue(driver.shows("btnhold"));
			assertNull(driver.dialog());
		} finally {
			driver.stop();
		}
	}

	@Test
	public void determineWinReadsEachPlayedLineAndPaysBetTimesTheTable() throws Exception {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			openCherry(driver);
			SlotGameScreen screen = screen(driver);
			SlotWheel[] wheels = (SlotWheel[]) field(screen, "wheel");
			Method complete = SlotGameScreen.class.getDeclaredMethod("onSpinComplete");
			complete.setAccessible(true);
			// stopped reels, then the game's own call: line 1 (middle) 8 8 8 W = four 8s (150),
			// 2 (top) W W 3 3 = four 3s (20), 3 and 5 start with a scatter, 4 W 8 = two 8s (5);
			// unplayed lines 6 (three 8s) and 8 (two 8s) pay nothing
			land(wheels, new int[][] {{}, {11, 11, 3, 3, 5}, {8, 8, 8, 11, 1}, {9, 9, 2, 2, 2}});
			complete.invoke(screen);
			driver.frames(2);
			assertEquals(5 * (150 + 20 + 5), win(driver), 0.001);
			assertEquals(5 * (150 + 20 + 5), linePays(driver, 5, 5), 0.001);
			// 5 x (150 + 20 + 5) = 875 is added to the 1000 start.
			assertEquals(1000 + 875, PlayerData.playerData.getMoney(), 0.001);
			// five wilds pay as wild; a two of a kind that the table leaves at 0 does not win
			land(wheels, new int[][] {{}, {1, 2, 3, 4, 5}, {11, 11, 11, 11, 11}, {0, 7, 6, 5, 4}});
			complete.invoke(screen);
			driver.frames(2);
			assertEquals(5 * 1000, win(driver), 0.001);
			assertEquals(1000 + 875 + 5000, PlayerData.playerData.getMoney(), 0.001);
		} finally {
			driver.stop();
		}
	}

	@Test
	public void levelThresholdsComeFromLevelsCsvAndCapBetAndLines() {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			PlayerData player = PlayerData.playerData;
			player.setExperience(99);
			assertFalse(player.checkForLevelUp());
			player.setExperience(100);
			assertTrue(player.checkForLevelUp());
			assertEquals(2, player.level);
			assertEquals(10, player.maxBet);
			assertEquals(9, player.maxLines);
			player.setExperience(200);
			// At level 2, 200 experience gives a ratio of 0.5.
			assertEquals(0.5f, player.getExperienceRatio(), 0.001);
			// past the last row nothing caps the player but Cherry's 9 lines and the last increment;
			// 100 x 9 would take half the coins, so the bet starts at 50
			player.setExperience(100000);
			while (player.checkForLevelUp()) {
				continue;
			}
			assertEquals(11, player.level);
			assertEquals(Integer.MAX_VALUE, player.maxBet);
			openCherry(driver);
			assertEquals("9", lines(driver));
			assertEquals("50.00", bet(driver));
			driver.tap(195, 30);
			assertEquals("9", lines(driver));
			// The bet rises from 50 to 100 and stays there; 100 is the last increment.
			driver.tap(320, 30);
			assertEquals("100", bet(driver));
			driver.tap(320, 30);
			assertEquals("100", bet(driver));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void masteryTiersSnapPointsPayIncrementsAndLabelTheProgress() throws Exception {
		GameDriver driver = new GameDriver();
		try {
			start(driver);
			openCherry(driver);
			SlotGameScreen screen = screen(driver);
			// tiers 100 / 500 / 2000; the call onSpinComplete makes with a spin's win
			screen.updateMastery(50);
			driver.frames(2);
			assertTrue(driver.shows("\"50/100\""));
			assertNull(driver.dialog());
			// over two tiers at once: snapped to 500, both increments paid
			screen.updateMastery(460);
			assertTrue(driver.waitUntil(() -> shown(driver, "MasteryLevelUp"), 5));
			assertTrue(driver.shows("\"Daily bonus now 110 coins\""));
			assertTrue(driver.shows("\"Win 1500 coins more \\nto acheive\""));
			assertTrue(driver.shows("\"0/1500\""));
			assertEquals("500", User.getPreference("cherryMasteryPts"));
			close(driver, "MasteryLevelUp", 400, 140);
			screen.updateMastery(100);
			driver.frames(2);
			assertTrue(driver.shows("\"100/1500\""));
			assertNull(driver.dialog());
			// the top tier keeps the points and asks for no more wins
			screen.updateMastery(1500);
			assertTrue(driver.waitUntil(() -> shown(driver, "MasteryLevelUp"), 5));
			assertTrue(driver.shows("\"Daily bonus now 115 coins\""));
			assertFalse(driver.shows("coins more"));
			assertTrue(driver.shows("masterystars3#0"));
			assertEquals("2100", User.getPreference("cherryMasteryPts"));
			assertEquals("115", User.getPreference("CollectBonusAmount"));
			close(driver, "MasteryLevelUp", 400, 140);
			driver.tap(40, 450);
			assertTrue(driver.waitUntil(() -> driver.shows("masterystars3#0 116,236"), 2));
		} finally {
			driver.stop();
		}
	}
}

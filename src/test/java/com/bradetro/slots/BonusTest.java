/*
 * Drives the Cherry machine end to end under Robolectric through GameDriver, checking scatter free
 * spins, the pick bonus game and the debug cheats. Each test first rewrites Cherry's config with
 * cherry(), then opens the machine, taps like a player and reads the drawn screen as text lines.
 * Outcomes are forced in one of three ways: by reel weights (WINS, PLAIN), by the Debug dialog, or
 * by land(). land() reaches the game screen's wheels by reflection and overwrites their picked
 * symbols mid-spin. Results are checked against coins, screen lines and the events the test server
 * records for this player.
 */
package com.bradetro.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradetro.slots.model.PlayerData;
import com.bradetro.slots.model.SlotWheel;
import com.bradetro.slots.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Scatter free spins, the bonus game, debug cheats. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {

	/** Reels of symbol 0 and wild only: every line of every spin pays, and no scatter or bonus comes by chance. */
	private static final String WINS = "0.5,0,0,0,0,0,0,0,0,0,0,0.5";

	/** Cherry's reel with the scatter's and bonus's chances given to symbol 0: no free spins or bonus game come by chance. */
	private static final String PLAIN = "0.22,0.1,0.1,0.09,0.09,0.09,0.08,0.08,0.07,0,0,0.08";

	/** Cherry's data in the download folder (read before the built-in assets), mastery tiers out of reach. */
	private static void cherry(String... keyValues) throws Exception {
		// Reading the download copy when it exists lets calls build on each other, so
		// winningReels() and a later cherry(...) in the same test both stay in effect.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(),
				com.bradetro.slots.configs.Config.APP_DOWNLOAD_DIR + "configs/Cherry.csv");
		String csv = new String(Files.readAllBytes(file.exists() ? file.toPath()
				: Paths.get("src/main/assets/assets/configs/Cherry.csv")), "UTF-8");
		// (?m) makes ^ and $ match at every line, so each digit-prefixed starMasteryPoints line is
		// set to 9000000 and all other lines are left alone.
		csv = csv.replaceAll("(?m)^(\\dstarMasteryPoints),.*$", "$1,9000000");
		// keyValues is read in key, value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException on the last key. Each key is used as a regex, so it must
		// be a plain name.
		for (int i = 0; i < keyValues.length; i += 2) {
			csv = csv.replaceAll("(?m)^" + keyValues[i] + ",.*$", keyValues[i] + "," + keyValues[i + 1]);
		}
		// The download configs folder may not exist yet when the asset copy was read, so it is
		// created before the write.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), csv.getBytes("UTF-8"));
	}

	private static void winningReels() throws Exception {
		cherry("Reel1", WINS, "Reel2", WINS, "Reel3", WINS, "Reel4", WINS, "Reel5", WINS);
	}

	private static GameDriver openCherry() {
		// Waits for the Intro dialog, dismisses it, then opens Cherry from the menu. The spin
		// button at 640,5 coming up within 20 s is taken as the machine being ready.
		GameDriver driver = new GameDriver().startToMenu();
		driver.waitUntil(() -> shown(driver, "Intro"), 10);
		driver.tap(400, 140);
		driver.waitUntil(() -> driver.dialog() == null, 5);
		driver.tap(170, 320);
		assertTrue(driver.waitUntil(() -> driver.shows("btnspin 640,5"), 20));
		return driver;
	}

	private static boolean shown(GameDriver driver, String dialog) {
		// Both checks are needed: the current dialog's name must match and that dialog must report
		// isShown.
		return dialog.equals(driver.dialog()) && driver.game().currentDialog.isShown;
	}

	/** Settings' debug button, then the Debug dialog's button at y (MiniGame 275, Scatter 225, Wild 175). */
	private static void cheat(GameDriver driver, int y) {
		driver.tap(760, 450);
		assertTrue(driver.waitUntil(() -> shown(driver, "Settings"), 5));
		driver.tap(400, 105);
		assertTrue(driver.waitUntil(() -> shown(driver, "Debug"), 5));
		driver.tap(400, y);
		assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
	}

	private static void spin(GameDriver driver) {
		driver.tap(715, 30);
		// The spin button leaving the screen within 2 s shows the spin was accepted. A spin that
		// does not start fails the test here.
		assertTrue(driver.waitUntil(() -> !driver.shows("btnspin 640,5"), 2));
	}

	private static boolean spinning(GameDriver driver) {
		for (SlotWheel wheel : wheels(driver)) {
			// Any wheel not yet Stopped counts as spinning, so this stays true until the last reel
			// stops.
			if (wheel.state != SlotWheel.State.Stopped) {
				return true;
			}
		}
		return false;
	}

	private static SlotWheel[] wheels(GameDriver driver) {
		// Two reflective reads: the game's gameScreen field, then that screen's wheel array.
		return (SlotWheel[]) field(field(driver.game(), "gameScreen"), "wheel");
	}

	private static Object field(Object object, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, not its superclasses. A
			// missing field or refused access becomes an IllegalStateException, so the lambdas
			// that call this need no checked exceptions.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lands the spinning reels on rows 1..3 (or rows 0..4 when five are given): a digit is that
	 * standard symbol, S scatter, B bonus, W wild; other rows hold symbol 8.
	 */
	private static void land(GameDriver driver, String... rows) {
		// Must be called while a spin is running, or the test fails.
		assertTrue(spinning(driver));
		// Three strings go to rows 1..3 and five go to rows 0..4. Example with three strings: row
		// 0 gets '8', row 1 gets rows[0], row 3 gets rows[2] and row 4 gets '8'.
		int first = rows.length == 5 ? 0 : 1;
		SlotWheel[] wheels = wheels(driver);
		for (int reel = 0; reel < wheels.length; reel++) {
			SlotWheel wheel = wheels[reel];
			for (int row = 0; row < 5; row++) {
				int i = row - first;
				char c = i < 0 || i >= rows.length ? '8' : rows[i].charAt(reel);
				// The character's index in "012345678SBW" picks the wheel's symbol: '0'..'8' give
				// 0..8, S gives 9, B gives 10 and W gives 11, the same order as the weights in
				// WINS and PLAIN. An unknown character gives -1 and throws, and every row string
				// needs one character per reel.
				wheel.pickedSymbols[row] = wheel.symbols["012345678SBW".indexOf(c)];
			}
			// The wheel is set to Stopped only after all five of its cells are written, so the
			// game sees the forced symbols when it reads the stop.
			wheel.state = SlotWheel.State.Stopped;
		}
		// Two frames let the game act on the stopped reels before the caller checks the screen.
		driver.frames(2);
	}

	/** The free spins the header's scatter overlay counts, or null outside scatter mode. */
	private static String freeSpins(GameDriver driver) {
		List<String> screen = driver.screen();
		for (int i = 0; i < screen.size() - 1; i++) {
			String next = screen.get(i + 1);
			// A freespinbg line followed by a text line that does not start with "FREE is taken as
			// the count. The substring drops the quotes, so "5" gives 5.
			if (screen.get(i).startsWith("freespinbg") && !next.startsWith("\"FREE")) {
				return next.substring(1, next.lastIndexOf('"'));
			}
		}
		return null;
	}

	/** The count-th event of that name the server got from this player. */
	private static Map<String, String> event(GameDriver driver, String name, int count) {
		String userId = User.getPreference("slotsUser");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		// Polls for up to 10 s and rebuilds found on each poll. If fewer than count events arrive,
		// found.get below throws IndexOutOfBoundsException.
		driver.waitUntil(() -> {
			found.clear();
			for (Map<String, String> e : GameDriver.server().events()) {
				if (name.equals(e.get("event")) && userId.equals(e.get("user_id"))) {
					found.add(e);
				}
			}
			return found.size() >= count;
		}, 10);
		// count is 1-based: 1 returns the earliest matching event.
		return found.get(count - 1);
	}

	private static float coins() {
		return PlayerData.playerData.getMoney();
	}

	/** Taps the picks left to right until the game is over; the prizes shown, "X" for a failed pick. */
	private static String pickAll(GameDriver driver) {
		// Taps at most five picks and stops as soon as BONUS OVER shows, so a failed pick ends the
		// taps early.
		for (int i = 0; i < 5 && !driver.shows("\"BONUS OVER\""); i++) {
			driver.tap(120 + i * 140, 235);
		}
		String prizes = "";
		for (String line : driver.screen()) {
			// Only quoted lines ending in ,151 are read as prize labels. They are joined in screen
			// order with single spaces.
			if (line.startsWith("\"") && line.endsWith(",151")) {
				prizes += " " + line.substring(1, line.lastIndexOf('"'));
			}
		}
		return prizes.trim();
	}

	@Test
	public void scatterFreeSpinsRunWithoutChargeAndEndWithTheScatterSummary() throws Exception {
		winningReels();
		cherry("ThreeComboSpinsGiven", "2");
		GameDriver driver = openCherry();
		try {
			cheat(driver, 225);
			spin(driver);
			// 975 is one spin's 25 taken from the 1000 coins a new player starts with.
			assertEquals(975, coins(), 0);
			// With ThreeComboSpinsGiven at 2, the cheat's scatters give two free spins.
			assertTrue(driver.waitUntil(() -> "2".equals(freeSpins(driver)), 10));
			assertTrue(driver.shows("scattersymbolcherry#"));
			driver.waitSeconds(1);
			assertTrue(driver.shows("freespinbg 300,380"));
			float[] last = { coins() };
			boolean[] charged = { false };
			// Polls until the Scatter summary shows and latches charged if coins ever drop between
			// two polls. A charge during the free spins therefore fails the test even if a later
			// win covers it.
			assertTrue(driver.waitUntil(() -> {
				charged[0] |= coins() < last[0];
				last[0] = coins();
				return shown(driver, "Scatter");
			}, 30));
			assertFalse(charged[0]);
			// Everything above 975 was paid after the spin was charged. For example, 1234.5
			// formats as $1,234.50.
			String won = String.format("$%,.2f", coins() - 975);
			assertTrue(driver.shows("\"Total won: " + won + "\""));
			assertTrue(driver.shows("\"Free spins played: 2\""));
			Map<String, String> event = event(driver, "scatter_spins", 1);
			assertEquals("2", event.get("spins_count"));
			// total_payout is sent in hundredths, so a win of 12.34 is sent as 1234. The int cast
			// drops any further fraction.
			assertEquals("" + (int) ((coins() - 975) * 100), event.get("total_payout"));
			assertEquals("500", event.get("base_bet"));
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null && driver.shows("btnspin 640,5"), 5));
			assertNull(freeSpins(driver));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void onlyScattersInRowsOneToThreeCountAndThreeFourFiveGiveTheMachinesSpins() throws Exception {
		cherry();
		GameDriver driver = openCherry();
		try {
			spin(driver);
			// Five strings fill rows 0..4. The scatters in rows 0 and 4 are not counted, and rows
			// 1 and 3 hold one each, so only two count and no free spins start.
			land(driver, "SS012", "12S45", "23456", "34S67", "888SS");
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin 640,5"), 5));
			assertNull(freeSpins(driver));
			spin(driver);
			// One scatter in each of rows 1..3 makes three counted scatters, which give five free
			// spins.
			land(driver, "S1234", "2345S", "34S67");
			assertTrue(driver.waitUntil(() -> "5".equals(freeSpins(driver)), 5));
			// Each free spin starts by itself; its own scatters add to what is left (one taken).
			String[][] spins = { { "S1S34", "2345S", "34S67" }, { "SS234", "23S5S", "3456S" }, { "SSS34", "SS456", "S4567" } };
			// Starting from 5: 4 scatters give 5−1+10=14; 5 scatters give 14−1+15=28; 6 scatters
			// give 28−1+15=42, so six pay the same as five.
			String[] left = { "14", "28", "42" };
			for (int i = 0; i < spins.length; i++) {
				assertTrue(driver.waitUntil(() -> spinning(driver), 5));
				String[] rows = spins[i];
				land(driver, rows[0], rows[1], rows[2]);
				String expected = left[i];
				assertTrue(expected, driver.waitUntil(() -> expected.equals(freeSpins(driver)), 2));
			}
			// Only the two paid spins cost coins: 1000−2×25=950. The free spins charged nothing
			// and none of the landed grids paid a win.
			assertEquals(950, coins(), 0);
		} finally {
			driver.stop();
		}
	}

	@Test
	public void bonusLineStartsTheBonusGameWhoseWinsGoToTheCoinsAndTheLevelCheckWaits() throws Exception {
		winningReels();
		// A zero fail chance for every move means all five picks pay.
		cherry("MiniGameFailChances", "0,0,0,0,0");
		GameDriver driver = openCherry();
		try {
			// The level check is left to this spin: the level stays 1 for the whole bonus game and
			// becomes 2 only after it.
			driver.game().playerData.addExperience(75);
			cheat(driver, 275);
			spin(driver);
			assertTrue(driver.waitUntil(() -> driver.shows("\"BONUS GAME x1\\nPick a symbol!\""), 10));
			assertFalse(driver.shows("btnback"));
			assertNull(driver.dialog());
			assertEquals(1, driver.game().playerData.level);
			float before = coins();
			// Five picks of 25.00 at x1 make the 125.00 bonus.
			assertEquals("25.00 25.00 25.00 25.00 25.00", pickAll(driver));
			assertTrue(driver.shows("\"Bonus won: 125.00\""));
			// Bonus winnings are held back until the bonus game ends.
			assertEquals(before, coins(), 0);
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin 640,5"), 5));
			assertFalse(driver.shows("BONUS"));
			assertTrue(driver.shows("btnback"));
			// The 125 bonus plus 200 more arrive only after the game ends, together with level 2
			// and the LevelUp dialog.
			assertEquals(before + 125 + 200, coins(), 0);
			assertEquals(2, driver.game().playerData.level);
			assertEquals("LevelUp", driver.dialog());
			Map<String, String> event = event(driver, "bonus_game", 1);
			// 12500 is 125.00 in hundredths, and the event carries the spin_id of the spin that
			// started the game.
			assertEquals("12500", event.get("total_payout"));
			assertEquals("5", event.get("turn_count"));
			assertEquals("1", event.get("multiplier_lines"));
			assertEquals(event(driver, "spin", 1).get("spin_id"), event.get("spin_id"));
		} finally {
			driver.stop();
		}
	}

	@Test
	public void twoOrThreeBonusLinesMultiplyAndEachMoveFailsWithItsChance() throws Exception {
		// The third move always fails (chance 1) and the others never do, so each game pays two
		// picks and then shows X.
		cherry("MiniGameFailChances", "0,0,1,0,0");
		GameDriver driver = openCherry();
		try {
			// A bet of 2 a line keeps five spins below the next level.
			driver.tap(230, 30);
			assertTrue(driver.shows("\"2.00\" 261,16"));
			spin(driver);
			// Three bonus cells that form no bonus line start no game.
			land(driver, "BB123", "B2345", "34567");
			assertTrue(driver.waitUntil(() -> driver.shows("btnspin 640,5"), 5));
			assertFalse(driver.shows("BONUS"));
			// Bonus cells of 1, 2, 3 and 4 bonus lines among the five played.
			String[][] grids = { { "BBB12", "23456", "34567" }, { "BB12B", "2B456", "34567" },
					{ "BBB12", "2B4B6", "34567" }, { "BBB12", "BB4B6", "34567" } };
			// Four bonus lines still give x3, so the multiplier stops at 3.
			int[] multipliers = { 1, 2, 3, 3 };
			for (int i = 0; i < grids.length; i++) {
				int m = multipliers[i];
				spin(driver);
				land(driver, grids[i]);
				assertTrue(driver.waitUntil(() -> driver.shows("\"BONUS GAME x" + m + "\\nPick a symbol!\""), 5));
				float before = coins();
				// Each pick pays 10 times m at this bet. With m=2: "20.00 20.00 X", +40 coins,
				// total_payout 4000 and multiplier_symbol "2.0".
				String prize = String.format("%,.2f", 10f * m);
				assertEquals(prize + " " + prize + " X", pickAll(driver));
				assertTrue(driver.waitUntil(() -> driver.shows("btnspin 640,5"), 5));
				assertEquals(before + 20 * m, coins(), 0);
				// Events pile up across the loop, so the i-th game's event is the (i+1)-th one.
				Map<String, String> event = event(driver, "bonus_game", i + 1);
				assertEquals("" + 2000 * m, event.get("total_payout"));
				assertEquals("3", event.get("turn_count"));
				assertEquals(m + ".0", event.get("multiplier_symbol"));
			}
		} finally {
			driver.stop();
		}
	}

	@Test
	public void aBonusLineOnTheLastFreeSpinWaitsForTheScatterSummary() throws Exception {
		cherry("ThreeComboSpinsGiven", "1");
		GameDriver driver = openCherry();
		try {
			spin(driver);
			// Three scatters on the middle row give the single free spin, so the next spin is the
			// last.
			land(driver, "12345", "SSS67", "23456");
			assertTrue(driver.waitUntil(() -> "1".equals(freeSpins(driver)), 5));
			assertTrue(driver.waitUntil(() -> spinning(driver), 5));
			// A bonus line lands on the last free spin: the Scatter summary comes first, and the
			// bonus game starts only after the summary is closed.
			land(driver, "BBB12", "00000", "34567");
			assertTrue(driver.waitUntil(() -> shown(driver, "Scatter"), 5));
			assertTrue(driver.shows("\"Total won: $125.00\""));
			assertFalse(driver.shows("BONUS"));
			driver.tap(400, 140);
			assertTrue(driver.waitUntil(() -> driver.shows("\"BONUS GAME x1\\nPick a symbol!\""), 5));
			assertNull(driver.dialog());
		} finally {
			driver.stop();
		}
	}

	@Test
	public void debugDialogFromSettingsLandsTheWildOnTheMiddleRowOfTheFirstThreeReels() throws Exception {
		cherry("Reel1", PLAIN, "Reel2", PLAIN, "Reel3", PLAIN, "Reel4", PLAIN, "Reel5", PLAIN);
		GameDriver driver = openCherry();
		try {
			driver.tap(760, 450);
			assertTrue(driver.waitUntil(() -> shown(driver, "Settings"), 5));
			assertTrue(driver.shows("\"debug\""));
			driver.tap(400, 105);
			assertTrue(driver.waitUntil(() -> shown(driver, "Debug"), 5));
			assertTrue(driver.shows("\"MiniGame\"") && driver.shows("\"Scatter\"") && driver.shows("\"Wild\""));
			driver.tap(400, 175);
			assertTrue(driver.waitUntil(() -> driver.dialog() == null, 5));
			spin(driver);
			// Waits for all reels to stop on their own, then two frames for the grid to be drawn.
			assertTrue(driver.waitUntil(() -> !spinning(driver), 10));
			driver.frames(2);
			// x is 48, 188 and 328 at y 185, one cell on each of the first three reels, and each
			// must hold a wild.
			for (int x = 48; x <= 328; x += 140) {
				String cell = " " + x + ",185 ";
				assertTrue(cell, driver.screen().stream().anyMatch(l -> l.startsWith("wildsymbolcherry") && l.contains(cell)));
			}
		} finally {
			driver.stop();
		}
	}
}

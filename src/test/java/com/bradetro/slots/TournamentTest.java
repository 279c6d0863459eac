package com.bradetro.slots;

import static com.bradetro.slots.GameDriver.tournament;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.bradetro.slots.configs.TournamentManager;
import com.bradetro.slots.model.PlayerData;
import com.bradetro.slots.model.Tournament;
import com.bradetro.slots.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TournamentTest {
	/** Gold (locked at level 1) starts in 2 hours. */
	private static String gold() {
		return tournament("Gold", 7200, 3600, 200, 10, 9);
	}

	/** A new player whose download folder holds this Tournament.csv; Intro closed. */
	private static GameDriver startWith(String... rows) throws IOException {
		GameDriver.tournaments(rows);
		return closeIntro(new GameDriver().start());
	}

	private static GameDriver closeIntro(GameDriver d) {
		d.waitUntil(() -> SlotsApplication.isInitialized && "Intro".equals(d.dialog()), 60);
		d.waitSeconds(1);
		press(d, 400, 140);
		return d;
	}

	/** Taps and lets a dialog finish opening or closing. */
	private static void press(GameDriver d, float x, float y) {
		d.tap(x, y);
		d.waitSeconds(1);
	}

	private static void openTournaments(GameDriver d) {
		press(d, 40, 450);
		press(d, 54, 363);
		assertEquals("TournamentDialog", d.dialog());
	}

	/** Waits until the dialog is current and has popped in. */
	private static boolean shown(GameDriver d, String dialog) {
		return d.waitUntil(() -> dialog.equals(d.dialog()) && d.game().currentDialog.isShown, 10);
	}

	/** Opens the tournament dialog and enters the first page's tournament: Enter, then Confirm. */
	private static void enrol(GameDriver d) {
		openTournaments(d);
		press(d, 400, 90);
		press(d, 400, 90);
		assertTrue(d.shows("\"Enrolled\""));
		press(d, 670, 385);
	}

	/** Opens Cherry with no scatter or bonus on its reels: no free spins or bonus game come by chance. */
	private static void openCherry(GameDriver d) {
		for (int i = 0; i < 5; i++) {
			float[] strip = d.game().config.getReelStrip("Cherry", i);
			strip[0] += strip[9] + strip[10];
			strip[9] = strip[10] = 0;
		}
		press(d, 170, 320);
		assertTrue(d.waitUntil(() -> d.shows("btnspin 640"), 30));
	}

	/** One spin, until the reels have stopped and a mastery dialog it brought is closed. */
	private static void spin(GameDriver d) {
		press(d, 715, 30);
		d.waitUntil(() -> {
			if ("MasteryLevelUp".equals(d.dialog())) {
				d.waitSeconds(1);
				press(d, 400, 140);
			}
			return d.shows("btnspin 640") && !"MasteryLevelUp".equals(d.dialog());
		}, 60);
	}

	/** A spin with the Wild cheat (wilds on the middle row of reels 1-3), which wins on reels without scatter or bonus. */
	private static void winningSpin(GameDriver d, Tournament t) {
		int before = t.winAmount;
		d.game().debugFlags.put(SlotsApplication.DebugFlag.Wild, true);
		spin(d);
		assertTrue(t.winAmount > before);
	}

	private static boolean requested(String... parts) {
		for (String r : GameDriver.server().requests()) {
			boolean all = true;
			for (String p : parts)
				all &= r.contains(p);
			if (all)
				return true;
		}
		return false;
	}

	/** Rows become tournaments; a locked machine's tournament waits aside until it unlocks. */
	@Test
	public void scheduleRowsBecomeTournamentsAndLockedMachineJoinsWhenUnlocked() {
		GameDriver d = closeIntro(new GameDriver().start());
		try {
			Tournament cherry = TournamentManager.tournamentMap.get("Cherry");
			assertEquals("Cherry Cup: most coins won wins!", cherry.decsription);
			assertEquals(3600, cherry.duration);
			assertEquals(5000, cherry.prizeMoney);
			assertEquals(100, cherry.enrollFee);
			assertEquals(5, cherry.maxBet);
			assertEquals(5, cherry.maxLines);
			// hour slot 10 starts 09:00 UTC, or 12 hours on when that run is over
			assertEquals(9 * 3600, cherry.startServerEpochTime % 43200);
			assertEquals("" + cherry.startServerEpochTime, cherry.tournamentId);
			assertTrue(cherry.startServerEpochTime + 3600 >= User.getCurrentEpochTimeOnServer());
			assertTrue(cherry.isEligible);
			Tournament gold = TournamentManager.inElgibletournamentMap.get("Gold");
			assertEquals(15 * 3600 % 43200, gold.startServerEpochTime % 43200);
			assertFalse(gold.isEligible);
			assertFalse(TournamentManager.tournamentMap.containsKey("Gold"));

			// the dialog, made while Gold is locked, gets Gold's Enter back when Gold is unlocked
			openTournaments(d);
			press(d, 670, 385);
			press(d, 320, 320);
			press(d, 400, 140);
			d.waitUntil(() -> "PayToUnlockConfirm".equals(d.dialog()), 5);
			press(d, 400, 140);
			assertEquals(500, (int) PlayerData.playerData.getMoney());
			assertTrue(gold.isEligible);
			assertEquals(gold, TournamentManager.tournamentMap.get("Gold"));
			assertFalse(TournamentManager.inElgibletournamentMap.containsKey("Gold"));
			openTournaments(d);
			if (!d.shows("btngold 170,230"))
				press(d, 670, 230);
			assertFalse(d.shows("Unlocked for you"));
			press(d, 400, 90);
			assertTrue(d.shows("\"Are you sure??\""));
		} finally {
			d.stop();
		}
	}

	/** A page per tournament with icon, fee, jackpot and countdown; the ineligible one can't be entered. */
	@Test
	public void tournamentDialogShowsPagesCountdownAndLocksIneligible() throws IOException {
		GameDriver d = startWith(tournament("Cherry", 600, 3600, 100, 5, 5), gold());
		try {
			openTournaments(d);
			assertTrue(d.shows("btncherry 170,230"));
			assertTrue(d.shows("\"Cherry Cup\""));
			assertTrue(d.shows("\"FEE: 100\""));
			assertTrue(d.shows("\"JACKPOT: 5000\""));
			assertTrue(d.shows("\"Begins after : 00:09:"));
			assertTrue(d.shows("Available for  : 01:00:00"));
			assertFalse(d.shows("btnpageleft"));
			press(d, 670, 230);
			assertTrue(d.shows("btngold 170,230"));
			assertTrue(d.shows("\"FEE: 200\""));
			assertTrue(d.shows("\"Begins after : 02:00:") || d.shows("\"Begins after : 01:59:"));
			assertTrue(d.shows("\"Unlocked for you\""));
			press(d, 400, 90);
			assertFalse(d.shows("Are you sure??"));
			assertTrue(d.shows("btnenter-h"));
			// the rules dialog leads back to the tournament dialog
			press(d, 610, 90);
			assertTrue(d.waitUntil(() -> d.shows("\"TOURNAMENT RULES!!\""), 5));
			press(d, 400, 90);
			assertTrue(d.waitUntil(() -> "TournamentDialog".equals(d.dialog()), 5));
		} finally {
			d.stop();
		}
	}

	/** NoCoins without the fee; else Enter, Confirm, Enrolled: fee paid once, enrolment stored, event logged. */
	@Test
	public void enrolmentPaysFeeStoresItAndLogsOrAsksForCoins() throws IOException {
		GameDriver d = startWith(tournament("Cherry", 600, 3600, 100, 5, 5), gold());
		try {
			PlayerData.playerData.setMoney(50);
			openTournaments(d);
			press(d, 400, 90);
			assertTrue(d.waitUntil(() -> "NoCoins".equals(d.dialog()), 5));
			d.waitSeconds(1);
			press(d, 575, 335);
			PlayerData.playerData.setMoney(1000);
			openTournaments(d);
			press(d, 400, 90);
			assertTrue(d.shows("\"Are you sure??\""));
			assertTrue(d.shows("\"Confirm\""));
			press(d, 400, 90);
			assertTrue(d.shows("\"Enrolled\""));
			assertTrue(d.shows("\"Fingures crossed!!\""));
			assertEquals(900, (int) PlayerData.playerData.getMoney());
			Tournament t = TournamentManager.tournamentMap.get("Cherry");
			assertTrue(t.isEnrolled());
			assertEquals("{\"ts\":[[\"Cherry\",\"" + t.tournamentId + "\",\"r_100\",\"0\",\"1\"]]}",
					User.getPreference("active_tournament"));
			User.enrollForTournament("Cherry");
			assertEquals(900, (int) PlayerData.playerData.getMoney());
			assertTrue(d.waitUntil(() -> GameDriver.server().events().stream().anyMatch(e -> "slots_tournament_enter".equals(e.get("event"))
					&& t.tournamentId.equals(e.get("tournament_id")) && "Cherry".equals(e.get("machine_name"))), 10));
		} finally {
			d.stop();
		}
	}

	/** Live on an enrolled machine: alert once, bet and lines capped, wins ranked by the server in the header. */
	@Test
	public void liveTournamentCapsBetsAlertsOnceAndRanksWinningSpins() throws IOException {
		GameDriver d = startWith(tournament("Cherry", 40, 600, 100, 2, 3), gold());
		try {
			enrol(d);
			openCherry(d);
			Tournament t = TournamentManager.tournamentMap.get("Cherry");
			assertFalse(t.isLive());
			assertTrue(d.shows("\"5.00\" 261,16"));
			assertTrue(d.waitUntil(() -> d.shows("\"Its time!!\""), 60));
			d.waitSeconds(1);
			press(d, 400, 140);
			press(d, 195, 30);
			press(d, 320, 30);
			assertTrue(d.shows("\"3\" 151,16"));
			assertTrue(d.shows("\"2.00\" 261,16"));
			winningSpin(d, t);
			assertTrue(d.waitUntil(() -> d.shows("\"Rank :Top 5%\""), 10));
			assertTrue(d.shows("\"Win Amount : " + t.winAmount + "\""));
			assertTrue(d.shows("\"Time left: 00:"));
			assertTrue(requested("tournament_id=" + t.tournamentId, "result_request=false", "win_amount=" + t.winAmount));
			spin(d);
			assertNull(d.dialog());
		} finally {
			d.stop();
		}
	}

	/** A won tournament: Congratulations, prize, win counted (trophy toast at the third), next run 12 hours on. */
	@Test
	public void endedTournamentWonPaysPrizeCountsWinAndMovesOn() throws IOException {
		GameDriver d = startWith(tournament("Cherry", -5, 60, 100, 5, 5), gold());
		try {
			User.setPreference("tournament_won", "2");
			enrol(d);
			Tournament t = TournamentManager.tournamentMap.get("Cherry");
			long start = t.startServerEpochTime;
			String id = t.tournamentId;
			openCherry(d);
			winningSpin(d, t);
			int won = t.winAmount;
			float coins = PlayerData.playerData.getMoney();
			assertTrue(d.waitUntil(() -> d.shows("\"Congratulations!\""), 90));
			assertTrue(requested("tournament_id=" + id, "result_request=true", "win_amount=" + won));
			assertEquals(coins + 5000, PlayerData.playerData.getMoney(), 0.01);
			assertEquals("3", User.getPreference("tournament_won"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Congratulations! Trophy Machine Ruby is unlocked", ShadowToast.getTextOfLatestToast());
			assertEquals(start + 43200, t.startServerEpochTime);
			assertNotEquals(id, t.tournamentId);
			assertFalse(t.isEnrolled());
			assertEquals("{\"ts\":[]}", User.getPreference("active_tournament"));
			// the tournament's 5-line cap goes with it: a player now allowed 9 lines plays all of Cherry's 9
			assertTrue(shown(d, "GenericAlert"));
			press(d, 400, 140);
			PlayerData.playerData.maxLines = 9;
			for (int i = 0; i < 4; i++)
				press(d, 195, 30);
			assertTrue(d.shows("\"9\" 151,16"));
		} finally {
			d.stop();
		}
	}

	/** A result left pending while the game was closed is asked for at start-up; a rank under the top shows So Close. */
	@Test
	public void pendingResultIsAskedAtStartUpAndOtherRankShowsSoClose() throws IOException {
		GameDriver d = startWith(tournament("Cherry", -5, 30, 100, 5, 5), gold());
		try {
			enrol(d);
			String id = TournamentManager.tournamentMap.get("Cherry").tournamentId;
			d.stop();
			// the player comes back after the tournament is over
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			GameDriver.server().setClockOffset(600);
			GameDriver back = new GameDriver().start();
			d = back;
			assertTrue(back.waitUntil(() -> {
				// Intro, or a hot machine starting meanwhile, comes before the result
				if (back.dialogUp() != null && !"GenericAlert".equals(back.dialog()))
					back.back();
				return back.shows("\"So Close!\"");
			}, 60));
			assertTrue(requested("tournament_id=" + id, "result_request=true"));
			assertEquals(900, (int) PlayerData.playerData.getMoney());
			assertEquals("0", User.getPreference("tournament_won"));
			assertEquals("{\"ts\":[]}", User.getPreference("active_tournament"));
			assertNotEquals(id, TournamentManager.tournamentMap.get("Cherry").tournamentId);
		} finally {
			GameDriver.server().setClockOffset(0);
			d.stop();
		}
	}

	/** At level 2 closing LevelUp starts the intro; only the menu works until the tournament dialog is seen. */
	@Test
	public void firstUseGuideLeadsToTheTournamentDialog() throws IOException {
		GameDriver d = startWith(tournament("Cherry", 3600, 3600, 100, 5, 5), gold());
		try {
			openCherry(d);
			PlayerData.playerData.addExperience(90);
			spin(d);
			assertTrue(shown(d, "LevelUp"));
			press(d, 400, 140);
			assertTrue(shown(d, "LevelUnlock"));
			press(d, 400, 140);
			assertTrue(shown(d, "Intro") && d.shows("\"TOURNAMENT SLOTS!!\""));
			press(d, 400, 140);
			assertTrue(d.game().tournamentFUEActive);
			assertTrue(d.shows("hotfire"));
			press(d, 170, 320);
			press(d, 760, 450);
			assertNull(d.dialog());
			assertFalse(d.shows("btnspin"));
			openTournamentsInGuide(d);
			assertFalse(d.game().tournamentFUEActive);
			press(d, 670, 385);
			openCherry(d);
		} finally {
			d.stop();
		}
	}

	private static void openTournamentsInGuide(GameDriver d) {
		press(d, 40, 450);
		press(d, 54, 363);
		assertTrue(d.shows("\"TOURNAMENT RULES!!\""));
		press(d, 400, 90);
		assertTrue(d.waitUntil(() -> "TournamentDialog".equals(d.dialog()), 5));
	}

	/** Notices 5 minutes before the start (eligible, enrolled) and before the end (enrolled only). */
	@Test
	public void noticesComeFiveMinutesBeforeStartAndEnd() throws IOException {
		GameDriver d = startWith(tournament("Cherry", 3600, 3600, 100, 5, 5), gold());
		try {
			Tournament t = TournamentManager.tournamentMap.get("Cherry");
			long start = t.startServerEpochTime;
			assertAlarm("New tournament is about to begin on Cherry", start - 300);
			assertEquals(-1, alarmAt("Gold"));
			enrol(d);
			assertAlarm("Enrolled tournament is about to begin on Cherry", start - 300);
			assertAlarm("Enrolled tournament is about to end on Cherry", start + 3600 - 300);
			// less than 5 minutes before the start: only the end notice
			int before = alarms().getScheduledAlarms().size();
			t.schduleTournamentNotification(start - 200);
			assertEquals(before + 1, alarms().getScheduledAlarms().size());
		} finally {
			d.stop();
		}
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Trigger time (epoch seconds) of the alarm whose text contains part, -1 if none. */
	private static long alarmAt(String part) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			String text = shadowOf(a.operation).getSavedIntent().getStringExtra("kiwi_text");
			if (text != null && text.contains(part))
				return a.triggerAtTime / 1000;
		}
		return -1;
	}

	private static void assertAlarm(String text, long at) {
		long when = alarmAt(text);
		assertTrue(text + " at " + when + ", expected about " + at, Math.abs(when - at) < 60);
	}

	/** Schedule rules: start from day and hour slot, ended slots moved 12 hours (twice at most), status from the clock. */
	@Test
	public void scheduleAndStatusRules() {
		Tournament t = new Tournament(null, 1641607200L - 100, 19000, "Cherry", "d", "3", "3600", "5000", "100", "5", "5");
		assertEquals(1641607200L, t.startServerEpochTime);
		assertEquals("1641607200", t.tournamentId);
		t = new Tournament(null, 1641607200L + 3601, 19000, "Cherry", "d", "3", "3600", "5000", "100", "5", "5");
		assertEquals(1641607200L + 43200, t.startServerEpochTime);
		t = new Tournament(null, 1641607200L + 86400 + 3601, 19000, "Cherry", "d", "3", "3600", "5000", "100", "5", "5");
		assertEquals(1641607200L + 86400, t.startServerEpochTime);

		long now = User.getCurrentEpochTimeOnServer();
		long day = now / 86400;
		Tournament live = new Tournament(null, now, day, "Cherry", "d", "" + ((now - 100 - day * 86400) / 3600.0 + 1), "3600", "1", "1", "1", "1");
		assertTrue(live.isLive());
		assertFalse(live.isAnnounced());
		assertTrue(live.getTournamenTimetStats().startsWith("Time left: 00:58:"));
		Tournament soon = new Tournament(null, now, day, "Gold", "d", "" + ((now + 1000 - day * 86400) / 3600.0 + 1), "3600", "1", "1", "1", "1");
		assertTrue(soon.isAnnounced());
		assertFalse(soon.isLive());
		Tournament over = new Tournament(null, now - 7200, day, "Gold", "d", "" + ((now - 5000 - day * 86400) / 3600.0 + 1), "3600", "1", "1", "1", "1");
		assertFalse(over.isLive());
		assertFalse(over.isAnnounced());
		assertEquals("Fetching results !!!", over.getTournamenTimetStats());
		live.setRank("r_5");
		assertEquals("Top 5%", live.formatRank());
		live.setRank("r_100");
		assertEquals("Unranked", live.formatRank());
	}
}

package com.bradetro.slots.user;

import com.kiwi.backend.ConnectionErrorType;
import com.kiwi.backend.Utility;
import com.kiwi.util.UserPreference;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.backend.ServerApi;
import com.bradetro.slots.backend.UserDataWrapper;
import com.bradetro.slots.configs.GeneralConfig;
import com.bradetro.slots.configs.TournamentManager;
import com.bradetro.slots.model.PlayerData;
import com.bradetro.slots.model.Tournament;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static player state kept in userPreferences: the user id, settings and counters, the hot machine
 * and the server clock. Coins, XP and level live in PlayerData once it is loaded; before that they
 * are read from the preferences PlayerData saves them in.
 */
public class User {

	public static UserPreference userPreferences;
	/** The last /diff answer (SlotsApplication.updateMarket). */
	public static UserDataWrapper userDataWrapper;

	private static final String USER_ID_KEY = "slotsUser";
	private static final String CREATION_TIME_KEY = "slotsCreationTime";
	private static final String PAYER_FLAG_KEY = "payer_flag";
	private static final String HOT_MACHINE_KEY = "hot_machine";
	/** After a failed user id request, the next one waits this long (real time). */
	private static final long USER_ID_RETRY_MILLIS = 2000;

	private static final Object userIdLock = new Object();
	private static long lastFailedUserIdRequest = System.nanoTime() / 1000000L - USER_ID_RETRY_MILLIS;

	/** Server time (ms) at clockBase on the elapsed clock; from the device clock until the server's is known. */
	private static long serverMillisAtBase = 0;
	private static long clockBase = -1;

	/**
	 * The stored user id. On a first run there is none: it is asked for from the server once the
	 * preferences are set up (init1), kept in slotsUser and slotsCreationTime, and reused by later
	 * runs. Returns null while there is none.
	 */
	public static String getUserId() {
		if (userPreferences == null)
			return null;
		String userId = userPreferences.getString(USER_ID_KEY, "");
		if (userId == null || userId.trim().equals(""))
			userId = requestNewUserId();
		return userId;
	}

	private static String requestNewUserId() {
		synchronized (userIdLock) {
			return requestNewUserIdOnce();
		}
	}

	private static String requestNewUserIdOnce() {
		String userId = userPreferences.getString(USER_ID_KEY, "");
		if (userId != null && !userId.trim().equals(""))
			return userId;
		long now = System.nanoTime() / 1000000L;
		if (now - lastFailedUserIdRequest < USER_ID_RETRY_MILLIS)
			return null;
		ConnectionErrorType error;
		try {
			String url = ServerApi.newUserIdURL(userPreferences);
			System.out.println("Requesting new user id: " + url);
			JSONObject answer = new JSONObject(Utility.readFromUrl(url));
			userId = answer.getString("user_id");
			long creationTime = answer.optLong("creation_time", System.currentTimeMillis() / 1000);
			if (userId.trim().equals("") || userId.equals("null"))
				throw new JSONException("no user id in the answer");
			userPreferences.put(CREATION_TIME_KEY, "" + creationTime);
			if (getPreference(PAYER_FLAG_KEY) == null)
				userPreferences.put(PAYER_FLAG_KEY, "0");
			userPreferences.put(USER_ID_KEY, userId);
			System.out.println("New user id " + userId + " created at " + creationTime);
			return userId;
		} catch (IOException e) {
			System.out.println("Unable to get a user id: " + e);
			error = ConnectionErrorType.NO_CONNECTION;
		} catch (JSONException e) {
			System.out.println("Improper user id answer: " + e);
			error = ConnectionErrorType.SERVER_IMPROPER_RESPONSE;
		} catch (RuntimeException e) {
			// device details not set up yet: asked again on the next call
			e.printStackTrace();
			return null;
		}
		lastFailedUserIdRequest = System.nanoTime() / 1000000L;
		if (SlotsApplication.networkMonitor != null)
			SlotsApplication.networkMonitor.blockOnConnectionError(error);
		return null;
	}

	/** The stored text, or null when the key was never set. */
	public static String getPreference(String key) {
		return userPreferences.getString(key, null);
	}

	public static String getPreference(String key, String defValue) {
		return userPreferences.getString(key, defValue);
	}

	public static void setPreference(String key, String value) {
		userPreferences.put(key, value);
	}

	public static void setPreference(String key, boolean value) {
		userPreferences.put(key, value);
	}

	/** Stored as text, as the callers read it back with getPreference and parseInt. */
	public static void setPreference(String key, int value) {
		userPreferences.put(key, "" + value);
	}

	public static boolean getBooleanPreference(String key) {
		return userPreferences.getBoolean(key);
	}

	public static boolean getBooleanPreference(String key, boolean defValue) {
		return userPreferences.getBoolean(key, defValue);
	}

	/** An install referrer value (utm_source ...). */
	public static String getReferrerPreference(String key) {
		return userPreferences.getReferrerDetails(key);
	}

	/** "1" once the player has paid, else "0". */
	public static String getPayerFlag() {
		return getPreference(PAYER_FLAG_KEY, "0");
	}

	/** True on the first run, until a user id is stored (SlotsActivity.setFirstTimePlay). */
	public static boolean isNewUser() {
		return getBooleanPreference("kiwi_first_time_007", true);
	}

	/** The player's level, reached through XP. */
	public static int getLevelForXP() {
		if (PlayerData.playerData != null)
			return PlayerData.playerData.level;
		try {
			return Integer.parseInt(getPreference("slotsUserLevel", "1"));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public static String getLevel() {
		return "" + getLevelForXP();
	}

	/** The machine of the last spin ("" before any), as the events' slots_level field. */
	public static String getSlotsLevel() {
		return SlotsApplication.lastSpinMachine;
	}

	/** Whole coins. */
	public static String getMoney() {
		if (PlayerData.playerData != null)
			return "" + (int) PlayerData.playerData.getMoney();
		try {
			return "" + (int) Float.parseFloat(getPreference("slotsUserCoins", "0"));
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	public static void addMoney(float amount) {
		if (PlayerData.playerData != null) {
			PlayerData.playerData.addMoney(amount);
		} else {
			float money = Float.parseFloat(getMoney()) + amount;
			setPreference("slotsUserCoins", "" + money);
		}
	}

	public static void save() {
		if (PlayerData.playerData != null)
			PlayerData.playerData.save();
	}

	/**
	 * Enrols the player in the machine's tournament once: pays the fee, stores the enrolment and
	 * schedules its notices. TournamentDialog shows the "Enrolled" button on its next frame.
	 */
	public static void enrollForTournament(String machineName) {
		Tournament tournament = TournamentManager.tournamentMap.get(machineName);
		PlayerData player = PlayerData.playerData;
		if (tournament == null || player == null || tournament.isEnrolled())
			return;
		if (tournament.enrollFee > player.getMoney()) {
			System.out.println("Not enough coins to enrol on " + machineName);
			return;
		}
		String level = "" + getLevelForXP();
		if (!com.bradetro.slots.util.Utility.addTournamentInfo(tournament.tournamentId, machineName, level))
			return;
		player.addMoney(-tournament.enrollFee);
		player.save();
		tournament.setEnrolled(level);
		tournament.schduleTournamentNotification(getCurrentEpochTimeOnServer());
		// a tournament already live: let the manager look again, so the game screen on this
		// machine enters tournament mode
		if (tournament.isLive() && GeneralConfig.generalConfig != null
				&& GeneralConfig.generalConfig.tournamentManager != null)
			GeneralConfig.generalConfig.tournamentManager.liveTournament = null;
	}

	/**
	 * Sets the game clock to the server's time from the /diff answer; from then on it moves with
	 * the device's elapsed-time clock, so changing the device's date changes nothing.
	 */
	public static void initializeServerEpochTime() {
		if (userDataWrapper == null || userDataWrapper.serverEpochTimeAtSessionStart == null)
			return;
		setClock(userDataWrapper.serverEpochTimeAtSessionStart.longValue() * 1000L);
		System.out.println("Server epoch time set to " + userDataWrapper.serverEpochTimeAtSessionStart);
	}

	private static synchronized void setClock(long serverMillis) {
		clockBase = elapsedMillis();
		serverMillisAtBase = serverMillis;
	}

	public static synchronized long getCurrentEpochTimeMillisOnServer() {
		long now = elapsedMillis();
		// before the server's time is known, and if the elapsed clock was restarted
		if (clockBase < 0 || now < clockBase) {
			clockBase = now;
			serverMillisAtBase = System.currentTimeMillis();
		}
		return serverMillisAtBase + (now - clockBase);
	}

	/** Seconds. */
	public static long getCurrentEpochTimeOnServer() {
		return getCurrentEpochTimeMillisOnServer() / 1000L;
	}

	private static long elapsedMillis() {
		if (SlotsApplication.deviceApp != null)
			return SlotsApplication.deviceApp.getElapsedTime();
		return System.nanoTime() / 1000000L;
	}

	/**
	 * Keeps the hot machine as "name,start,duration" (epoch seconds, seconds) in hot_machine, which
	 * SlotsApplication.hotslotInit reads back on the next start. isNew is false when the stored one is
	 * kept.
	 */
	public static void AddHotslotInfotoDB(String machineName, long startTime, int duration, boolean isNew) {
		userPreferences.put(HOT_MACHINE_KEY, machineName + "," + startTime + "," + duration);
		if (isNew)
			System.out.println("New hot machine " + machineName + " at " + startTime + " for " + duration + " s");
	}

	private static String[] getHotslotInfo() {
		String info = userPreferences == null ? "" : userPreferences.getString(HOT_MACHINE_KEY, "");
		String[] fields = info == null ? new String[0] : info.split(",");
		return fields.length == 3 ? fields : null;
	}

	/** "" when there is none. */
	public static String getHotslotmachineName() {
		String[] info = getHotslotInfo();
		return info == null ? "" : info[0];
	}

	/** Epoch seconds, 0 when there is none. */
	public static long getHotmachineStartTime() {
		String[] info = getHotslotInfo();
		try {
			return info == null ? 0L : Long.parseLong(info[1].trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** Seconds, 0 when there is none. */
	public static int getHotmachineDuration() {
		String[] info = getHotslotInfo();
		try {
			return info == null ? 0 : Integer.parseInt(info[2].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

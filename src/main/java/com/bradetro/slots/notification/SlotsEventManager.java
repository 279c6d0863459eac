/*
 * Turns slots-game actions such as app start, spins, bonus rounds, purchases and tournament entry
 * into analytics events. Each event is a list of Apache HTTP name/value pairs, wrapped in an
 * EventData and passed to the inherited addInLogQueue. Nearly every method follows one pattern:
 * check Config.INIT_COMPLETE, read user fields from User and device or referrer fields from
 * UserPreference, add an "event" name, then queue the list. Two static flags limit the start and
 * init events to one each until reset() clears them. Each method catches and prints its own
 * exceptions, so logging never throws into game code.
 */
package com.bradetro.slots.notification;

import com.kiwi.events.EventData;
import com.kiwi.events.EventManager;
import com.kiwi.util.Config;
import com.kiwi.util.UserPreference;
import com.kiwi.util.Utilities;
import com.bradetro.slots.user.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no instance state. All behaviour is in static methods that share the two class-level flags
 * below and the queue inherited from EventManager.
 */
public class SlotsEventManager extends EventManager {

	/**
	 * Set only after a slots_app_start event has been queued. While it is true, logAppStartEvent
	 * skips the event. Only reset() sets it back to false.
	 */
	private static boolean loggedStartSlotsEvent = false;
	/**
	 * Same role as loggedStartSlotsEvent, but for the app_init event built by logAppInitEvent.
	 */
	private static boolean loggedInitSlotsEvent = false;

	/**
	 * Re-arms both once-only events, so the next logAppStartEvent and logAppInitEvent calls queue
	 * again. The flags are plain static booleans with no synchronization, so calls from several
	 * threads can race.
	 */
	public static void reset() {
		loggedStartSlotsEvent = false;
		loggedInitSlotsEvent = false;

	}

	/**
	 * Queues slots_app_start once per reset. User id, payer flag and slots level come from User at
	 * call time, not from parameters. Level and app version are sent as strings.
	 */
	public static void logAppStartEvent(UserPreference prefs, int _appLoadTime, int level, int startTime) {
		try {
			// Runs before the guard, so the game start time is saved even when the event itself is
			// skipped because init is incomplete or the event was already logged.
			Utilities.setGameStartTime(prefs, startTime);
			// Both conditions must hold. If init is not complete yet, nothing is queued and the
			// flag stays false, so a later call after init can still log the event.
			if (Config.INIT_COMPLETE && !loggedStartSlotsEvent) {
				// The load time is recorded only on the call that actually queues the event.
				// Skipped calls leave the earlier value in place.
				setAppLoadTime(_appLoadTime);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "slots_app_start"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("slots_level", User.getSlotsLevel()));

				// The first EventData argument differs between events (1, 2 or 3).
				EventData eData = new EventData(1, nameValuePairs);

				addInLogQueue(eData);
				// The flag is set after addInLogQueue returns. If anything above throws, the catch
				// runs instead, the flag stays false, and the next call tries again.
				loggedStartSlotsEvent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log app-start event due to " + e.getMessage());
		}
	}

	/**
	 * Queues the app_init event once per reset. Unlike the start event, the caller supplies user
	 * id and payer flag. Campaign, device, connection, carrier and location details come from
	 * prefs, which must not be null or the catch block absorbs the error and nothing is queued.
	 */
	public static void logAppInitEvent(
										UserPreference prefs,
										String userId,
										String payer_flag,
										int level,
										int createTime) {
		try {
			// Same once-only guard as logAppStartEvent, but driven by loggedInitSlotsEvent, so the
			// two events are tracked independently.
			if (Config.INIT_COMPLETE && !loggedInitSlotsEvent) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", userId));
				nameValuePairs.add(new BasicNameValuePair("event", "app_init"));
				nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", payer_flag));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("creation_time", "" + createTime));
				// Five referrer keys are read by name. utm_other is sent here and in
				// logNotifyAdNetworkEvent but not in the engaged or bonus-game events.
				nameValuePairs.add(new BasicNameValuePair("utm_other", prefs.getReferrerDetails("utm_other")));
				nameValuePairs.add(new BasicNameValuePair("utm_source", prefs.getReferrerDetails("utm_source")));
				nameValuePairs.add(new BasicNameValuePair("utm_campaign", prefs.getReferrerDetails("utm_campaign")));
				nameValuePairs.add(new BasicNameValuePair("utm_medium", prefs.getReferrerDetails("utm_medium")));
				nameValuePairs.add(new BasicNameValuePair("utm_content", prefs.getReferrerDetails("utm_content")));
				nameValuePairs.add(new BasicNameValuePair("device_id", prefs.getDeviceId()));
				// The SDK version is turned into text by string concatenation, so any numeric
				// value becomes its decimal form.
				nameValuePairs.add(new BasicNameValuePair("os_id", "" + prefs.getSdkVersion()));
				nameValuePairs.add(new BasicNameValuePair("conn_details", prefs.getConnectionDetails()));
				nameValuePairs.add(new BasicNameValuePair("manufacturer", prefs.getDeviceManufacturer()));
				nameValuePairs.add(new BasicNameValuePair("device_model", prefs.getDeviceModel()));
				nameValuePairs.add(new BasicNameValuePair("carrier_name", prefs.getCarrierName()));
				nameValuePairs.add(new BasicNameValuePair("slots_level", User.getSlotsLevel()));
				nameValuePairs.add(new BasicNameValuePair("country", prefs.getUserLocation()));
				// The boolean is concatenated directly, so the value is "true" or "false".
				// logNotifyAdNetworkEvent sends the same flag as "1" or "0" instead.
				nameValuePairs.add(new BasicNameValuePair("is_new_user", "" + User.isNewUser()));
				nameValuePairs.add(new BasicNameValuePair("android_id", prefs.getAndroidId()));

				EventData eData = new EventData(1, nameValuePairs);
				addInLogQueue(eData);
				// As in logAppStartEvent, the flag is set only once queuing has returned without
				// an exception.
				loggedInitSlotsEvent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log app-init event due to " + e.getMessage());
		}
	}

	/**
	 * Queues slots_user_engaged each time it is called; there is no once-only flag. The
	 * slots_level field carries the machineName argument rather than User.getSlotsLevel().
	 */
	public static void logUserEngagedEvent(int level, String fromEvent, String machineName) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "slots_user_engaged"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("from_event", fromEvent));
				nameValuePairs.add(new BasicNameValuePair("slots_level", machineName));
				EventData eData = new EventData(3, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log user-engaged event due to " + e.getMessage());
		}
	}

	/**
	 * Like logUserEngagedEvent, with the event name slots_new_engaged plus four referrer fields
	 * from prefs. Every call queues a new event.
	 */
	public static void logNewEngagedEvent(UserPreference prefs, int level, String fromEvent, String machineName) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "slots_new_engaged"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("from_event", fromEvent));
				nameValuePairs.add(new BasicNameValuePair("utm_source", prefs.getReferrerDetails("utm_source")));
				nameValuePairs.add(new BasicNameValuePair("utm_campaign", prefs.getReferrerDetails("utm_campaign")));
				nameValuePairs.add(new BasicNameValuePair("utm_medium", prefs.getReferrerDetails("utm_medium")));
				nameValuePairs.add(new BasicNameValuePair("utm_content", prefs.getReferrerDetails("utm_content")));
				nameValuePairs.add(new BasicNameValuePair("slots_level", machineName));
				EventData eData = new EventData(3, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log new_engaged event due to " + e.getMessage());
		}
	}

	/**
	 * Queues one spin event per call. Money amounts are floats scaled to hundredths as integers.
	 * Counts, ids and the four boolean flags are sent as their plain string forms.
	 */
	public static void logSpinEvent(UserPreference prefs,
									int level,
									int spinId,
									float totalPayout,
									float totalBet,
									int numLines,
									float lineBet,
									String machineName,
									boolean isHot,
									boolean isTournament,
									boolean isStopped,
									int masteryLevel,
									boolean isFree) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "spin"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("spin_id", "" + spinId));
				// The cast truncates toward zero after scaling. For example, a payout of 12.345f
				// becomes 1234.5 and is sent as "1234", and -0.015f becomes -1.5 and is sent as
				// "-1". A float too large for int saturates at Integer.MAX_VALUE rather than
				// wrapping.
				nameValuePairs.add(new BasicNameValuePair("total_payout", "" + (int) (totalPayout * 100)));
				nameValuePairs.add(new BasicNameValuePair("total_bet", "" + (int) (totalBet * 100)));
				nameValuePairs.add(new BasicNameValuePair("number_lines", "" + numLines));
				// Same hundredths scaling as total_bet. A line bet of 0.5f becomes "50".
				nameValuePairs.add(new BasicNameValuePair("line_bet", "" + (int) (lineBet * 100)));
				nameValuePairs.add(new BasicNameValuePair("slots_level", machineName));
				nameValuePairs.add(new BasicNameValuePair("is_hot", "" + isHot));
				nameValuePairs.add(new BasicNameValuePair("is_tournament", "" + isTournament));
				nameValuePairs.add(new BasicNameValuePair("is_stopped", "" + isStopped));
				nameValuePairs.add(new BasicNameValuePair("mastery_level", "" + masteryLevel));
				nameValuePairs.add(new BasicNameValuePair("is_free", "" + isFree));

				EventData eData = new EventData(3, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log spin event due to " + e.getMessage());
		}
	}

	/**
	 * Queues bonus_game with payout scaled to hundredths and referrer fields from prefs. prefs
	 * must be non-null, or the error is caught and nothing is queued.
	 */
	public static void logBonusGameEvent(UserPreference prefs,
											int level,
											int spinId,
											float totalPayout,
											int multiplierLines,
											float multSyms,
											int turnCount,
											String machineName) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "bonus_game"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("spin_id", "" + spinId));
				nameValuePairs.add(new BasicNameValuePair("total_payout", "" + (int) (totalPayout * 100)));
				nameValuePairs.add(new BasicNameValuePair("multiplier_lines", "" + multiplierLines));
				// Unlike the payout, the multiplier is not scaled. The float is concatenated as
				// is, so 2f is sent as "2.0".
				nameValuePairs.add(new BasicNameValuePair("multiplier_symbol", "" + multSyms));
				nameValuePairs.add(new BasicNameValuePair("turn_count", "" + turnCount));
				nameValuePairs.add(new BasicNameValuePair("slots_level", machineName));
				nameValuePairs.add(new BasicNameValuePair("utm_source", prefs.getReferrerDetails("utm_source")));
				nameValuePairs.add(new BasicNameValuePair("utm_campaign", prefs.getReferrerDetails("utm_campaign")));
				nameValuePairs.add(new BasicNameValuePair("utm_medium", prefs.getReferrerDetails("utm_medium")));
				nameValuePairs.add(new BasicNameValuePair("utm_content", prefs.getReferrerDetails("utm_content")));

				EventData eData = new EventData(2, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log bonus_game event due to " + e.getMessage());
		}
	}

	/**
	 * Queues scatter_spins. It needs no UserPreference because every field comes from the
	 * arguments or from User.
	 */
	public static void logScatterSpinsEvent(	int level,
												int spinId,
												float totalPayout,
												float baseBet,
												int spinsCount,
												String machineName) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "scatter_spins"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("spin_id", "" + spinId));
				nameValuePairs.add(new BasicNameValuePair("total_payout", "" + (int) (totalPayout * 100)));
				// Scaled like the payout: a base bet of 1.25f becomes 125.0 and is sent as "125".
				nameValuePairs.add(new BasicNameValuePair("base_bet", "" + (int) (baseBet * 100)));
				nameValuePairs.add(new BasicNameValuePair("spins_count", "" + spinsCount));
				nameValuePairs.add(new BasicNameValuePair("slots_level", machineName));

				EventData eData = new EventData(2, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log scatter_spins event due to " + e.getMessage());
		}
	}

	/**
	 * Queues notify_adnetworks with the same device and referrer fields as app_init, plus a
	 * notification tag. It has no once-only flag, so every call queues.
	 */
	public static void logNotifyAdNetworkEvent(int level, UserPreference prefs) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "notify_adnetworks"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("utm_other", prefs.getReferrerDetails("utm_other")));
				nameValuePairs.add(new BasicNameValuePair("utm_source", prefs.getReferrerDetails("utm_source")));
				nameValuePairs.add(new BasicNameValuePair("utm_campaign", prefs.getReferrerDetails("utm_campaign")));
				nameValuePairs.add(new BasicNameValuePair("utm_medium", prefs.getReferrerDetails("utm_medium")));
				nameValuePairs.add(new BasicNameValuePair("utm_content", prefs.getReferrerDetails("utm_content")));
				nameValuePairs.add(new BasicNameValuePair("device_id", prefs.getDeviceId()));
				nameValuePairs.add(new BasicNameValuePair("os_id", "" + prefs.getSdkVersion()));
				nameValuePairs.add(new BasicNameValuePair("conn_details", prefs.getConnectionDetails()));
				nameValuePairs.add(new BasicNameValuePair("manufacturer", prefs.getDeviceManufacturer()));
				nameValuePairs.add(new BasicNameValuePair("device_model", prefs.getDeviceModel()));
				nameValuePairs.add(new BasicNameValuePair("carrier_name", prefs.getCarrierName()));
				nameValuePairs.add(new BasicNameValuePair("slots_level", User.getSlotsLevel()));
				nameValuePairs.add(new BasicNameValuePair("country", prefs.getUserLocation()));
				nameValuePairs.add(new BasicNameValuePair("android_id", prefs.getAndroidId()));
				// Encodes the same new-user flag as logAppInitEvent, but as "1" or "0" rather than
				// "true" or "false".
				nameValuePairs.add(new BasicNameValuePair("is_new_user", User.isNewUser() ? "1" : "0"));
				// Built from the level argument. For example, level 7 yields "level-7".
				nameValuePairs.add(new BasicNameValuePair("notification", "level-" + level));

				EventData eData = new EventData(1, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log notify_ad_network event due to " + e.getMessage());
		}
	}

	/**
	 * Queues slots_money_update_level. Rewards arrive as ints and are multiplied by 100 in int
	 * arithmetic, so 25 becomes "2500". Values above 21474836 overflow and wrap to a negative
	 * number.
	 */
	public static void logMoneyUpdateLevelEvent(int level, int moneyRewards, int xpRewards, String machineName) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "slots_money_update_level"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				// Integer multiplication, not a float cast: there is no truncation, but there is
				// wraparound on overflow.
				nameValuePairs.add(new BasicNameValuePair("quantity_money", "" + moneyRewards * 100));
				nameValuePairs.add(new BasicNameValuePair("quantity_xp", "" + xpRewards * 100));
				// Sent as an empty string on every call; none of the arguments feed it. The
				// daily-bonus and money-purchase events do the same.
				nameValuePairs.add(new BasicNameValuePair("remaining_resource", ""));
				nameValuePairs.add(new BasicNameValuePair("slots_level", machineName));

				EventData eData = new EventData(1, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log money_update_level event due to " + e.getMessage());
		}
	}

	/**
	 * Queues slots_money_purchase_plan. Money and xp are sent as given, without the ×100 scaling
	 * used by logMoneyUpdateLevelEvent. The cost is already in cents.
	 */
	public static void logMoneyPurchasePlanEvent(	int level,
													int moneyRewards,
													int xpRewards,
													String plan_id,
													int costInCents,
													String source) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "slots_money_purchase_plan"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("quantity_money", "" + moneyRewards));
				nameValuePairs.add(new BasicNameValuePair("quantity_xp", "" + xpRewards));
				nameValuePairs.add(new BasicNameValuePair("remaining_resource", ""));
				nameValuePairs.add(new BasicNameValuePair("plan_id", plan_id));
				nameValuePairs.add(new BasicNameValuePair("cost", "" + costInCents));
				nameValuePairs.add(new BasicNameValuePair("source", source));
				// The slots level is read from User at call time here, unlike the spin and engaged
				// events, which take a machine name argument.
				nameValuePairs.add(new BasicNameValuePair("slots_level", User.getSlotsLevel()));

				EventData eData = new EventData(1, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log slots_money_purchase_plan event due to "
								+ e.getMessage());
		}
	}

	/**
	 * Queues slots_purchase_plan for a money purchase, with plan, order and cost in cents.
	 * coin_type is fixed to "money" whatever plan is passed.
	 */
	public static void logPurchasePlanEvent(	int level,
												int moneyRewards,
												int costInCents,
												String purchaseMode,
												String planId,
												String orderId,
												String utmSource) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "slots_purchase_plan"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("plan_id", planId));
				nameValuePairs.add(new BasicNameValuePair("cost", "" + costInCents));
				nameValuePairs.add(new BasicNameValuePair("coin_type", "money"));
				nameValuePairs.add(new BasicNameValuePair("quantity", "" + moneyRewards));
				nameValuePairs.add(new BasicNameValuePair("purchase_mode", purchaseMode));
				nameValuePairs.add(new BasicNameValuePair("order_id", orderId));
				// The campaign source comes from the caller here, not from UserPreference as in
				// the other referrer-tagged events.
				nameValuePairs.add(new BasicNameValuePair("utm_source", utmSource));
				nameValuePairs.add(new BasicNameValuePair("slots_level", User.getSlotsLevel()));

				EventData eData = new EventData(1, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log slot_purchase_plan event due to " + e.getMessage());
		}
	}

	/**
	 * Queues slots_failed_transaction with the caller's reason text and order id. A null string
	 * argument is passed straight into the pair.
	 */
	public static void logFailedTransactionEvent(int level,
													String planId,
													int costInCents,
													String failureReason,
													String orderId) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "slots_failed_transaction"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("plan_id", planId));
				nameValuePairs.add(new BasicNameValuePair("cost", "" + costInCents));
				nameValuePairs.add(new BasicNameValuePair("failure_reason", failureReason));
				nameValuePairs.add(new BasicNameValuePair("slots_level", User.getSlotsLevel()));
				nameValuePairs.add(new BasicNameValuePair("order_id", orderId));

				EventData eData = new EventData(1, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log slots_failed_transaction event due to "
								+ e.getMessage());
		}
	}

	/**
	 * Queues slots_money_daily_bonus. The float reward is concatenated without scaling, so 150f is
	 * sent as "150.0" and 12.5f as "12.5".
	 */
	public static void logDailyBonusEvent(int level, float moneyRewards) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("event", "slots_money_daily_bonus"));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("quantity", "" + moneyRewards));
				nameValuePairs.add(new BasicNameValuePair("remaining_resource", ""));
				nameValuePairs.add(new BasicNameValuePair("slots_level", User.getSlotsLevel()));

				EventData eData = new EventData(1, nameValuePairs);

				addInLogQueue(eData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log slot_purchase_plan event due to " + e.getMessage());
		}
	}

	/**
	 * Builds slots_b_sheet_app_start from six float resource amounts and a caller-formatted
	 * remaining-resources string.
	 */
	public static void logBalanceSheetEvent(	int level,
												float res1,
												float res2,
												float res3,
												float res4,
												float res5,
												float res6,
												String remainingResources) {
		try {
			// Unlike every other event method here, there is no Config.INIT_COMPLETE check, so
			// this event is queued whatever the init state.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
			nameValuePairs.add(new BasicNameValuePair("event", "slots_b_sheet_app_start"));
			// Each resource is scaled to hundredths and truncated. For example, 3.999f becomes
			// 399.9 and is sent as "399".
			nameValuePairs.add(new BasicNameValuePair("res1", "" + (int) (100 * res1)));
			nameValuePairs.add(new BasicNameValuePair("res2", "" + (int) (100 * res2)));
			nameValuePairs.add(new BasicNameValuePair("res3", "" + (int) (100 * res3)));
			nameValuePairs.add(new BasicNameValuePair("res4", "" + (int) (100 * res4)));
			nameValuePairs.add(new BasicNameValuePair("res5", "" + (int) (100 * res5)));
			nameValuePairs.add(new BasicNameValuePair("res6", "" + (int) (100 * res6)));
			nameValuePairs.add(new BasicNameValuePair("remaining_resources", remainingResources));
			nameValuePairs.add(new BasicNameValuePair("slots_level", User.getSlotsLevel()));

			EventData eData = new EventData(1, nameValuePairs);
			addInLogQueue(eData);

		} catch (Exception e1) {
			e1.printStackTrace();
			// This method, logTournamentEnterEvent and logPayToUnlock report failures on standard
			// error; the other methods use standard output.
			System.err.println("EVENT-MANAGER : Failed to log Balance sheet event due to " + e1.getMessage());
		}
	}

	/**
	 * Queues slots_tournament_enter. The level and coin balance are read from User at call time
	 * instead of being passed in.
	 */
	public static void logTournamentEnterEvent(String machineName, String tournamentId) {

		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				// User.getLevel() is passed straight to the pair constructor, so it must already
				// be a String. The int-based methods build the string with concatenation instead.
				nameValuePairs.add(new BasicNameValuePair("level", User.getLevel()));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("event", "slots_tournament_enter"));
				nameValuePairs.add(new BasicNameValuePair("machine_name", machineName));
				nameValuePairs.add(new BasicNameValuePair("tournament_id", tournamentId));
				// Records the balance at the moment of the call. If the entry fee is deducted
				// before this call, the balance after the fee is recorded.
				nameValuePairs.add(new BasicNameValuePair("num_coins", User.getMoney()));
				EventData eData = new EventData(1, nameValuePairs);
				addInLogQueue(eData);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log tournament enter event due to " + e1.getMessage());
		}
	}

	/**
	 * Records unlocking a slot machine as a generic money_purchase_item event. The same cost is
	 * sent under both "money" and "coins", and xp is always "0".
	 */
	public static void logPayToUnlock(String machineName, int cost) {

		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("user_id", User.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("level", User.getLevel()));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", User.getPayerFlag()));
				nameValuePairs.add(new BasicNameValuePair("event", "money_purchase_item"));
				nameValuePairs.add(new BasicNameValuePair("money", "" + cost));
				nameValuePairs.add(new BasicNameValuePair("xp", "0"));
				// type is always "-1" and feature_purchase is always empty; no argument feeds
				// either field.
				nameValuePairs.add(new BasicNameValuePair("type", "-1"));
				nameValuePairs.add(new BasicNameValuePair("coin_type", "money"));
				nameValuePairs.add(new BasicNameValuePair("coins", "" + cost));
				// The item id is prefixed so machines share one item namespace. For example,
				// machine "gold" becomes "slot_machine_gold".
				nameValuePairs.add(new BasicNameValuePair("item_id", "slot_machine_" + machineName));
				nameValuePairs.add(new BasicNameValuePair("feature_purchase", ""));

				EventData eData = new EventData(1, nameValuePairs);
				addInLogQueue(eData);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// As in every method, the failure is only printed. The caller cannot tell whether the
			// unlock event was queued.
			System.err.println("EVENT-MANAGER : Failed to log pay to unlock event due to " + e1.getMessage());
		}

	}

}

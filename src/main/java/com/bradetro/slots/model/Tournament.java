/*
 * Models one slot-machine tournament whose schedule comes from the server clock. The constructor
 * parses string settings and places the start on an hourly slot of today. It then moves the start
 * forward in 12-hour steps until that slot has not yet ended. Status and time helpers compare the
 * start and duration with the server epoch. getTournamnetSpecificEntities copies the dialog's
 * template entities and keeps the icon, detail label, confirm label and enter button. Later calls
 * (enterConfirmMenu, enterEnrolledMode, reset, checkAndSetEligiblity) swap actors through the
 * static TournamentDialog.entityActorMap, building into the dialog given to setParentDialog. The
 * class also sends rank and result requests to the server and schedules local reminders.
 */
package com.bradetro.slots.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kiwi.Log.Log;
import com.kiwi.backend.ServerAction;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.backend.ServerApi;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.screens.TournamentDialog;
import com.bradetro.slots.user.User;
import com.bradetro.slots.util.Utility;

import java.util.ArrayList;

public class Tournament {

	public String decsription;
	public String machineName;
	/** Duration of a tournament is kept in seconds **/
	public long duration;
	public int prizeMoney;
	public int enrollFee;
	
	/**
	 * Start time in server epoch seconds; its decimal string is also the tournamentId, and reset
	 * advances both together.
	 */
	public long startServerEpochTime;
	public String tournamentId;
	
	public int winAmount;
	/**
	 * Parsed by setEnrolled and sent with every rank and result request.
	 */
	private int enrolledLevel = 0;
	
	public int maxLines = 0;
	public int maxBet = 0;
	private boolean isEnrolled = false;
	private boolean isResultShown = false;
	
	public boolean isEligible = false;
	public float todayDeviation = 0f;
	public static String WIN_RANK="r_5";
	
	/** Detail label for displaying timer on tournament screen */
	private Label detailLabel = null;
	private PopupEntity iconEntity = null;
	private PopupEntity enterButtonEntity = null;
	private PopupEntity confirmButtonEntity = null;
	private PopupEntity confirmLabel = null;
	
	private TournamentDialog parentDialog = null;
	
	/**
	 * formatRank turns this value into "Unranked"; reset restores it.
	 */
	private String DEFAULT_RANK = "r_100";
	private String ranking;
	
	public boolean requestSendForResult = false;
	/**
	 * The constructor sets ANNOUNCED or LIVE, and isLive can later switch it to LIVE; WAITING
	 * short-circuits isAnnounced and isLive.
	 */
	public Config.TOURNAMENT_STATUS status = Config.TOURNAMENT_STATUS.ANNOUNCED;
	SlotsApplication app;
	
	/**
	 * Every numeric argument is a string parsed here. The first parse that throws is caught and
	 * logged, so the remaining fields keep their defaults: startServerEpochTime stays 0 and
	 * tournamentId stays null.
	 */
	public Tournament(SlotsApplication _app, long currentEpochTime, long todayDays, String _machineName, String _decsription, 
			String _sequenceId, String _duration, String _prizeAmount, String _enrollFee, String _maxBet, String _maxLines) {
		try{
			app = _app;
			decsription = _decsription;
			machineName = _machineName;
			duration = Long.parseLong(_duration);
			prizeMoney = Integer.parseInt(_prizeAmount);
			enrollFee = Integer.parseInt(_enrollFee);
			maxBet = Integer.parseInt(_maxBet);
			maxLines = Integer.parseInt(_maxLines);
			ranking = DEFAULT_RANK;
			todayDeviation = Utility.getTodayDeviation(currentEpochTime);
			
			long SECONDS_PER_HOUR = 3600;
			long tempTime = 0;
			
			// sequenceId is a 1-based hour slot within today. For example, todayDays=19000 and
			// sequenceId=3 give (456000 + 3 - 1) * 3600 = 1641607200 seconds.
			double sequenceId = Double.parseDouble(_sequenceId);
			double orgSeq = sequenceId;
			
			long todayStartTimeInHour = todayDays * 24; /** Hours since epoch when today started */
			Log.d("TournamentDialog", "Scheduling tournament for " + _machineName);
			startServerEpochTime = (long) (tempTime + SECONDS_PER_HOUR*(todayStartTimeInHour + sequenceId - 1));
			
			// If the slot has already ended, the start moves 12 hours later, checked at most
			// twice, so the start moves at most 24 hours forward. Example: slot 3 with a 3600 s
			// duration, checked 10 hours into the day, has ended, so it becomes slot 15, which
			// starts at hour 14.
			if ( startServerEpochTime + duration < currentEpochTime) {
				sequenceId = sequenceId + 12;
				startServerEpochTime = (long) (tempTime + SECONDS_PER_HOUR*(todayStartTimeInHour + sequenceId - 1));
			
				if ( startServerEpochTime + duration < currentEpochTime) {
					sequenceId = sequenceId + 12;
					startServerEpochTime = (long) (tempTime + SECONDS_PER_HOUR*(todayStartTimeInHour + sequenceId - 1));
				}
			}
			
			tournamentId = "" + startServerEpochTime;
						
			status = Config.TOURNAMENT_STATUS.ANNOUNCED;
			
			// LIVE only strictly inside the start..end window; a start still in the future, or a
			// slot that has ended even after both shifts, stays ANNOUNCED.
			if (startServerEpochTime < currentEpochTime && startServerEpochTime + duration > currentEpochTime)
				status = Config.TOURNAMENT_STATUS.LIVE;
			
			Log.d("TournamentDialog", machineName + " has sequenceId orig=" + orgSeq + ", final=" + sequenceId +", status=" + status.toString());
			
		} catch(Exception e) {
			Log.d("TOURNAMENT", "Error on creating tournament data");
			e.printStackTrace();
		}
	}

	/**
	 * True only while the start is still ahead on the server clock. A zero start or duration from
	 * failed parsing gives false, and so does a status of LIVE or WAITING.
	 */
	public boolean isAnnounced() {
		/** see if tournament is in ANNOUNCED state */
		boolean ret = false;
		if (status == Config.TOURNAMENT_STATUS.WAITING || status == Config.TOURNAMENT_STATUS.LIVE)
			return ret;
		
		long currentEpoch = User.getCurrentEpochTimeOnServer();
		if (startServerEpochTime > 0 && duration > 0) {
			if (startServerEpochTime + 0 > currentEpoch) 
				ret = true;
		}
		return ret;
	}
	
	/**
	 * Uses a strict window check. A true result also sets status to LIVE, which from then on makes
	 * isAnnounced return false; nothing here sets it back.
	 */
	public boolean isLive() {
		if (status == Config.TOURNAMENT_STATUS.WAITING) //return false if in waiting state.
			return false;
		
		boolean ret = false;
		long currentEpoch = User.getCurrentEpochTimeOnServer();
		if (startServerEpochTime > 0 && duration > 0) {
			if (currentEpoch > startServerEpochTime && currentEpoch < startServerEpochTime + duration) { 
				ret = true;
				status = Config.TOURNAMENT_STATUS.LIVE;
			}
		} else {
			Log.w("TournamentDialog", "Some error in intialization of " + machineName);
		}
		return ret;
	}
	
	public boolean isWaiting() {
		/** see if tournament is in WAITING state or not */
		
		if (status == Config.TOURNAMENT_STATUS.WAITING)
			return true;
		else
			return false;
	}
		
	/**
	 * Rebuilds the icon actor from iconEntity and registers it in the shared map, removing any
	 * previous one first. It does nothing until getTournamnetSpecificEntities has stored
	 * iconEntity.
	 */
	public void reloadIconImage(TournamentDialog dialog) {
		// delete the actor for this entity
		if (iconEntity != null) {
			Actor a = TournamentDialog.entityActorMap.get(iconEntity);
			if (a != null)
				a.remove();
	
			a = iconEntity.make(app, dialog);
			if (a!=null) {
				dialog.addActorToPage(a, iconEntity.getPage());
				TournamentDialog.entityActorMap.put(iconEntity, a);
			}
		}
	}
	
	/**
	 * Undoes the confirm step by removing the confirm button actor, re-adding the kept enter
	 * button actor and clearing the prompt. It acts only after enterConfirmMenu has created
	 * confirmButtonEntity.
	 */
	public void reloadEnterButton(TournamentDialog dialog) {
		// delete the actor for this entity
		if (enterButtonEntity != null && confirmButtonEntity!=null) {
			Actor a = TournamentDialog.entityActorMap.get(confirmButtonEntity);
			if (a != null)
				a.remove();
	
			a = TournamentDialog.entityActorMap.get(enterButtonEntity);
			if (a!=null) {
				dialog.addActorToPage(a, enterButtonEntity.getPage());
			}
			
			a = TournamentDialog.entityActorMap.get(confirmLabel);
			if (confirmLabel != null)
				((Label)a).setText("");
		}
	}
	
	/**
	 * Each template is copied so the shared templates stay unchanged, and every copy it places
	 * goes on page pageId + 1. DETAIL and ICON copies are built and added here and are left out of
	 * the result; all other copies are returned for the caller to build.
	 */
	public ArrayList<PopupEntity> getTournamnetSpecificEntities(int pageId, 
							ArrayList<PopupEntity> entityList, TournamentDialog dialog) {
		ArrayList<PopupEntity> retList = new ArrayList<PopupEntity>();
		Actor a;
		for (PopupEntity entity : entityList) {
			PopupEntity temp = new PopupEntity(entity);
			if ("DETAIL".equals(temp.assetName)) {
				 temp.text = "";
				 temp.page = pageId + 1;
				 a = temp.make(app, dialog);
				 if (a!=null) {
					 dialog.addActorToPage(a, temp.getPage());
					 detailLabel = (Label) a;
					 TournamentDialog.entityActorMap.put(entity, a);
				 }
			} else if ("ICON".equals(temp.assetName)) {
				// For a machine named "Lucky7" the icon asset becomes "btnlucky7".
				temp.assetName = "btn" + machineName.toLowerCase();
				temp.page = pageId + 1;
				
				iconEntity = temp;
				reloadIconImage(dialog);
			} else {
				if ("FEE_DETAIL".equals(temp.assetName)) {
					 temp.page = pageId + 1;
					 temp.text = "FEE: " + enrollFee;
				} 
				if ("JACKPOT_DETAIL".equals(temp.assetName)) {
					 temp.page = pageId + 1;
					 temp.text = "JACKPOT: " + prizeMoney;
				}
				if ("CONFIRM".equals(temp.assetName)) {
					 temp.page = pageId + 1;
					 confirmLabel = temp;
					 confirmLabel.text = "";
				}
				// The Join copy is kept as enterButtonEntity, so later enrollment steps can find
				// its actor in the map.
				if (temp.type ==  PopupEntity.Type.Button && "JOIN".equals(temp.action)) {
					temp.buttonName = machineName;
					temp.page = pageId + 1;
					enterButtonEntity = temp;
				}
				if ("DESCRIPTION".equals(temp.assetName)) {
					 temp.page = pageId + 1;
					 temp.text = decsription;
				}  
				retList.add(temp);
			}
		}
		return retList;
	}

	/**
	 * The order of checks matters: WAITING comes first, then live, then announced. A tournament
	 * that matches none of these keeps the "Rescheduling" text. isLive here may also set status to
	 * LIVE.
	 */
	private String getTournamentDetail(){
		String ret = "Rescheduling this\ntournament";
		long currentEpoch = User.getCurrentEpochTimeOnServer();
		if (isWaiting()) { 
			ret = "The winner has already been\n announced.\n Keep looking for new\n announcement";
		} else if ( isLive()) {
			long startedBefore = currentEpoch - startServerEpochTime;
			// Example: started 600 s ago with a 3600 s duration leaves 3000 s.
			long timeLeft = duration - startedBefore;
			ret = "Already started\nTime Left  : " + Utility.convertSecondsToString(timeLeft, true) ;
			if (isEnrolled() ) {
					ret += "\nWin Amount : " + winAmount + "\nRanking: " + formatRank();
			}
		} else if ( isAnnounced()){
			long startingIn = startServerEpochTime - currentEpoch;
			ret = "Begins after : " + Utility.convertSecondsToString(startingIn, true) + 
					"\nAvailable for  : " + Utility.convertSecondsToString(duration, true);
		}
		return ret;
	}
	
	/**
	 * Moves to the next 12-hour slot, for example 1641607200 becomes 1641650400, and clears the
	 * enrollment, win amount and rank.
	 */
	public void reset() {
		isEnrolled = false;
		winAmount = 0;
		ranking=DEFAULT_RANK;
		
		startServerEpochTime += 43200; // 12 hours in seconds
		tournamentId = "" + startServerEpochTime;
		status = Config.TOURNAMENT_STATUS.ANNOUNCED;
		
		if (parentDialog!=null && enterButtonEntity!=null) {
			Actor a = TournamentDialog.entityActorMap.get(enterButtonEntity);
			if (a != null)
				a.remove();
			// Restores the action and text because enterEnrolledMode may have changed this same
			// entity to "Enrolled"/"none".
			enterButtonEntity.action = "JOIN";
			enterButtonEntity.text = "Enter";
			a = enterButtonEntity.make(app, parentDialog);
			if (a!=null) {
				parentDialog.addActorToPage(a, enterButtonEntity.getPage());
				TournamentDialog.entityActorMap.put(enterButtonEntity, a);
			}
		}
	}
	
	/**
	 * Second step of joining: hides the enter button and shows a CONFIRM copy on the same page
	 * with a prompt. The original entity is kept so reloadEnterButton can bring it back.
	 */
	public void enterConfirmMenu(final Button enterButton) {
		Actor a = TournamentDialog.entityActorMap.get(enterButtonEntity);
		if (a != null)
			a.remove();
		
		PopupEntity temp = new PopupEntity(enterButtonEntity);
		temp.action = "CONFIRM";
		temp.text = "Confirm";
		confirmButtonEntity = temp;
		a = TournamentDialog.entityActorMap.get(confirmLabel);
		if (confirmLabel != null)
			((Label)a).setText("Are you sure??");
		
		a = confirmButtonEntity.make(app, parentDialog);
		if (a!=null) {
			parentDialog.addActorToPage(a, confirmButtonEntity.getPage());
			
			TournamentDialog.entityActorMap.put(confirmButtonEntity, a);
			
		}
		enterButton.remove();
	}
	
	/**
	 * Replaces the enter or confirm button with a pressed, untouchable "Enrolled" button.
	 */
	public void enterEnrolledMode() {

		/** required in case entity objects creation failed */
		if (enterButtonEntity != null && parentDialog != null && confirmLabel != null) {
			Actor a = TournamentDialog.entityActorMap.get(enterButtonEntity);
			if (a != null) {
				a.remove();
				TournamentDialog.entityActorMap.remove(enterButtonEntity);
			}
			if (confirmButtonEntity == null) {
				// With no confirm step taken, the enter entity itself is reused and relabelled,
				// which is why reset later writes its JOIN action back.
				confirmButtonEntity = enterButtonEntity;
			} else {
				a = TournamentDialog.entityActorMap.get(confirmButtonEntity);
				if (a != null) {
					a.remove();
					TournamentDialog.entityActorMap.remove(confirmButtonEntity);
				}
			}
			
			a = TournamentDialog.entityActorMap.get(confirmLabel);
			if (a != null) {
				((Label)a).setText("Fingures crossed!!");
				// isLive may set status to LIVE as a side effect.
				if (isLive() && isEnrolled() ) {
					((Label)a).setText("Keep Spinning!!");
				} 
			}
			
			confirmButtonEntity.text = "Enrolled";
			confirmButtonEntity.action = "none";
			a = confirmButtonEntity.make(app, parentDialog);
			if (a != null) {
				parentDialog.addActorToPage(a, confirmButtonEntity.getPage());
				a.touchable = false;
				((Button)a).isPressed = true;
				TournamentDialog.entityActorMap.put(confirmButtonEntity, a);
			}
		}
	}
	
	/**
	 * For a user who is not eligible, shows the enter button pressed and untouchable and sets the
	 * label text. This happens only when its actor is a Button.
	 */
	public void checkAndSetEligiblity() {
		Actor a;
		if (enterButtonEntity != null && parentDialog != null && confirmLabel != null && !isEligible) {
			a = TournamentDialog.entityActorMap.get(enterButtonEntity);
			if ((a instanceof Button)) {
				((Button)a).isPressed = true;
				a.touchable = false;
				a = TournamentDialog.entityActorMap.get(confirmLabel);
				if (confirmLabel != null)
					((Label)a).setText("Unlocked for you");
			}
		}
	}
	/**
	 * Recomputes the timer text from the current server time. The confirm label is also switched
	 * to "Keep Spinning!!" once the tournament is live and the user is enrolled.
	 */
	public void refreshDetailLabel() {
		if (detailLabel!=null) {
			detailLabel.setText("");
			detailLabel.setText(getTournamentDetail());
		}
		Actor a  = TournamentDialog.entityActorMap.get(confirmLabel);
		if(a!=null && isLive() && isEnrolled() ) {
			((Label)a).setText("Keep Spinning!!");
		}
	}
	
	public String getTournamenTimetStats() {
		long currentEpoch = User.getCurrentEpochTimeOnServer();
		
		// Example: start 1000, duration 3600, now 4700 gives -100 s left, so the results message
		// is shown. Before the start, the time left is larger than the duration.
		long startedBefore = currentEpoch - startServerEpochTime;
		long timeLeft = duration - startedBefore;
		String stat = "Time left: " + Utility.convertSecondsToString(timeLeft, false) ;
		
		if (timeLeft <= 0)
			stat = "Fetching results !!!";
		
		return stat;
	}
	
	/**
	 * "r_5" gives "Top 5%" and "r_100" gives "Unranked". A value without exactly one
	 * underscore-separated part returns its first piece, so a string with no underscore comes back
	 * whole.
	 */
	public String formatRank() {
		String[] temp=ranking.split("_");
		String formattedString= "";
		if(temp.length==2) {
			formattedString="Top "+temp[1]+"%";
			if(temp[1].equals("100")) {
				formattedString="Unranked";
			}
			
		} else {
			formattedString=temp[0];
		}
		return formattedString;
	}
	
	public void setRank(String rank) {
		ranking = rank;
	}
	
	public String getRank() {
		return ranking;
	}
	
	/**
	 * The flag is set before parsing, so a non-numeric level leaves the tournament marked enrolled
	 * while the parse throws.
	 */
	public void setEnrolled(String level) {
		isEnrolled = true;
		enrolledLevel = Integer.parseInt(level);
	}
	
	public void setParentDialog(TournamentDialog dialog) {
		parentDialog = dialog;
	}
	
	public boolean isEnrolled() {
		return isEnrolled;
	}

	public boolean isResultShown() {
		return isResultShown;
	}

	/**
	 * Only ever sets the flag; null, empty or "0" leave it as it was.
	 */
	public void setResultShown(String status) {
		if (status != null && !status.isEmpty() && !status.equals("0"))
			isResultShown = true;
	}

	public void requestResults() {
		
		// Sends the final request: spin id 0, final flag true and 100 percent elapsed, with the
		// stored tournament wins and the configured trophy threshold.
		int prev_twon = Integer.parseInt(User.getPreference("tournament_won", "0"));
		int twin_required = app.config.getIntConfig("TrophyUnlockWinsRequired");
		ServerApi.takeAction(ServerAction.ADD_HAPPINESS, app, tournamentId, machineName, 0, 
				 winAmount, User.getLevelForXP(), enrolledLevel, true, 100, todayDeviation, prev_twon, twin_required);
	}
	
	public void requestRank(int spinId, float totalWon) {
		long currTime = User.getCurrentEpochTimeOnServer();
		int percentageDuration = 0;
		
		if (startServerEpochTime > 0 && duration > 0 && startServerEpochTime < currTime) {
			// Share of the duration already elapsed, truncated. Example: 900 s into 3600 s gives
			// 25. The multiplication is done in long before dividing, and it stays 0 before the
			// start or after failed parsing.
			percentageDuration = (int) (((currTime - startServerEpochTime) * 100)/duration);
		}
		int prev_twon = 0;
		int twin_required = app.config.getIntConfig("TrophyUnlockWinsRequired");
		ServerApi.takeAction(ServerAction.ADD, app, tournamentId, machineName, 
				spinId, (int)totalWon, User.getLevelForXP(), enrolledLevel, false, percentageDuration, todayDeviation, prev_twon, twin_required);
	}

	public void setWinAmount(String string) {
		winAmount = Integer.parseInt(string);
	}
	
	/**
	 * Checks whether the tournament window overlaps [startTime, startTime + time], endpoints
	 * included. Example: start 100 and duration 50 overlap startTime 140 with time 10.
	 */
	public boolean isLiveWhile(long startTime, int time) {
		boolean ret = false;
		if ( (startServerEpochTime <= startTime + time) && (startServerEpochTime + duration >= startTime) )
			ret = true;
		return ret;
	}

	public void schduleTournamentNotification(long currentEpoch) {
		// Reminders are sent only to enrolled or eligible users; beforeMins sets a 300-second
		// lead.
		if (isEnrolled || isEligible) {
			long beforeMins = 5;
			/*
			 * Handle before 5 minutes of a tournamnet start
			 */
			long startingIn = startServerEpochTime - currentEpoch;
			int schedulingTime;
			String notificationMessage;
			// Example: starting in 1000 s schedules the reminder after 700 s; a start 300 s away
			// or less gets no start reminder.
			if (startingIn > 60 * beforeMins) {
				schedulingTime = (int) (startingIn - 60*beforeMins);
				/* User has enrolled for tournament  */
				if (isEnrolled) {
					notificationMessage = "Enrolled tournament is about to begin on " + 
							machineName + ". Spin to win Jackpot";
				} else {
					notificationMessage = "New tournament is about to begin on " + 
							machineName + ". Enroll and spin to win";
				}
	
				Log.d("TournamentDialog", "Scheduling notification:" + 
						 notificationMessage + ", after time " + schedulingTime);
				SlotsApplication.slotsNotificationManager.scheduleGamePlayNotification(notificationMessage, 
						"test_payload", schedulingTime, schedulingTime);
			}
			
			/*
			 * Handle tournament end notification
			 */
			long endingIn = (startServerEpochTime + duration) - currentEpoch;
			// The end reminder is for enrolled users only and is scheduled 300 s before the end.
			if (isEnrolled() && endingIn > 60 * beforeMins ) { 
				schedulingTime = (int) (endingIn - 60*beforeMins);
				/* User has enrolled for tournament  */
				if (isEnrolled) {
					notificationMessage = "Enrolled tournament is about to end on " + 
								machineName + ". Spin to ensure jackpot win";
				} else {
					notificationMessage = "A tournament is about to end on " + 
							machineName + ". Enroll and spin to win";
				}
	
				Log.d("TournamentDialog", "Scheduling notification:" + 
						 notificationMessage + ", after time " + schedulingTime);
				SlotsApplication.slotsNotificationManager.scheduleGamePlayNotification(notificationMessage, 
						"test_payload", schedulingTime, schedulingTime);
			}
		}
	}
}

/*
 * Loads tournament definitions from a CSV into a static map keyed by machine name, then filters
 * that map by player eligibility, parking tournaments for locked machines in a second map until
 * addElgibleTournamentForMachine moves them back. update() is polled to pick a live, eligible
 * tournament and, once it stops being live, either marks it waiting and requests results (when
 * enrolled) or resets it. Static helpers let other code look up a machine's tournament to record a
 * rank, pay its prize or re-announce it after its results are removed. Both maps are static and
 * shared by every instance, and updateUserRelatedInfo only has entries to filter after
 * loadConfigFromCSV has filled tournamentMap.
 */
package com.bradetro.slots.configs;

import com.badlogic.gdx.files.FileHandle;
import com.kiwi.Log.Log;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.model.Tournament;
import com.bradetro.slots.screens.TournamentDialog;
import com.bradetro.slots.user.User;
import com.bradetro.slots.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class TournamentManager {

	/**
	 * Keyed by the machine name from column 2, so a later CSV row for the same machine replaces
	 * the earlier one.
	 */
	public static HashMap<String,Tournament> tournamentMap = new HashMap<String,Tournament>();
	
	public static HashMap<String,Tournament> inElgibletournamentMap = new HashMap<String,Tournament>();
	
	/**
	 * Consumed and cleared by requestPendingResult.
	 */
	public static String pendingResultTournamentId = null;
	/**
	 * Whole days since the epoch, from server seconds divided by 86400; for example 172800 seconds
	 * gives day 2.
	 */
	public long dayId=0;
	public Tournament liveTournament=null;
	SlotsApplication app;
	
	public TournamentManager(SlotsApplication _app) {
		app = _app;
		try {
			System.out.println("loading tournamentConfig");
			// Load failures are only printed, so construction still finishes with whatever rows
			// were stored before the error.
			loadConfigFromCSV("configs/Tournament.csv");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void loadConfigFromCSV(String csvFilename) throws Exception, IOException{
		FileHandle file = app.openExternal(csvFilename, true);
		int rowNumber=0;
		String content = file.readString();
		Scanner sc = new Scanner(content);
		Tournament tData;
		long currTime = User.getCurrentEpochTimeOnServer();
		dayId = currTime/86400L;
		while(sc.hasNextLine()) {
			String row = sc.nextLine();
			rowNumber++;
			if (rowNumber == 1) 
				continue; // input descriptor line
			String[] columns = row.split(",");
			String machineName;
			// Rows with fewer than nine columns are skipped without a log; column 0 is never read,
			// and a comma inside a field would shift every later column.
			if (columns.length>=9){
				machineName = columns[2];
				try{
					tData = new Tournament(app, currTime,dayId, machineName, columns[1], columns[3], columns[4], columns[5], columns[6], columns[7], columns[8]);
					tournamentMap.put(machineName,tData);
				}
				catch(Exception e){
					Log.d("TOURNAMENT","Error on creating tournament data");
					e.printStackTrace();
				}
			}
		}
		
		Utility.initEnrolledTournament();
		
	}
	public void update() {
		
			// Searches only while no tournament is held. The loop does not stop at the first
			// match, so with several live eligible entries the last one in HashMap order wins, and
			// every enrolled live one is passed to the app.
			if(liveTournament==null){
				Iterator<Map.Entry<String, Tournament>> it = tournamentMap.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry<String,Tournament> pairs = it.next();
			       
		    		Tournament tournament = pairs.getValue();
		    		if(tournament.isLive()){
		    			Log.d("TournamentDialog","Found one with macName="+tournament.machineName);
		    			if(tournament.isEligible)
		    				liveTournament=tournament;
		    			if(tournament.isEnrolled())
		    				app.updateEnrolledTournament(tournament);
		    			
		    		}
			    }			    	
			}
			
			if(liveTournament!=null && !liveTournament.isLive()){
				Log.d("TournamentDialog","Live tournament is over now, searching for new active/eligible tournament..");
				if(liveTournament.isEnrolled()){
					// WAITING is the state removeTournamentInfoWithId checks before re-announcing
					// this tournament once its result arrives.
					liveTournament.status = Config.TOURNAMENT_STATUS.WAITING;
					liveTournament.requestResults();
					app.updateEnrolledTournament(null);
				}
				else
					liveTournament.reset();
				
				// Clearing it makes the next update() search the map again.
				liveTournament=null;
			}
		
	}
	
	/**
	 * Does nothing for a machine that is not in tournamentMap, including one moved to the
	 * ineligible map.
	 */
	public static void updateUserRanking(String tournamentId, String machineName,String rank){
		if(tournamentMap.containsKey(machineName)){
			Tournament tournament = tournamentMap.get(machineName);
				
			if(tournament!=null){
				Utility.updateUserTournamentRanking(tournamentId, machineName, rank, tournament.winAmount);
				tournament.setRank(rank);
			}
		}
	}
	
	public void updateUserRelatedInfo(){
		
		Iterator<Map.Entry<String, Tournament>> it = tournamentMap.entrySet().iterator();
		String unlockedMachinesStr = User.getPreference("UnlockedMachines","");
		long currentServerEpochTime = User.getCurrentEpochTimeOnServer();
		
	    while (it.hasNext()) {
	        Map.Entry<String,Tournament> pairs = it.next();
	       
    		Tournament tournament = pairs.getValue();
    		// Eligible means the machine is initialized and the player either meets its
    		// UnlockLevel or its name occurs anywhere in the UnlockedMachines preference string, a
    		// substring match.
    		if(app.config.isMachineInitialized(tournament.machineName) && (app.playerData.level>=app.config.getMachineInt(tournament.machineName, "UnlockLevel") || unlockedMachinesStr.contains(tournament.machineName))){
	    		if(tournament.isLive()){
	    			liveTournament=tournament;
	    			
	    		}
	    		tournament.isEligible=true;
    			tournament.schduleTournamentNotification(currentServerEpochTime);
    			
	    	}
    		else{
    			inElgibletournamentMap.put(tournament.machineName, tournament);
    			// Removing through the iterator is what lets the map shrink during this loop
    			// without a ConcurrentModificationException.
    			it.remove();
    		}

	    }
	    
	    
	}
	
	public static Tournament getEnrolledLiveTournamentForMachine(String machine){
		Tournament tournament=null;
		// Scans every value instead of a direct lookup, returning only an entry that is both
		// enrolled and currently live.
		for(Object tData: tournamentMap.values()){
			if(tData instanceof Tournament){
				tournament = (Tournament)tData;
				if(tournament!=null && tournament.machineName!=null && tournament.machineName.equals(machine) && tournament.isEnrolled() && tournament.isLive()){
					return tournament;
				}
			}
		}
		return null;
		    
	}
	
	public static void removeTournamentInfoWithId(String machineId, String tournamentId, boolean won){
		Utility.removeTournamentWithId(tournamentId,won);
		
		Tournament tData = tournamentMap.get(machineId);
		// Only a tournament left WAITING by update() is reset to ANNOUNCED; any other state is
		// left as is.
		if(tData!=null && tData.isWaiting()){
			Log.d("TournamentDialog","Rescheduling tournament for machine="+tData.machineName);
			tData.status = Config.TOURNAMENT_STATUS.ANNOUNCED;
			tData.reset();
		}
		
		
	}
	
	public void addElgibleTournamentForMachine(String machineName){
		Tournament tournament = inElgibletournamentMap.get(machineName);
		// Also adds the tournament to an open TournamentDialog before moving it between the two
		// maps.
		if(tournament!=null){
			tournament.isEligible=true;
			if(TournamentDialog.tournamentDialog !=null){
				TournamentDialog.tournamentDialog.addElgibleTournamentForMachine(machineName,tournament);
			}
			tournamentMap.put(tournament.machineName, tournament);
			inElgibletournamentMap.remove(machineName);
		}
	}
	
	public void requestPendingResult(){
		if(pendingResultTournamentId!=null){
			Log.d("TournamentDialog","There is a unresulted tournament with id :"+pendingResultTournamentId);
			// Any id is sent with the TrophyUnlockWinsRequired config value; the id is cleared
			// afterwards whether or not one was pending.
			Utility.requestForResults(pendingResultTournamentId,app,app.config.getIntConfig("TrophyUnlockWinsRequired"));
		}
		pendingResultTournamentId =null;
	}
	
	public static void giveRewardForMachine(String machineId){
		Tournament macTournament = tournamentMap.get(machineId);
		if(macTournament!=null){
			User.addMoney(macTournament.prizeMoney);
			User.save();
		}
	}
}

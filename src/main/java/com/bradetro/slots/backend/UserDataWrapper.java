/*
 * Holds the user's resource counts and session start time as received from the server, and
 * compares the local player's XP and coin totals against them. updateUserData walks userResources,
 * normalises each id with fixId, and computes the percentage difference for XP and MONEY entries.
 */
package com.bradetro.slots.backend;

import com.badlogic.gdx.utils.Logger;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.model.PlayerData;

import java.util.Properties;

public class UserDataWrapper {

	/**
	 * Server-side counts; only entries whose id is XP or MONEY after fixId are compared.
	 */
	public UserStat[] userResources;
	public Long serverEpochTimeAtSessionStart;
	public static Logger logger = new Logger(UserDataWrapper.class.getName());
	
	public void update(){
	}
	
	public int getProgress(){
		return 0;	
	}

	// Compares local XP and coins with the server counts, in percent of the server value
	public void updateUserData(SlotsApplication app){
		float diff_xp=0,diff_coin=0;
		for (UserStat stat : userResources) {
			stat.fixId();
			if("XP".equals(stat.id)){
				diff_xp=PlayerData.playerData.getExperience()-stat.quantity;
				// Example: local XP 150 against a server value of 100 gives |100*50/100| = 50
				// percent.
				diff_xp=Math.abs(100*diff_xp/stat.quantity);
			
			}
			if("MONEY".equals(stat.id)) {
				diff_coin=PlayerData.playerData.getMoney()-stat.quantity;
				diff_coin=Math.abs(100*diff_coin/stat.quantity);
			}
		}
		
		// Acts only when both the coin and XP differences are above 100 percent.
		if(diff_coin>100 && diff_xp>100){
			Properties properties=new Properties();
			properties.setProperty("alertTitle", "HACKING ALERT");
			properties.setProperty("alertText", "Server resource count differs ALOT !!\n"+"XP : "+diff_xp+"\nCoins:"+diff_coin);
		}
	}
}

/*
 * Holds the player's money, experience, level, settings and bonus timing, stored as User
 * preferences under fixed keys. getInstance creates the shared instance, reloads the level table
 * from Levels.csv and resets everything to configured starting values; createOrLoad then either
 * loads the stored preferences over those defaults or saves them as a new user. The level table
 * maps each level to its experience threshold, maximum bet and line count, from which
 * setTargetExperience derives the current level's span. Experience gains can level up the player
 * one step at a time and may trigger a rating prompt.
 */
package com.bradetro.slots.model;

import com.badlogic.gdx.files.FileHandle;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.screens.ModalDialog;
import com.bradetro.slots.user.User;

import java.util.HashMap;
import java.util.Properties;
import java.util.Scanner;

public class PlayerData {

    public Boolean isNewUser;
    public int experienceGrowthFactor;

    public String userId;
    public HashMap<String, Boolean> settings;
    public boolean isAppRated;
    private float experience;
    private float money;
    public int level,spinId;

    public long nextLevelExperience,lastLevelExperience,experienceInLevel;
    public float lastBet;
    public long lastDLCCheck;
    public long lastCollection,specialBonusWait;
    public int maxBet, maxLines;
    private float[] rateBegPoints;
    public PlayerData(SlotsApplication _app) {
        this.app = _app;
        isAppRated = false;
    }
    private int totalPips;
    public static final String PLAYER_DATA_FILEPATH ="player.dat";
    private HashMap<Integer, LevelInfo> levelInfo;

    public static PlayerData playerData=null;

    /**
     * Every call, not only the first, reloads the level table and resets all values, so any state
     * held since is replaced by defaults until load() runs.
     */
    public static PlayerData getInstance(SlotsApplication app){
        if(playerData==null)
            playerData = new PlayerData(app);

        playerData.loadFromCSV("configs/Levels.csv");
        playerData.reset();

        return playerData;

    }

    /**
     * Columns are level, experience needed, maximum bet and maximum lines; the header row is
     * skipped and a non-numeric field throws NumberFormatException.
     */
    private void loadFromCSV(String csvFilename){

        FileHandle file = app.openExternal(csvFilename, true);

        levelInfo = new HashMap<Integer, LevelInfo>();
        int rowNumber = 0;

        String content = file.readString();
        Scanner sc = new Scanner(content);
        while (sc.hasNextLine()) {
            String row = sc.nextLine();
            rowNumber++;
            if (rowNumber == 1) {
                continue; // input descriptor line
            }
            String[] columns = row.split(",");
            LevelInfo info = new LevelInfo();
            info.experienceNeeded = Integer.parseInt(columns[1]);
            info.maxBet = Integer.parseInt(columns[2]);
            info.maxLines  = Integer.parseInt(columns[3]);

            levelInfo.put(Integer.parseInt(columns[0]), info);
        }

    }

    public void resetBonusTime() {
        lastCollection = User.getCurrentEpochTimeMillisOnServer();
    }

    /**
     * With no row for the level, the next threshold, bet and lines become unbounded. Example:
     * level 3 needing 500 and level 2 needing 200 give a span of 300.
     */
    public void setTargetExperience() {
        LevelInfo info = levelInfo.get(level);
        if (info == null) {
            nextLevelExperience = Long.MAX_VALUE;
            maxBet = Integer.MAX_VALUE;
            maxLines = Integer.MAX_VALUE;
        } else {
            nextLevelExperience = info.experienceNeeded;
            maxBet = info.maxBet;
            maxLines = info.maxLines;
        }

        lastLevelExperience = levelInfo.get(level-1).experienceNeeded;
        experienceInLevel = nextLevelExperience - lastLevelExperience;
    }

    public float getExperienceRatio() {
        // With the 200–500 span above, experience 350 gives (350 − 200) / 300 = 0.5.
        return (experience - lastLevelExperience) /experienceInLevel;
    }

    public boolean getConfigFlag(String config) {
        // Only keys stored in settings work (reset adds Music, Sounds and Notifications); any
        // other key throws NullPointerException on unboxing.
        return settings.get(config).booleanValue();
    }

    public void setConfigFlag(String config, boolean flag) {
        boolean oldFlag = settings.get(config).booleanValue();
        // Saves only on a real change, and refreshes sound only for the Music and Sounds keys.
        if (oldFlag != flag) {
            settings.put(config, new Boolean(flag));
            save();
            if (config.equals("Music") || config.equals("Sounds"))
                app.updateSoundSettings();
        }
    }

    public void setRateAppFlag(boolean flag){
        isAppRated = flag;
    }

    /**
     * Returns false without touching state when there is no user id. A missing kiwi_first_time_007
     * preference counts as a new user, whose data is saved; false means load.
     */
    public boolean createOrLoad() {
        userId = User.getUserId();

        isNewUser = User.isNewUser();

        if (userId != null) {
            if (!isNewUser) {
                load();
            } else {
                save();
            }

            return true;
        } else
            return false;
    }

    /**
     * Overwrites the defaults from reset() with stored preferences; setTargetExperience runs last
     * because it depends on the level just read.
     */
    public void load() {
        money = Float.parseFloat(User.getPreference("slotsUserCoins"));
        experience = Float.parseFloat(User.getPreference("slotsUserXp"));
        level = Integer.parseInt(User.getPreference("slotsUserLevel"));

        lastCollection = Long.parseLong(User.getPreference("slotsUserColl"));

        settings.put("Music", User.getBooleanPreference("Music"));
        settings.put("Sounds", User.getBooleanPreference("Sounds"));
        settings.put("Notifications", User.getBooleanPreference("Notifications"));
        this.isAppRated = User.getBooleanPreference("slotsAppRated");
        String last = User.getPreference("SlotsLastDlc");
        // A missing last-DLC preference counts as never checked.
        if (last != null)
            lastDLCCheck = Long.parseLong(last);
        else
            lastDLCCheck = 0;
        setTargetExperience();
    }

    public void save() {
        // Numbers are written as strings through concatenation, which load() parses back.
        User.setPreference("slotsUserCoins", "" + money);
        User.setPreference("slotsUserXp", "" + experience);
        User.setPreference("slotsUserLevel", "" + level);

        User.setPreference("slotsUserColl", "" + lastCollection);

        User.setPreference("Music", settings.get("Music"));
        User.setPreference("Sounds", settings.get("Sounds"));
        User.setPreference("Notifications", settings.get("Notifications"));
        User.setPreference("slotsAppRated", isAppRated);

        User.setPreference("SlotsLastDlc", "" + lastDLCCheck);

    }

    /**
     * Advances at most one level per call, even when experience already passes several thresholds.
     */
    public boolean checkForLevelUp() {

        if (experience >= nextLevelExperience) {
            level++;
            setTargetExperience();
            return true;
        }
        return false;
    }

    SlotsApplication app;

    public int getAccumulatedPips(){
        long waitTimeMS = User.getCurrentEpochTimeMillisOnServer() - lastCollection;
        if(waitTimeMS > 0){
                // One pip takes specialBonusWait/totalPips milliseconds, computed in long
                // arithmetic. Example: 3,600,000 ms over 6 pips is 600,000 ms each, so 1,500,000
                // ms elapsed gives 2.
                float quantasWaited = waitTimeMS/(specialBonusWait/totalPips);
                int extraPips = (int) Math.floor(quantasWaited);
                if(extraPips > totalPips)
                    extraPips = totalPips;
                return extraPips;
        }
        else{
            // A zero or negative elapsed time restarts the bonus clock at the current server time.
            this.resetBonusTime();
        }
        return 0;
    }

    public void checkForUnlockedMachine(){
        String unlockedMac =app.config.getUnlockedMachine(level);
        String unlockedMachines = User.getPreference("UnlockedMachines","");

        // Reacts only when this level unlocks a machine whose name is not yet in the
        // UnlockedMachines string; it does not add that name itself.
        if(unlockedMac!=null && !unlockedMachines.contains(unlockedMac)){

            // Moves the machine's tournament into the eligible map, then loads menu textures for
            // it and the next machine before the dialog that shows their icons.
            app.config.tournamentManager.addElgibleTournamentForMachine(unlockedMac);
            String nextUnlockedMac =app.config.getNextUnlockedMachine(level);
            String newTexturePack= "menu-" + unlockedMac.toLowerCase() +".txt";
            app.getResourceManager().addTexturePack(newTexturePack);

            ModalDialog d;
            Properties properties = new Properties();
            if(nextUnlockedMac!=null){
                nextUnlockedMac = nextUnlockedMac.toLowerCase();
                newTexturePack= "menu-" + nextUnlockedMac +".txt";
                app.getResourceManager().addTexturePack(newTexturePack);
                properties.setProperty("nextIcon","btn"+nextUnlockedMac);
            }

            properties.setProperty("unlockIcon","btn" + unlockedMac.toLowerCase());
            d = app.config.makeDialog("LevelUnlock",properties);
            app.playUISound("Unlock");
            d.setCallback(new DialogCallbackHandler() {
                @Override
                public void onDialogFinished() {
                }
            });
            d.show();
        }
    }

    public long getNextBonusWait() {
        long nextWait = User.getCurrentEpochTimeMillisOnServer() - lastCollection;
        // Returns milliseconds left. Example: a wait of 3,600,000 with 1,000,000 elapsed gives
        // 2,600,000, and anything past the full wait gives 0.
        if(nextWait > specialBonusWait) nextWait = 0;
        else nextWait = specialBonusWait - nextWait;
        return nextWait;
    }

    public void reset() {
        // Order matters: level is set to 1 before setTargetExperience reads the table, and every
        // config value must parse or reset throws.
        experienceGrowthFactor = Integer.parseInt(app.config.getConfig("ExperienceGrowthFactor"));
        money = app.config.getFloatConfig("StartingMoney");
        spinId = 0;
        experience = 0;
        isNewUser = true;
        level = 1;
        isAppRated = false;
        settings = new HashMap<String, Boolean>();
        settings.put("Music", true);
        settings.put("Sounds", true);
        settings.put("Notifications", true);
        resetBonusTime();
        setTargetExperience();
        totalPips = Integer.parseInt(app.config.getConfig("TotalPips"));
        // Minutes become milliseconds, so 60 gives 3,600,000.
        specialBonusWait = app.config.getLongConfig("SpecialBonusWaitMinutes") * 60 * 1000;
        // RateBegXPPoints is a space-separated list of experience values.
        String rateBegString[]=app.config.getConfig("RateBegXPPoints").split(" ");
        rateBegPoints = new float[rateBegString.length];
        for(int i =0 ;i< rateBegPoints.length;i++){
            rateBegPoints[i] = Float.parseFloat(rateBegString[i]);
        }
        lastDLCCheck = 0;

    }

    public void addMoney(float amount) {
        money+=amount;
        // Changes no larger than 0.005 in either direction update the balance without calling
        // sendDataToServer.
        if (amount > 0.005 || amount < -0.005)
            sendDataToServer();
    }

    public float getMoney() {
        return money;
    }

    public void addExperience(float xp) {
        experience+=xp;
        if (xp > 0.005 || xp < -0.005)
        	sendDataToServer();

        // The rate dialog is shown only while the app is unrated and this gain crossed one of the
        // configured points.
        if (!isAppRated && crossedRateBegPoint(xp)) {
            ModalDialog d;
            d = app.config.makeDialog("Rate",null);
            d.show();
        }
        
    }
    
    public void sendDataToServer(){
	}

    public void setExperience(float xp) {
        this.experience =xp;
    }

    public void setMoney(float money) {
        this.money =money;
    }

    public float getExperience() {
        return experience;
    }

    private boolean crossedRateBegPoint(float xp){

        for(int i=0;i< rateBegPoints.length;i++)
            if (experience-xp < rateBegPoints[i] && experience >= rateBegPoints[i])
                return true;

        return false;
    }

    public static void disposeOnFinish() {
        // Dropping the shared instance makes the next getInstance construct a new one.
        playerData = null;
    }

}

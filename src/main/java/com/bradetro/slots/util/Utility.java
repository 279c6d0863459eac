/*
 * Keeps the player's tournament enrollments in one user preference and adds clock, sale and
 * file-copy helpers. The preference holds a JSON object whose "ts" array has one five-string entry
 * per tournament: machine name, tournament id, rank, win amount and enrolled level. Each
 * tournament method reads the whole string, treats an empty value as an empty list, and (apart
 * from the read-only ones) writes the whole object back. addTournamentInfo must run for an id
 * before updateUserTournamentRanking, requestForResults or initEnrolledTournament can find it.
 * Time helpers work in epoch seconds measured by the server clock.
 */
package com.bradetro.slots.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.kiwi.Log.Log;
import com.kiwi.backend.GameServerNotifier;
import com.kiwi.backend.ServerAction;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.backend.ServerApi;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.configs.TournamentManager;
import com.bradetro.slots.model.Tournament;
import com.bradetro.slots.user.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utility {

    /**
     * Preference key shared by every tournament method; entries are matched on index 1, the
     * tournament id.
     */
    private static final String TOURNAMENT    = "active_tournament";

    /**
     * Copies from a path inside the packaged internal files to an absolute filesystem path.
     */
    public static void copyDataBaseInternalToAbsolute(String from, String to) {
        FileHandle sourceFile = Gdx.files.internal(from);
        FileHandle destFile = Gdx.files.absolute(to);
        sourceFile.copyTo(destFile);
    }

    public static void copyDataBaseAbsoluteToAbsolute(String from, String to) {
        FileHandle sourceFile = Gdx.files.absolute(from);
        FileHandle destFile = Gdx.files.absolute(to);
        sourceFile.copyTo(destFile);
    }

    /**
     * Returns false only when the id is already stored, so each id is enrolled at most once; a
     * JSON error is printed and still returns true.
     */
    public static boolean addTournamentInfo(String tournamentId, String machineName, String enrolledLevel) {//machineName, tournamentId, rank, winAmount, enrolledLevel
        String currEntry = User.userPreferences.getString(TOURNAMENT, "");
        try {
            if (currEntry.equals(""))
                currEntry = "{\"ts\":[]}";
            JSONArray trans;
            JSONObject object = (JSONObject) new JSONTokener(currEntry).nextValue();
            trans = object.getJSONArray("ts");
            for(int index=0 ;index<trans.length();index++) {
                if(tournamentId.equals(trans.getJSONArray(index).getString(1))) {
                    return false;
                }
            }
            // A new entry starts with the rank string "r_100" and a win amount of "0";
            // updateUserTournamentRanking replaces both later.
            JSONArray curr = new JSONArray("[\"" + machineName + "\", \"" + tournamentId + "\", \"" + "r_100" +"\", \"" + "0" +"\", \"" + enrolledLevel + "\"]");
            trans.put(curr);
            object.put("ts", trans);
            User.userPreferences.put(TOURNAMENT, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Rebuilds the list without every entry whose id matches; the won flag is not read, and a
     * missing id still rewrites the same list.
     */
    public static void removeTournamentWithId(String tournamentId, boolean won) {
        String currEntry = User.userPreferences.getString(TOURNAMENT, "");
        try {
            if (currEntry.equals(""))
                currEntry = "{\"ts\":[]}";
            JSONArray newTrans = new JSONArray();
            JSONObject object = (JSONObject) new JSONTokener(currEntry).nextValue();
            JSONArray trans = object.getJSONArray("ts");
            boolean found = false;
            for (int index = 0; index < trans.length(); index++) {
                JSONArray temp = trans.getJSONArray(index);
                if (!tournamentId.equals(temp.getString(1))) {
                    newTrans.put(temp);
                } else {
                    found = true;
                }
            }
            object.put("ts", newTrans);
            User.userPreferences.put(TOURNAMENT, object.toString());
            // found tells whether anything was removed, which helps when a removal seems to do
            // nothing.
            Log.d("TournamentDialog","Removing status of enrolled tournament = " + tournamentId + ", status = " + found);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces rank and win amount on each entry with this id and keeps machine name and enrolled
     * level; the machineName argument is not used.
     */
    public static void updateUserTournamentRanking(String tournamentId, String machineName, String rank, int winAmount) {//machineName, tournamentId, rank, winAmount, enrolledLevel
        String currEntry = User.userPreferences.getString(TOURNAMENT, "");
        try {
            if (currEntry.equals(""))
                currEntry = "{\"ts\":[]}";
            JSONArray newTrans = new JSONArray();
            JSONObject object = (JSONObject) new JSONTokener(currEntry).nextValue();
            JSONArray trans = object.getJSONArray("ts");
            JSONArray temp;
            for(int index=0 ;index<trans.length();index++) {
                temp = trans.getJSONArray(index);
                if(tournamentId.equals(temp.getString(1))) {
                    temp = new JSONArray("[\"" + temp.getString(0) + "\", \"" + temp.getString(1) + "\", \"" + rank +"\", \"" + winAmount +"\", \"" + temp.getString(4) + "\"]");
                }
                newTrans.put(temp);
            }
            object.put("ts", newTrans);
            User.userPreferences.put(TOURNAMENT, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored win amount and enrolled level of the first entry with this id to the
     * server, along with today's deviation and the previous win count; the notifier receives the
     * reply.
     */
    public static void requestForResults(String tournamentId, GameServerNotifier notifier, int twin_required) {
        String currEntry = User.userPreferences.getString(TOURNAMENT, "");
        try {
            if (currEntry.equals(""))
                currEntry = "{\"ts\":[]}";
            JSONArray newTrans = new JSONArray();
            JSONObject object = (JSONObject) new JSONTokener(currEntry).nextValue();
            JSONArray trans = object.getJSONArray("ts");
            JSONArray temp;
            for(int index=0 ;index<trans.length();index++) {
                temp = trans.getJSONArray(index);
                if(tournamentId.equals(temp.getString(1))) {
                    // Win amount is stored as text, so a value like "250" parses to 250.0 and is
                    // cast back to int for the call.
                    float winAmount = Float.parseFloat(temp.getString(3));
                    int enrolledLevel = Integer.parseInt(temp.getString(4));
                    String machineName = temp.getString(0);
                    float deviation = getTodayDeviation(User.getCurrentEpochTimeOnServer());
                    // Previous tournament wins come from a separate preference and default to 0
                    // when it is not set.
                    int prev_twon = Integer.parseInt(User.getPreference("tournament_won", "0"));
                    ServerApi.takeAction(ServerAction.ADD_HAPPINESS, notifier, tournamentId, machineName, 0, (int)winAmount, User.getLevelForXP(), enrolledLevel, true, 100 , deviation, prev_twon, twin_required);
                    return;
                }
                newTrans.put(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True once server time reaches the hot machine's start time plus its duration.
     */
    public static boolean IsmachineCoolsoff(){
        return User.getCurrentEpochTimeOnServer()>=User.getHotmachineStartTime()+User.getHotmachineDuration();
    }

    /**
     * Syncs stored enrollments into TournamentManager's tournaments, looking each one up by
     * machine name; entries with no tournament for that machine are skipped.
     */
    public static void initEnrolledTournament() {
        String tournamentStr = User.userPreferences.getString(TOURNAMENT, "");
        try {
            if(!tournamentStr.equals("")){
                JSONObject object = (JSONObject) new JSONTokener(tournamentStr).nextValue();
                JSONArray trans = object.getJSONArray("ts");
                JSONArray curr;
                String machineName, tournamentId;
                for(int index=0 ;index<trans.length();index++){
                    curr = trans.getJSONArray(index);
                    machineName = curr.getString(0);
                    tournamentId = curr.getString(1);
                    Tournament tData = TournamentManager.tournamentMap.get(machineName);
                    if (tData != null) {
                        if (tData.tournamentId.equals(tournamentId)) {
                            // Rank and win amount are restored only while the tournament is live,
                            // but the enrolled level is always restored.
                            if (tData.isLive()) {
                                tData.status = Config.TOURNAMENT_STATUS.LIVE;
                                tData.setRank(curr.getString(2));
                                tData.setWinAmount(curr.getString(3));
                            }
                            tData.setEnrolled(curr.getString(4));
                        } else {
                            // Stored tournament is no longer the current one; its result is still pending
                            TournamentManager.pendingResultTournamentId = tournamentId;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the app's database file to the SD card root under the same name; any failure is
     * printed, not thrown.
     */
    public static void copyDataBaseDBToSDCard() {
        try {
            System.out.println("Copying DB: ");
            String databaseName = SlotsApplication.deviceApp.getDatabaseName();
            String databasePrivatePath = SlotsApplication.deviceApp.getDatabasePath();
            String databaseSDCardPath = Config.STORAGE_ID.SDCARD.getStorageRoot()+ "/" + databaseName;
            System.out.println("DB file name: " + databaseName+ "private path: " + databasePrivatePath + " sd card path :" + databaseSDCardPath );
            copyDataBaseAbsoluteToAbsolute(databasePrivatePath, databaseSDCardPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With convertToDays, only whole hours above 24 switch to days, so 90000 s gives "1 Day, 1
     * Hours" while 86400 s gives "24:00:00".
     */
    public static String convertSecondsToString(long time, boolean convertToDays) {
        int temp = 0;
        String timeStr = "";
        temp = (int) (time / 3600);
        if(convertToDays && temp > 24) {
            int days = temp/24;
            int hours = temp%24;
            if(days > 1)timeStr = "s, ";
            else timeStr = ", ";
            timeStr = days + " Day"+timeStr+ hours + " Hours";
        }
        else {
            // Each part is zero-padded to two digits, so 3725 s becomes "01:02:05"; hours over 99
            // simply take more digits.
            if (temp < 10)
                timeStr = "0";
            timeStr += temp + ":";
            time -= temp * 3600;
            temp = (int) (time / 60);
            if (temp < 10)
                timeStr += "0";
            timeStr += temp + ":";
            time -= temp * 60;
            if (time < 10)
                timeStr += "0";
            timeStr += time;
        }
        return timeStr;
    }

    /**
     * Takes epoch seconds and scales them to milliseconds for Date; the text uses the JVM's
     * default time zone.
     */
    public static String getTimeAsText(long epochTime){
        DateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm:ss");
        Date date = new Date(1000L*epochTime);
        return dateFormat.format(date);
    }

    /**
     * Counts whole days since the epoch, takes that count modulo 12, and maps it to a step in a
     * 12-day cycle. Day index 0 gives 5*(0-6)/100 = -0.3 and index 11 gives 0.25.
     */
    public static float getTodayDeviation(long currEpochTime){
        return 5*(((currEpochTime/(60*60*24))%12.0f)-6)/100;
    }

    /**
     * True only inside [saleOnTime, saleOnTime + saleOnDuration) on the server clock, and never
     * when the duration is zero or negative.
     */
    public static boolean hasSaleStarted(long saleOnTime, long saleOnDuration) {
        long currentTime = User.getCurrentEpochTimeOnServer();
        return (currentTime >= saleOnTime && currentTime < saleOnTime + saleOnDuration && saleOnDuration > 0L);
    }

    /**
     * Negative input shows all zeros; the days field appears only when it is nonzero, so 90061 s
     * gives "1d 01hr 01m 01s".
     */
    public static String getTimeText(long sec) {
        String timeText;
        if (sec < 0)
            timeText = "00hr 00m 00s";
        else {
            int days = (int) (sec / 60 / 60 / 24);
            long secondsAfterDays = sec - days * 60 * 60 * 24;
            int hours = (int) (secondsAfterDays / 60 / 60);
            long secondsAfterHours = secondsAfterDays - hours * 60 * 60;
            int minutes = (int) (secondsAfterHours / 60);
            int seconds = (int) (secondsAfterHours - minutes * 60);

            if (days != 0) {
                timeText = String.format("%dd %02dhr %02dm %02ds", days, hours, minutes, seconds);
            } else {
                timeText = String.format("%02dhr %02dm %02ds", hours, minutes, seconds);
            }
        }
        return timeText;
    }
}

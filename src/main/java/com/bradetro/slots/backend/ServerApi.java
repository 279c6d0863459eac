/*
 * Builds query-string URLs for the game backend (new user registration, resource sync, plan
 * purchase, tournament updates and cross-promotion updates) from user preferences and stored
 * referrer values, and sends them as server tasks. Most requests pass through makeCallToServer,
 * which either hands a ServerTask to the static syncManager or runs the request through
 * ServerTask.takeActionWithURL after logging a warning. setSyncManager must be called before any
 * asynchronous request, since syncManager is used without a null check. Referrer fields are loaded
 * once into static state by initializeReferrerDetails and reused by later URL builders.
 */
package com.bradetro.slots.backend;

import com.badlogic.gdx.Gdx;
import com.kiwi.backend.GameServerNotifier;
import com.kiwi.backend.PlanPurchaseGameServerNotifier;
import com.kiwi.backend.ServerAction;
import com.kiwi.backend.ServerRequestParam;
import com.kiwi.backend.ServerSyncManager;
import com.kiwi.backend.ServerTask;
import com.kiwi.util.UserPreference;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.user.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ServerApi {
	
	/**
	 * Executor for asynchronous requests, set from outside through setSyncManager and used by
	 * makeAsyncCallToServer and xPromoUpdate.
	 */
	private static ServerSyncManager syncManager;
	private static final String TAG = ServerApi.class.getSimpleName();
	/**
	 * Guards the one-time load of the utm fields below; once true they are never read again, so
	 * referrer preferences that change later are not picked up.
	 */
	private static boolean isInitialised = false;
    /**
     * Cached referrer values, empty until initializeReferrerDetails runs; resourceUpdateURL and
     * planPurchaseURL read them.
     */
    private static String utmSource = "";
    private static String utmCampaign = "";
    private static String utmMedium = "";
    private static String utmContent = "";
    private static String utmOther = "";
	
	public static void setSyncManager(ServerSyncManager _syncManager){
		syncManager = _syncManager;
	}	

    /**
     * Each URL builder that sends utm fields calls this first, so the cache is filled lazily
     * before its first use.
     */
    private static void initializeReferrerDetails(){
        if(!isInitialised){
            isInitialised = true;
            utmSource = User.getReferrerPreference("utm_source");
            utmCampaign = User.getReferrerPreference("utm_campaign");
            utmMedium = User.getReferrerPreference("utm_medium");
            utmContent = User.getReferrerPreference("utm_content");
            utmOther = User.getReferrerPreference("utm_other");
        }
    }
    
    /**
     * Unlike the other builders, this one reads referrer values straight from the given
     * preferences rather than the static cache, and passes every string through encode. No
     * timestamp or resource suffix is added.
     */
    public static String newUserIdURL(UserPreference preferences){
    	String email         = preferences.getPrimaryEmail();
		String utmSource     = preferences.getReferrerDetails("utm_source");
		String utmCampaign   = preferences.getReferrerDetails("utm_campaign");
		String utmMedium     = preferences.getReferrerDetails("utm_medium");
		String utmContent    = preferences.getReferrerDetails("utm_content");
		String utmOther      = preferences.getReferrerDetails("utm_other");
		String appVersion    = preferences.getAppVersion();
		String deviceId      = preferences.getDeviceId();
		// The SDK version is sent as os_id and, being an int, is appended without encoding.
		int    osId          = preferences.getSdkVersion();
		String connDetails   = preferences.getConnectionDetails();
		String manufacturer  = preferences.getDeviceManufacturer();
		String deviceModel   = preferences.getDeviceModel();
		String carrierName   = preferences.getCarrierName();
		String countryName   = preferences.getUserLocation();
		String android_id    = preferences.getAndroidId();
		
		String url = Config.NEW_USER_ID_URL 
						+ "email="           +  encode(email) + "&"
						+ "device_id="       +  encode(deviceId) + "&"
						+ "utm_source="      +  encode(utmSource) + "&"
						+ "utm_other="       +  encode(utmOther) + "&"
						+ "utm_campaign="    +  encode(utmCampaign) + "&"
						+ "utm_medium="      +  encode(utmMedium) + "&"
						+ "utm_content="     +  encode(utmContent) + "&"
						+ "app_version="     +  encode(appVersion) + "&"
						+ "os_id="           +  osId + "&"
						+ "conn_details="    +  encode(connDetails) + "&"
						+ "manufacturer="    +  encode(manufacturer) + "&"
						+ "device_model="    +  encode(deviceModel) + "&"
						+ "carrier_name="    +  encode(carrierName) + "&"
						+ "level_xp="        +  User.getLevel() + "&" 
						+ "country="         +  encode(countryName) + "&"
						+ "android_id="      +  encode(android_id);
		return url;
    }
    
    /** A query value in its URL form; null is encoded as "null". */
    public static String encode(String value) {
    	try {
    		// URLEncoder turns spaces into + and escapes characters such as & and =, so a value
    		// cannot split the query into extra parameters.
    		return URLEncoder.encode("" + value, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		// Every JVM must support UTF-8, so this branch only rethrows the checked exception as
    		// an unchecked one.
    		throw new RuntimeException(e);
    	}
    }

    /**
     * Joins map entries as lowercased key=value pairs separated by &, in the map's iteration
     * order; for {XP=5, MONEY=10} it could yield xp=5&money=10. A null or empty map gives an empty
     * string after a debug log.
     */
    private static String resourceString(Map<String, Integer> resourcesDifference){
    	String result = "";
    	if(resourcesDifference != null && resourcesDifference.size() >= 1 ){
	    	for (String resource : resourcesDifference.keySet()){
	        	result += resource.toLowerCase() +"=" + String.valueOf(resourcesDifference.get(resource)) + "&";
	        }
	        // Drops the trailing & after the last pair; the map holds at least one entry here, so
	        // result is never empty at this point.
	        result = result.substring(0, result.length() - 1);
	    } else {
	    	Gdx.app.debug(Config.BACKEND_TAG, "diff resource counts is sent as null");
	    }
        return result;
    }
    
    /**
     * Appends resource pairs only when the action requires resource sync and a map is given, then
     * always adds url_timestamp from System.nanoTime so otherwise identical URLs differ. Both
     * callers in this class pass null, so they only get the timestamp.
     */
    public static String finalUrlWithResourcesAndTimestamp(String url, ServerAction action, Map<String, Integer> resourceDifferences){
    	String finalUrl = url;
    	if(ServerAction.requireResourceSync(action) && resourceDifferences != null) {
    		finalUrl = url + "&" + resourceString(resourceDifferences);
    	}
    	finalUrl += "&url_timestamp=" + System.nanoTime();
    	return finalUrl;
    }
    
    /**
     * Builds the resource update URL from the cached referrer fields and device preferences,
     * appending values without encode; version is always sent as 0.
     */
    private static String resourceUpdateURL(ServerAction action, boolean newSession){
        String userId = User.getUserId();
        UserPreference prefs = User.userPreferences;
        String creationTime = User.getPreference("slotsCreationTime","");
        long version = 0L;
		// Must run before the concatenation below so the utm fields hold loaded values rather than
		// their empty defaults.
		initializeReferrerDetails();
		String appVersion    = prefs.getAppVersion();
		String deviceId      = prefs.getDeviceId();
		int    osId          = prefs.getSdkVersion();
		String connDetails   = prefs.getConnectionDetails();
		String manufacturer  = prefs.getDeviceManufacturer();
		String deviceModel   = prefs.getDeviceModel();
		String carrierName   = prefs.getCarrierName();
		String payerFlag     = User.getPreference("payer_flag");
        
        String url = Config.RESOURCE_UPDATE_URL 
			        	+ "user_id=" 		+ userId + "&" 
			        	+ "version="        + version + "&"
			        	+ "is_first_time="  + SlotsApplication.deviceApp.isFirstTimePlay() + "&"
			        	+ "new_session="    + newSession + "&"
			        	+ "creation_time="  + creationTime + "&"
						+ "utm_source="     + utmSource + "&"
						+ "utm_campaign="   + utmCampaign + "&"
						+ "utm_medium="     + utmMedium + "&"
						+ "utm_content="    + utmContent + "&"
						+ "app_version="    + appVersion + "&"
						+ "device_id="      + deviceId + "&"
						+ "os_id="          + osId + "&"
						+ "conn_details="   + connDetails + "&"
						+ "manufacturer="   + manufacturer + "&"
						+ "device_model="   + deviceModel + "&"
						+ "carrier_name="   + carrierName + "&"
						+ "payer_flag="     + payerFlag + "&" 
						+ "level_xp="       +  User.getLevel(); 
        return finalUrlWithResourcesAndTimestamp(url, action, null);
    }
    
    /**
     * The query's user_id comes from User.getUserId(), and money carries userResources; asset_id,
     * quest_id and activity_id are sent empty, and xp is sent as 0.
     */
    private static String planPurchaseURL(ServerAction action,
			                              String userId, 
			                              int purchaseableId,
			                              String planName, 
			                              double planCost,
			                              String orderId, 
			                              int userResources,
			                              String source) {
		initializeReferrerDetails();
		String url = Config.PURCHASE_PLAN_URL 
                      +  "user_id="       +  User.getUserId() + "&"
                      +  "plan_id="       +  purchaseableId + "&"
                      +  "cost="          +  planCost + "&"
                      +  "plan_name="     +  planName + "&"
                      +  "order_id="      +  orderId + "&"
                      +  "source="        +  source + "&"
                      +  "asset_id="      +  "" + "&"
                      +  "quest_id="      +  "" + "&"
                      +  "activity_id="   +  "" + "&"
                      +  "level_xp="      +  User.getLevelForXP() + "&"
                      +  "utm_source="    +  utmSource + "&"
                      +  "utm_campaign="  +  utmCampaign + "&"
                      +  "utm_medium="    +  utmMedium + "&"
                      +  "utm_content="   +  utmContent + "&"
                      +  "is_first_time=" +  SlotsApplication.deviceApp.isFirstTimePlay() + "&"
                      +  "apk_version="   +  User.userPreferences.getAppVersion() + "&"
                      +  "android_id="    +  User.userPreferences.getAndroidId() + "&"
                      +  "device_id="     +  User.userPreferences.getDeviceId() + "&" 
                      +  "money="         +  userResources + "&" 
                      +  "xp="            +  0;
		return finalUrlWithResourcesAndTimestamp(url, action, null);
    }
    
    /**
     * Purchase entry point: builds the plan purchase URL and sends it with the shared
     * plan-purchase notifier. The billing manager passes the cost in cents, e.g. 499 for 4.99, and
     * because planCost is a double it appears in the URL as 499.0.
     */
    public static void takeAction(ServerAction action, 
                                  int purchaseableId, 
                                  String planName, 
                                  double planCost,
                                  String orderId, 
                                  int coins, 
                                  String source,
                                  boolean async){
    	String url = planPurchaseURL(action, User.getUserId(), purchaseableId, planName, planCost, orderId, coins, source);
        makeCallToServer(action, url, PlanPurchaseGameServerNotifier.planPurchaseGameServerNotifier, null, async);
    }
    
    /**
     * Only this path forwards batchUrlData; it goes through the static ServerTask helper instead
     * of syncManager.
     */
    private static void takeActionWithURL(ServerAction action, String url, GameServerNotifier notifier, String batchUrlData){
    	ServerTask.takeActionWithURL(action, notifier, url, batchUrlData);
    }
    
    private static void warnSyncCall(){
    	Gdx.app.error( "AT_PROFILER", "Please make sure to call server tasks in async mode");
    }
    
    /**
     * Queues a ServerTask on syncManager and logs the time taken by the execute call in
     * nanoseconds; batchUrlData is not carried on this path.
     */
    private static void makeAsyncCallToServer(ServerAction action, String url, GameServerNotifier notifier){
    	long t1 = System.nanoTime();
    	syncManager.execute(new ServerTask(new ServerRequestParam(action, url, notifier)));
    	long t2 =  System.nanoTime();
    	Gdx.app.debug( "AT_PROFILER", "url: " + url + " async execute took " + (t2-t1) + " nanoseconds");
    }
    
    //NOTE: For running SYNC call, please add proper warnings and profiling related logs
    private static void makeSyncCallToServer(ServerAction action, String url, GameServerNotifier notifier, String batchUrlData){
    	warnSyncCall();
    	takeActionWithURL(action, url, notifier, batchUrlData);
    }
    
    /**
     * Every request except xPromoUpdate passes through here; xPromoUpdate goes to syncManager
     * directly.
     */
    private static void makeCallToServer(ServerAction action, String url, GameServerNotifier notifier, String batchUrlData, boolean async) {
    	if(async) {
    		makeAsyncCallToServer(action, url, notifier);
    	} else {
    		makeSyncCallToServer(action, url, notifier, batchUrlData);
    	}
    }
    
    /**
     * Resource sync entry point; newSession is sent as the new_session query flag.
     */
    public static void takeAction(ServerAction action, GameServerNotifier notifier, boolean newSession, boolean async){
        String url = resourceUpdateURL(action, newSession);
        makeCallToServer(action, url, notifier, null, async);
    }
    
    /**
     * Builds the tournament URL inline, with no timestamp or resource suffix, and always sends it
     * asynchronously.
     */
    public static void takeAction(ServerAction action, GameServerNotifier notifier, String tournamentId, String machineId, 
            int spinId, int winAmount, int currLevel, int enrolledLevel, boolean isResultRequest, int elapsedDuration, 
            float deviation, int prev_twon, int twin_required)
    {
       String url = Config.TOURNAMENT_URL + "update?user_id=" + User.getUserId() + "&tournament_id=" + tournamentId +
               "&result_request="+ isResultRequest+ "&spin_id=" + spinId + "&win_amount=" + winAmount + "&level=" + currLevel +
               "&enroll_level=" + enrolledLevel + "&machine_id=" + machineId +
               "&elapsed_time=" + elapsedDuration + "&deviation="+ deviation+
               "&prev_twon="+prev_twon+"&twin_required="+twin_required;
       System.out.println(url);
       makeCallToServer(action,url, notifier, null, true);
    }

	/**
	 * Reports a cross-promotion action for the target game; the request always goes to syncManager
	 * with a null notifier, so no response callback is given.
	 */
	public static void xPromoUpdate(int gameID, String action, String resources ) 
	{
		String userId = User.getUserId();
		String email  = User.userPreferences.getPrimaryEmail();
		String deviceId = User.userPreferences.getDeviceId();
		
		String url = Config.XPROMO_SRC_UPDATE_URL 
						+ "user_id="          +  userId + "&" 
						+ "email="            +  email + "&"
						+ "device_id="        +  deviceId + "&" 
						+ "target_game_id="   +  gameID + "&" 
						+ "action="           +  action + "&"  
						+ "resources="        +  resources + "&"  
						+ "level_xp="         +  User.getLevel() + "&"
						+ "payer_flag="      + User.getPayerFlag();
		System.out.println("xPromo url is : " + url);
		syncManager.execute(new ServerTask(new ServerRequestParam(ServerAction.XPROMO_SOURCE_UPDATE, url, null)));
	}

}

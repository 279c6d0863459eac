/*
 * Runs the slots game on Android: onCreate copies build-environment properties into static config
 * fields, creates the game listener and billing manager, and sets up a full-screen game view
 * through the overridden initialize. The game then calls back through IDeviceApplication:
 * initializeGame loads preferences, moves rows out of an older preference database, fixes download
 * paths, builds notification and analytics helpers, and finally calls game.initialize;
 * afterInitialize attaches an in-app purchase client. Lifecycle methods keep the static
 * isForeground flag current and pass start, destroy and activity results on to billing and server
 * sync. onCreate has to run before initializeGame, which uses game, appBillingManager and
 * analyticsTracker, and preferences stays null until initializeGame or onActivityResult assigns
 * it.
 */
package com.velvivia.millionaireslots;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.graphics.Texture;
import com.crittercism.app.Crittercism;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.kiwi.backend.AndroidServerSyncManager;
import com.kiwi.backend.ServerSyncManager;
import com.kiwi.billing.BaseAppBillingManager;
import com.kiwi.billing.BaseInAppPurchaseClient;
import com.kiwi.billing.InAppPurchaseClientFactory;
import com.kiwi.crashreport.AndroidCustomLogger;
import com.kiwi.crashreport.ICustomLogger;
import com.kiwi.db.PersistentUserPreference;
import com.kiwi.notifications.GameNotificationManager;
import com.kiwi.services.CommonStorageManager;
import com.kiwi.util.BuildEnvHelper;
import com.kiwi.util.Config;
import com.kiwi.util.Constants;
import com.kiwi.util.Utilities;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.billing.ApplicationBillingManager;
import com.bradetro.slots.common.AndroidAnalyticsTracker;
import com.bradetro.slots.common.AndroidIntentSender;
import com.bradetro.slots.configs.AdNetworkConfig;
import com.bradetro.slots.db.DynamicAssetsDbHelper;
import com.bradetro.slots.notification.SlotsEventManager;
import com.bradetro.slots.notification.SlotsNotificationManager;
import com.bradetro.slots.notifications.SlotsAlarmReceiver;
import com.bradetro.slots.tapjoy.AndroidTapjoyTasks;
import com.bradetro.slots.tapjoy.TapjoyConfig;
import com.bradetro.slots.user.IDeviceApplication;
import com.bradetro.slots.user.User;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class SlotsActivity extends AndroidApplication implements IDeviceApplication {

	/**
	 * Static so other classes can read it; onResume sets it true, and onPause and onDestroy set it
	 * false.
	 */
	public static boolean isForeground = false;

	/**
	 * Assigned in initializeGame, or in onActivityResult when still missing; setFirstTimePlay
	 * checks it for null.
	 */
	private AndroidUserPreference preferences = null;

	/**
	 * Makes initializeTapjoy connect once per activity instance; onDestroy clears it so a new
	 * instance connects again.
	 */
	boolean isTapjoyInitialized = false;

	AndroidIntentSender intentSender = null;

	/**
	 * The same icon goes to every notification manager built here and is returned by
	 * getNotificationIcon.
	 */
	private int notificationIcon = R.drawable.ic_launcher;

	// used for IAP ----------------------------------------
	public BaseAppBillingManager appBillingManager = null;
	private AndroidTapjoyTasks tapjoyInstance = new AndroidTapjoyTasks();
	private SlotsApplication game = null;
	/**
	 * Created in onCreate and passed to every in-app purchase client this class creates.
	 */
	private Handler mHandler;
	public BaseInAppPurchaseClient baseInAppPurchaseClient;
	private GameNotificationManager androidNotificationManager = null;
	private AndroidAnalyticsTracker analyticsTracker = null;

	/**
	 * Only created in initializeGame, which is why onDestroy checks it for null.
	 */
	private ServerSyncManager serverSyncManager;
	private BuildEnvHelper buildEnvHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting environment variables starting with this block
		buildEnvHelper = new BuildEnvHelper("data/buildenv.properties", getApplicationContext());
		// The resulting build type is compared with "AMAZON" below and passed as a string to the
		// purchase client factory.
		Config.APPSTORE_BUILDTYPE = Config.EAPPSTORE_BUILD.getValue(buildEnvHelper.getAppstoreName());
		com.bradetro.slots.configs.Config.SERVER_BASE_URL = buildEnvHelper.getServerBaseUrl();
		com.bradetro.slots.configs.Config.ASSET_SERVER_URL = buildEnvHelper.getEnvProperty("asset_server_url");
		// Only the "qa" environment turns production off; any other value leaves IS_PRODUCTION
		// unchanged.
		if (buildEnvHelper.getBuildEnvType().equals("qa")) {
			com.bradetro.slots.configs.Config.IS_PRODUCTION = false;
		}

		// Setting amazon build type
		if (Config.APPSTORE_BUILDTYPE.toString().equals("AMAZON")) {
			com.bradetro.slots.configs.Config.IS_AMAZON_BUILD = true;
		}

		AndroidIntentSender.MARKET_STATIC_STRING = buildEnvHelper.getMarketIntentPrefix();
		AndroidIntentSender.MARKET_BROWSER_STRING = buildEnvHelper.getProperty("market_browser_prefix");
		Constants.REFERRER_KEY = buildEnvHelper.getProperty("referrer_key");

		// Setting TAPJOY Config variables
		TapjoyConfig.APP_ID = buildEnvHelper.getTapjoyAppId();
		TapjoyConfig.APP_SECRET_KEY = buildEnvHelper.getTapjoyAppSecretKey();
		TapjoyConfig.TJC_REACH_LEVEL_ACTION_ID = buildEnvHelper.getProperty("tapjoy_action_key");
		TapjoyConfig.initializeCurrencyMap(buildEnvHelper.getTapjoyResourceId("money"));

		// Runs after SERVER_BASE_URL and ASSET_SERVER_URL are assigned, so any URLs it derives use
		// this build's values.
		com.bradetro.slots.configs.Config.updateServerUrls();
		Crittercism.init(getApplicationContext(), buildEnvHelper.getCrittercismKey());

		System.out.println("Appstore name is: " + Config.APPSTORE_BUILDTYPE.toString() + "  Build Env Type = " + buildEnvHelper.getBuildEnvType() + "  Server Base Url is = "
				+ com.bradetro.slots.configs.Config.SERVER_BASE_URL + "  Google Analytics Code = " + buildEnvHelper.getGoogleAnalyticsCode());

		mHandler = new Handler();
		// Updating Public Key for Market
		BaseInAppPurchaseClient.setMarketPublicKey("YOUR_MARKET_PUBLIC_KEY");

		BaseInAppPurchaseClient.setIfLogTransactionsLocally(false);

		// The game has to exist first because ApplicationBillingManager.getInstance takes it.
		game = new SlotsApplication(this);

		appBillingManager = ApplicationBillingManager.getInstance(game);

		// Static assignment, so purchase client code can reach the manager without a reference to
		// this activity.
		BaseInAppPurchaseClient.appBillingManager = appBillingManager;

		// validate if app supports IAP and log output
		boolean isBillingSupported = appBillingManager.checkBillingSupported();
		Log.i("Billing", "\n Billing supported? = " + isBillingSupported);

		// Compass and accelerometer are off, the wake lock is on, and GL20 is off.
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useCompass = false;
		config.useAccelerometer = false;

		config.useWakelock = true;
		config.useGL20 = false;
		// Calls the override below, not the backend's own initialize.
		initialize(game, config);

		analyticsTracker = new AndroidAnalyticsTracker(getApplicationContext(), buildEnvHelper);
		// The custom logger is only initialized for production builds, although getCustomLogger
		// returns its instance in every build.
		if (com.bradetro.slots.configs.Config.isProduction()) {
			AndroidCustomLogger.init(getApplication());
		}
	}

	@Override
	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		// Builds the libGDX backends directly; when the config has no resolution strategy, a
		// FillResolutionStrategy is used.
		graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy);
		input = new AndroidInput(this, graphics.getView(), config);
		audio = new AndroidAudio(this);
		files = new AndroidFiles(getAssets());
		this.listener = listener;

		handler = new Handler();

		// Points the global Gdx fields at this activity's backends so game code can reach them
		// statically; initializeDownloadPaths later reads Gdx.files.
		Gdx.app = this;
		Gdx.input = this.getInput();
		Gdx.audio = this.getAudio();
		Gdx.files = this.getFiles();
		Gdx.graphics = this.getGraphics();

		// The title feature can only be requested before content is shown, so a failure is logged
		// and setup continues.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception ex) {
			log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// The view is attached only after the full-screen flags are set, and the wake lock is
		// created from the same config.
		setContentView(graphics.getView(), createLayoutParams());
		createWakeLock(config);
	}

	@Override
	public void initializeTapjoy() {
		if (!isTapjoyInitialized) {
			TapjoyLog.enableLogging(true);
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(), TapjoyConfig.APP_ID, TapjoyConfig.APP_SECRET_KEY);
			isTapjoyInitialized = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isForeground = false;
		isTapjoyInitialized = false;
		if (serverSyncManager != null) {
			serverSyncManager.onDestroy();
		}
		if (appBillingManager != null) {
			appBillingManager.onActivityDestroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Null until afterInitialize or onActivityResult creates a client, so the first start of a
		// new activity skips this.
		if (baseInAppPurchaseClient != null) {
			baseInAppPurchaseClient.onActivityStart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		// Event state is cleared on every pause and again in initializeGame.
		SlotsEventManager.reset();
	}

	@Override
	protected void onResume() {
		Log.d("RESUME", "Android On Resume : " + System.currentTimeMillis());
		// When the game reports that it was paused, the texture records kept for this application
		// are cleared before the superclass resume runs.
		if (SlotsApplication.wasPaused) {
			Texture.clearAllTextures(this);
		}
		super.onResume();
		isForeground = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The static notification manager is rebuilt only when it is null, using the current
		// preferences and icon.
		if (SlotsApplication.slotsNotificationManager == null) {
			androidNotificationManager = new GameNotificationManager(this, preferences);
			game.restartNotificationManager(androidNotificationManager, notificationIcon);
		}
		setFirstTimePlay();
		System.out.println("Flurry:: onResume(): starting session");
		Log.d("RESUME", "Android On Resume END : " + System.currentTimeMillis());
	}

	/**
	 * Derives the first-time flag from the stored user id: a missing, empty or blank id gives
	 * true. For example, "  " trims to "" and stores true, while any non-blank id stores false.
	 */
	public void setFirstTimePlay() {
		if (preferences != null) {
			String userId = preferences.getString("slotsUser");
			if (userId == null || userId.trim().equals("")) {
				preferences.put("kiwi_first_time_007", true);
			} else {
				preferences.put("kiwi_first_time_007", false);
			}
		}
	}

	/**
	 * Only tests whether a file exists at the database path; no connection is opened. Any
	 * exception is logged and the method returns false.
	 */
	private static boolean checkDataBase(Context context, String dbName) {
		Boolean ret = false;
		String myPath = "";
		try {
			myPath = context.getDatabasePath(dbName).getAbsolutePath();
			File dbtest = new File(myPath);
			ret = dbtest.exists();
		} catch (Exception e) {
			Log.e("PREF_SHIFT", "Unable to open the database", e);
		}
		Log.d("PREF_SHIFT", "Check exist database at " + myPath + " returns " + ret);
		return ret;
	}

	/**
	 * Copies every row of the old preference table into preferences, then clears the table and
	 * deletes the database, so later launches find no file and skip the copy. A row's string value
	 * is used when it is non-null, and its boolean value otherwise. Exceptions go to
	 * initializeGame, which logs them.
	 */
	private void checkRestoreAndDeleteOldPreferences(Context context) throws Exception {
		boolean dbExist = checkDataBase(context, DynamicAssetsDbHelper.DATABASE_NAME);
		if (dbExist) {
			DynamicAssetsDbHelper oldHelper = DynamicAssetsDbHelper.getHelper(context);
			// Opens the helper's database before a connection source is taken from it.
			oldHelper.getWritableDatabase();
			ConnectionSource cSource = oldHelper.getConnectionSource();
			Dao<PersistentUserPreference, String> dao = DaoManager.createDao(cSource, PersistentUserPreference.class);
			QueryBuilder<PersistentUserPreference, String> queryBuilder = dao.queryBuilder();
			List<PersistentUserPreference> prefs = queryBuilder.query();
			for (PersistentUserPreference pref : prefs) {
				if (pref.value != null) {
					preferences.put(pref.name, pref.value);
				} else {
					preferences.put(pref.name, pref.bvalue);
				}
				Log.d("PREF_SHIFT", "Copying pref " + pref.name + ", " + pref.value + ", " + pref.bvalue);
			}
			TableUtils.clearTable(cSource, PersistentUserPreference.class);
			context.deleteDatabase(DynamicAssetsDbHelper.DATABASE_NAME);
		}
	}

	@Override
	public boolean initializeGame() {
		initializeTapjoy();

		intentSender = new AndroidIntentSender(this);
		
		serverSyncManager = new AndroidServerSyncManager(this);
		
		// Has to be assigned before the migration, which writes into it, and before
		// setFirstTimePlay reads from it.
		preferences = AndroidUserPreference.getInstance(getApplicationContext());
		try {
			checkRestoreAndDeleteOldPreferences(getApplicationContext());
		} catch (Exception e) {
			Log.d("PREF_SHIFT","Restore and delete failed somehow");
			e.printStackTrace();
		}
		// Runs after the migration so a user id copied from the old database decides the
		// first-time flag.
		setFirstTimePlay();
		Utilities.setAndroidMode(this, SlotsActivity.class.getName(), SlotsAlarmReceiver.class.getName(), preferences, isFirstTimePlay());
		SlotsEventManager.reset();

		preferences.initializeUserPreferences(this);
		BaseInAppPurchaseClient.setPreferences(preferences);

		// Depends on the first-time flag set above; setDownloadParams then receives the
		// directories chosen there.
		initializeDownloadPaths();
		Utilities.setDownloadParams(this, com.bradetro.slots.configs.Config.APP_ROOT_DIR, com.bradetro.slots.configs.Config.APP_DOWNLOAD_DIR, null);

		androidNotificationManager = new GameNotificationManager(this, preferences);
		User.userPreferences = preferences;
		// Stored in a static field; onResume rebuilds it only when this is null.
		SlotsApplication.slotsNotificationManager = new SlotsNotificationManager(androidNotificationManager, notificationIcon, game);

		// Configuring the analytics tracker
		if (com.bradetro.slots.configs.Config.isProduction() && analyticsTracker != null) {
			analyticsTracker.initializeAdNetworks();
			analyticsTracker.trackPageView(AdNetworkConfig.GOOGLE_ANALYTICS_ACTIVITY_PAGE_CODE);
		}

		// Called last, after every object passed to the game has been created.
		game.initialize(appBillingManager, tapjoyInstance, intentSender, serverSyncManager, analyticsTracker);
		return true;
	}

	public AndroidAnalyticsTracker getAnalyticsTracker() {
		return analyticsTracker;
	}

	public void trackLevelUpgrade(int newLevel) {
		analyticsTracker.trackLevelUpgrade(newLevel);
	}

	/**
	 * On first play, picks external storage if it has space, otherwise internal data storage, and
	 * saves both paths. If neither has space, the previous config values are saved unchanged. On
	 * later plays, the saved paths are read back.
	 */
	private void initializeDownloadPaths() {
		com.bradetro.slots.configs.Config.STORAGE_ID.SDCARD.setStorageRoot(Environment.getExternalStorageDirectory().getAbsolutePath());
		com.bradetro.slots.configs.Config.STORAGE_ID.INTERNAL_MEMORY.setStorageRoot(Environment.getDataDirectory().getAbsolutePath());

		System.out.println("SD Card path: " + Environment.getExternalStorageDirectory().getAbsolutePath() + " Internal path: " + Environment.getDataDirectory().getAbsolutePath());
		System.out.println("Local Storage Path: " + Gdx.files.getLocalStoragePath());
		if (isFirstTimePlay()) {
			// Generate Path for App Root Dir
			if (CommonStorageManager.isSpaceAvailableOnMedia()) {
				// For an external root R, the app root is R +
				// "/Android/data/com.velvivia.millionaireslots" and the download directory adds
				// "/assets/".
				com.bradetro.slots.configs.Config.APP_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.velvivia.millionaireslots";
				com.bradetro.slots.configs.Config.APP_DOWNLOAD_DIR = com.bradetro.slots.configs.Config.APP_ROOT_DIR + "/assets/";
			} else if (CommonStorageManager.isSpaceAvailableOnMemory()) {
				com.bradetro.slots.configs.Config.APP_ROOT_DIR = Environment.getDataDirectory() + "/data/com.velvivia.millionaireslots";
				com.bradetro.slots.configs.Config.APP_DOWNLOAD_DIR = com.bradetro.slots.configs.Config.APP_ROOT_DIR + "/assets/";
			}
			preferences.put("app_root_path", com.bradetro.slots.configs.Config.APP_ROOT_DIR);
			preferences.put("download_path", com.bradetro.slots.configs.Config.APP_DOWNLOAD_DIR);
		}
		else {
			try {
				com.bradetro.slots.configs.Config.APP_ROOT_DIR = preferences.getString("app_root_path", "");
				com.bradetro.slots.configs.Config.APP_DOWNLOAD_DIR = preferences.getString("download_path", "");
				// An empty saved root throws an exception that is caught right away: the stack
				// trace is printed and both directories stay as read, possibly empty.
				if (com.bradetro.slots.configs.Config.APP_ROOT_DIR.equals("")) {
					throw new StorageNotInitializedException("App Root Dir is : " + com.bradetro.slots.configs.Config.APP_ROOT_DIR + "\nApp Download Dir is : "
							+ com.bradetro.slots.configs.Config.APP_DOWNLOAD_DIR);
				}
			}
			catch (StorageNotInitializedException e) {
				e.printStackTrace();
			}
		}
	}

	public static class StorageNotInitializedException extends Exception {
		public StorageNotInitializedException(String msg) {
			super(msg);
		}
	}

	// -------------------------------------------------------------------

	@Override
	public void initDb() throws SQLException {
		// no effect in android
	}

	@Override
	public long getElapsedTime() {
		// Milliseconds since boot, including time spent asleep, so it keeps increasing when the
		// wall clock is changed.
		return SystemClock.elapsedRealtime();
	}

	/**
	 * Fetches the billing singleton again and creates a purchase client only when none is
	 * attached, so calling this again does not replace an existing client.
	 */
	@Override
	public void afterInitialize() {
		Log.d("IAP_V3 - SlotsActivity", "\n\n afterInitialize... Create new IAP client...");
		appBillingManager = ApplicationBillingManager.getInstance(game);
		if (appBillingManager.getBaseInAppPurchaseClient() == null) {
			baseInAppPurchaseClient = InAppPurchaseClientFactory.getInstance().createIAPClient(Config.APPSTORE_BUILDTYPE.toString(), this,
					mHandler, "YOUR_MARKET_PUBLIC_KEY");
			appBillingManager.setInAppPurchaseClient(baseInAppPurchaseClient);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10001 is handled here; any other result only reaches the superclass.
		if (requestCode == 10001) {

			// The manager, client and preferences are each rebuilt only when missing, so the
			// result can be handed to billing even if initializeGame has not set them.
			if (appBillingManager == null) {
				appBillingManager = ApplicationBillingManager.getInstance(game);
				BaseInAppPurchaseClient.appBillingManager = appBillingManager;
			}
			if (appBillingManager.getBaseInAppPurchaseClient() == null) {
				baseInAppPurchaseClient = InAppPurchaseClientFactory.getInstance().createIAPClient(Config.APPSTORE_BUILDTYPE.toString(), this,
						mHandler, "YOUR_MARKET_PUBLIC_KEY");
				appBillingManager.setInAppPurchaseClient(baseInAppPurchaseClient);
			}
			if (preferences == null || User.userPreferences == null) { // create preferences when missing
				preferences = AndroidUserPreference.getInstance(this);
				User.userPreferences = preferences;
				preferences.initializeUserPreferences(this);
			}
			if (appBillingManager.handleActivityResult(requestCode, resultCode, data)) {
				// The billing manager handles purchases.
			}
		}

	}

	@Override
	public boolean isNetworkConnected() {
		NetworkInfo networkInfo;
		boolean connected = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = conMgr.getActiveNetworkInfo();
			// Counts as connected only when an active network exists, is connected and is
			// available; any exception leaves the result false.
			if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable())
				connected = true;
		} catch (Exception ex) {
			Log.e("NET_CONNECT_CHECK", "Could not check network connectivity", ex);
		}
		return connected;
	}

	@Override
	public boolean retryNetworkConnection() {
		// Always declines to retry.
		return false;
	}

	@Override
	public void onHomePressed() {
		// on Android currently there is no handler
	}

	@Override
	public void onBackPressed() {
		String temp = "dialog is NOT null";
		if (game.connectionErrorDialog == null) {
			temp = "dialog is null";
		}
		System.out.println("Back Pressed: " + SlotsApplication.isInitialized + ", , " + SlotsApplication.stageRenderIndex + ", " + temp);
		// Back is ignored until the game is initialized, while the stage render index is 1 or
		// less, and while a connection error dialog is shown.
		if (SlotsApplication.isInitialized == false || SlotsApplication.stageRenderIndex <= 1 || game.connectionErrorDialog != null) {
			return;
		}

		// exit on menu screen
		if (game.currentDialog == null) {
			game.showExitPopup(); // show exit page
		} else { // exit on other pages ------------

			// the FreeTimeUp dialog cannot be dismissed with back
			if (game.getCurrentDialog().getName().equals("FreeTimeUp")) {
				return;
			}

			game.getCurrentDialog().hide(); // hide current dialog
		}
	}

	@Override
	public void onPowerButtonPressed() {
	}

	@Override
	public void initializeAssetsFolder() {
	}

	@Override
	public void downloadAssets(int downloadId, String subFolder, String finalFileName, String urlTail, int priority) {
	}

	@Override
	public boolean isFirstTimePlay() {
		// Reads the flag that setFirstTimePlay writes.
		return preferences.getBoolean("kiwi_first_time_007");
	}

	@Override
	public Object getContextObject() {
		return this;
	}

	@Override
	public Object getHandlerObject() {
		// The handler created in initialize, not mHandler.
		return handler;
	}

	@Override
	public String getDatabaseName() {
		return "KiwiGame.db";
	}

	@Override
	public String getDatabasePath() {
		// Resolved through the application context under the same name that getDatabaseName
		// returns.
		return getApplication().getDatabasePath("KiwiGame.db").getAbsolutePath();
	}

	@Override
	public int getNotificationIcon() {
		return notificationIcon;
	}

	@Override
	public String getAppVersionName() {
		// Returns null if the package lookup throws, because the exception is swallowed.
		String versionName = null;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			System.out.print("## Slots App version: " + pInfo.versionName);
			versionName = pInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	@Override
	public ConnectionSource getConnectionSource() {
		// Always returns null.
		return null;
	}

	@Override
	public ICustomLogger getCustomLogger() {
		return AndroidCustomLogger.getInstance();
	}
}

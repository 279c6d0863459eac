/*
 * Runs a slot-machine game as a libGDX application and acts as the hub that the screens, configs
 * and server callbacks use. render() drives startup as a step counter over several frames: device
 * setup, content update and config load, texture packs, then the menu screen, waiting at the end
 * for market data or a network error. After startup, each frame it switches between the menu, a
 * timed loading screen and the game screen, shows dialogs, and starts or ends coin sales, bundle
 * sales, free-machine periods and hot machines by comparing server epoch time with config values.
 * Much of the state is static and shared with other classes, and resetAllFlag() or dispose() must
 * return it to its startup values so the next create() initializes again. Server replies come back
 * through onGameServerResponse().
 */
package com.bradetro.slots;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.cedarsoftware.util.io.android.JsonReader;
import com.j256.ormlite.support.ConnectionSource;
import com.kiwi.Log.LOG_LEVEL;
import com.kiwi.Log.Log;
import com.kiwi.adnetwork.IAnalyticsTracker;
import com.kiwi.backend.ConnectionErrorType;
import com.kiwi.backend.DesktopServerSyncManager;
import com.kiwi.backend.GameResponse;
import com.kiwi.backend.GameServerNotifier;
import com.kiwi.backend.NetworkMonitor;
import com.kiwi.backend.ServerAction;
import com.kiwi.backend.ServerSyncManager;
import com.kiwi.backend.Utility;
import com.kiwi.billing.BaseAppBillingManager;
import com.kiwi.notifications.GameNotificationManager;
import com.kiwi.util.Constants;
import com.kiwi.util.ServerResponseData;
import com.kiwi.util.UserPreference;
import com.kiwi.util.Utilities;
import com.bradetro.slots.backend.NetworkMonitorImpl;
import com.bradetro.slots.backend.ServerApi;
import com.bradetro.slots.backend.UserDataWrapper;
import com.bradetro.slots.configloader.ContentUpdater;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.configs.EffectConfig;
import com.bradetro.slots.configs.GeneralConfig;
import com.bradetro.slots.configs.TournamentManager;
import com.bradetro.slots.model.PlayerData;
import com.bradetro.slots.model.SlotMenuEntity;
import com.bradetro.slots.model.Tournament;
import com.bradetro.slots.notification.SlotsEventManager;
import com.bradetro.slots.notification.SlotsNotificationManager;
import com.bradetro.slots.screens.CoinInfoButton;
import com.bradetro.slots.screens.CommonHeader;
import com.bradetro.slots.screens.LoadingScreen;
import com.bradetro.slots.screens.ModalDialog;
import com.bradetro.slots.screens.PopupManager;
import com.bradetro.slots.screens.SlotGameScreen;
import com.bradetro.slots.screens.SlotMenuScreen;
import com.bradetro.slots.screens.TournamentDialog;
import com.bradetro.slots.tapjoy.ITapjoyTasks;
import com.bradetro.slots.user.IDeviceApplication;
import com.bradetro.slots.user.User;
import com.bradetro.slots.util.ATToastMessage;
import com.bradetro.slots.util.IntentSender;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

@SuppressWarnings("deprecation")
public class SlotsApplication implements ApplicationListener, GameServerNotifier {

	/**
	 * Dialog names passed to config.makeDialog and compared with currentDialog.getName() when
	 * render() closes a dialog whose sale or free period has ended.
	 */
	public static final String BUY_COINS = "BuyCoins";
	public static final String INTRO_POPUP = "Intro";
	private static final String UPGRADEAPP_POPUP = "UpgradeApp";
	private static final String CHECK_DLC = "CheckDLC";
	public static final String BUNDLE_SALE_DIALOG = "BundlePopup";
	public static final String TIME_UP_DIALOG = "FreeTimeUp";
	public static final String COIN_SALE_DIALOG = "CoinSale";
	public static final String FREE_MACHINE_DIALOG = "FreeMachine";
	/**
	 * Counts the two one-time steps render() runs after init finishes (0 to 1, then 1 to 2);
	 * pause() and resetAllFlag() set it back to 0 so they run again.
	 */
	public static int stageRenderIndex = 0;
	/**
	 * Startup step counter read by render(): 0 only advances, 1 to 4 run init1 to init4, and 5 or
	 * more waits for market data or a network error before the last step.
	 */
	private static int initIndex = 0;
	public static IAnalyticsTracker analyticsTracker;

	public static final String LOCAL_PLAYER_DIR = "assets/";
	/**
	 * Seeded from the clock and used by hotslotInit() to pick the hot machine, its start offset
	 * and its duration.
	 */
	public static final Random RNG = new Random(System.currentTimeMillis());

	/**
	 * Logical size of the Stage; actors are placed in this 800 by 480 space whatever the real
	 * screen size.
	 */
	public static final int REF_WIDTH = 800;
	public static final int REF_HEIGHT = 480;

	/**
	 * Set by pause() and cleared by dispose(); while it is set and startup has passed step 2,
	 * render() shows the start loading screen and reloads assets instead of running the game.
	 */
	public static boolean wasPaused = false;
	/**
	 * Passed to ResourceManager.reloadAssets and increased once per frame, so asset reloading
	 * after a pause can be spread across frames.
	 */
	public static int wasPausedIndex = 0;

	public static boolean isInitialized = false;

	/**
	 * True until the last startup step runs; while it is true, render() does no menu-to-game
	 * switching and runs one init step per frame.
	 */
	private static boolean needInit = true;
	/**
	 * Turned on by render() once the intro check is done and no dialog is open;
	 * checkAndShowUpdatePopUp() turns it off when it shows an upgrade dialog.
	 */
	private static boolean showUpgradepopup = false;
	private static ResourceManager resourceManager;

	private SlotGameScreen gameScreen;
	private SlotMenuScreen machineMenuScreen;
	public Stage stage;
	private Screen screen;
	public StartLoadingScreen init_loadscreen;
	private LoadingScreen loadScreen;
	public GeneralConfig config;
	public EffectConfig effects;
	public static ITapjoyTasks tapjoyInstance = null;
	public static IDeviceApplication deviceApp = null;
	public static NetworkMonitor networkMonitor = null;
	public static IntentSender intentSender = null;
	public static SlotsNotificationManager slotsNotificationManager = null;
	public static BaseAppBillingManager appBillingManager;
	private static ConnectionSource connectionSource = null;
	/**
	 * Checked by pause(), resume() and checkForNetworkError() to choose the error popup; dispose()
	 * sets it back to NO_ERROR.
	 */
	public static ConnectionErrorType connectionErrorType = ConnectionErrorType.NO_ERROR;
	public static ServerSyncManager serverSyncManager = null;

	/**
	 * Session clock values in epoch seconds; render() treats a return within 100 seconds of
	 * sessionPauseTime as the same session.
	 */
	public static long sessionPauseTime = 0;
	public static long sessionLengthCumulative = 0;
	public static long sessionStartTime = 0;
	/**
	 * Filled by initPlanIndices() and keyed by plan id: coins to grant, purchase index sent to the
	 * server, and display price.
	 */
	public static HashMap<String, String> PurchasePlanIdMap = new HashMap<String, String>();
	public static HashMap<String, String> PlanCostIdMap = new HashMap<String, String>();
	public static HashMap<String, Integer> PurchasePlanIndexMap = new HashMap<String, Integer>();

	/**
	 * Sent with each PURCHASE_PLAN action in buyCoins() as the machine the player last spun.
	 */
	public static String lastSpinMachine = "";

	public PlayerData playerData;
	public CommonHeader commonHeader;
	private String menuPackName;

	public Button.ButtonStyle buttonStyle;
	public HashMap<String, Label.LabelStyle> styles;
	public Label.LabelStyle labelStyle; // black
	private Label.LabelStyle bigLabelStyle;
	private Label.LabelStyle midLabelStyle;
	public Label.LabelStyle tinyLabelStyle;
	public Label.LabelStyle whiteLabelStyle;
	private Label.LabelStyle bigWhiteLabelStyle;
	private Label.LabelStyle midWhiteLabelStyle;
	public Label.LabelStyle tinyWhiteLabelStyle;
	public TextureRegion[] buttonRegions;

	@SuppressWarnings("unused")
	private ContentUpdater contentUpdater;

	/**
	 * The market download runs on dbThread; marketDataInitialized is set there and read by
	 * render() on the render thread, so it is volatile.
	 */
	private Thread dbThread = null;
	private volatile boolean marketDataInitialized = false;

	/**
	 * Records that an existing connection error dialog has been seen by checkForNetworkError(); it
	 * is cleared when the error goes away.
	 */
	private boolean showingConnectionpopup = false;

	/**
	 * Multiplies every sound and music volume; init4() reads it from the GlobalVolume config.
	 */
	private float globalVolume = 1.0f;
	private HashMap<String, Sound> uiSounds;
	private HashMap<String, Float> uiSoundVolumes;

	public static enum DebugFlag {
		MiniGame, Scatter, Wild, DailyBonus, LevelUnlock
	};

	/**
	 * Debug switches, all set false in create(); pollAndClearDebugFlag() reads and clears a flag
	 * so it acts once.
	 */
	public EnumMap<DebugFlag, Boolean> debugFlags = new EnumMap<DebugFlag, Boolean>(DebugFlag.class);
	private ModalDialog exitDialog = null;

	/**
	 * The content update check runs once per instance: resetAllFlag() does not reset this, so a
	 * later startup in the same instance reuses the ContentUpdater made the first time.
	 */
	private boolean checkingUpdate = true;
	public ModalDialog updateDialog = null;
	public ModalDialog connectionErrorDialog = null;
	private boolean checkingIntroPopup = true;

	/**
	 * Holds epoch seconds at create() or at return from pause, and render() turns it into elapsed
	 * load seconds when it logs app start.
	 */
	private long loadTime = 0;
	private long initTime = 0;
	private String versionName = null;
	public boolean isUpdateAvailable = false;
	public boolean isAnyErrorOnSdCard = false;
	/**
	 * While true and startup is done, render() checks every frame whether the hot machine starts
	 * now, and shows its popup once.
	 */
	private boolean showhotstartpopup = true;
	private String TAG = SlotsApplication.class.getName();
	public boolean tournamentFUEActive = false;
	// sale variables
	public boolean isSalePopUpDisplayed = false;
	public boolean isSaleOn = false;
	public boolean isSaleNotificationStartSet = false;
	public boolean isSaleNotificationEndSet = false;
	public boolean isBundleSaleOn = false;
	public boolean isBundleSalePopupDisplayed = false;
	public boolean isBundleSaleNotificationStartSet = false;
	public boolean isBundleSaleNotificationEndSet = false;
	public boolean isFreeMachineOn = false;
	public boolean isFreeMachinePopUpDisplayed = false;
	public String pickedMachineName = null;
	public boolean isFreeNotificationStartSet = false;

	/**
	 * Full setup used when the host supplies a database source, preferences and notification
	 * manager; it installs the desktop server sync manager and must run before create() so
	 * User.userPreferences and the network config exist.
	 */
	public SlotsApplication(ConnectionSource _connectionSource, UserPreference _preferences,
			ITapjoyTasks _tapjoyInstance, IntentSender _intentSender, IDeviceApplication _deviceApp,
			GameNotificationManager _gameNotificationManager, int notificationIcon) {

		connectionSource = _connectionSource;
		User.userPreferences = _preferences;
		tapjoyInstance = _tapjoyInstance;
		intentSender = _intentSender;
		// The notification manager keeps a reference to this application, so it is built here and
		// rebuilt by restartNotificationManager() when the host changes managers.
		slotsNotificationManager = new SlotsNotificationManager(_gameNotificationManager, notificationIcon, this);
		deviceApp = _deviceApp;
		networkMonitor = new NetworkMonitorImpl(this);
		initNetworkConfig();
		storagePath = Config.APP_DOWNLOAD_DIR;
		serverSyncManager = new DesktopServerSyncManager();
		ServerApi.setSyncManager(serverSyncManager);

	}

	/**
	 * Minimal setup that stores only the device app and a network monitor; initialize() is
	 * expected to supply the billing, sync and tracking services afterwards.
	 */
	public SlotsApplication(IDeviceApplication _deviceApp) {
		deviceApp = _deviceApp;
		networkMonitor = new NetworkMonitorImpl(this);
	}

	/**
	 * Replaces the sync manager and services after the minimal constructor and reapplies the
	 * network config, so ServerApi sends through the new sync manager.
	 */
	public void initialize(BaseAppBillingManager _appBillingManager, ITapjoyTasks _tapjoyInstance,
			IntentSender _intentSender, ServerSyncManager _serverSyncManager, IAnalyticsTracker _analyticsTracker) {

		storagePath = Config.APP_DOWNLOAD_DIR;
		serverSyncManager = _serverSyncManager;
		appBillingManager = _appBillingManager;
		intentSender = _intentSender;
		tapjoyInstance = _tapjoyInstance;
		analyticsTracker = _analyticsTracker;
		ServerApi.setSyncManager(_serverSyncManager);
		initNetworkConfig();
	}

	public static String storagePath;

	/**
	 * Finds a file by trying places in order: local storage under storagePath, then external
	 * storage if the path is under the SD card root or the app data path, then an absolute path
	 * under internal memory, and last, when tryLocalOnFail is set, the bundled assets folder. The
	 * handle from the last attempt is returned even if that file does not exist.
	 */
	public FileHandle openExternal(String name, boolean tryLocalOnFail) {

		String fileName = storagePath + name;
		FileHandle handle;
		handle = Gdx.files.local(fileName);

		if (!handle.exists()) {

			if (fileName.startsWith(Config.STORAGE_ID.SDCARD.getStorageRoot())) {
				// External handles are relative to the storage root, so the root and the separator
				// after it are cut off: with root "/sdcard" and path "/sdcard/game/x.png", the
				// handle is "game/x.png".
				handle = Gdx.files.external(fileName.substring(Config.STORAGE_ID.SDCARD.getStorageRoot().length() + 1));
			} else if (fileName.startsWith(Config.ANDROID_DATA_PATH)) {
				handle = Gdx.files.external(fileName);
			}
			if (!handle.exists() && fileName.startsWith(Config.STORAGE_ID.INTERNAL_MEMORY.getStorageRoot())) {
				handle = Gdx.files.absolute(fileName);
			}
			if (!handle.exists() && tryLocalOnFail) {
				System.out.println("going to internal for " + name);
				handle = Gdx.files.internal(LOCAL_PLAYER_DIR + name);
			}
		}
		return handle;
	}

	/**
	 * Requires init2() to have created playerData first.
	 */
	public void savePlayerData() {

		playerData.save();
	}

	/**
	 * Loads the four font sizes and builds a style table keyed two ways: by size with a colour
	 * suffix ("18", "18w", "18r", "18y", "18b") and by a plain name ("Medium", "SmallWhite",
	 * "Large"). Both keys for one size and colour share a style object. Fonts come from
	 * resourceManager, so init2() must have set it first.
	 */
	public void initFontsAndStyles() {

		BitmapFont f18 = resourceManager.addFont("cooper18.fnt");
		labelStyle = new Label.LabelStyle(f18, Color.BLACK);
		whiteLabelStyle = new Label.LabelStyle(f18, Color.WHITE);

		BitmapFont f14 = resourceManager.addFont("cooper14.fnt");
		tinyLabelStyle = new Label.LabelStyle(f14, Color.BLACK);
		tinyWhiteLabelStyle = new Label.LabelStyle(f14, Color.WHITE);

		BitmapFont f24 = resourceManager.addFont("cooper24.fnt");
		midLabelStyle = new Label.LabelStyle(f24, Color.BLACK);
		midWhiteLabelStyle = new Label.LabelStyle(f24, Color.WHITE);

		BitmapFont f32 = resourceManager.addFont("cooper32.fnt");
		bigLabelStyle = new Label.LabelStyle(f32, Color.BLACK);
		bigWhiteLabelStyle = new Label.LabelStyle(f32, Color.WHITE);

		styles = new HashMap<String, Label.LabelStyle>();
		styles.put("Medium", labelStyle);
		styles.put("18", labelStyle);
		styles.put("0", labelStyle);
		styles.put("MediumWhite", whiteLabelStyle);
		styles.put("18w", whiteLabelStyle);
		styles.put("18r", new Label.LabelStyle(f18, Color.RED));
		styles.put("18y", new Label.LabelStyle(f18, Color.YELLOW));
		styles.put("18b", new Label.LabelStyle(f18, Color.BLUE));
		styles.put("Small", tinyLabelStyle);
		styles.put("14", tinyLabelStyle);
		styles.put("SmallWhite", tinyWhiteLabelStyle);
		styles.put("14w", tinyWhiteLabelStyle);
		styles.put("14r", new Label.LabelStyle(f14, Color.RED));
		styles.put("14y", new Label.LabelStyle(f14, Color.YELLOW));
		styles.put("14b", new Label.LabelStyle(f14, Color.BLUE));
		styles.put("Mid", midLabelStyle);
		styles.put("24", midLabelStyle);
		styles.put("MidWhite", midWhiteLabelStyle);
		styles.put("24w", midWhiteLabelStyle);
		styles.put("24r", new Label.LabelStyle(f24, Color.RED));
		styles.put("24y", new Label.LabelStyle(f24, Color.YELLOW));
		styles.put("24b", new Label.LabelStyle(f24, Color.BLUE));
		styles.put("Large", bigLabelStyle);
		styles.put("32", bigLabelStyle);
		styles.put("LargeWhite", bigWhiteLabelStyle);
		styles.put("32w", bigWhiteLabelStyle);
		styles.put("32r", new Label.LabelStyle(f32, Color.RED));
		styles.put("32y", new Label.LabelStyle(f32, Color.YELLOW));
		styles.put("32b", new Label.LabelStyle(f32, Color.BLUE));

		// Zero pressed offsets keep button contents from shifting when pressed.
		buttonStyle = new Button.ButtonStyle();
		buttonStyle.pressedOffsetX = 0;
		buttonStyle.pressedOffsetY = 0;
	}

	@Override
	public void create() {

		// Every flag gets an explicit false so pollAndClearDebugFlag() can unbox the value without
		// a missing key.
		for (DebugFlag df : DebugFlag.values()) {
			debugFlags.put(df, false);
		}

		loadTime = System.currentTimeMillis() / 1000;

		// Input goes to the Stage so its actors receive touches; the start loading screen is the
		// first screen render() draws.
		stage = new Stage(REF_WIDTH, REF_HEIGHT, true);
		Gdx.input.setInputProcessor(stage);
		init_loadscreen = new StartLoadingScreen(this);
		screen = init_loadscreen;
	}

	/**
	 * Starts a thread that flushes pending sync actions, resumes the sync manager and downloads
	 * market data, so the render thread keeps drawing while the request is slow; once the data is
	 * in, further calls start nothing.
	 */
	private void initMarketDb() {
		if (marketDataInitialized == false) {
			dbThread = new Thread(new Runnable() {
				@Override
				public void run() {
					serverSyncManager.flushPendingActions();
					serverSyncManager.resume(false);
					updateMarket();
					Thread.yield();
				}
			}, "DB-Thread");
			dbThread.start();
		}
	}

	/**
	 * Returns true when the market update was abandoned (no user id or
	 * retries exhausted), false otherwise.
	 */
	public boolean updateMarket() {

		// Downloads the user's market data from the server diff endpoint and turns the JSON into
		// User.userDataWrapper. With MAX_RETRY_COUNT 2 there are up to three attempts: failures
		// move retryCount from 0 to 1 to 2, and a third failure blocks on a server error and
		// returns true. On success the data is applied, server time is set and
		// marketDataInitialized lets render() finish startup.
		String userId = User.getUserId();
		boolean finished = false;

		int retryCount = 0;
		final int MAX_RETRY_COUNT = 2;

		// The literal "null" is treated like a missing id, since the user id may be saved as that
		// text.
		if (userId == null || userId.equals("null")) {
			return true;
		}
		UserPreference prefs = User.userPreferences;
		String slotsCreationTime = prefs.getString("slotsCreationTime");
		String utm_source = prefs.getReferrerDetails("utm_source");
		String utm_campaign = prefs.getReferrerDetails("utm_campaign");
		String utm_medium = prefs.getReferrerDetails("utm_medium");
		String utm_content = prefs.getReferrerDetails("utm_content");

		String app_version = prefs.getAppVersion();
		String device_id = prefs.getDeviceId();
		int os_id = prefs.getSdkVersion();
		String conn_details = prefs.getConnectionDetails();
		String manufacturer = prefs.getDeviceManufacturer();
		String device_model = prefs.getDeviceModel();
		String carrier_name = prefs.getCarrierName();
		String payer_flag = prefs.getString("payer_flag");
		String userCountry = prefs.getUserLocation();
		String android_id = prefs.getAndroidId();

		int currentMarketVersion = 1;

		// Free-text values go through ServerApi.encode so spaces and symbols do not break the
		// query; creation time, os id, payer flag and level are appended as they are.
		String url = Config.SERVER_BASE_URL + "/diff?user_id=" + userId + "&version=" + currentMarketVersion
				+ "&is_first_time=" + deviceApp.isFirstTimePlay() + "&creation_time=" + slotsCreationTime
				+ "&utm_source=" + ServerApi.encode(utm_source) + "&utm_campaign=" + ServerApi.encode(utm_campaign) + "&utm_medium=" + ServerApi.encode(utm_medium)
				+ "&utm_content=" + ServerApi.encode(utm_content) + "&app_version=" + ServerApi.encode(app_version) + "&device_id=" + ServerApi.encode(device_id) + "&os_id="
				+ os_id + "&conn_details=" + ServerApi.encode(conn_details) + "&manufacturer=" + ServerApi.encode(manufacturer) + "&device_model="
				+ ServerApi.encode(device_model) + "&carrier_name=" + ServerApi.encode(carrier_name) + "&payer_flag=" + payer_flag + "&level_xp="
				+ User.getLevelForXP() + "&country=" + ServerApi.encode(userCountry) + "&android_id=" + ServerApi.encode(android_id);
		// An attempt that throws one of the caught exceptions falls through to the finally block,
		// which decides whether to loop again.
		boolean tryAgain = true;
		while (tryAgain && !finished) {
			try {
				String jStr = Utility.readFromUrl(url);
				Gdx.app.debug("DIFF_DATA", jStr);
				// turn "@@" back into escaped quote characters
				jStr = jStr.replaceAll("@@", "\\\\\"");
				User.userDataWrapper = (UserDataWrapper) JsonReader.toJava(jStr, true);
				tryAgain = false;
				deviceApp.getCustomLogger().log("Brightwood Adventure", "Brightwood Adventures Test Log");
			} catch (ArrayIndexOutOfBoundsException aiex) {
				User.userDataWrapper = null;
				Gdx.app.log("UpdateMarket", "Unable to update market", aiex);
			} catch (NullPointerException npEx) {
				Gdx.app.log("UpdateMarket", "Unable to update market", npEx);
				User.userDataWrapper = null;
			} catch (IOException ioex) {
				Gdx.app.log("UpdateMarket", "Unable to update market", ioex);
				User.userDataWrapper = null;
			} finally {
				// The finally block reads the shared wrapper instead of a local flag, so a success
				// in this attempt is seen even though tryAgain was already cleared in the try
				// block.
				if (User.userDataWrapper == null) {
					if (retryCount < MAX_RETRY_COUNT) {
						retryCount++;
						tryAgain = true;
					} else {
						networkMonitor.blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
						finished = true;
					}
				} else {
					// Applying the data and setting server epoch time happen before
					// marketDataInitialized is set, so render() does not finish startup before
					// server time is known.
					User.userDataWrapper.updateUserData(this);
					User.initializeServerEpochTime();
					marketDataInitialized = true;
				}
			}
		}
		return finished;
	}

	public void processXPromoCampaign(int playerLevel) {

	}

	/**
	 * First startup step, run from render() at initIndex 1.
	 */
	private void init1() {

		deviceApp.initializeGame();
	}

	/**
	 * Loads the config, effects and player data singletons. When onReload is true, as from
	 * reloadConfig(), it skips fonts, sounds, event library setup and the market download, which
	 * are done once per startup.
	 */
	public void init2(boolean onReload) {

		resourceManager = ResourceManager.getInstance(this);
		config = GeneralConfig.getInstance(this);
		config.init();
		effects = EffectConfig.getInstance(this);
		effects.init();
		playerData = PlayerData.getInstance(this);
		playerData.createOrLoad();

		if (onReload == false) {
			String userId = User.getUserId();
			deviceApp.getCustomLogger().initCustomData(User.getUserId(), "" + playerData.level,
					User.getPreference("payer_flag"));
			initFontsAndStyles();
			initSounds();

			LOG_LEVEL logLevel = LOG_LEVEL.LOG_LVL1;
			System.out.println("init2:(onReload = " + onReload + ") initializeKiwiLibrary");
			Utilities.initializeKiwiLibrary(Config.EVENTS_SERVER_URL, userId, User.userPreferences.getAppVersion(),
					User.userPreferences.getPackageName(), false, logLevel, User.getPreference("payer_flag"), true,
					User.userPreferences);

			// The app init event is logged only while this preference is false; slotsCreationTime
			// must hold an integer because it is parsed here.
			if (!User.userPreferences.getBoolean("kiwi_first_time_007")) {

				String createTime = User.userPreferences.getString("slotsCreationTime");
				String payer_flag = User.userPreferences.getString("payer_flag");
				SlotsEventManager.logAppInitEvent(User.userPreferences, userId, payer_flag, playerData.level,
						Integer.parseInt(createTime));
			}
			initMarketDb();
			processXPromoCampaign(playerData.level);
		}
	}

	/**
	 * Loads the texture packs shared by dialogs and the bottom panel, and the generic button
	 * regions. It needs config and resourceManager from init2().
	 */
	public void init3() {

		resourceManager.addTexturePack(config.getConfig("BottomPanelPackName"));
		resourceManager.addTexturePack(config.getConfig("DialogPackName"));
		resourceManager.addTexturePack(config.getConfig("DialogButtonPackName"));
		resourceManager.addTexturePack(config.getConfig("DialogImagePackName"));
		resourceManager.addTexturePack(config.getConfig("DialogWindowPackName"));
		resourceManager.addTexturePack(config.getConfig("HotSlotPackName"));
		resourceManager.addTexturePack(config.getConfig("CoinSalePackName"));
		resourceManager.addTexturePack("masterystars.txt");
		resourceManager.addTexture("box.png");

		// The button texture name from config gives three regions: the base name, the "-h" variant
		// and the "-d" variant, used in that order by createButton().
		buttonRegions = new TextureRegion[3];
		String gbt = config.getConfig("GenericButtonTexture");

		buttonRegions[0] = getResourceManager().getPackRegion(gbt);
		buttonRegions[1] = getResourceManager().getPackRegion(gbt + "-h");
		buttonRegions[2] = getResourceManager().getPackRegion(gbt + "-d");

	}

	/**
	 * Builds the header and menu screen, makes the menu the current screen and then disposes the
	 * start loading screen, so render() always has a live screen. It also reads global volume and
	 * sets up the tournament manager.
	 */
	public void init4() {

		// A free-machine period already running at startup is marked here so render() can notice
		// when it ends.
		if (com.bradetro.slots.util.Utility.hasSaleStarted(config.getLongConfig("FreeMachineActiveTime"),
				config.getLongConfig("FreeMachineActiveDuration")))
			isFreeMachineOn = true;

		commonHeader = CommonHeader.getInstance(this);
		commonHeader.init();
		machineMenuScreen = SlotMenuScreen.getInstance(this);
		machineMenuScreen.init();
		screen = machineMenuScreen;

		init_loadscreen.dispose();

		commonHeader.enterMainMenu();

		globalVolume = config.getFloatConfig("GlobalVolume");
		// initialize the tournament manager and update user info in it
		config.initTournamentManager();
		// Tournament notices depend on the player, so user details are pushed into the manager
		// once it exists.
		if (config.tournamentManager != null)
			config.tournamentManager.updateUserRelatedInfo();
	}

	/**
	 * Chooses or keeps the hot machine and stores it in the "hot_machine" preference as
	 * "name,start,duration" with start in server epoch seconds. A random candidate is made first:
	 * one of the first N menu entries, where N is the number of entries the player's level
	 * unlocks, with start offset and duration picked from space-separated config lists. A stored
	 * entry that has not started or is still running is kept, and the running one is marked hot;
	 * an expired or unreadable entry is replaced by the candidate.
	 */
	public void hotslotInit() {

		long currentTime = User.getCurrentEpochTimeOnServer();
		int totalNumberOfMachines = 0;
		// find out number of unlocked machines
		for (SlotMenuEntity sme : config.getSlotMenuEntities()) {
			// Every entry's hot flag is cleared here; only the kept running machine gets it back
			// below.
			if (playerData.level >= sme.level)
				totalNumberOfMachines++;
			sme.hot = false;
		}

		String[] hotStartTime = config.getConfig("HotSlotStartTime").split(" ");
		String[] hotDuration = config.getConfig("HotSlotDuration").split(" ");

		// The index is taken in the range 0 to totalNumberOfMachines minus 1.
		int machineIndex = RNG.nextInt(totalNumberOfMachines);
		int startTime = Integer.parseInt(hotStartTime[RNG.nextInt(hotStartTime.length)]);
		int duration = Integer.parseInt(hotDuration[RNG.nextInt(hotDuration.length)]);

		String hotslotinfo = User.userPreferences.getString("hot_machine", "");
		String machineName = config.getSlotMenuEntities().get(machineIndex).machineName;

		// If the candidate machine has a tournament live during the hot window, the start moves to
		// 600 seconds after the tournament ends: tournament start 1000, duration 3600, now 2000
		// gives an offset of 3200, so the hot machine starts at 5200.
		Tournament suspectedTournament = TournamentManager.tournamentMap.get(machineName);
		// check if newly created hot machine will have ongoing tournament
		if (suspectedTournament != null && suspectedTournament.isLiveWhile(currentTime + startTime, duration)) {
			// start the new hot machine 10 minutes after the tournament ends
			startTime = (int) (suspectedTournament.startServerEpochTime + suspectedTournament.duration + 600 - currentTime);
		}

		// An empty preference means no hot machine has been stored yet, so the candidate is saved
		// directly.
		if (hotslotinfo.equals("") || hotslotinfo == null) {
			User.AddHotslotInfotoDB(config.getSlotMenuEntities().get(machineIndex).machineName, currentTime
					+ startTime, duration, true);
		} else {
			// A well-formed entry has exactly three comma-separated parts; anything else is
			// replaced by the candidate.
			String[] eachtournamentParams = hotslotinfo.split(",");
			if (eachtournamentParams.length == 3) {
				System.out.println("Name: " + eachtournamentParams[0] + "StartTime: " + eachtournamentParams[1]
						+ "Duration: " + eachtournamentParams[2]);

				String Machine = eachtournamentParams[0];
				Long StartTime = Long.parseLong(eachtournamentParams[1]);
				int Duration = Integer.parseInt(eachtournamentParams[2]);

				// The last argument to AddHotslotInfotoDB is true when a new pick is stored and
				// false when the stored machine is kept.
				if (currentTime < StartTime)
					User.AddHotslotInfotoDB(Machine, StartTime, Duration, false);
				else if (currentTime < StartTime + Duration) {

					User.AddHotslotInfotoDB(Machine, StartTime, Duration, false);

					for (SlotMenuEntity sme : config.getSlotMenuEntities()) {
						if (sme.machineName.equals(Machine))
							sme.hot = true;
					}
				} else
					User.AddHotslotInfotoDB(machineName, (currentTime + startTime), duration, true);
				showhotstartpopup = true;

			} else
				User.AddHotslotInfotoDB(config.getSlotMenuEntities().get(machineIndex).machineName, (currentTime
						+ startTime), duration, true);
		}
	}

	/**
	 * Returns the milliseconds left in the stored hot window, or 0 outside it. Start and duration
	 * are stored in seconds, so they are scaled by 1000: start 1000, duration 600 and now
	 * 1,300,000 ms give 1,600,000 minus 1,300,000, which is 300,000.
	 */
	public long hotslotActiveTimeleft() {

		long currentTime = User.getCurrentEpochTimeMillisOnServer();
		long StartTime = User.getHotmachineStartTime();
		int Duration = User.getHotmachineDuration();
		if ((currentTime > StartTime * 1000) && (currentTime < (StartTime + Duration) * 1000)) {
			return (((StartTime + Duration) * 1000) - currentTime);
		}
		return 0;
	}

	public boolean HotslotStarting() {
		boolean isHotslotStartingNow = true;
		long currentTime = User.getCurrentEpochTimeOnServer();
		long StartTime = User.getHotmachineStartTime();
		// The test is exact equality in seconds, so it is true only during the server second that
		// equals the stored start; render() calls it every frame to catch that second and mark the
		// machine hot.
		if ((currentTime - StartTime) == 0) {
			// this indicates the start of hot machine
			for (SlotMenuEntity sme : config.getSlotMenuEntities()) {
				if (sme.machineName.equals(User.getHotslotmachineName()))
					sme.hot = true;
			}
		} else
			isHotslotStartingNow = false;
		return isHotslotStartingNow;
	}

	/**
	 * Same exact-second test as HotslotStarting(), without marking any menu entry.
	 */
	public boolean showHotslotStartpopup() {

		long currentTime = User.getCurrentEpochTimeOnServer();
		long StartTime = User.getHotmachineStartTime();
		if ((currentTime - StartTime) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Maps each UI sound name to its configured sound and a per-sound volume; playUISound() looks
	 * up both by the same name, so every name needs an entry in both maps.
	 */
	private void initSounds() {

		uiSounds = new HashMap<String, Sound>();
		uiSoundVolumes = new HashMap<String, Float>();
		uiSounds.put("Click", config.configSound("UISoundClick", null));
		uiSoundVolumes.put("Click", 1.0f);
		uiSounds.put("DialogShow", config.configSound("UISoundDialogShow", null));
		uiSoundVolumes.put("DialogShow", 0.8f);
		uiSounds.put("Pay", config.configSound("UISoundPay", null));
		uiSoundVolumes.put("Pay", 1.0f);
		uiSounds.put("Unlock", config.configSound("UISoundUnlock", null));
		uiSoundVolumes.put("Unlock", 1.0f);
		uiSounds.put("Cheer", config.configSound("UISoundCheer", null));
		uiSoundVolumes.put("Cheer", 1.0f);
	}

	/**
	 * Unknown style names fall back to the black 18-point style instead of null.
	 */
	public Label.LabelStyle getStyle(String styleName) {

		if (styles.containsKey(styleName)) {
			return styles.get(styleName);
		} else {
			return labelStyle;
		}
	}

	public SlotMenuScreen getSlotMenuScreen() {
		return machineMenuScreen;
	}

	/**
	 * Going back to the menu disposes the current screen and drops the game screen reference,
	 * which canSwitchToMainMenu() and the free-machine check in render() use to tell that no game
	 * is running.
	 */
	public void showMachineMenu() {

		if (screen != machineMenuScreen) {
			screen.dispose();
			commonHeader.enterMainMenu();
			gameScreen = null;
			screen = machineMenuScreen;
			machineMenuScreen.start();
		}
	}

	/**
	 * With no game screen open, switching is always allowed.
	 */
	public boolean canSwitchToMainMenu() {
		return gameScreen != null ? gameScreen.canSwitchToMainMenu() : true;
	}

	/**
	 * When the menu has a picked machine, this disposes the menu screen, loads that machine's menu
	 * pack and the mastery bar pack, and starts a loading screen named after the machine in lower
	 * case plus "loading". render() then counts loadScreenWait down before building the game
	 * screen.
	 */
	private void checkForScreenChange() {

		if (machineMenuScreen == screen) {
			if (machineMenuScreen.pickedMachine != null) {
				screen.dispose();
				commonHeader.leaveMainMenu();
				menuPackName = config.getMachineParameter(machineMenuScreen.pickedMachine, "MenuPackName");

				getResourceManager().addTexturePack(menuPackName);
				getResourceManager().addTexturePack("masterybar.txt");

				loadScreen = new LoadingScreen(this, machineMenuScreen.pickedMachine.toLowerCase() + "loading");
				loadScreen.show();
				loadScreenWait = config.getFloatConfig("LoadAnimationPadTime");

			}
		}
	}

	/**
	 * Sets up the shared network layer with this class's monitor and the batch request URL; both
	 * constructors and initialize() call it after the monitor exists.
	 */
	private void initNetworkConfig() {
		Utilities.initNetworkConfig(networkMonitor, 1000, 2, true, Config.BATCH_REQUESTS_URL);
	}

	/**
	 * Asks the server for resource changes unless a connection error is active.
	 */
	public void getResourcesDiff() {
		if (!networkMonitor.isConnectionError()) {
			boolean newSession = false;
			updateResources(newSession);
		}
	}

	/**
	 * Needs a user id; it also shows the id on the menu screen, so machineMenuScreen must exist.
	 * The reply arrives in onGameServerResponse() as a RESOURCES_DIFF action.
	 */
	public void updateResources(boolean newSession) {
		System.out.print("Update Resources from other campaign,");
		String userId = User.getUserId();
		System.out.println(" userID = " + userId);
		if (userId != null && !userId.equals("")) {
			machineMenuScreen.updateUserIdDisplay(userId);
			ServerApi.takeAction(ServerAction.RESOURCES_DIFF, this, newSession, true);
		}
	}

	/**
	 * Puts the startup counters and popup flags back so the next render() cycle runs the whole
	 * init again; pending menu entities are dropped as well.
	 */
	public void resetAllFlag() {
		initIndex = 0;
		stageRenderIndex = 0;
		isInitialized = false;
		needInit = true;
		showUpgradepopup = false;
		isSaleOn = false;
		isFreeMachineOn = false;
		SlotMenuScreen.pendingEntities.clear();
	}

	/**
	 * Resets flags first, records the close for notifications, then waits up to 2 seconds for the
	 * market thread before the config, resource and screen singletons are disposed, so that thread
	 * is not cut off midway while it may still use them.
	 */
	@Override
	public void dispose() {
		System.out.println("DISPOSING......");
		// Reset flags so that the next start initializes again
		resetAllFlag();
		if (slotsNotificationManager != null) {
			slotsNotificationManager.registerGameClosed(Constants.GAME_CLOSE_MODE.EXIT);
		} else {
			Log.e(TAG, "Unable to set session length notification. SlotsNotificationManager was NULL");
		}
		try {
			if (dbThread != null && dbThread.isAlive()) {
				dbThread.join(2000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		connectionErrorType = ConnectionErrorType.NO_ERROR;
		// Dispose singleton instances of all managers indicating game is over
		GeneralConfig.disposeOnFinish();
		ResourceManager.disposeOnFinish();
		SlotMenuScreen.disposeOnFinish();
		EffectConfig.disposeOnFinish();
		PlayerData.disposeOnFinish();
		CommonHeader.disposeOnFinish();
		TournamentDialog.disposeOnFinish();
		PopupManager.disposeOnFinish();
		wasPaused = false;
		versionName = null;
		User.userPreferences.put("plans_initialised", false);

	}

	/**
	 * Marks the app paused so render() reloads assets on return, resets the start loading screen
	 * to its loading state, hides any connection error popup, schedules the game reminder if
	 * startup had finished, and forces a sync of pending server actions.
	 */
	@Override
	public void pause() {
		System.out.println("PAUSING....");
		/**
		 * Reset the loading screen so it is rendered again after resuming.
		 */
		if (init_loadscreen != null) {
			System.out.println("In PAUSE....Setting Screen to Loading state");
			init_loadscreen.currentState = StartLoadingScreen.ScreenState.LOADING;
		}
		if (!ConnectionErrorType.NO_ERROR.equals(connectionErrorType)) {
			networkMonitor.hideConnectionErrorPopup();
		}
		if (slotsNotificationManager != null) {
			slotsNotificationManager.registerGameClosed(Constants.GAME_CLOSE_MODE.PAUSE);
			if (isInitialized) slotsNotificationManager.scheduleGameReminderAlarm();
		} else {
			Log.e(TAG, "Unable to set session length notification. SlotsNotificationManager was NULL");
		}
		stageRenderIndex = 0;
		if (serverSyncManager != null) {
			serverSyncManager.forceSync();
		}
		wasPaused = true;
		wasPausedIndex = 0;
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Seconds left before the loading screen is replaced by the game screen; set from
	 * LoadAnimationPadTime when a machine is picked.
	 */
	private float loadScreenWait;

	@Override
	public void render() {

		// Each frame takes one of two paths: after a pause, reload assets behind the start loading
		// screen; otherwise run dialogs, screen switching, drawing, one init step and the sale and
		// free-machine timers.
		float dt = Gdx.graphics.getDeltaTime();
		// The reload path needs startup past step 2, since resourceManager is created in init2().
		if (wasPaused && initIndex > 2) {
			// Show Loading Screen and load the resources again
			System.out.println("RENDER...waspaused is true");
			/**
			 * As user is coming back, reinitialize the Kiwi client library and
			 * log app_init when this counts as a new session.
			 */
			if (wasPausedIndex == 0) {
				// This runs once per return from pause, on the first reload frame, when
				// wasPausedIndex is still 0.
				loadTime = System.currentTimeMillis() / 1000;
				LOG_LEVEL logLevel = LOG_LEVEL.LOG_LVL1;
				System.out.println("initializeKiwiLibrary");
				Utilities.initializeKiwiLibrary(Config.EVENTS_SERVER_URL, User.getUserId(),
						User.userPreferences.getAppVersion(), User.userPreferences.getPackageName(), false, logLevel,
						User.getPreference("payer_flag"), true, User.userPreferences);

				long currentTime = System.currentTimeMillis() / 1000;
				boolean newSession = true;
				if (sessionPauseTime != 0) {
					// A return within 100 seconds counts as the same session: a pause at 1000 and
					// a return at 1080 gives 80, so no new app init event is logged.
					if ((currentTime - sessionPauseTime) <= 100) {
						newSession = false;
					}
				}
				System.out.println("Checking app_init event cond:" + sessionPauseTime + ", " + currentTime + ", "
						+ newSession);
				if (newSession && !User.userPreferences.getBoolean("kiwi_first_time_007")) {
					final String createTime = User.userPreferences.getString("slotsCreationTime");
					String payer_flag = User.userPreferences.getString("payer_flag");
					SlotsEventManager.logAppInitEvent(User.userPreferences, User.getUserId(), payer_flag,
							playerData.level, Integer.parseInt(createTime));
				}
			}
			// Need to reload resources again
			if (init_loadscreen != null) {
				init_loadscreen.update();
			}
			if (init_loadscreen != null) {
				init_loadscreen.render();
			}

			if (resourceManager == null) {
				System.out.println("Resource Manager is Null !!");
			}
			// The index tells the resource manager which reload step to run this frame.
			resourceManager.reloadAssets(wasPausedIndex);
			wasPausedIndex++;
		} else {
			// only when there is no network error
			if (isInitialized && !(checkForNetworkError())) {
				// check if update is available

				if (showUpgradepopup && versionName == null && currentDialog == null) {
					checkAndShowUpdatePopUp();
				}
				// The intro dialog is checked once per instance and shown only to a player with
				// zero experience.
				if (checkingIntroPopup) {
					System.out.println("Checking intro popup requirement");
					if (playerData.getExperience() == 0) {
						config.makeDialog(INTRO_POPUP, null).show();
					}
					checkingIntroPopup = false;
				}
				// The upgrade check is allowed only after the intro check is done and no dialog is
				// open, so the two popups do not overlap.
				if (!checkingIntroPopup && currentDialog == null) {
					showUpgradepopup = true;
				}
			}

			// While the wait runs the loading screen animates; with a pad time of 2.0 seconds that
			// is about 120 frames at 60 fps.
			if (loadScreen != null) {
				if (loadScreenWait > 0f) {
					loadScreenWait -= dt;
					loadScreen.update(dt);
				} else {
					// The game screen is built before the loading screen hides and the menu pack
					// is disposed, and pickedMachine is cleared last so checkForScreenChange()
					// does not start a second load.
					gameScreen = new SlotGameScreen(this, machineMenuScreen.pickedMachine);
					loadScreen.hide();
					pickedMachineName = machineMenuScreen.pickedMachine;
					getResourceManager().disposeTexturePack(menuPackName);
					screen = gameScreen;
					machineMenuScreen.pickedMachine = null;
					loadScreen = null;
				}
			} else if (!needInit) {
				checkForScreenChange();
			}

			// The popup gives the hot duration in whole minutes (duration in seconds divided by
			// 60) and the machine's button image name.
			if (showhotstartpopup && isInitialized) {
				if (HotslotStarting()) {
					Properties properties = new Properties();
					properties.setProperty("hotTitle", config.getConfig("HotStartAlertTitle"));
					String hotText = String.format(config.getConfig("HotStartAlertFormat"),
							User.getHotslotmachineName(), User.getHotmachineDuration() / 60);
					properties.setProperty("hotText", hotText.replace("\\n", "\n"));
					properties.setProperty("hotmachineImage", "btn" + User.getHotslotmachineName().toLowerCase());
					config.makeDialog("HotSlotStart", properties).show();
					showhotstartpopup = false;
				}
			}

			// Frame order: stage actions, screen update, effects and tournament updates, screen
			// render, header update, then the stage and effects are drawn on top of the screen.
			stage.act(Gdx.graphics.getDeltaTime());
			if (screen != null) {
				screen.update();
			}

			if (effects != null) {
				effects.update(Gdx.graphics.getDeltaTime());
			}
			if (config != null && config.tournamentManager != null)
				config.tournamentManager.update();
			if (screen != null) {
				screen.render();
			}
			if (commonHeader != null) {
				commonHeader.update(Gdx.graphics.getDeltaTime());
			}
			stage.draw();

			if (effects != null) {
				effects.render();
			}
			/***
			 * INITIALIZATION STARTS HERE
			 */
			if (needInit) {
				// One init step runs per frame so the start loading screen keeps drawing between
				// steps. Frame 0 only advances the counter, 1 runs init1, 2 checks for content
				// updates and runs init2, 3 runs init3, 4 runs init4, and 5 or more waits.
				long tmpStartTime = System.currentTimeMillis();
				System.out.println("## Started init(" + initIndex + ")");
				// The last step waits until the market data arrived or a network error is shown,
				// then picks the hot machine and marks startup done; the counter moves past 5 so
				// this branch does not repeat.
				if (initIndex >= 5 && (checkForNetworkError() || marketDataInitialized)) {
					System.out.println("Downloading completed with status " + connectionErrorType.toString());
					hotslotInit();
					needInit = false;
					isInitialized = true;
					initIndex++;
				} else if (initIndex == 4) {
					init4();
					initIndex++;
				} else if (initIndex == 3) {
					init3();
					initIndex++;
				} else if (initIndex == 2) {

					/*
					 * Check Whether update is available
					 */
					if (checkingUpdate) {
						// needsUpdates runs once, then downloadAnyUpdates runs; a failure in
						// either is printed and startup goes on with the content already present.
						contentUpdater = new ContentUpdater(this);
						try {
							contentUpdater.needsUpdates();
						} catch (IOException e) {
							e.printStackTrace();
						}
						checkingUpdate = false;
					}
					try {
						contentUpdater.downloadAnyUpdates();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Content is downloaded before init2() so the configs it loads include any new
					// files.
					init2(false);

					initIndex++;
				} else if (initIndex == 1) {
					initTime = System.currentTimeMillis();
					init1();
					// Purchase plans are marked not yet set up; initPlanIndices() sets the
					// preference to true after the startup steps finish.
					User.userPreferences.put("plans_initialised", false);
					initIndex++;

				} else {
					initIndex++;
				}
				long timeTaken = System.currentTimeMillis() - tmpStartTime;
				System.out.println("## Finished init(" + (initIndex - 1) + ") : takes " + timeTaken);
			} else {
				// After startup, two one-time steps run on separate frames: index 0 is tested
				// after index 1, so the frame that moves 0 to 1 does not also run step 1.
				if (stageRenderIndex <= 1) {
					System.out.println("needInit is false now...resourcediff with index = " + stageRenderIndex);
					// server diff to update money/xp
					if (stageRenderIndex == 1) {
						// Step 1 asks the server for resource changes and pending tournament
						// results, runs device work after init and logs app start, metrics and
						// balance events.
						getResourcesDiff();
						checkAndSendTournamentResultRequest();

						// device specific work after initialization
						deviceApp.afterInitialize();
						stageRenderIndex++;

						sessionStartTime = System.currentTimeMillis() / 1000;
						// loadTime held the start timestamp and now becomes the elapsed seconds,
						// which is logged as the load time.
						loadTime = System.currentTimeMillis() / 1000 - loadTime;
						Log.d("BI EVENT", "logging app_start, app_metrics - time taken: " + loadTime + "  fps: "
								+ Gdx.graphics.getFramesPerSecond());
						System.out.println("BI EVENT:: logging app_start, app_metrics - time taken: " + loadTime
								+ "  fps: " + Gdx.graphics.getFramesPerSecond());
						SlotsEventManager.logAppStartEvent(User.userPreferences, (int) loadTime, User.getLevelForXP(),
								(int) sessionStartTime);
						SlotsEventManager.logMetricsEvent(Gdx.graphics.getFramesPerSecond(),
								new ServerResponseData(), -1, (int) loadTime, -1, -1, -1);
						SlotsEventManager.logBalanceSheetEvent(User.getLevelForXP(), playerData.getMoney(),
								playerData.getExperience(), 0, 0, 0, 0, "");
					}

					if (stageRenderIndex == 0) {
						if (slotsNotificationManager != null) {
							// Step 0 clears all scheduled notifications, so tournament notices are
							// set up again and the purchase plan maps are filled.
							slotsNotificationManager.cancelAllNotifications();
						}
						// the tournament notices went with them: schedule them again
						if (config.tournamentManager != null)
							config.tournamentManager.updateUserRelatedInfo();
						/* Logic to initialise index only for once */
						initPlanIndices();
						stageRenderIndex++;
					}
					System.out.println("So far network status is " + connectionErrorType.toString());
				}
			}

			/* for sale functionality */
			if (isInitialized && stageRenderIndex > 0) {
				// When a running coin sale has ended, the plan maps are rebuilt without the sale
				// coin bonus and any open buy or sale dialog is closed so it does not show old
				// offers.
				if (isSaleOn) {
					if (!com.bradetro.slots.util.Utility.hasSaleStarted(config.getLongConfig("SaleOnTime"),
							config.getLongConfig("SaleOnDuration"))) {
						isSaleOn = false;
						initPlanIndices();
						if (currentDialog != null
								&& (currentDialog.getName().equals(BUY_COINS) || currentDialog.getName().equals(
										COIN_SALE_DIALOG)))
							currentDialog.hide();
					}
				}

				// A finished bundle sale closes the bundle dialog if it is open.
				if (isBundleSaleOn) {
					if (!com.bradetro.slots.util.Utility.hasSaleStarted(config.getLongConfig("BundlePackStartTime"),
							config.getLongConfig("BundlePackDuration"))) {
						isBundleSaleOn = false;
						if (currentDialog != null && currentDialog.getName().equals(BUNDLE_SALE_DIALOG))
							currentDialog.hide();
					}
				}

				long saleStartTime = config.getLongConfig("SaleOnTime");
				long saleDuration = config.getLongConfig("SaleOnDuration");

				// The start notice is scheduled once, while there are still at least 300 seconds
				// before the sale. Its delay is start minus now minus 300: start 10,000 and now
				// 9,000 give a delay of 700 seconds.
				if (!isSaleNotificationStartSet
						&& User.getCurrentEpochTimeOnServer() <= (saleStartTime - 300L)) {
					int salePercentage = config.getIntConfig("SalePercentage");
					System.out.println("NOTIFICATION SET 5 MINS BEFORE COIN SALE STARTS WITH PERCENTAGE = "
							+ salePercentage);
					// A price-slash sale announces a percent discount; otherwise the notice
					// announces extra coins at the same price.
					if (config.getConfig("PriceSlashSale").equalsIgnoreCase("y")) {
						int percentagePriceSlashed = config.getIntConfig("PriceSlashPercentage");
						slotsNotificationManager.scheduleGamePlayNotification("Sale starts in 5 mins! Get "
								+ percentagePriceSlashed + "% discount on every purchase! Hurry!",
								"PriceSlashSalePayloadStart", (int) (saleStartTime
										- User.getCurrentEpochTimeOnServer() - 300L),
								501);
					} else
						slotsNotificationManager.scheduleGamePlayNotification("Coin Sale starts in 5 mins! Get "
								+ salePercentage + "% more coins at the old price! Hurry!",
								"CoinSalePayloadStart", (int) (saleStartTime
										- User.getCurrentEpochTimeOnServer() - 300L),
								501);
					isSaleNotificationStartSet = true;
				}

				// The end notice fires 3600 seconds before the sale ends, and a second one 86,400
				// seconds before if that moment is still ahead; start 0, duration 172,800 and now
				// 0 give delays of 169,200 and 86,400.
				if (!isSaleNotificationEndSet
						&& User.getCurrentEpochTimeOnServer() <= (saleStartTime + saleDuration - 3600L)) {
					System.out.println("NOTIFICATION SET 1 HOUR BEFORE COIN SALE ENDS");

					slotsNotificationManager.scheduleGamePlayNotification("Hurry! the sale ends in 1 hour!",
							"CoinSalePayloadEnd", (int) (saleStartTime + saleDuration
									- User.getCurrentEpochTimeOnServer() - 3600L),
							502);

					// Schedule a second visit 1 day before the sale ends, if that is still ahead
					if (User.getCurrentEpochTimeOnServer() <= (saleStartTime + saleDuration - 86400L))
						slotsNotificationManager.scheduleGamePlayNotification("Hurry! the sale ends in 1 day!",
								"CoinSalePayloadDayEnd", (int) (saleStartTime + saleDuration
										- User.getCurrentEpochTimeOnServer() - 86400L),
								503);
					isSaleNotificationEndSet = true;
				}

				// code for bundlepack sale
				long bundleSaleStartTime = config.getLongConfig("BundlePackStartTime");
				long bundleSaleDuration = config.getLongConfig("BundlePackDuration");
				// Bundle notices follow the same pattern as coin sale notices: 300 seconds before
				// start, then 7200 seconds and 86,400 seconds before the end.
				if (!isBundleSaleNotificationStartSet
						&& User.getCurrentEpochTimeOnServer() <= (bundleSaleStartTime - 300L)) {
					System.out.println("SETTING BUNDLE PACK NOTIFICATION");
					slotsNotificationManager.scheduleGamePlayNotification("Bundle Pack Sale starts in 5 mins!",
							"BundlePackSaleStart", (int) (bundleSaleStartTime
									- User.getCurrentEpochTimeOnServer() - 300L),
							601);
					isBundleSaleNotificationStartSet = true;
				}
				if (!isBundleSaleNotificationEndSet
						&& User.getCurrentEpochTimeOnServer() <= (bundleSaleStartTime + bundleSaleDuration - 7200L)) {
					System.out.println("Setting Notification 2 hours before the sale ends");
					slotsNotificationManager.scheduleGamePlayNotification("Hurry! Bundle Pack sale ends in 2 hours!",
							"BundlePackSaleEnd", (int) (bundleSaleStartTime
									+ bundleSaleDuration - User.getCurrentEpochTimeOnServer() - 7200L),
							602);

					// Schedule a second visit 1 day before the sale ends, if that is still ahead
					if (User.getCurrentEpochTimeOnServer() <= (bundleSaleStartTime + bundleSaleDuration - 86400L))
						slotsNotificationManager.scheduleGamePlayNotification("Hurry! Bundle Pack sale ends in 1 day!",
								"BundlePackSaleDayEnd", (int) (bundleSaleStartTime
										+ bundleSaleDuration - User.getCurrentEpochTimeOnServer() - 86400L),
								603);
					isBundleSaleNotificationEndSet = true;
				}

				// When the free period has ended, any free-machine dialog closes. If the player is
				// on the free machine's game screen, the flag stays set and the check repeats each
				// frame until canSwitchToMainMenu() allows leaving.
				if (isFreeMachineOn) {
					if (!com.bradetro.slots.util.Utility.hasSaleStarted(config.getLongConfig("FreeMachineActiveTime"),
							config.getLongConfig("FreeMachineActiveDuration"))) {
						String name = config.getConfig("FreeMachineName");
						System.out.println("Free time up! " + pickedMachineName);
						if (currentDialog != null && currentDialog.getName().equals(FREE_MACHINE_DIALOG))
							currentDialog.hide();
						if (gameScreen != null && pickedMachineName != null && 
								pickedMachineName.equalsIgnoreCase(name)) {
                            if(canSwitchToMainMenu()){
    							// The time-up dialog is shown only if the free machine is still
    							// above the player's level and not bought.
    							for (SlotMenuEntity sme : config.getSlotMenuEntities()) {
    								if (sme.machineName.equalsIgnoreCase(config.getConfig("FreeMachineName"))
    										&& sme.level > playerData.level && sme.isPurchased == false) {
    									config.makeDialog(TIME_UP_DIALOG, null).show();
    									System.out.println("Free time up! inside: " + pickedMachineName);
    								}
    							}
    							isFreeMachineOn = false;
                            }
						} else
							isFreeMachineOn = false;
						// All entries lose their free mark once the period has ended.
						for (SlotMenuEntity sme : config.getSlotMenuEntities())
							sme.isFree = false;
					}
				}

				// The start notice is set once per startup, and only when the free machine is
				// still locked for the player and not bought.
				if (!isFreeNotificationStartSet) {
					for (SlotMenuEntity sme : config.getSlotMenuEntities()) {
						if (sme.machineName.equalsIgnoreCase(config.getConfig("FreeMachineName"))
								&& sme.level > playerData.level && sme.isPurchased == false)
							setFreeMachineNotification(false);
					}
					isFreeNotificationStartSet = true;
				}

				// if free weekend start the popup should be shown
				if (!isFreeMachinePopUpDisplayed
						&& com.bradetro.slots.util.Utility.hasSaleStarted(config.getLongConfig("FreeMachineActiveTime"),
						config.getLongConfig("FreeMachineActiveDuration")) && currentDialog == null) {

					// At the start of a free period, every entry's free mark is cleared and set
					// again on the free machine if it is locked and not bought; only then are the
					// end notices, popup and flag set. The popup-shown flag is set either way, so
					// this check runs once.
					for (SlotMenuEntity sme : config.getSlotMenuEntities()) {
						sme.isFree = false;
						if (sme.machineName.equalsIgnoreCase(config.getConfig("FreeMachineName"))
								&& sme.level > playerData.level && sme.isPurchased == false) {
							setFreeMachineNotification(true);
							showFreeMachineActivePopUp();
							sme.isFree = true;
							isFreeMachineOn = true;
						}

					}
					isFreeMachinePopUpDisplayed = true;
				}
			}

			// check if sale started
			if (isInitialized && !isSalePopUpDisplayed
					&& com.bradetro.slots.util.Utility.hasSaleStarted(config.getLongConfig("SaleOnTime"),
							config.getLongConfig("SaleOnDuration"))) {
				// display sale popup
				showSalePopUp();

				// Need to iniitalise the plan indices in the hashmap once
				// the sale is on
				initPlanIndices();

				// mark sale as on
				isSaleOn = true;
			}

			// If the bundle was already bought, neither flag is set, so this check repeats each
			// frame while the bundle sale runs.
			if (isInitialized
					&& !isBundleSalePopupDisplayed
					&& com.bradetro.slots.util.Utility.hasSaleStarted(config.getLongConfig("BundlePackStartTime"),
							config.getLongConfig("BundlePackDuration"))) {
				// check if user already has purchased this pack
				if (!User.getBooleanPreference("bundle_purchased", false)) {
					// A bundle dialog is shown at the first frame the bundle sale is running.
					config.makeBundleSaleDialog().show();
					isBundleSalePopupDisplayed = true;
					isBundleSaleOn = true;
				}
			}
		}
	}

	/**
	 * Set all free event notification 
	 * @param is_end_notification
	 * true if end notification is set.
	 */
	public void setFreeMachineNotification(boolean is_end_notification) {
		// Schedules one group of free-period notices: with false, one at 600 seconds before the
		// start if that is still ahead; with true, one 7200 seconds before the end (if still
		// ahead) and one 86,400 seconds before the end.
		long FreeOnTime = config.getLongConfig("FreeMachineActiveTime");
		long FreeDuration = config.getLongConfig("FreeMachineActiveDuration");
		if (!is_end_notification
				&& User.getCurrentEpochTimeOnServer() <= (FreeOnTime - 600L)) {
			System.out.println("NOTIFICATION SET 10 MINS BEFORE FREE WEEKEND STARTS");
			slotsNotificationManager.scheduleGamePlayNotification("Free Weekend! Play on "
					+ config.getConfig("FreeMachineName") + " Machine Hurry!",
					"freeWeekedstart", (int) (FreeOnTime - User.getCurrentEpochTimeOnServer() - 600L),
					701);
		}
		if (is_end_notification
				&& User.getCurrentEpochTimeOnServer() <= (FreeOnTime + FreeDuration - 7200L)) {
			System.out.println("NOTIFICATION SET 2 HOUR and 1 day BEFORE COIN SALE ENDS");

			slotsNotificationManager.scheduleGamePlayNotification("Hurry! Free Machine is available for last 2 Hours!",
					"FreeWeekendEndFinal", (int) (FreeOnTime + FreeDuration
							- User.getCurrentEpochTimeOnServer() - 7200L),
					702);

			// Schedule a second visit 1 day before the free period ends
			slotsNotificationManager.scheduleGamePlayNotification("Enjoy playing Free on "
					+ config.getConfig("FreeMachineName") + " for 1 day!",
					"FreeWeekendEnd", (int) (FreeOnTime + FreeDuration
							- User.getCurrentEpochTimeOnServer() - 86400L),
					703);

		}
	}

	/**
	 * Requires config.tournamentManager to be set up; it may be null, which is checked.
	 */
	private void checkAndSendTournamentResultRequest() {
		// this will only send request to server if there is any pending result

		if (config.tournamentManager != null)
			config.tournamentManager.requestPendingResult();
	}

	/**
	 * Returns true if there is a network error, else false.
	 */
	public boolean checkForNetworkError() {
		// Called every frame once startup is done and during the last init step. While an error
		// lasts, a "NoConnection" dialog is created once and kept: SD card errors and
		// SERVER_IMPROPER_RESPONSE get their own title and text, other errors use the dialog's
		// defaults. When the error clears the dialog is hidden and deleted and false is returned.
		NetworkMonitor ntMntr = networkMonitor;
		boolean result = true;
		if (ntMntr != null && ntMntr.isConnectionError()) {
			if (isAnyErrorOnSdCard) {

				if (connectionErrorDialog != null && showingConnectionpopup == false) {
					System.out.println("SD Card error: showing popup");
					showingConnectionpopup = true;
				}

				if (connectionErrorDialog == null) {
					System.out.println("SD Card error: creating popup");
					Properties properties = new Properties();
					properties.setProperty("alertTitle", "SD Card Error");
					properties.setProperty("alertText",
							"Something went wrong \n with your SD Card \n Please check/Insert \n SD Card");
					connectionErrorDialog = config.makeDialog("NoConnection", properties);
					connectionErrorDialog.show();
				}
			} else {
				if (connectionErrorDialog != null && showingConnectionpopup == false) {
					System.out.println("checkForNetworkError: showing popup");
					showingConnectionpopup = true;
				}

				if (connectionErrorDialog == null) {
					System.out.println("checkForNetworkError: creating popup");
					Properties properties = null;
					if (connectionErrorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE) {
						properties = new Properties();
						properties.setProperty("alertTitle", "Server Error");
						properties.setProperty("alertText",
								"Something went wrong \n with our server \n Please abort and \n retry");
					}
					connectionErrorDialog = config.makeDialog("NoConnection", properties);
					connectionErrorDialog.show();
				}
			}
		} else {
			result = false;
			if (connectionErrorDialog != null) {
				System.out.println("checkForNetworkError: deleting popup");
				// If the error dialog was the current dialog, that reference is cleared first so
				// no later code works on a deleted dialog.
				if (currentDialog == connectionErrorDialog) currentDialog = null;
				connectionErrorDialog.hide();
				connectionErrorDialog.delete();
				connectionErrorDialog = null;
				showingConnectionpopup = false;
			}
		}

		return result;
	}

	@Override
	public void resume() {

		System.out.println("RESUMING..." + System.currentTimeMillis());

		// After a connection error, returning hides the error popup and resumes server sync so
		// pending actions are retried.
		if (!ConnectionErrorType.NO_ERROR.equals(connectionErrorType)) {
			networkMonitor.hideConnectionErrorPopup();
			serverSyncManager.resume(true);
		}

	}

	private void checkAndShowUpdatePopUp() {
		// versionName is filled here, and render() checks only while it is null, so the upgrade
		// check runs once per startup; dispose() clears it.
		versionName = deviceApp.getAppVersionName();
		Gdx.app.debug(getClass().getName(), "version of the app is : " + versionName);
		try {
			// The forced version is checked before the optional one, so a version below both gets
			// the forced dialog.
			if (!isUpdateNotRequired(versionName, config.getConfig("forced_AppUpgrade_version"))) {
				Properties properties = new Properties();
				updateDialog = config.makeDialog("ForceUpgrade", properties);
				updateDialog.show();
				showUpgradepopup = false;
				isUpdateAvailable = true;
			} else if (!isUpdateNotRequired(versionName, config.getConfig("optional_AppUpgrade_version"))) {
				Properties properties = new Properties();
				updateDialog = config.makeDialog("OptionalUpgrade", properties);
				updateDialog.show();
				showUpgradepopup = false;
				isUpdateAvailable = true;

			} else {
				isUpdateAvailable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares dotted version strings part by part as numbers and returns false as soon as a part
	 * of s1 is smaller. "1.2.3" against "1.3.0" stops at 2 less than 3 and returns false; "1.10"
	 * against "1.9" stops at 10 greater than 9 and returns true. Only the parts both strings share
	 * are compared, so "1.2" against "1.2.1" returns true.
	 */
	private boolean isUpdateNotRequired(String s1, String s2) {
		boolean res = true;
		String arr1[] = s1.split("\\.");
		String arr2[] = s2.split("\\.");
		// for comparing the version string

		System.out.println("Comparing app version: current = " + s1 + ", latest = " + s2);
		for (int i = 0; i < arr1.length && i < arr2.length; i++) {
			if (Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
				res = false;
				break;
			} else if (Integer.parseInt(arr1[i]) > Integer.parseInt(arr2[i])) {
				break;
			}
		}
		return res;
	}

	public ResourceManager getResourceManager() {

		return resourceManager;
	}

	public Button createButton(String label) {

		// Needs buttonRegions from init3(); a non-null label adds a black 18-point label inside
		// the button.
		Button b = new Button(buttonRegions[0], buttonRegions[1], buttonRegions[2]);
		if (label != null)
			b.add(createLabel(label));
		return b;
	}

	public Label createLabel(String text) {

		return new Label(text, labelStyle);
	}

	public Window createWindow(String title) {

		// The window style uses the 18-point font and no background; the dialog background and
		// title label are added as actors and placed by config.
		Window.WindowStyle ws = new Window.WindowStyle(resourceManager.getFont("cooper18.fnt"), Color.WHITE, null);
		Window w = new Window("", ws);
		w.addActor(config.configPackImage("DialogBackground"));
		Label tl = new Label(title, labelStyle);
		config.configActor(tl, "DialogLabel");
		// centered
		tl.setAlignment(1, 1);
		w.addActor(tl);
		return w;
	}

	public void reloadConfig() {
		// Runs init2 with onReload true, then init3 and init4, so configs, packs and the menu
		// screen are rebuilt without repeating one-time setup.
		init2(true);
		init3();
		init4();
	}

	public void setDebugFlag(DebugFlag df, boolean value) {
		debugFlags.put(df, value);
	}

	public boolean pollAndClearDebugFlag(DebugFlag df) {
		// Returns the flag and clears it if set, so a debug action fires once per set.
		boolean result = debugFlags.get(df);
		if (result) {
			debugFlags.put(df, false);
		}
		return result;
	}

	public void updateSoundSettings() {
		if (gameScreen != null) {
			gameScreen.setupSounds();
		}
	}

	public void playSound(Sound s) {

		playSoundAtVolume(s, 1f);
	}

	public void playSoundAtVolume(Sound s, float volume) {

		// Effective volume is the global volume times the given volume: 0.5 and 0.8 give 0.4.
		// Nothing plays when the player's Sounds option is off.
		if (playerData.getConfigFlag("Sounds")) {
			long id = s.play();
			s.setVolume(id, globalVolume * volume);
		}
	}

	public void playMusic(Music m) {

		if (playerData.getConfigFlag("Music") && m != null) {
			System.out.println("playMusic: " + m.toString() + ", islooping:" + m.isLooping());
			// Music loops and its volume is set after play starts, at the global volume; the
			// player's Music option decides whether it plays.
			m.setLooping(true);
			m.play();
			m.setVolume(globalVolume);
		}
	}

	public Image regionToImage(TextureAtlas.AtlasRegion source) {

		Image image = new Image(source);
		// Atlas regions may have had blank edges trimmed, so the image is shifted by the trim
		// offsets and sized to the packed area to land where the full image would.
		image.x += source.offsetX;
		image.y += source.offsetY;
		image.width = source.packedWidth;
		image.height = source.packedHeight;
		return image;
	}

	public String getBaseName(String packFilename) {

		// Drops the text from the last dot on: "ui.pack.txt" gives "ui.pack". The name must
		// contain a dot.
		return packFilename.substring(0, packFilename.lastIndexOf('.'));
	}

	public void browseGame(String url) {

		System.out.println("browse to game " + url);
		// Opens another game through the host's intent sender.
		intentSender.goToGame(url);
	}

	public ModalDialog currentDialog;

	public void setCurrentDialog(ModalDialog d) {

		// A previous dialog is deleted before it is replaced, so one dialog at a time is tracked
		// as current.
		if (currentDialog != null) {
			System.out.println("Current Dialog before set " + currentDialog.getName());
			currentDialog.delete();
		}
		currentDialog = d;
		String s = currentDialog == null ? "NULL" : currentDialog.getName();
		System.out.println("Current Dialog after set " + s);
	}

	public ModalDialog getCurrentDialog() {

		return currentDialog;
	}

	public void closeCurrentDialog() {

		if (currentDialog != null) {
			currentDialog.hide();
		}
	}

	public void buyCoins(String coins, String price, String productId) {

		// With market purchases on, the purchase goes to the billing manager and coins arrive
		// through its callback. With them off, coins are added at once and the purchase is
		// reported to the server.
		System.out.println("hook for adding coins: bought " + coins + " at price " + price);
		if (appBillingManager != null && Config.MARKET_PURCHASE_ENABLED)
			appBillingManager.requestPurchase(productId, "market,,,");
		if (!Config.MARKET_PURCHASE_ENABLED) {
			playerData.addMoney(Float.parseFloat(coins));
			playerData.save();
			if (productId.equals("mil_slots_bundle_sale_plan")) {
				User.setPreference("bundle_purchased", true);
			}
			// The price is cut at "$" and turned into cents: "$4.99" gives 499, a price with no
			// "$" is parsed whole. Coins are reported times 100, so "5000" is sent as 500,000.
			String[] costStr = price.split("\\$");
			// productId must be in PurchasePlanIndexMap, which initPlanIndices() fills.
			int index = PurchasePlanIndexMap.get(productId);
			int costInt = (int) (100 * Float.parseFloat(costStr.length == 2 ? costStr[1] : price));
			int money = Integer.parseInt(coins) * 100;
			ServerApi.takeAction(ServerAction.PURCHASE_PLAN, index, productId, costInt, "", money, lastSpinMachine,
					true);
			currentDialog.hide();
		}
	}

	public Sound playUISound(String soundName) {

		// soundName must be one of the names initSounds() registered, since its volume is unboxed.
		Sound s = uiSounds.get(soundName);
		float volume = uiSoundVolumes.get(soundName);
		playSoundAtVolume(s, volume);
		return s;
	}

	public void initPlanIndices() {
		// Fills the plan maps from the regular and sale CSV files plus the bundle plan. Purchase
		// indexes run on across all three: with 6 regular and 6 sale rows, regular plans get 1 to
		// 6, sale plans 7 to 12 and the bundle 13. Any failure is printed and leaves the maps
		// partly filled.
		try {
			Properties coinInfo = config.csvToProperties("configs/BuyCoins.csv");
			int i;
			for (i = 0; i < coinInfo.size(); i++) {
				// Rows from csvToProperties are keyed by their 1-based row number.
				Properties p = (Properties) (coinInfo.get(i + 1));
				String coins = p.getProperty("coins");
				String plan_pid = p.getProperty("planid");
				String cost = p.getProperty("price");
				// During a coin sale that is not a price slash, regular plans grant extra coins:
				// SalePercentage 50 and 1000 coins give (150 times 1000) divided by 100, which is
				// 1500.
				if (isSaleOn && !config.getConfig("PriceSlashSale").equalsIgnoreCase("y")) {
					int salePercentage = config.getIntConfig("SalePercentage");
					coins = String.format("%d",
							((100 + salePercentage) * Integer.parseInt(coins) / 100));
				}
				System.out.println("Coins[" + i + "] = " + coins + " Price[" + i + "] = " + cost + "Plan id = " + plan_pid);
				PurchasePlanIdMap.put(plan_pid, coins);
				PurchasePlanIndexMap.put(plan_pid, i + 1);
				PlanCostIdMap.put(plan_pid, cost);
			}
			Properties coinInfo_sale = config.csvToProperties("configs/BuyCoinsSale.csv");
			int j;
			for (j = 0; j < coinInfo_sale.size(); j++) {
				Properties p = (Properties) (coinInfo_sale.get(j + 1));
				String coins_sale = p.getProperty("coins");
				String plan_pid_sale = p.getProperty("planid");
				String cost_sale = p.getProperty("price");
				System.out.println("Coins[" + (i + j) + "] = " + coins_sale + " Price[" + (i + j) + "] = " + cost_sale
						+ "Plan id Sale = " + plan_pid_sale);
				PurchasePlanIdMap.put(plan_pid_sale, coins_sale);
				PurchasePlanIndexMap.put(plan_pid_sale, i + j + 1);
				PlanCostIdMap.put(plan_pid_sale, cost_sale);
			}
			System.out.println(PurchasePlanIdMap);
			System.out.println("Coins[" + (i + j) + "] = " + config.getConfig("BundlePlanCoins") + " Price[" + (i + j)
					+ "] = " + config.getConfig("BundlePlanPrice") + "Plan id Bundle Sale = mil_slots_bundle_sale_plan");
			PurchasePlanIdMap.put("mil_slots_bundle_sale_plan", config.getConfig("BundlePlanCoins"));
			PurchasePlanIndexMap.put("mil_slots_bundle_sale_plan", i + j + 1);
			PlanCostIdMap.put("mil_slots_bundle_sale_plan", config.getConfig("BundlePlanPrice"));
			// render() reads this preference to learn that the plan maps are ready.
			User.userPreferences.put("plans_initialised", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showCoinDialog() {

		// A price-slash sale shows the sale price list; any other state shows the regular list.
		// Each row becomes a CoinInfoButton stored as "buyCoins1", "buyCoins2" and so on.
		final Properties properties = new Properties();
		try {

			Properties coinInfo;
			if (isSaleOn && config.getConfig("PriceSlashSale").equalsIgnoreCase("y")) {
				coinInfo = config.csvToProperties("configs/BuyCoinsSale.csv");
			} else
				coinInfo = config.csvToProperties("configs/BuyCoins.csv");

			int index = 0;
			for (index = 0; index < coinInfo.size(); index++) {
				Properties p = (Properties) (coinInfo.get(index + 1));
				properties.put("buyCoins" + (index + 1), new CoinInfoButton(this, p));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The dialog is built in finally, so it still opens with the buttons made so far if
			// reading the CSV fails.
			ModalDialog dialog = config.makeDialog(BUY_COINS, properties);
			dialog.show();
		}
	}

	public void playEffect(String id) {

		// Needs effects, which init2() creates.
		effects.play(id);
	}

	public void playEffectAt(String id, float x, float y) {

		effects.playAt(id, x, y);

	}

	public void showError() {

	}

	@Override
	public void onGameServerResponse(GameResponse response) {

		// RESOURCES_DIFF replies apply each source's resource map through updateResources(); ADD
		// replies carry a tournament rank and ADD_HAPPINESS replies a final result. The first test
		// is separate from the other two, which are exclusive.
		System.out.println("Action Successful:: Response - " + response);
		if (response == null)
			return;
		if (response.action != null && response.action.equals(ServerAction.RESOURCES_DIFF)) {
			response.getRewards();
			HashMap<String, Map<String, Integer>> sourceResourceMap = response.getSourceResources();
			for (String key : sourceResourceMap.keySet()) {
				Map<String, Integer> resourceMap = sourceResourceMap.get(key);
				updateResources(key, resourceMap);
				// Source keys containing "kiwi" are split on ":" into a task id, a task name and
				// the money reward.
				if (key.contains("kiwi")) {
					int taskId = Integer.parseInt(key.split(":")[1]);
					String taskName = key.split(":")[2];
					int rewardMoneyPerTask = resourceMap.get("money");
				}
			}
		}
		if (response.action != null && response.action.equals(ServerAction.ADD)) {
			Map<String, String> params = response.getParameters();
			String tournamentId = params.get("tournament");
			String machineName = response.itemId;
			Log.d("TournamentDialog", "Rank response recieved for tId=" + tournamentId + ", macName=" + machineName);
			TournamentManager.updateUserRanking(tournamentId, machineName, params.get("rank"));
		}

		else if (response.action != null && response.action.equals(ServerAction.ADD_HAPPINESS)) {
			// A final result shows the result dialog, lets an open game screen leave tournament
			// mode, then removes the tournament with the win status from showTournametResult().
			Map<String, String> params = response.getParameters();
			String tournamentId = params.get("tournament");
			String machineName = response.itemId;
			Log.d("TournamentDialog", "Result response recieved for tId=" + tournamentId + ", macName=" + machineName);
			boolean won = showTournametResult(response.itemId, params.get("rank"));
			if (gameScreen != null) {
				gameScreen.checkAndLeaveTournamentMode();
			}
			TournamentManager.removeTournamentInfoWithId(machineName, tournamentId, won);
		}
	}

	public void updateResources(String source, Map<String, Integer> resourceMap) {
		// Only positive amounts are applied, and only the "money" and "xp" types change player
		// data. Each positive amount is also reported to the tracker as cents: 500 coins with a
		// conversion rate of 1000 give 50.
		if (resourceMap == null || resourceMap.size() == 0)
			return;
		int diff = 0;
		boolean awardedResources = false;
		String tapjoyMessage = "Congratulations! You are rewarded with ";
		for (String type : resourceMap.keySet()) {
			diff = resourceMap.get(type);
			if (diff > 0) {
				awardedResources = true;
				if ("money".equals(type)) {
					playerData.addMoney(diff);
					tapjoyMessage += diff + " " + type;
				}
				if ("xp".equals(type)) {
					playerData.addExperience(diff);
					tapjoyMessage += diff + " " + type;
				}
				if (analyticsTracker != null) {
					float cost = (diff * 100f) / config.getIntConfig("DollarToResourceConversionRate");
					analyticsTracker.trackTapjoyTransaction(type, (int) cost);
				}
			}
		}
		// Rewards from a source named with "tapjoy" are shown in a toast, saved, and set the payer
		// flag to "1"; the tracker is told only when the flag changes from "0".
		if (awardedResources && source != null && source.toLowerCase().contains("tapjoy")) {
			System.out.println(tapjoyMessage);
			ATToastMessage.displayMessage(tapjoyMessage);
			playerData.save();
			if (User.getPreference("payer_flag", "0").equals("0")) {
				if (analyticsTracker != null) {
					analyticsTracker.trackPayerFlag();
				}
			}
			User.setPreference("payer_flag", "1");
		}
	}

	@Override
	public void onGameServerRequestFailure() {

	}

	@Override
	public String updateUserAssetIdInUrl(String url) {

		// URLs are returned unchanged.
		return url;
	}

	public void restartNotificationManager(GameNotificationManager gameNotificationManager, int notificationIcon) {
		// Replaces the static notification manager that pause(), dispose() and render() use for
		// scheduling.
		slotsNotificationManager = new SlotsNotificationManager(gameNotificationManager, notificationIcon, this);
	}

	public void showExitPopup() {
		// The exit dialog is made once and shown again on later calls.
		if (exitDialog == null) {
			exitDialog = config.makeDialog("ExitPopup", null);
		}
		exitDialog.show();
	}

	public boolean showTournametResult(String machineId, String rank) {
		// A rank equal to WIN_RANK gives the machine's reward and raises the saved win count; the
		// trophy toast appears when the new count equals TrophyUnlockWinsRequired exactly, so with
		// 3 it appears on the third win. Every result shows a dialog and the return value tells
		// whether the player won.
		boolean ret = false;
		String text = "Try again and\nget in the top 5%\n to win!";
		String title = "So Close!";

		if (Tournament.WIN_RANK.equals(rank)) {
			text = "You are a\ntournament\nchampion!";
			title = "Congratulations!";
			TournamentManager.giveRewardForMachine(machineId);
			ret = true;
			String Tournament_won = User.getPreference("tournament_won");

			// A blank saved count is written as "0" first so it parses as a number.
			if (Tournament_won == null || Tournament_won.trim().equals(""))
				User.setPreference("tournament_won", "0");

			int tournament_won_count = Integer.parseInt(User.getPreference("tournament_won", "0"));
			tournament_won_count++;
			User.setPreference("tournament_won", tournament_won_count);
			if (tournament_won_count == config.getIntConfig("TrophyUnlockWinsRequired")) {
				ATToastMessage.displayMessage("Congratulations! Trophy Machine "
						+ config.getConfig("TrophyMachineName") + " is unlocked");
			}
		}

		Properties properties = new Properties();
		properties.setProperty("alertText", text.replace("\\n", "\n"));
		properties.setProperty("alertTitle", title.replace("\\n", "\n"));
		config.makeDialog("GenericAlert", properties).show();
		return ret;
	}

	public void enableFUEMode() {
		// FUE mode is passed on only while the menu is the current screen; disableFUEMode() also
		// tells the header.
		if (screen == machineMenuScreen) {
			machineMenuScreen.enableFUEMode();
		}
	}

	public void disableFUEMode() {
		if (screen == machineMenuScreen) {
			machineMenuScreen.disableFUEMode();
		}
		commonHeader.leaveFUEMode();
	}

	public void updateEnrolledTournament(Tournament liveTournament) {
		// With no game screen open the tournament change is not applied.
		if (gameScreen != null) {
			if (liveTournament == null) {
				gameScreen.resetEnrolledTournament();
			} else {

				gameScreen.setEnrolledTournament(liveTournament);
			}
		}
	}

	public void showSalePopUp() {
		// Builds and shows the coin sale dialog; its finally block sets isSaleOn before render()
		// calls initPlanIndices(), so the plan maps then get the sale coin counts.
		int salePercentage = config.getIntConfig("SalePercentage");
		final long saleDuration = config.getLongConfig("SaleOnDuration");
		final long saleOnTime = config.getLongConfig("SaleOnTime");
		boolean isInt;
		float saleFactor;
		String x;
		// The multiplier is shown as a whole number when the percent is a multiple of 100: 100
		// gives "x2", 200 gives "x3", 50 gives "x1.5".
		if (salePercentage % 100 == 0) {
			isInt = true;
		} else {
			isInt = false;
		}
		saleFactor = (float) (1.0 + salePercentage / 100.0);
		if (isInt) {
			x = "x" + (int) saleFactor;
		} else {
			x = "x" + saleFactor;
		}
		Properties properties = new Properties();
		long currentTime = User.getCurrentEpochTimeOnServer();
		System.out.println("TIMER TEXT IS : " + (currentTime - (saleDuration + saleOnTime)));
		properties.put("timerText", com.bradetro.slots.util.Utility.getTimeText((saleDuration + saleOnTime - currentTime)));
		// The example offer uses 2000 base coins: a 50 percent sale shows 3000.
		properties.put("afterSaleValue", String.valueOf(Math.round(((1 + salePercentage / 100.0) * 2000))));
		properties.put("saleFactor", x);
		String text = String.format(config.getConfig("SaleBubbleText"), salePercentage);
		text = text.replace("\\n", "\n");
		// Formatting runs first, then "$" becomes "%", so config text can write a literal percent
		// sign as "$" without disturbing String.format.
		text = text.replace('$', '%');
		properties.put("saleBubbleText", text);

		try {
			if (config.getConfig("PriceSlashSale").equalsIgnoreCase("y")) {
				int percentagePriceSlashed = config.getIntConfig("PriceSlashPercentage");
				properties.put("beforeSaleValue", "$1.99");
				// A price slash shows $1.99 struck to the slashed price: 25 percent gives 0.75
				// times 2 minus 0.01, which is $1.49.
				properties.put("afterSaleValue", String.format("$%.2f", (100 - percentagePriceSlashed) / 100.00 * 2 - 0.01));
				text = percentagePriceSlashed + "% discount on\nevery purchase!";
				properties.put("saleBubbleText", text);
				properties.put("saleFactor", percentagePriceSlashed + "%");
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} finally {
			// The dialog and flags are set in finally so a missing config value does not stop the
			// popup from showing once.
			config.makeDialog(COIN_SALE_DIALOG, properties).show();
			isSaleOn = true;
			isSalePopUpDisplayed = true;
		}
	}

	public void showFreeMachineActivePopUp() {
		long FreeMachineActiveTime = config.getLongConfig("FreeMachineActiveTime");
		long FreeMachineActiveDuration = config.getLongConfig("FreeMachineActiveDuration");

		Properties properties = new Properties();
		long currentTime = User.getCurrentEpochTimeOnServer();
		System.out.println("TIMER TEXT IS : " + (currentTime - (FreeMachineActiveTime + FreeMachineActiveDuration)));
		// The timer shows the seconds left until the free period ends; the image name is "btn"
		// plus the machine name in lower case.
		properties.put("FreetimerText", com.bradetro.slots.util.Utility.getTimeText((FreeMachineActiveDuration
				+ FreeMachineActiveTime - currentTime)));
		properties.setProperty("unlockFreeImage", "btn" + config.getConfig("FreeMachineName").toLowerCase());
		properties.setProperty("alertText", config.getConfig("FreeMachineName"));

		config.makeDialog(FREE_MACHINE_DIALOG, properties).show();
		isFreeMachinePopUpDisplayed = true;
	}
}

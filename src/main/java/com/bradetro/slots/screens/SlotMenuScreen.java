/*
 * Shows the slot-machine selection menu: a paged grid of machine icons drawn with a SpriteBatch,
 * plus a scene2d group holding paging buttons, a bonus countdown, bonus pips and sale buttons.
 * init reads layout values from config, builds the widgets and places the first page, while start
 * and end attach and detach that group from the stage. Each frame, update handles touch when no
 * dialog is open, advances any page slide, and refreshes the timers, pips and bundle button.
 * render then draws the current page. render also sets each entry's enabled flag, which
 * processTouch and processUntouch read to either put a machine into pickedMachine or show an
 * unlock alert.
 */
package com.bradetro.slots.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.Screen;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.configs.GeneralConfig;
import com.bradetro.slots.model.DialogCallbackHandler;
import com.bradetro.slots.model.SlotMenuEntity;
import com.bradetro.slots.notification.SlotsEventManager;
import com.bradetro.slots.user.User;
import com.bradetro.slots.util.ATToastMessage;
import com.bradetro.slots.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class SlotMenuScreen implements Screen {
	
	protected static final String MORE_GAMES = "MoreGames";

	/**
	 * Single shared instance handed out by getInstance and cleared by disposeOnFinish, so the next
	 * getInstance call builds a new screen.
	 */
	private static SlotMenuScreen slotMenuScreen =null;

	private SlotsApplication app;
	private final SpriteBatch spriteBatch;
	private Texture bgTexture;
	private int bgX;
	private int bgY;
	private int bgWidth;
	private int bgHeight;
	
	private ArrayList<SlotMenuEntity> entities;
	
	/**
	 * Overwritten in init from SlotMenuIconSize; render and processTouch both use it as the side
	 * of each icon's square, centred on the entry's x and y.
	 */
	private int entitySize = 128;
	
	private Group uiGroup;
	private Group uiScrollButtonGroup;

	private final Matrix4 viewMatrix = new Matrix4();
	
	public String pickedMachine = null;
	
	private int rows = 2;
	private int columns = 4;
	
	/**
	 * Grid origin and step, overwritten by readConfig before any layout.
	 */
	private int xGridOffset = 170;
	private int yGridOffset = 170;
	
	private int xGridSpacing = 150;
	private int yGridSpacing = 150;
	
	/**
	 * Page-slide state. scrollX is the horizontal pixel offset added to every icon while sliding.
	 * A slide ends when its magnitude reaches maxScrollValue, after which currentScrollPage moves
	 * by scrollDirection (1 forward, -1 back).
	 */
	private boolean scrolling = false;
	private int currentScrollPage = 0;
	private int maxScrollPage = 1;
	private int maxScrollValue = 800;
	private int scrollSpeed = 4200;
	private int scrollDirection = 1;
	
	private int scrollX = 0;
	/**
	 * Inclusive index range into entities for the page being shown, set by layoutEntities and used
	 * by touch handling and render.
	 */
	private int firstEntityIndexOnPage = 0;
	private int lastEntityIndexOnPage = 0;
	
	private Button pageRightButton,pageLeftButton;
	private Label timerLabel,hottimerLabel;
	
    private TextureAtlas.AtlasRegion lock,masterystars0,masterystars1,masterystars2,masterystars3;
    private Label tempLabel;
	
    private TextureAtlas.AtlasRegion hotEffects[];
	
	/**
	 * Frame of hotEffects to draw this frame, derived from the animation phase in update.
	 */
	private int animationFrameRegionIdx = 0;
	
	/**
	 * Entry captured by the current press; processUntouch acts on it at release and then clears
	 * it.
	 */
	private SlotMenuEntity lastClicked;

	/**
	 * Entries waiting to be added to the menu; start takes at most one per call, from the front.
	 */
	public static List<SlotMenuEntity> pendingEntities = Collections.synchronizedList(new ArrayList<SlotMenuEntity>());
	private Button collectBonusButton;
	private Image[] pips;
	float animation = 0f;
	private int bonusPipsFilled = 0;
	private int totalPips;
	
	private Button bundlePackButton;
	
	public Button moreGames = null;
	private Properties moreGamesProperties;
	ModalDialog moreGamesPopup = null;
	
	
	public SlotMenuScreen(SlotsApplication app) {
		this.app = app;
		spriteBatch = new SpriteBatch();
	}
	
	/**
	 * Starts a one-page slide unless one is already running, or the page is already the last
	 * (forward) or the first (back). The scroll buttons are taken off during the slide and put
	 * back by update when it finishes.
	 */
	private void tryScroll(int direction) {
		if (scrolling) {
			return;
		}
		if (direction == 1) {
			if (currentScrollPage == maxScrollPage) {
				return;
			}
		}
		else if (direction == -1) {
			if (currentScrollPage == 0) {
				return;
			}
		}
		scrolling = true;
		scrollDirection = direction;
		scrollX = 0;
		uiGroup.removeActor(uiScrollButtonGroup);
	}

	/**
	 * Throws NumberFormatException if the config value is not an integer.
	 */
	private int getConfigInt(String key) {
		return Integer.parseInt(app.config.getConfig(key));
	}

	/**
	 * Each menu entry gets its UnlockLevel and is initialised. Entries whose init throws are
	 * collected and removed from config only after the loop, so the list being walked is not
	 * changed while it is iterated.
	 */
	public void readConfig() {
		rows = getConfigInt("SlotMenuRows");
		columns = getConfigInt("SlotMenuColumns");
		xGridOffset = getConfigInt("SlotMenuXOffset");
		yGridOffset = getConfigInt("SlotMenuYOffset");
		xGridSpacing = getConfigInt("SlotMenuXGridSpacing");
		yGridSpacing = getConfigInt("SlotMenuYGridSpacing");
		scrollSpeed = getConfigInt("SlotMenuScrollSpeed");
		bgX =  getConfigInt("SlotMenuBackgroundX");
		bgY =  getConfigInt("SlotMenuBackgroundY");
		bgWidth = getConfigInt("SlotMenuBackgroundWidth");
		bgHeight =  getConfigInt("SlotMenuBackgroundHeight");
		
		ArrayList<SlotMenuEntity> slotMenuItemsToRemove = new ArrayList<SlotMenuEntity>();
		for (SlotMenuEntity entity: app.config.getSlotMenuEntities()) {
			entity.level = app.config.getMachineInt(entity.machineName, "UnlockLevel");
			try {
				entity.init();
			} catch (Exception e) {
				slotMenuItemsToRemove.add(entity);
				e.printStackTrace();
			}
			
		}
		for (SlotMenuEntity entity:slotMenuItemsToRemove) {
			app.config.removeEntity(entity);
		}
		
		// The more-games table is loaded only outside production, matching the more-games button
		// that init builds under the same check.
		if (!Config.isProduction()) {
			moreGamesProperties = app.config.csvToProperties("configs/MoreGames.csv");
		}
	}
	
	/**
	 * Returns true only while the open dialog is the one named MORE_GAMES.
	 */
	public boolean checkMoreGamesTable(){
		ModalDialog dialog = app.getCurrentDialog();
		if(dialog!=null && MORE_GAMES.equals(dialog.getName())){
			return true;
		}else
			return false;
	}

	public static SlotMenuScreen getInstance(SlotsApplication app) {
		if (slotMenuScreen == null) {
			slotMenuScreen = new SlotMenuScreen(app);
		}
		return slotMenuScreen;
	}
	
	/**
	 * Must run before start, update and render, which use the widgets, textures and atlas regions
	 * built here.
	 */
	public void init() {
		readConfig();

		viewMatrix.setToOrtho2D(0.0f, 0.0f, SlotsApplication.REF_WIDTH, SlotsApplication.REF_HEIGHT, 0, 1000);
		
		// A repeated init drops the previous group from its parent first, so only one copy of the
		// menu UI is attached.
		if (uiGroup != null) {
			uiGroup.clear();
			uiGroup.remove();
		}
		uiGroup = new Group("SlotMenuScreen_UI");
		// Layout runs before the scroll button group exists; its result only decides whether the
		// right arrow shows on the first page. The left arrow is not added here: update adds it
		// after the first forward slide.
		boolean needRightButton = layoutEntities();
		uiScrollButtonGroup = new Group("ScrollButotnGroup");
		
		bgTexture = app.config.configTexture("SlotMenuBackgroundTexture");
		
		entitySize = app.config.getIntConfig("SlotMenuIconSize");
		
		Image img = app.config.configPackImage("SlotMenuFooter");
		
		uiGroup.addActor(img);
		
		
		pageLeftButton = app.config.configButton("LeftButton");
		pageLeftButton.setClickListener(new ClickListener(){
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				tryScroll(-1);
			}
		});	
					
		pageRightButton = app.config.configButton("RightButton");
		pageRightButton.setClickListener(new ClickListener(){
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				tryScroll(1);
			}
		});			
		if (needRightButton) {
			uiScrollButtonGroup.addActor(pageRightButton);
		}
		uiGroup.addActor(uiScrollButtonGroup);
		
		
		Button timerButton = app.config.configButton("SlotMenuTimerBackground");
		// Setting the pressed look to the normal look makes the timer background show no change
		// when touched.
		Button.ButtonStyle style = timerButton.getStyle();
		style.down = style.up;
		timerButton.setStyle(style);
		
		timerLabel = new Label("00:00:00", app.whiteLabelStyle);
		timerLabel.setAlignment(1, 1);
		app.config.configActor(timerLabel, "SlotMenuTimer");
		timerLabel.x = 0;
		timerButton.addActor(timerLabel);
		
		uiGroup.addActor(timerButton);
		
		hottimerLabel=new Label("00:00:00", app.whiteLabelStyle);
		hottimerLabel.setAlignment(1, 1);
		hottimerLabel.x = 0;
		// The hot-slot timer starts at y 900. render moves it onto a hot machine's icon while a
		// hot slot is active and back to 900 otherwise.
		hottimerLabel.y = 900;
		uiGroup.addActor(hottimerLabel);
		
		if(!Config.isProduction()){
		  tempLabel=new Label("UserId: "+app.playerData.userId, app.whiteLabelStyle);
		  tempLabel.setAlignment(1, 1);
		  tempLabel.x = timerLabel.x+timerLabel.width;
		  uiGroup.addActor(tempLabel);
		}
		uiGroup.addActor(app.config.configLabel("SlotMenuTimerText", null));
		
		if(!Config.isProduction()){
		 
		  moreGames=app.config.configButton("MoreGamesButton");
		  moreGames.setClickListener(new ClickListener() {			
			@Override
			public void click(Actor actor, float x, float y) {
				// The button cannot be tapped again until the dialog callback re-enables it. That
				// callback also frees the games.txt pack loaded just below.
				moreGames.touchable=false;
				app.playUISound("Click");
				final GameScrollWindow scroller =new GameScrollWindow(app,moreGamesProperties);
				final java.util.Properties properties = new java.util.Properties();
				app.getResourceManager().addTexturePack("games.txt");
				properties.put("moreGames", scroller);
				moreGamesPopup = app.config.makeDialog(MORE_GAMES, properties);
				moreGamesPopup.setCallback(new DialogCallbackHandler() {
					
					@Override
					public void onDialogFinished() {
						moreGames.touchable=true;
						app.getResourceManager().disposeTexturePack("games.txt");
					}
				});
				moreGamesPopup.show();

			}
		});
		uiGroup.addActor(moreGames);
		
		}
		
        lock=app.getResourceManager().getPackRegion(app.config.getConfig("LockTexture"));
        masterystars0=app.getResourceManager().getPackRegion("masterystars0");
        masterystars1=app.getResourceManager().getPackRegion("masterystars1");
        masterystars2=app.getResourceManager().getPackRegion("masterystars2");
        masterystars3=app.getResourceManager().getPackRegion("masterystars3");
        
        hotEffects=app.getResourceManager().getPackRegions(app.config.getConfig("HotEffectImage"));
        
        bonusPipsFilled  = app.playerData.getAccumulatedPips();
        totalPips = Integer.parseInt(app.config.getConfig("TotalPips"));
        pips = new Image[totalPips];
        // All pips are built, but only the first bonusPipsFilled are shown. For example, with 5
        // total and 3 accumulated, Pip1 to Pip3 are added and Pip4 and Pip5 wait for activatePips.
        for (int i =0 ;i<totalPips; i++) {
        	pips[i] = app.config.configPackImage("Pip"+(i+1));
        	if (i<bonusPipsFilled) {
        		uiGroup.addActor(pips[i]);
        	}
        }
        
        collectBonusButton = app.config.configButton("CollectButton");
        collectBonusButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				collectBonusMoney();
				// schedule a game play notification
				SlotsApplication.slotsNotificationManager.scheduleGamePlayNotification(" Collect Daily Bonus", "test_payload", app.config.getIntConfig("SpecialBonusWaitMinutes")*60, 100);
				uiGroup.removeActor(actor);
			}
		});
        if (bonusPipsFilled == totalPips) {
        	uiGroup.addActor(collectBonusButton);
        }
        
        bundlePackButton = app.config.configButton("BundleButton");
        bundlePackButton.setClickListener(new ClickListener() {
        	@Override
        	public void click(Actor actor, float x, float y) {
        		app.config.makeBundleSaleDialog().show();
        	}
        });
        
        // Seeds tournament_won with "0" when missing or blank, so the Integer.parseInt calls on it
        // in render and processUntouch get a number.
        String Tournament_won = User.getPreference("tournament_won");
        if(Tournament_won==null|| Tournament_won.trim().equals(""))
           User.setPreference("tournament_won","0");
		
		app.stage.addActor(uiGroup);
	}
	public void updateUserIdDisplay(String userId){
		if(tempLabel!=null)
			tempLabel.setText(userId);
	}
	
	/**
	 * Pays only when all pips are filled. The amount comes from the CollectBonusAmount preference,
	 * which is first seeded from SpecialBonusMoney when absent or blank. The player is then
	 * credited, the bonus timer reset and the data saved before the amount times 100 is logged.
	 */
	protected void collectBonusMoney() {
		if (bonusPipsFilled == totalPips) {
				
  		    String DailybonusAmount = User.getPreference("CollectBonusAmount");
  		    if(DailybonusAmount==null|| DailybonusAmount.trim().equals("")){
  		  	   User.setPreference("CollectBonusAmount",app.config.getIntConfig("SpecialBonusMoney"));
  		    }
  		   
  		   int  money = Integer.parseInt(User.getPreference("CollectBonusAmount",""+app.config.getIntConfig("SpecialBonusMoney")));
  		   
			java.util.Properties properties = new java.util.Properties();
	  		properties.put("dailyBonusReward", String.valueOf(money));
		    ModalDialog dialog = app.config.makeDialog("Daily", properties);
			dialog.show();

			app.playerData.addMoney(money);
			app.playerData.resetBonusTime();
			app.playerData.save();
			SlotsEventManager.logDailyBonusEvent(User.getLevelForXP(), money*100);
		}
		
	}

	/**
	 * Places the entries of currentScrollPage on the grid, filling the top row first and each row
	 * left to right. Each lands at xGridOffset + column*xGridSpacing and yGridOffset +
	 * row*yGridSpacing, so with the defaults row 1, column 2 lands at 470, 320. Returns true only
	 * when the page is full and entries remain after it; a page that runs out early returns false.
	 */
	private boolean layoutEntities() {
		
		boolean needRightButton=false;
		
		entities = app.config.getSlotMenuEntities();
		// Integer division already truncates, so with 2 by 4 cells and 20 entries the last page
		// index is 20/8 = 2, giving pages 0, 1 and 2.
		maxScrollPage = (int)Math.floor(entities.size()/(rows*columns));
		
		firstEntityIndexOnPage = currentScrollPage* (rows*columns); 
		int entityIdx=firstEntityIndexOnPage;
		lastEntityIndexOnPage = 0;
		for (int y = rows - 1; y >= 0; y--) {
			for (int x = 0; x < columns; x++) {
				if(entityIdx >= entities.size()) {
					return needRightButton;
				}
				SlotMenuEntity entity = entities.get(entityIdx);
				entity.x = xGridOffset +x*xGridSpacing;
				entity.y = yGridOffset + y*yGridSpacing;
				lastEntityIndexOnPage = entityIdx;
				entityIdx++;
			}
		}
		
		if (lastEntityIndexOnPage < entities.size()-1) {
			needRightButton = true;
		}
		
		return needRightButton;
	}

	/**
	 * Adds at most one pending entry per call, lays the grid out again so it can appear, and
	 * announces it with a toast. The UI group is then put back on the stage and every shown entry
	 * re-initialised; an entry whose init throws is removed from the general config.
	 */
	public void start() {

		if (pendingEntities!=null && pendingEntities.size()>0) {
			SlotMenuEntity pendingEntity = pendingEntities.remove(0);
			GeneralConfig.generalConfig.addEntity(pendingEntity);
			pendingEntity.level = app.config.getMachineInt(pendingEntity.machineName, "UnlockLevel");
			layoutEntities();
			
			ATToastMessage.displayMessage("Congratulations!! New level "+pendingEntity.machineName+" available");
		}
		
		app.stage.addActor(uiGroup);
		
		for (SlotMenuEntity entity: entities) {
			try {
				entity.init();
			} catch (Exception e) {
				GeneralConfig.generalConfig.removeEntity(entity);
				e.printStackTrace();
			}
		}
	}

	public void end() {
		app.stage.removeActor(uiGroup);
	}

	/**
	 * Screen coordinates are scaled into an 800 by 480 space with y flipped to grow upwards. For
	 * example, a touch at (400, 100) on a 1600 by 960 screen maps to (200, 430). Each entry on the
	 * page is hit-tested against its square, and moving the finger off an entry clears its touched
	 * flag, which cancels the tap at release.
	 */
	private void processTouch() {
		int vpHeight = Gdx.app.getGraphics().getHeight();
		int vpWidth = Gdx.app.getGraphics().getWidth();
		int touchX = (int) (Gdx.input.getX()*(800f/vpWidth));
		int touchY = (int) ((vpHeight-Gdx.input.getY())*(480f/vpHeight));

		int halfEntSize = entitySize/2;
		for (int i=firstEntityIndexOnPage; i <=lastEntityIndexOnPage; i++) {
			SlotMenuEntity entity = entities.get(i);
			
			int left = entity.x - halfEntSize;
			int right = entity.x + halfEntSize;
			int top = entity.y + halfEntSize;
			int bottom = entity.y - halfEntSize;
			
			if (touchX>=left && touchX<=right) {
				if (touchY>=bottom && touchY<=top) {
					// Only the first entry pressed during a touch is captured. If that entry is
					// enabled, the other entries on the page stop being tappable until the release.
					if (lastClicked==null && entity.tappable) {
						entity.touched = true;
						lastClicked = entity;
						
						if (lastClicked.enabled) {
							for (int j=firstEntityIndexOnPage; j<=lastEntityIndexOnPage; j++) {
								SlotMenuEntity otherEntity = entities.get(j);
								if (entity != otherEntity) {
									otherEntity.tappable = false;
								}
							}
						}
					}
				}
				else if (entity.touched){
					entity.touched = false;
				}
			}
			else if (entity.touched){
				entity.touched = false;
			}
		}
	}

	/**
	 * Runs on every frame without a touch, so with no captured entry it only keeps lastClicked
	 * null. A tap counts only if the captured entry is still touched and tappable. Enabled entries
	 * pick the machine. Locked ones show one of three alerts: the bundle-only machine, the trophy
	 * machine, or a level lock naming the unlock level and UnlockPrice.
	 */
	private void processUntouch() {
		if (lastClicked != null) {
			if (lastClicked.touched && lastClicked.tappable) {
				if (lastClicked.enabled) {
					pickedMachine = lastClicked.machineName;
				} 
				else  if(lastClicked.machineName.equalsIgnoreCase(app.config.getConfig("BundleExclusiveMachineName")) ){
					  System.out.println("Bundle machine clicked is : "+app.config.getConfig("BundleExclusiveMachineName"));
					  Properties properties = new Properties();
					  properties.setProperty("alertTitle", app.config.getConfig("BundleMachineAlertTitle"));
					  // Config strings hold a literal backslash-n, turned into a real line break
					  // here and in the other alert texts.
					  properties.setProperty("alertText", app.config.getConfig("BundleMachineAlertFormat").replace("\\n","\n"));
					  properties.setProperty("unlockImage", "btn"+lastClicked.machineName.toLowerCase());
					  ModalDialog alert = app.config.makeDialog("BundleAlert", properties);
					  alert.show();
				}
				else  if(lastClicked.machineName.equalsIgnoreCase(app.config.getConfig("TrophyMachineName")) ){
					  System.out.println("Trophy Machine clicked is : "+app.config.getConfig("TrophyMachineName"));
					  
					  int total_win=Integer.parseInt(User.getPreference("tournament_won","0"));
					  String text=String.format(app.config.getConfig("TrophyAlertFormat"),app.config.getIntConfig("TrophyUnlockWinsRequired"));
					  Properties properties = new Properties();
					  // With 5 wins required and 2 won, the alert switches to TrophyAlertFormatnew
					  // and shows 3. With no wins, or 5 or more, the base format with the required
					  // count stays.
					  if(total_win>0 &&  total_win<app.config.getIntConfig("TrophyUnlockWinsRequired"))
					    text=String.format(app.config.getConfig("TrophyAlertFormatnew"),app.config.getIntConfig("TrophyUnlockWinsRequired")-total_win);
					  
					  properties.setProperty("alertText", text.replace("\\n","\n"));
					  properties.setProperty("unlockImage", "btn"+lastClicked.machineName.toLowerCase());
					  ModalDialog alert = app.config.makeDialog("TrophyUnlock", properties);
					  alert.show();
				}
				else {
					Properties properties = new Properties();
					properties.setProperty("alertTitle", app.config.getConfig("LevelLockedAlertTitle"));
					properties.setProperty("alertText", String.format(app.config.getConfig("LevelLockedAlertFormat"),lastClicked.level,app.config.getMachineInt(lastClicked.machineName, "UnlockPrice")).replace("\\n","\n"));
					properties.setProperty("unlockImage", "btn"+lastClicked.machineName.toLowerCase());
					ModalDialog alert = app.config.makeDialog("PayToUnlock", properties);
					alert.show();
				}
			}
			lastClicked.touched = false;
			// The press is over: the page's entries take taps again, unless the FUE blocks them.
			for (int j=firstEntityIndexOnPage; j<=lastEntityIndexOnPage && !app.tournamentFUEActive; j++) {
				entities.get(j).tappable = true;
			}
		}
		lastClicked = null;
	}
	
	/**
	 * Shows the bundle button while the sale window is open and the bundle has not been bought,
	 * and hides it otherwise. The parent checks keep it from being added or removed twice.
	 */
	private void checkForBundlePack() {
		long bundlePackStartTime = app.config.getLongConfig("BundlePackStartTime");
		long bundlePackDuration = app.config.getLongConfig("BundlePackDuration");
		
		if (Utility.hasSaleStarted(bundlePackStartTime, bundlePackDuration) && !User.getBooleanPreference("bundle_purchased",false)) {
			if ( bundlePackButton.parent == null) {
				uiGroup.addActor(bundlePackButton);
			}
		}
		else {
			if (bundlePackButton.parent != null) {
				uiGroup.removeActor(bundlePackButton);
			}
		}
	}

	/**
	 * Rebuilds the pips only when the accumulated count has changed since the last check.
	 */
	private void checkForTimeBonus() {
		int bonus  = app.playerData.getAccumulatedPips();
		if (bonus != bonusPipsFilled) {
			bonusPipsFilled = bonus;
			activatePips();
		}
	}

	/**
	 * Shows pips below bonusPipsFilled, hides the rest, and brings back the collect button once
	 * all are filled.
	 */
	private void activatePips() {
		for (int i = 0; i< totalPips; i++) {
			if (i<bonusPipsFilled) {
				uiGroup.addActor(pips[i]);
				
			}
			else {
				uiGroup.removeActor(pips[i]);
			}
		}
		if (bonusPipsFilled == totalPips && collectBonusButton.parent == null) {
			uiGroup.addActor(collectBonusButton);
		}
	}

	@Override
	public void update() {
		// Touch is ignored while a dialog is open, so taps on a dialog do not reach the menu
		// icons.
		if (app.getCurrentDialog() == null) {
			if (Gdx.input.isTouched()) {
				processTouch();
			}
			else {
				processUntouch();
			}
		}
		if (scrolling) {
			// With scrollSpeed 4200 and a 1/60 s frame, scrollX moves 70 pixels per frame, so an
			// 800-pixel slide ends on the 12th frame at 840. Forward makes scrollX negative,
			// sliding the icons left.
			scrollX += (int) (scrollSpeed*-scrollDirection*Gdx.app.getGraphics().getDeltaTime());
			if (Math.abs(scrollX)>=maxScrollValue) {
				scrolling = false;
			}
			if (!scrolling) {
				currentScrollPage+=scrollDirection;
				boolean needRightButton = layoutEntities();
					
				uiGroup.addActor(uiScrollButtonGroup);
				// The left arrow is added after moving from page 0 to 1, and the right arrow is
				// removed on the last page. needRightButton then has the final say on the right
				// arrow.
				if (currentScrollPage == 0) {
					uiScrollButtonGroup.removeActor(pageLeftButton);
				}
				if (currentScrollPage == 1 && scrollDirection==1) {
					uiScrollButtonGroup.addActor(pageLeftButton);
				}
				
				if (currentScrollPage == maxScrollPage) {
					uiScrollButtonGroup.removeActor(pageRightButton);
				}
				if (currentScrollPage == maxScrollPage-1 && scrollDirection==-1) {
					uiScrollButtonGroup.addActor(pageRightButton);
				}
				
				if (needRightButton) {
					uiScrollButtonGroup.addActor(pageRightButton);
				}
				else {
					pageRightButton.remove();
				}
				
				scrollX = 0;
			}
		}
		
		// animation is the fractional part of elapsed seconds, so the index below stays below
		// hotEffects.length; for example, 8 frames at 0.6 gives frame 4.
		animation += Gdx.app.getGraphics().getDeltaTime();
		if(animation >= 1f) {
			animation %= 1f;
		}
		
		animationFrameRegionIdx = (int)(hotEffects.length*animation);
		
		timerLabel.setText(getTimeText(app.playerData.getNextBonusWait()));
		hottimerLabel.setText(getTimeText(app.hotslotActiveTimeleft()));
		
		checkForTimeBonus();
		
		checkForBundlePack();
	}
	
	/**
	 * Splits milliseconds into hours, minutes and seconds, so 3723500 gives 01:02:03. Negative
	 * input shows zeros, and hours are not capped at 99.
	 */
	private String getTimeText(long millis) {
		String s;
		if (millis < 0) {
			s = "00:00:00";
		}
		else {
			int hours = (int) (millis / 1000 / 60 / 60 );
			millis -= hours*1000 * 60 * 60;
			
			int minutes = (int) (millis / 1000 / 60 );
			millis -= minutes*1000 * 60;
			
			int seconds =(int) (millis / 1000 );
			s = String.format("%02d:%02d:%02d", hours,minutes,seconds);
		}
		return s;
	}

	/**
	 * Draws the background and the shown page's icons, shifted by scrollX. The enabled flag each
	 * entry uses for input is set here: an entry above the player's level that is neither
	 * purchased nor free is disabled. Otherwise it is enabled, except that a pressed entry keeps
	 * its previous flag. The trophy machine is then enabled once tournament_won reaches
	 * TrophyUnlockWinsRequired, and the bundle machine once bundle_purchased is set.
	 */
	@Override
	public void render() {
		final GL10 gl = Gdx.app.getGraphics().getGL10();
		gl.glClearColor(1,1,1,1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.begin();
		spriteBatch.enableBlending();
		spriteBatch.setBlendFunction(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		spriteBatch.setColor(Color.WHITE);
		spriteBatch.draw(bgTexture,bgX,bgY, bgWidth,bgHeight);
		for (int i=firstEntityIndexOnPage; i <=lastEntityIndexOnPage; i++) {
			SlotMenuEntity entity = entities.get(i);
			TextureRegion t;
			
			if (entity.level > app.playerData.level && !entity.isPurchased && !entity.isFree) {
				t = entity.disabledTexture;
				entity.enabled = false;
			}
			else if (entity.touched) {
				t = entity.pressedTexture;
			}
			else {
				t = entity.normalTexture;
				entity.enabled = true;
			}
				
			if(entity.machineName.equalsIgnoreCase(app.config.getConfig("TrophyMachineName"))){
			    int total_win=Integer.parseInt(User.getPreference("tournament_won","0"));
			    if(total_win>=app.config.getIntConfig("TrophyUnlockWinsRequired")){
				 t = entity.normalTexture;
				 entity.enabled = true;
			   }
		    }
			
			if(entity.machineName.equalsIgnoreCase(app.config.getConfig("BundleExclusiveMachineName"))){
				boolean is_bundle_purchsed=User.getBooleanPreference("bundle_purchased",false);
				if(is_bundle_purchsed){
				  t = entity.normalTexture;
				  entity.enabled = true;
				}
			 }
			
			if(t==null)
			  System.out.println("name is "+entity.texturePackName);
			
			spriteBatch.draw(t, entity.x +scrollX- entitySize/2 , entity.y-entitySize/2, entitySize, entitySize);
			if (!entity.enabled) {
				// The lock's lower-left corner sits at the icon's centre x, one lock-height below
				// its centre y.
				spriteBatch.draw(lock, entity.x +scrollX, entity.y-(lock.originalHeight));
			}
			else{
				if(app.hotslotActiveTimeleft()==0){
					hottimerLabel.y = 900;
				}
				//check here hotMachine for Active and show Fire Effects,timer
				else if(entity.hot){
					// The fire effect is 30 pixels larger than the icon and centred on it, and the
					// hot timer label follows the hot entry.
					spriteBatch.draw(hotEffects[animationFrameRegionIdx], entity.x+scrollX-entitySize/2-15, entity.y-entitySize/2-15, entitySize+30, entitySize+30);
					hottimerLabel.x = entity.x+scrollX-36;
					hottimerLabel.y = entity.y+36;
				}
			}
			
			// Once server time passes the hot machine's start plus its duration, the entry drops
			// its hot flag and hotslotInit is called.
			if (entity.hot&& User.getCurrentEpochTimeOnServer() >= (User.getHotmachineStartTime() + User.getHotmachineDuration())) {
				entity.hot = false;
				app.hotslotInit();
			    
			}
			
			// Mastery levels 0 to 3 each draw their star strip below the icon; other values draw
			// none.
			if(entity.enabled){
		   	    if(entity.masteryLevel==0){
		   	    	spriteBatch.draw(masterystars0, entity.x +scrollX- entitySize/2+10 , entity.y - entitySize/2-20);
		   	    }
		   	    else if(entity.masteryLevel==1){
		   	    	spriteBatch.draw(masterystars1, entity.x +scrollX- entitySize/2+10 , entity.y - entitySize/2-20);
		   	    }else if(entity.masteryLevel==2){
		   	    	spriteBatch.draw(masterystars2, entity.x +scrollX- entitySize/2+10 , entity.y - entitySize/2-20);
		   	    }else if(entity.masteryLevel==3){
		   	    	spriteBatch.draw(masterystars3, entity.x +scrollX- entitySize/2+10 , entity.y - entitySize/2-20);
		   	    }
		     }
		}
		
		spriteBatch.end();
	}

	@Override
	public boolean isDone() {
		return false;
	}

	/**
	 * Detaches the UI and disposes every configured entry; the static instance stays until
	 * disposeOnFinish.
	 */
	@Override
	public void dispose() {
		end();
		for (SlotMenuEntity entity: app.config.getSlotMenuEntities()) {
			entity.dispose();
		}
	}
	
	public void removeUiGroup(){
		if(uiGroup!=null)
			uiGroup.remove();
	}

	public static void disposeOnFinish() {
		slotMenuScreen = null;
	}
	
	/**
	 * Blocks taps on every configured entry and on the collect button, and puts the common header
	 * into FUE mode. processUntouch keeps entries blocked while tournamentFUEActive is set.
	 */
	public void enableFUEMode() {
		for (SlotMenuEntity entity: app.config.getSlotMenuEntities()) {
			entity.tappable = false;
		}
		app.commonHeader.enterFUEMode();
		collectBonusButton.touchable = false;
	}
	
	/**
	 * Restores taps on every configured entry and on the collect button; the header is not told to
	 * leave FUE mode here.
	 */
	public void disableFUEMode() {
		for (SlotMenuEntity entity: app.config.getSlotMenuEntities()) {
			entity.tappable = true;
		}
		collectBonusButton.touchable = true;

	}
}

/*
 * Builds and drives the header bar used on the machine menu and mini-game screens: coin counter,
 * level and XP meter, back, buy, settings and menu buttons, plus a slide-out overlay that shows
 * free-spin, hot-mode or tournament readouts. One lazily created instance must have init() called
 * once before any other method, because init builds every actor into a single group on the app
 * stage. Screens switch the header with paired enter/leave calls, which swap labels inside the
 * overlay and animate it between its configured start Y and target Y. update(delta) runs each
 * frame to ease the displayed coin amount toward the player's real balance.
 */
package com.bradetro.slots.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.interpolators.AccelerateDecelerateInterpolator;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.model.VerticleContainer;

import java.text.DecimalFormat;
import java.util.Properties;

/**
 * All UI that should be displayed on top panel goes here
 * Top panel is displayed during 
 * - MiniGame screen
 * - MainMenu screen
 * Usually, on top panel, there are fixed elements such as coin amount
 * and some dynamic elements such as free spin indicator
 *
 */
public class CommonHeader {
	
	/**
	 * Shared instance handed out by getInstance; disposeOnFinish clears it so the next getInstance
	 * call builds a fresh header.
	 */
	private static CommonHeader commonHeader = null;
	
	private SlotsApplication app;
	private Group uiGroup = null;
	private Button backButton, settingsButton, buyButton, menuOpenButton, menuCloseButton;
	private Button freeSpinDisplay;
	private Label tempFreeSpinLabel;
	private Image moneyBg;
	private Label moneyLabel, xpLabel, statLabel = null;
	
	private MoveTo freeSpinAnim, freeSpinUndoAnim;
	
	/**
	 * Start Y is read from the overlay's configured position before any animation runs, and every
	 * leave* method slides back to it; target Y comes from config.
	 */
	private float freeSpinOverlayStartY;
	private int freeSpinOverlayTargetY;
	
	/**
	 * Always two decimals with grouping, so 1234.5 shows as 1,234.50.
	 */
	private DecimalFormat moneyFormatter = new DecimalFormat("###,###,##0.00");
	private ModalDialog settingsDialog;
	private ProgressBar xpMeter;
	private float overlaySeconds;
	
	public Button tournamentButton = null;
	
	private Label tournamentRankLabel; 
	private Label tournamentWinLabel;
	private Label tournamentTimeLabel;
	private Label freeSpinLabel;
	private DecimalFormat experienceFormatter = new DecimalFormat("###,###,###");
	private VerticleContainer menuIconContainer;
	private Button tournamentRank;
	private Button tournamentWinAmount;
	/**
	 * Is 1 while the tournament rank and win overlays are shown and 0 while they are hidden. It
	 * starts at 0 even though those overlays are created visible, so shrinkDropDown returns early
	 * until expandDropDown has run once.
	 */
	private int shrinkedLevel = 0;
	
	/**
	 * Coin-counter easing state: displayMoney is the value on screen, and increasingMoneyDisplay
	 * is true while the looping pay sound for an upward count is active.
	 */
	private boolean increasingMoneyDisplay = false;
	private float displayMoney;
	private float moneyStepFactor;
	private Sound moneySound;
	/**
	 * Set only by enterFUEMode; the menu-open click handler removes it while the tournament
	 * first-use flow is active.
	 */
	public AtlasAnimator highlightedButton = null; 
	
	public CommonHeader(SlotsApplication app) {
		super();
		this.app=app;
	}
	
	/**
	 * The app argument is used only when no instance exists yet; later calls return the same
	 * header whatever app is passed.
	 */
	public static CommonHeader getInstance(SlotsApplication app) {
		if (commonHeader == null) 
			commonHeader = new CommonHeader(app);
		return commonHeader;
	}

	/**
	 * The texture pack and step factor have to be loaded before createUI, because createUI
	 * configures images from that pack.
	 */
	public void init() {
		app.getResourceManager().addTexturePack(app.config.getConfig("TopPanelPackName"));
		moneyStepFactor = app.config.getFloatConfig("MoneyStepFactor");
		createUI();
	}
	
	/**
	 * Free spin overlay, which is also reused to show the tournament
	 * time, rank and win amount
	 */
	private void createFreeSpinUI() {
		freeSpinDisplay = app.config.configButton("FreeSpinOverlay");
		
		String freeSpinTextStyle = app.config.getConfig("FreeSpinAmountStyle");
		
		freeSpinOverlayTargetY = app.config.getIntConfig("FreeSpinOverlayTargetY");
		// Taken after configButton has placed the overlay, so it holds the resting Y used by every
		// leave* slide.
		freeSpinOverlayStartY = freeSpinDisplay.y;
 
		freeSpinLabel = new Label(" 0", app.getStyle(freeSpinTextStyle));
		freeSpinLabel.width = app.config.getIntConfig("FreeSpinAmountWidth");
		// Each label is 8 units taller than the overlay button it sits in.
		freeSpinLabel.height = freeSpinDisplay.height + 8;
		freeSpinLabel.setAlignment(16, 1);
		
		// The overlay's first child is kept only if it is a Label; updateScatter and updateHotStat
		// write to it, so they require that child to be a Label.
		Actor tempActor = freeSpinDisplay.getActors().get(0);
		if (tempActor instanceof Label) {
			tempFreeSpinLabel  = (Label)tempActor;
		}
		
		tournamentTimeLabel = new Label(" 0", app.getStyle("18w"));
		tournamentTimeLabel.width = freeSpinLabel.width + 200;
		tournamentTimeLabel.height = freeSpinDisplay.height + 8;
		tournamentTimeLabel.x = 50;
		tournamentTimeLabel.setAlignment(8, 8);
		
		tournamentWinLabel  = new Label(" 0", app.getStyle("18w"));
		tournamentWinLabel.width = freeSpinLabel.width + 200;
		tournamentWinLabel.height = freeSpinDisplay.height + 8;
		tournamentWinLabel.x = 50;
		tournamentWinLabel.setAlignment(8, 8);
		
		tournamentRankLabel  = new Label(" 0", app.getStyle("18w"));
		tournamentRankLabel.width = freeSpinLabel.width + 200;
		tournamentRankLabel.height = freeSpinDisplay.height + 8;
		tournamentRankLabel.x = 50;
		tournamentRankLabel.setAlignment(8, 8);
		
		tournamentRank = app.config.configButton("GeneralOverlay");
		// The rank and win overlays sit 250 units to the left and right of the free-spin overlay
		// at the same Y, and enterTournamentMode slides all three together.
		tournamentRank.x = freeSpinDisplay.x - 250;
		tournamentRank.y = freeSpinDisplay.y;
		tournamentRank.addActor(tournamentRankLabel);
		
		tournamentWinAmount = app.config.configButton("GeneralOverlay");
		tournamentWinAmount.x = freeSpinDisplay.x + 250;
		tournamentWinAmount.y = freeSpinDisplay.y;
		tournamentWinAmount.addActor(tournamentWinLabel);
		
		// These actors go into uiGroup before createUI adds the header background, so in scene2d
		// draw order they are painted beneath it.
		uiGroup.addActor(freeSpinDisplay);
		uiGroup.addActor(tournamentRank);
		uiGroup.addActor(tournamentWinAmount);
		
		createMenuIcon();
		
		overlaySeconds = app.config.getFloatConfig("FreeSpinOverlayAnimSeconds");
	}

	private void createMenuIcon() {

		menuIconContainer = new VerticleContainer(app);
		
		Button infoButton = app.config.configButton("InfoButton");
		infoButton.setClickListener(new ClickListener() {
			@Override public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				// Collapses the drop-down menu before the dialog opens.
				menuIconContainer.roll();

				Properties properties = new Properties();
				properties.put("btnaction", "Close");
				ModalDialog dialog = app.config.makeDialog("Info", properties);
				dialog.show();
			}
		});
		
		menuIconContainer.addSubMenu(infoButton);
		
		tournamentButton = app.config.configButton("TournamentButton");
		tournamentButton.setClickListener(new ClickListener() {
			@Override public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				menuIconContainer.roll();

				ModalDialog dialog;
				// While the tournament first-use flow is active the rules dialog is shown instead
				// of the normal tournament dialog.
				if (app.tournamentFUEActive) {
					dialog = app.config.makeTournamentRulesDialog();
				} else {
					dialog = app.config.makeDialog("TournamentDialog", null);
				}
				dialog.show();
			}
		});
		menuIconContainer.addSubMenu(tournamentButton, true);	
		
		uiGroup.addActor(menuIconContainer);
	}

	/**
	 * Hides the tournament overlays, removes the time and count labels, and leaves only the
	 * first-child label, which updateHotStat fills. The slide to target Y happens only when scaled
	 * is true.
	 */
	public void enterHotMode(boolean scaled) {
		shrinkDropDown();

		tournamentTimeLabel.remove();
		freeSpinLabel.remove();

		if (tempFreeSpinLabel != null) {
			freeSpinDisplay.addActor(tempFreeSpinLabel);
		}
		
		if (scaled) {
			freeSpinAnim = MoveTo.$(freeSpinDisplay.x, freeSpinOverlayTargetY, overlaySeconds);
			freeSpinAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
			freeSpinDisplay.action(freeSpinAnim);
		}
	}
	
	/**
	 * Removes only the count label; the first-child label stays attached while the overlay slides
	 * back to its start Y.
	 */
	public void leaveHotMode() {
		freeSpinLabel.remove();
		
		freeSpinUndoAnim = MoveTo.$(freeSpinDisplay.x, freeSpinOverlayStartY, overlaySeconds);
		freeSpinUndoAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
		freeSpinDisplay.action(freeSpinUndoAnim);
	}
	
	/**
	 * Like enterHotMode, but also attaches the numeric count label next to the first-child label,
	 * and updateScatter fills both.
	 */
	public void enterScatterMode(boolean scaled) {
		shrinkDropDown();

		tournamentTimeLabel.remove();

		freeSpinDisplay.addActor(freeSpinLabel);
		
		if (tempFreeSpinLabel != null)
			freeSpinDisplay.addActor(tempFreeSpinLabel);
		
		if (scaled) {
			freeSpinAnim = MoveTo.$(freeSpinDisplay.x, freeSpinOverlayTargetY, overlaySeconds);
			freeSpinAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
			freeSpinDisplay.action(freeSpinAnim);
		}
	}
	
	public void leaveScatterMode() {
		freeSpinLabel.remove();
		
		freeSpinUndoAnim = MoveTo.$(freeSpinDisplay.x, freeSpinOverlayStartY, overlaySeconds);
		freeSpinUndoAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
		freeSpinDisplay.action(freeSpinUndoAnim);
	}

	public void rollMenuMode() {
		menuIconContainer.roll();
	}
	
	/**
	 * Does the same as leaveScatterMode.
	 */
	public void leaveMenuMode() {
		freeSpinLabel.remove();
		
		freeSpinUndoAnim = MoveTo.$(freeSpinDisplay.x, freeSpinOverlayStartY, overlaySeconds);
		freeSpinUndoAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
		freeSpinDisplay.action(freeSpinUndoAnim);
	}

	public void expandDropDown() {
		if (shrinkedLevel == 1) return;

		tournamentRank.visible = true;
		tournamentWinAmount.visible = true;
		
		shrinkedLevel = 1;
	}

	public void shrinkDropDown() {
		if (shrinkedLevel == 0) return;
		
		tournamentRank.visible = false;
		tournamentWinAmount.visible = false;
		
		shrinkedLevel = 0;
	}
	
	/**
	 * Shows the rank and win overlays, replaces the overlay's labels with the time label, and
	 * always slides all three overlays to target Y.
	 */
	public void enterTournamentMode() {
		expandDropDown();
		
		freeSpinLabel.remove();
		
		freeSpinDisplay.addActor(tournamentTimeLabel);
		
		if (tempFreeSpinLabel != null)
			tempFreeSpinLabel.remove();
		
		freeSpinAnim = MoveTo.$(freeSpinDisplay.x, freeSpinOverlayTargetY, overlaySeconds);
		freeSpinAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
		freeSpinDisplay.action(freeSpinAnim);

		// The field is reassigned for each actor, so afterward it holds only the last action; each
		// of the three actions is already attached to its own actor.
		freeSpinAnim = MoveTo.$(tournamentRank.x, freeSpinOverlayTargetY, overlaySeconds);
		freeSpinAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
		tournamentRank.action(freeSpinAnim);
		
		freeSpinAnim = MoveTo.$(tournamentWinAmount.x, freeSpinOverlayTargetY, overlaySeconds);
		freeSpinAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
		tournamentWinAmount.action(freeSpinAnim);
	}
	
	/**
	 * Only slides the three overlays back. The time label stays attached and the rank and win
	 * overlays stay visible until a later enterHotMode or enterScatterMode removes and hides them.
	 */
	public void leaveTournamentMode() {
		freeSpinUndoAnim = MoveTo.$(freeSpinDisplay.x, freeSpinOverlayStartY, overlaySeconds);
		freeSpinUndoAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
		freeSpinDisplay.action(freeSpinUndoAnim);
		
		freeSpinUndoAnim = MoveTo.$(tournamentRank.x, freeSpinOverlayStartY, overlaySeconds);
		freeSpinUndoAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
		tournamentRank.action(freeSpinUndoAnim);
		
		freeSpinUndoAnim = MoveTo.$(tournamentWinAmount.x, freeSpinOverlayStartY, overlaySeconds);
		freeSpinUndoAnim.setInterpolator(AccelerateDecelerateInterpolator.$());
		tournamentWinAmount.action(freeSpinUndoAnim);
	}
	
	/**
	 * For rank "3" and winAmount 500 the labels read "Rank :3" and "Win Amount : 500"; timeLeft is
	 * shown exactly as passed.
	 */
	public void updateTournamentStats(String timeLeft, int winAmount, String rank) {
		tournamentTimeLabel.setText(timeLeft);
		tournamentRankLabel.setText("Rank :" + rank);
		tournamentWinLabel.setText("Win Amount : " + winAmount);
	}
	
	/**
	 * With left = 7 the overlay reads the fixed prefix "FREE SPIN: " followed by the count label
	 * "7".
	 */
	public void updateScatter(int left) {
		freeSpinLabel.setText(String.valueOf(left));
		tempFreeSpinLabel.setText("FREE SPIN: ");
	}

	public void updateHotStat(String leftInString) {
		tempFreeSpinLabel.setText(leftInString);
	}
	
	private void createUI() {
		// On a second call the old group is emptied and detached from the stage before a new one
		// replaces it, so only one header exists on the stage at a time.
		if (uiGroup != null) {
			uiGroup.clear();
			uiGroup.remove();
		}
		uiGroup = new Group();
		
		// Must come right after the group is created, because createFreeSpinUI adds its actors to
		// uiGroup.
		createFreeSpinUI();
		
		Image bg = app.config.configPackImage("HeaderBackground");
		uiGroup.addActor(bg);
		
		backButton = app.config.configButton("BackButton");
		backButton.setClickListener( new ClickListener() {
			@Override public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				if (app.canSwitchToMainMenu()) app.showMachineMenu();
			}
		});
		
		menuOpenButton = app.config.configButton("MenuOpenButton");
		menuOpenButton.setClickListener(new ClickListener() {
			@Override public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				rollMenuMode();
				// During the first-use flow the first open-menu click clears the highlight and
				// locks the button; leaveFUEMode makes it touchable again.
				if (app.tournamentFUEActive) {
					highlightedButton.remove();
					menuOpenButton.touchable = false;
				}
			}
		});
		
		menuCloseButton = app.config.configButton("MenuCloseButton");
		menuCloseButton.setClickListener(new ClickListener() {
			@Override public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				rollMenuMode();
			}
		});
		
		moneyBg = app.config.configPackImage("CoinDisplay");
		moneyLabel = app.createLabel(moneyFormatter.format(app.playerData.getMoney()));
		moneyLabel.setAlignment(16, 1);
		moneyLabel.setStyle(app.whiteLabelStyle);
		
		app.config.configActor(moneyLabel, "CoinCounter");
		// Applied after configActor so the configured width is trimmed by 12 rather than replaced.
		moneyLabel.width -= 12;
		
		// The debug label exists only outside production, and update refreshes its text each frame
		// only when it is non-null.
		if (!Config.isProduction()) {
			statLabel = app.createLabel("UserId: " + app.playerData.userId + "\nFPS: " + Gdx.graphics.getFramesPerSecond());
			statLabel.setAlignment(16, 1);
			statLabel.setStyle(app.whiteLabelStyle);
			statLabel.x = 10;
			statLabel.y = 240;
			uiGroup.addActor(statLabel);
		}
		
		buyButton = app.config.configButton("BuyButton");
		buyButton.setClickListener(new ClickListener() {
			@Override public void click(Actor actor, float x, float y) {
				app.showCoinDialog();
			}
		});
		
		xpLabel = app.config.configLabel("XpDisplay", null);
		xpLabel.setAlignment(1, 1);
		
		settingsButton = app.config.configButton("SettingsButton");
		settingsButton.setClickListener(new ClickListener() {
			@Override public void click(Actor actor, float x, float y) {
				settingsDialog.show();
			}
		});
		
		int x = app.config.getIntConfig("XpButtonX");
		int y = app.config.getIntConfig("XpButtonY");
		int maxWidth = (int) xpLabel.width;
		int maxHeight = (int) xpLabel.height;
		
		// Shifts the already configured buttons and coin background down (the coin background by
		// 12, the others by 10); the XP meter takes its position from separate config keys and is
		// not shifted.
		adjustTopPanel();
		
		// Sized from the XP label's configured width and height and placed at XpButtonX/XpButtonY
		// inside uiGroup.
		xpMeter = new ProgressBar(app, x, y, maxWidth, maxHeight, 2, 1.0f, uiGroup);

		// The menu open and close buttons are not added here; enterMainMenu and flipMenuButton
		// attach them.
		uiGroup.addActor(backButton);
		uiGroup.addActor(moneyBg);
		uiGroup.addActor(moneyLabel);
		uiGroup.addActor(buyButton);
		uiGroup.addActor(xpLabel);
		uiGroup.addActor(settingsButton);
		
		app.stage.addActor(uiGroup);
		
		// Starting the on-screen value at the current balance keeps update from animating a count
		// from zero on the first frame.
		displayMoney = app.playerData.getMoney();
		
		// The settings click handler shows this dialog, so it has to exist before the user can
		// click; refreshPlayerData needs xpMeter, which is created above.
		makeSettingsDialog();
		refreshPlayerData();
	}

	private void adjustTopPanel() {
		settingsButton.y = settingsButton.y - 10;
		backButton.y = backButton.y - 10;
		moneyBg.y = moneyBg.y - 12;
		buyButton.y = buyButton.y - 10;
		menuOpenButton.y = menuOpenButton.y - 10;
		menuCloseButton.y = menuCloseButton.y - 10;
	}

	private void makeSettingsDialog() {
		Properties properties = new Properties();
		settingsDialog = app.config.makeDialog("Settings", properties);
	}
	
	/**
	 * Each call also saves player data, so it writes to storage on every refresh.
	 */
	public void refreshPlayerData() {
		xpLabel.setText(experienceFormatter.format( app.playerData.level));
		xpMeter.setProgress(app.playerData.getExperienceRatio());
		xpMeter.setXp(experienceFormatter.format(app.playerData.getExperience()));
		app.savePlayerData();
	}
	
	public void update(float delta) {
		if (app.playerData.getMoney() != displayMoney) {
			float money = app.playerData.getMoney();
			float difference = Math.abs(money-displayMoney);
			// The step is a fixed fraction of the remaining gap, so the counter slows as it closes
			// in. With factor 0.1, balance 1000 and display 900: the gap is 100, the step 10,
			// giving 910, then 919, and so on.
			float moneyStep = difference*moneyStepFactor;
			// Once the step drops below 0.1 the display snaps to the exact balance; this snap is
			// the only way displayMoney becomes equal to money, which stops the sound below.
			if (moneyStep < 0.1f) {
				displayMoney = money;
			} else if ( displayMoney < money) {
				// The pay sound starts once per upward run and loops only when the player's Sounds
				// flag is on; counting down plays no sound.
				if (!increasingMoneyDisplay) {
					increasingMoneyDisplay = true;
					moneySound = app.playUISound("Pay");
					if (app.playerData.getConfigFlag("Sounds"))
						moneySound.loop();
				}
				displayMoney += moneyStep;
				
			} else {
				displayMoney -= moneyStep;
			}
			
			moneyLabel.setText(moneyFormatter.format(displayMoney));
			// The sound stops only after an upward run has snapped to the exact balance.
			if (increasingMoneyDisplay && displayMoney == money) {
				increasingMoneyDisplay = false;
				if (moneySound != null) {
					moneySound.stop();
				}
			}
		}
		if (statLabel != null) {
			statLabel.setText("");
			statLabel.setText("UserId: " + app.playerData.userId + "\nFPS: " + Gdx.graphics.getFramesPerSecond());
		}
	}
	
	public void render() {
		
	}

	public void enterMiniGame() {
		uiGroup.removeActor(backButton);		
	}
	
	public void leaveMiniGame() {
		uiGroup.addActor(backButton);		
	}

	/**
	 * Collapses the menu without animation and shows the open-menu button in place of the back
	 * button.
	 */
	public void enterMainMenu() {
		menuIconContainer.rollUp(false);
		uiGroup.removeActor(backButton);
		uiGroup.addActor(menuOpenButton);
	}

	/**
	 * Restores the back button and detaches both menu buttons, whichever one was showing.
	 */
	public void leaveMainMenu() {
		menuIconContainer.rollUp(false);
		uiGroup.addActor(backButton);
		menuOpenButton.remove();
		menuCloseButton.remove();
	}
	
	public static void disposeOnFinish() {
		commonHeader = null;
	}

	public void enterFUEMode() {
		settingsButton.touchable = false;
		buyButton.touchable = false;
		menuCloseButton.touchable = false;
		
		highlightedButton = new AtlasAnimator(app, app.config.getConfig("HotSlotPackName"), app.config.getConfig("HotEffectImage"));
		// The highlight is placed 5 units below and left of the open-menu button and is 10 units
		// larger; note that height is passed before width.
		highlightedButton.init(menuOpenButton.x - 5, menuOpenButton.y - 5, menuOpenButton.height + 10, menuOpenButton.width + 10);
		uiGroup.addActor(highlightedButton);
	}

	/**
	 * Re-enables all four buttons, including the open-menu button that a first-use click may have
	 * locked, and can be called safely before enterFUEMode because of the null checks.
	 */
	public void leaveFUEMode() {
		settingsButton.touchable = true;
		buyButton.touchable = true;
		menuOpenButton.touchable = true;
		menuCloseButton.touchable = true;
		
		if (highlightedButton != null) {
			highlightedButton.remove();
			highlightedButton.disable();
		}
		
		if (menuIconContainer != null) 
			menuIconContainer.disableFUEMode();	
	}

	public void addActor(Actor actor) {
		uiGroup.addActor(actor);
	}

	/**
	 * Exactly one of the two menu buttons is attached at a time, chosen by whether the menu is
	 * rolled down.
	 */
	public void flipMenuButton(boolean rolledDown) {
		if (rolledDown) {
			menuOpenButton.remove();
			uiGroup.addActor(menuCloseButton);
		} else {
			menuCloseButton.remove();
			uiGroup.addActor(menuOpenButton);
		}
	}
}

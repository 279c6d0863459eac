/*
 * Builds the game's modal popups and runs them on the stage. Each dialog carries a full-screen
 * backdrop image, a background picture and optional paged content groups, and it grows in and
 * shrinks out with a scale-and-move animation. Named click behaviours are kept in a map, so
 * configuration code can fetch them by string through getActionCallback and attach them to
 * buttons. Only one dialog is current at a time: show either displays the dialog and records it on
 * the application, or queues it in PopupManager. When the shrink animation of hide completes, the
 * current dialog is cleared and the next queued dialog is shown.
 */
package com.bradetro.slots.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.interpolators.AnticipateInterpolator;
import com.badlogic.gdx.scenes.scene2d.interpolators.OvershootInterpolator;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.configs.TournamentManager;
import com.bradetro.slots.model.DialogCallbackHandler;
import com.bradetro.slots.model.SlotMenuEntity;
import com.bradetro.slots.model.Tournament;
import com.bradetro.slots.notification.SlotsEventManager;
import com.bradetro.slots.user.User;
import com.bradetro.slots.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class ModalDialog extends Window {


	/**
	 * Called only from delete, after the dialog and its backdrop leave the stage; hide never calls
	 * it.
	 */
	private DialogCallbackHandler callback;

	/**
	 * Becomes true when the pop-in animation started by show completes; nothing in this class sets
	 * it back to false.
	 */
	public boolean isShown = false;

	protected SlotsApplication app;

	private String name;

	/**
	 * Maps a config flag name to every toggle button built for it by makeConfigListener, so that
	 * updateConfig can re-check the others; createBaseUI recreates it empty.
	 */
	private HashMap<String, ArrayList<Button>> configFlagMapper;

	private Button closeButton;

	/**
	 * Chooses between the large and small background images; the first constructor keeps the
	 * default of true.
	 */
	private boolean isLarge = true;

	/**
	 * Extra values handed to the dialog; the UNLOCK and PayToUnlockConfirm listeners read
	 * "unlockImage" from it. Only the second constructor assigns it.
	 */
	public Properties properties;

	/**
	 * Pages are numbered from 1; page 0 in addActorToPage means the dialog itself rather than a
	 * page.
	 */
	int currentPage;
	private int maxPage;

	/**
	 * Holds one group of actors per page number; turnPage detaches the group of the page being
	 * left and attaches the group of the new page.
	 */
	private HashMap<Integer, Group> pages;


	private HashMap<String, ClickListener> clickMap;

	/**
	 * Read from configuration in createBaseUI and used as the animation durations by show and
	 * hide.
	 */
	float popInTime;
	float popOutTime;

	/**
	 * A backdrop sized to the reference screen at the origin; show puts it on the stage just
	 * before the dialog, so it lies beneath the dialog and covers the screen.
	 */
	private Image invisibleActor;

	/**
	 * turnPage removes leftButton on page 1 and rightButton on the last page, and adds each back
	 * when paging away from that end.
	 */
	public Button leftButton;

	public Button rightButton;

	/**
	 * The dialog is fixed at 600x400. The size is set before createBaseUI because createBaseUI
	 * centres on it: x = 400 - 300 = 100 and y = 240 - 200 = 40. The 600 width also triggers the
	 * -100 background offset.
	 */
	public ModalDialog(SlotsApplication app, String name) {
		super("", new WindowStyle(app.getResourceManager().getFont("cooper18.fnt"),
				Color.WHITE, null));

		this.app = app;
		this.height = 400;
		this.width = 600;
		this.name = name;
		createBaseUI(name);
		closeButton = app.config.configButton("CloseButton");
		closeButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
			}
		});
		addActor(closeButton);
	}

	/**
	 * The dialog is 800x600 and starts on page 1 of 1. The listeners are registered before
	 * createBaseUI(""), and the name stays unset until setName is called. Centring gives x = 400 -
	 * 400 = 0 and y = 240 - 300 = -60.
	 */
	public ModalDialog(final SlotsApplication app, boolean large, Properties properties) {
		super("", new WindowStyle(app.getResourceManager().getFont("cooper18.fnt"),
				Color.WHITE, null));
		this.app = app;
		isLarge = large;
		this.properties = properties;
		width = 800;
		height = 600;
		currentPage = 1;
		maxPage = 1;
		pages = new HashMap<Integer, Group>();
		clickMap = new HashMap<String, ClickListener>();

		// Hides this dialog, then opens the offer wall with a fixed payload string.
		clickMap.put("FreeCoins", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				String devPayLoad   =   "others| | | ";
				SlotsApplication.tapjoyInstance.displayTapjoyOfferWall(devPayLoad);
			}
		});

		// Launches the rating intent, then records on playerData that the player was sent to rate.
		clickMap.put("RateApp", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				SlotsApplication.intentSender.rateApp();
				app.playerData.setRateAppFlag(true);

			}
		});

		// Opens another game through intentSender after hiding.
		clickMap.put("UpgradeApp", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				SlotsApplication.intentSender.goToGame("com.velvivia.millionaireslots");
			}
		});


		// hide clears the current dialog only when its shrink animation completes, so this dialog
		// is still current when dialog.show() runs. The new dialog is therefore queued in
		// PopupManager and appears once the shrink ends. The same holds for every listener here
		// that shows a dialog right after hide, unless that dialog is named NoConnection.
		clickMap.put("Debug", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				DebugDialog dialog = new DebugDialog(app);
				hide();
				dialog.show();
			}
		});

		clickMap.put("BuyCoins", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				app.showCoinDialog();
			}
		});

		clickMap.put("Close", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
			}
		});

		// Returns to the machine menu. While the tournament first-use flow is active, it enables
		// FUE mode and skips the sale popup. Otherwise the sale popup is offered only if the
		// configured sale window has started and the popup was not already displayed.
		clickMap.put("CustomClose", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				app.showMachineMenu();
				boolean showSalePopUp = true;

				if (app.tournamentFUEActive) {
					app.enableFUEMode();
					showSalePopUp = false;
				}

				if (showSalePopUp &&
						Utility.hasSaleStarted(app.config.getLongConfig("SaleOnTime"), app.config.getLongConfig("SaleOnDuration"))
						&& !app.isSalePopUpDisplayed) {
					app.showSalePopUp();
				}
			}
		});

		// The coin amount and price come from configuration, while the product id is fixed.
		clickMap.put("buyBundlePack", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				app.buyCoins (app.config.getConfig("BundlePlanCoins"), app.config.getConfig("BundlePlanPrice"), "mil_slots_bundle_sale_plan");
			}
		});

		// Behaves like Close: it plays the click sound and hides.
		clickMap.put("InstallOrOpen", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
			}
		});

		// Shows the bundle sale dialog once the bundle window has started, otherwise the wait
		// notice; either one is queued behind this dialog.
		clickMap.put("BuyOrWait", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				if(Utility.hasSaleStarted(app.config.getLongConfig("BundlePackStartTime"), app.config.getLongConfig("BundlePackDuration"))){
					app.config.makeBundleSaleDialog().show();
				}
				else{
					app.config.makeDialog("WaitTillBundleSalePopup", null).show();
				}	
			}
		});

		// Opening the tournament dialog ends the tournament first-use flow: the flag is cleared
		// and FUE mode is disabled.
		clickMap.put("ShowTournamentDialog", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				ModalDialog dialog = app.config.makeDialog("TournamentDialog", null);
				dialog.show();
				if (app.tournamentFUEActive) {
					app.tournamentFUEActive = false;
					app.disableFUEMode();
				}
			}
		});

		// This listener does not hide; it closes any connection error dialog and drops the
		// reference before the device app exits.
		clickMap.put("Exit", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				// Kill the connection error dialog if it exists
				if (app.connectionErrorDialog != null) {
					app.connectionErrorDialog.hide();
					app.connectionErrorDialog = null;
				}
				SlotsApplication.deviceApp.exit();
			}
		});

		// The dialog always hides, but the machine menu is shown only when the application allows
		// switching to it.
		clickMap.put("MainMenu", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				if (app.canSwitchToMainMenu())
					app.showMachineMenu();
			}
		});
		// The page arrows step by one; turnPage ignores steps past the first or last page.
		clickMap.put("PageLeft", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				turnPage(-1);
			}
		});

		clickMap.put("PageRight", new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				turnPage(1);
			}
		});

		// The clicked button's name is the tournament key. A fee above the balance shows NoCoins:
		// fee 500 with a balance of 400 shows NoCoins, while a balance of 500 reaches the confirm
		// menu. An unknown name does nothing, and this listener neither plays a sound nor hides.
		clickMap.put("JOIN",  new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				if (actor instanceof Button) 
				{
					Button button = (Button)actor;
					String machineName = actor.name;
					Tournament tData = TournamentManager.tournamentMap.get(machineName);
					if (tData != null && tData.enrollFee > app.playerData.getMoney()) {
						app.config.makeDialog("NoCoins", null).show();
					}
					else if (tData != null) {
						tData.enterConfirmMenu(button);
					}
				}
			}
		});

		// Enrolment uses the button name, and the enter event is logged only when that name is a
		// known tournament.
		clickMap.put("CONFIRM",  new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				if (actor instanceof Button) 
				{
					String machineName = actor.name;
					System.out.println("Machine name is " + machineName);
					User.enrollForTournament(machineName);
					Tournament tData = TournamentManager.tournamentMap.get(machineName);
					if (tData != null) {
						SlotsEventManager.logTournamentEnterEvent(tData.machineName, tData.tournamentId);
					}
				}
			}
		});

		clickMap.put("RULES",  new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				ModalDialog dialog = app.config.makeTournamentRulesDialog();
				dialog.show();
			}
		});

		// Only hides, and only when the source actor is a Button.
		clickMap.put("HotFinish",  new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				if (actor instanceof Button) 
				{
					System.out.println("Showing Hot slot finish popup");
					hide();
				}
			}
		});

		// The properties are read from the clicked actor's parent, so this works only when the
		// button is a direct child of a ModalDialog rather than inside a page group. The first
		// three characters of "unlockImage" are dropped to recover the machine name, matching the
		// "btn" prefix written by showUnlockConfirmationPopUp.
		clickMap.put("UNLOCK",  new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();

				//Get the properties passed to alert.
				Actor dialog = actor.parent;
				if (dialog instanceof ModalDialog ) {
					Properties properties = ((ModalDialog) dialog).properties;

					if (properties.containsKey("unlockImage")) {
						String machineName = properties.getProperty("unlockImage").substring(3);
						showUnlockConfirmationPopUp(machineName);
					}
				}
			}
		});

		// The unlocked list is a bar-delimited preference, and null is treated as "|". For
		// example, with "|Abracadabra|" stored, machine "Zeus" and price 300 on 1000 coins, the
		// split yields "" and "Abracadabra" with no match. The preference becomes
		// "|Abracadabra|Zeus|" and the money becomes 700. A machine already in the list changes
		// nothing and costs nothing.
		clickMap.put("PayToUnlockConfirm",  new ClickListener() {

			@Override
			public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				hide();
				//Get the properties passed to alert.
				Actor dialog = actor.parent;
				if (dialog instanceof ModalDialog ) {
					Properties properties = ((ModalDialog) dialog).properties;

					if (properties.containsKey("unlockImage")) {
						String machineName = properties.getProperty("unlockImage").substring(3);

						//customized machine name :e.g abracadabra is changed to Abracadabra
						String  machine = machineName.substring(0, 1).toUpperCase() + machineName.substring(1);

						int unlockPrice = app.config.getMachineInt(machine, "UnlockPrice");
						//update the unlocked machine in user preference
						String unlockedMachines = User.getPreference("UnlockedMachines");
						if(unlockedMachines ==null){
							unlockedMachines = "|";
						}
						float userMoney = app.playerData.getMoney();
						float newMoney = userMoney - unlockPrice;

						//compare the unlocked machineName with machineName
						boolean alreadyUnlocked = false;
						for(String unlocked : unlockedMachines.split("\\|"))
						{
							if(machine.equals(unlocked))
							{
								alreadyUnlocked = true;
							}
						}

						if(alreadyUnlocked==false)
						{
							User.setPreference("UnlockedMachines", unlockedMachines+machine+"|");
							app.playerData.setMoney(newMoney);

							// The name is compared ignoring case, and the last matching entity
							// wins.
							SlotMenuEntity requiredMachine = null;
							for(SlotMenuEntity e:app.config.getSlotMenuEntities())
							{
								if(e.machineName.equalsIgnoreCase(machine))
								{
									requiredMachine = e;
								}
							}

							//enabled this machine to unblock the image and be a tappable
							requiredMachine.enabled = true;
							requiredMachine.tappable = true;
							requiredMachine.isPurchased = true;
							SlotsEventManager.logPayToUnlock(machine, unlockPrice);

							// After unlocking, tournaments for this machine become eligible and
							// the header shows the new balance.
							app.config.tournamentManager.addElgibleTournamentForMachine(requiredMachine.machineName);

							// Update the common header
							app.commonHeader.refreshPlayerData();
						}
						System.out.println("Unlocked Machines are : "+User.getPreference("UnlockedMachines"));
					}
				}
			}
		});
		createBaseUI("");
	}
	/**
	 * Calls turnPage(-1) once per page past the first, so page 3 takes two calls; the arrow
	 * buttons are updated exactly as with manual paging.
	 */
	public void turnToFirstPage() {
		int numScroll = currentPage - 1;
		for (int i = 0; i < numScroll; i++)
			turnPage(-1);
	}

	/**
	 * Trace with maxPage 3: going from 1 to 2 adds leftButton, going from 2 to 3 removes
	 * rightButton, and going from 3 back to 2 adds rightButton again. With maxPage 2, the single
	 * step from 1 to 2 both adds leftButton and removes rightButton.
	 */
	public void turnPage(int delta) {
		if ((currentPage == 1 && delta == -1) || (currentPage == maxPage && delta == 1))
			return;
		Group pageGroup = pages.get(currentPage);
		if (pageGroup != null)
			removeActor(pageGroup);

		currentPage += delta;
		if (currentPage == 1 && leftButton != null)
			removeActor(leftButton);
		if (currentPage == 2 && delta == 1)
			addActor(leftButton);

		if (currentPage == maxPage && rightButton != null)
			removeActor(rightButton);
		if (currentPage == (maxPage - 1) && delta == -1)
			addActor(rightButton);

		Group newPageGroup = pages.get(currentPage);
		if (newPageGroup != null)
			addActor(newPageGroup);
	}

	public void setCallback(DialogCallbackHandler callback) {
		this.callback = callback;
	}

	/**
	 * Properties.put accepts any value, but getProperty, which the unlock listeners use, returns
	 * null for values that are not Strings.
	 */
	public void addProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * Page 0 puts the actor directly on the dialog, so it stays visible on every page. Other pages
	 * get a lazily created group that is attached only by turnPage, and maxPage grows so paging
	 * can reach the new page.
	 */
	public void addActorToPage(Actor actor, int page) {
		if (page == 0)
			addActor(actor);
		else {
			if (pages.get(page) == null)
				pages.put(page, new Group());
			pages.get(page).addActor(actor);			
		}
		if (page > maxPage)
			maxPage = page;
	}
	public Button createDebugButton(String text, int x, int y) {
		Button button = app.createButton(text);
		button.x = x;
		button.y = y;
		button.height = 30;
		button.width = 180;
		addActor(button);
		return button;
	}

	/**
	 * The label is always 400x100 and centred horizontally; on a 600-wide dialog, x = 300 - 200 =
	 * 100.
	 */
	public void createCenteredLabel(String text, int y, int width, int height) {

		Label label = new Label(text, app.labelStyle);

		label.setAlignment(1, 1);
		label.width = 400;
		label.height = 100;
		label.x = this.width / 2 - label.width / 2;
		label.y = y;
		label.setWrap(true);
		addActor(label);

	}

	/**
	 * Builds a separate window holding the same background choice and offset; the result is not
	 * added to this dialog.
	 */
	public Window createWindow1() {
		WindowStyle ws = new WindowStyle(app.getResourceManager().getFont("cooper18.fnt"),
				Color.WHITE, null);

		Window w = new Window("", ws);

		Image bg;

		if (isLarge)
			bg = app.config.configPackImage("DialogBackground");
		else
			bg = app.config.configPackImage("DialogBackgroundSmall");


		if (width == 600) {
			bg.x -= 100;
			bg.y -= 100;
		}
		
		w.addActor(bg);

		return w;
	}
	
	/**
	 * On a 600-wide dialog, the background is shifted 100 left and 100 down.
	 */
	public void setBackGroud() {
		
		Image bg;

		if (isLarge)
			bg = app.config.configPackImage("DialogBackground");
		else
			bg = app.config.configPackImage("DialogBackgroundSmall");
		
		if (width == 600) {
			bg.x -= 100;
			bg.y -= 100;
		}
		
		addActor(bg);

	}

	/**
	 * Reads the animation times, resets the flag-button map and adds the background before the
	 * backdrop, so the backdrop child is added after it. Centres the dialog on the point (400,
	 * 240) using the current width and height.
	 */
	public void createBaseUI(String title) {

		popInTime = app.config.getFloatConfig("DialogPopInTime");
		popOutTime = app.config.getFloatConfig("DialogPopOutTime");

		configFlagMapper = new HashMap<String, ArrayList<Button>>();
		
		setBackGroud();

		x = 400 - width / 2;
		y = 240 - height / 2;

		invisibleActor = new Image (app.config.configTexture("BackdropTexture"));
		invisibleActor.height = SlotsApplication.REF_HEIGHT;
		invisibleActor.width = SlotsApplication.REF_WIDTH;
		invisibleActor.x = 0;
		invisibleActor.y = 0;
		addActor(invisibleActor);
	}

	/**
	 * A NoCoins dialog first makes the application close a current TournamentDialog. Then, if any
	 * dialog is still current, this one is queued, unless it is NoConnection, which empties the
	 * queue and shows at once. The dialog starts at the centre at scale 0.01 and grows to full
	 * size while moving to its centred corner; for 800x600, the corner is (0, -60).
	 */
	public void show() {
		// Only 1 dialog should be allowed at a time.
		if (app.getCurrentDialog() != null && app.getCurrentDialog().getName().equals("TournamentDialog") && getName().equals("NoCoins")) {
			app.closeCurrentDialog();
		}

		if (app.getCurrentDialog() != null){
			/*
			 * The No Connection popup is shown right away and all other queued popups are removed
			 */
			if(!getName().equals("NoConnection"))
			{
				System.out.println("Dialog "+getName()+" added to the popup queue");
				PopupManager.getInstance().addPopuptoQueue(this);
				return;
			}
			else
				PopupManager.getInstance().clearQueue();
		}
		app.stage.addActor(invisibleActor);
		app.playUISound("DialogShow");
		app.playEffect(name);
		app.setCurrentDialog(this);
		x = 400.0f;
		y = 240.0f;
		scaleX = 0.01f;
		scaleY = 0.01f;

		final float targetX = 400.0f - width / 2;
		final float targetY = 240.0f - height / 2;



		app.stage.addActor(this);

		ScaleTo scale = ScaleTo.$(1.0f, 1.0f, popInTime);
		float overshootFactor = 1.0f;
		scale.setInterpolator(OvershootInterpolator.$(overshootFactor));

		MoveTo move = MoveTo.$(targetX, targetY, popInTime);
		move.setInterpolator(OvershootInterpolator.$(overshootFactor));

		Parallel overgrow = Parallel.$(scale, move);

		overgrow.setCompletionListener(new OnActionCompleted() {
			@Override
			public void completed(Action action) {
				isShown = true;
			}
		});

		action(overgrow);
	}

	// Removes the dialog immediately, without animation
	public void delete() {

		// Unlike hide, this neither clears the current dialog nor pulls the next popup from the
		// queue.
		app.stage.removeActor(this);
		app.stage.removeActor(invisibleActor);

		if (callback != null)
			callback.onDialogFinished();
	}

	/**
	 * The backdrop is removed at once while the dialog shrinks to zero toward the centre, and the
	 * dialog itself stays on the stage at scale zero. On completion, the current dialog is cleared
	 * first, so the next queued popup's show finds no current dialog and displays directly.
	 */
	public void hide() {
		ScaleTo scale = ScaleTo.$(0.0f, 0.0f, popOutTime);
		float anticipateFactor = 1.0f;
		scale.setInterpolator(AnticipateInterpolator.$(anticipateFactor));

		float targetX = 400.0f;
		float targetY = 240.0f;

		MoveTo move = MoveTo.$(targetX, targetY, popOutTime);
		move.setInterpolator(AnticipateInterpolator.$(anticipateFactor));

		Parallel shrink = Parallel.$(scale, move);

		shrink.setCompletionListener(new OnActionCompleted() {
			@Override
			public void completed(Action action) {
				app.setCurrentDialog(null);
				// Show the top popup from the queue
				if (!PopupManager.getInstance().isQueueEmpty()) {
					PopupManager.getInstance().printQueue();
					ModalDialog nextPopup = PopupManager.getInstance().getNextPopup();
					if (nextPopup != null) {
						nextPopup.show();
					}
				}
			}
		});

		action(shrink);

		invisibleActor.remove();
	}

	/**
	 * Returns null for an action name that has no registered listener.
	 */
	public ClickListener getActionCallback(String action) {

		return clickMap.get(action);

	}

	public void setName(String str) {
		name = str;
	}

	/**
	 * The string has the form "<flag> +" or "<flag> -", and any second token other than "+" means
	 * false. The button is checked when the stored flag differs from that value, so "Sound +" with
	 * the flag already true leaves the button unchecked. The button is also recorded for
	 * updateConfig.
	 */
	public ClickListener makeConfigListener(String str, Button btn) {
		String tokens[] = str.split(" ");
		String configName = tokens[0];
		boolean value = false;
		if (tokens[1].contentEquals("+"))
			value = true;

		// The Default Setting: if the functionality is enabled, then turn off
		// the ability to enable the function (button is not checked), otherwise turn it on;
		btn.setChecked(app.playerData.getConfigFlag(configName) != value);

		ArrayList<Button> buttons = configFlagMapper.get(configName);
		if (buttons == null) {
			buttons = new ArrayList<Button>();
			configFlagMapper.put(configName, buttons);
		}

		buttons.add(btn);
		return new ToggleListListener(app, configName, value);
	}

	/**
	 * Sets every other button registered for this flag to checked, leaving only the clicked one as
	 * it is.
	 */
	public void updateConfig(String configName, Button clicked) {
		ArrayList<Button> buttons = configFlagMapper.get(configName);
		for (Button b : buttons)
			if (b != clicked)
				b.setChecked(true);
	}

	public String getName() {
		return name;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Each frame, the three named dialogs refresh their countdown label to start + duration -
		// server time. A start of 1000 with duration 3600 at time 2000 gives 2600. Each requires a
		// child label named timerText or FreetimerText.
		super.draw(batch, parentAlpha);

		if (getName().equals(SlotsApplication.COIN_SALE_DIALOG)){
			long saleDuration = app.config.getLongConfig("SaleOnDuration");
			long saleOnTime = app.config.getLongConfig("SaleOnTime");

			long currentTime = User.getCurrentEpochTimeOnServer();

			Label timer = (Label)findActor("timerText");
			timer.setText(Utility.getTimeText(saleOnTime + saleDuration - currentTime));
		}
		if (getName().equals(SlotsApplication.FREE_MACHINE_DIALOG)){
			long FreeMachineDuration = app.config.getLongConfig("FreeMachineActiveDuration");
			long FreeMachineTime = app.config.getLongConfig("FreeMachineActiveTime");

			long currentTime = User.getCurrentEpochTimeOnServer();

			Label timer = (Label)findActor("FreetimerText");
			timer.setText(Utility.getTimeText(FreeMachineTime + FreeMachineDuration - currentTime));
		}
		if (getName().equals(SlotsApplication.BUNDLE_SALE_DIALOG)){
			long saleDuration = app.config.getLongConfig("BundlePackDuration");
			long saleOnTime = app.config.getLongConfig("BundlePackStartTime");

			long currentTime = User.getCurrentEpochTimeOnServer();

			Label timer = (Label)findActor("timerText");
			timer.setText(Utility.getTimeText(saleOnTime + saleDuration - currentTime));
		}

	}
	/** 
	 * Show Unlock confirmation PopUp
	 */  
	private void showUnlockConfirmationPopUp(String machineName)
	{
		// The balance must strictly exceed the price to reach PayToUnlockConfirm: 500 against 500
		// leads to PayToUnlockBuy. Both alerts store "btn" plus the lowercased name, which the
		// listeners strip back off, and literal "\n" sequences in the config text become real line
		// breaks.
		Properties properties = new Properties();
		int money = Integer.parseInt(User.getMoney());
		System.out.println("User's Balance : "+money + " , Machine Name = "+machineName);
		//customized machine name :e.g abracadabra is changed to Abracadabra
		String  machine = machineName.substring(0, 1).toUpperCase() + machineName.substring(1);
		System.out.println("Customized machine Name = "+machine);
		System.out.println("Already unlocked machines are : "+User.getPreference("UnlockedMachines") );
		int unlockPrice = app.config.getMachineInt(machine, "UnlockPrice");

		ModalDialog alert = null;
		if (money > unlockPrice ){
			properties.setProperty("alertTitle",app.config.getConfig("PayToUnlockAlertTitle"));
			properties.setProperty("alertText",String.format(app.config.getConfig("PayToUnlockIntro"),unlockPrice).replace("\\n", "\n"));
			properties.setProperty("unlockImage", "btn"+machineName.toLowerCase());
			alert = app.config.makeDialog("PayToUnlockConfirm", properties);
		}else{
			properties.setProperty("alertTitle",app.config.getConfig("PayToUnlockBuyAlertTitle"));
			properties.setProperty("alertText",app.config.getConfig("PayToUnlockBuyIntro").replace("\\n", "\n"));
			properties.setProperty("unlockImage", "btn"+machineName.toLowerCase());
			alert = app.config.makeDialog("PayToUnlockBuy", properties);
		}
		alert.show(); 
	}
}

/*
 * Runs one five-reel slot machine screen. The constructor reads the per-machine config, textures,
 * reel strips, pay lines and line meshes, then builds the footer UI. update() advances the reels,
 * stop counters, free spins, mini game and hold buttons each frame. render() draws the reel
 * window, line meshes, side badges and win highlights, then handles the hot-machine timer. A paid
 * or free spin starts in startSpin, the reels stop once their sorted counters run out or a hold is
 * pressed, and onSpinComplete scores the active lines, awards scatter spins and updates mastery,
 * tournament, money and level. Shared flags such as isSpinning, inFreeSpinMode, needMiniGame and
 * inMiniGame fix the order of these steps across frames.
 */
package com.bradetro.slots.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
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
import com.bradetro.slots.configs.TournamentManager;
import com.bradetro.slots.model.BettingLine;
import com.bradetro.slots.model.DialogCallbackHandler;
import com.bradetro.slots.model.SlotMenuEntity;
import com.bradetro.slots.model.SlotWheel;
import com.bradetro.slots.model.Symbol;
import com.bradetro.slots.model.Tournament;
import com.bradetro.slots.notification.SlotsEventManager;
import com.bradetro.slots.user.User;
import com.bradetro.slots.util.Utility;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Properties;

public class SlotGameScreen implements Screen {
    
    /**
     * Dialog name passed to makeDialog when the pay table is first built.
     */
    public final static String PAY_TABLE_NAME = "PayTableDialog";   
    /**
     * Preference key read in checkForLevelUp; while it still holds the default "none", reaching
     * level 2 sets the tournament intro flag.
     */
    private static final String TOURNAMENT = "active_tournament";
    
    private SlotsApplication app;
    private String name;
    private String lowerName;
    
    // Config values
    private float totalFreeSpinWait;
    /**
     * Row pitch in virtual pixels, symbol height plus margin, so a win highlight for row r is
     * drawn at r times this value.
     */
    private float symbolHeight;
    /**
     * Reel i gets base + i*spacing + random*randomness seconds; with base 1, spacing 0.3 and
     * randomness 0.2, reel 2 spins for 1.6 to 1.8 seconds.
     */
    private float baseSpinTime;
    private float spinTimeSpacing;
    private float spinTimeRandomness;
    /**
     * Texture pack loaded only when the pay table is opened for the first time.
     */
    private String menuPackName;
    /**
     * Experience gained per coin of total bet, applied in startSpin to free spins as well.
     */
    private float xpPerBet;
    /**
     * Per-line bet steps that the bet buttons walk through by index; filled from a space-separated
     * config string.
     */
    private float[] betIncrements;
    /**
     * Both set only when a spin starts: the direction is zeroed and the anchor takes the current
     * per-line bet.
     */
    private float lastBetDirection;
    private float anchorBet;
    
    // Texture definitions
    private String texturePackName;
    /**
     * Region sets handed to the Symbol objects built in configureSymbols, one set per symbol type.
     */
    private TextureAtlas.AtlasRegion[] stdSymbolRegions;
    private TextureAtlas.AtlasRegion[] scatterSymbolRegions;
    private TextureAtlas.AtlasRegion[] bonusSymbolRegions;
    private TextureAtlas.AtlasRegion[] wildSymbolRegions;
    private Texture bgTexture;
    private Texture shadeTexture;
    private Texture highlightTexture;
    /**
     * Countdown for the highlighted win line; it starts at a fifth of winFrameTime, so the first
     * switch to the next winning line comes early.
     */
    private float currentWinFrameTime;
    private float highlightWidth;
    private float highlightHeight;
    /**
     * Line width in pixels; each mesh quad reaches half of it above and below the line's centre.
     */
    private int lineThickness;
    /**
     * Side badge regions, lit and greyed; lineRegions holds 16 cells cut from a 4x4 grid of the
     * line texture.
     */
    private TextureRegion[] lineSymbolRegions;
    private TextureRegion[] lineSymbolRegionsGrey;
    private TextureRegion[] lineRegions;
    
    /**
     * Reel window size and offsets in the 800x480 virtual space set up by viewMatrix.
     */
    private static final int WHEEL_AREA_HEIGHT = 355; // pixels of screen area below menu for wheels
    private static final int WHEEL_AREA_WIDTH = 704; // pixels of screen width between the side margins for wheels
    /**
     * Bottom edge of the reel window; both the background draw and the scissor box start here.
     */
    private static final int WHEEL_AREA_MARGIN_BOTTOM = 65;
    private static final int WHEEL_AREA_MARGIN_TOP = 60;
    private static final int WHEEL_AREA_MARGIN_LEFT = 48;
    private static final int WHEEL_AREA_MARGIN_RIGHT = 48;
    
    /**
     * Size and margins of the numbered side badges, shared by renderLineSymbols and
     * getLineSymbolCenterY so that line endpoints meet the badge centres.
     */
    private static final int LINE_SYMBOL_SIZE = 38;
    private static final int LINE_SYMBOL_TOP_MARGIN = 4;
    private static final int LINE_SYMBOL_LEFT_MARGIN = 4;
    private static final int LINE_SYMBOL_RIGHT_MARGIN = 6;
    
    /**
     * Owned by this screen and disposed in dispose().
     */
    private final SpriteBatch spriteBatch;
    /**
     * Orthographic 800x480 projection, so all drawing below uses virtual coordinates whatever the
     * real screen size.
     */
    private final Matrix4 viewMatrix = new Matrix4();
    
    /**
     * formatMoney picks the grouped whole-number format for amounts of 100 and up and the
     * two-decimal format below that.
     */
    private DecimalFormat smallBetFormatter = new DecimalFormat(",##0.00");
    private DecimalFormat largeBetFormatter = new DecimalFormat("###,##0");
    
    /**
     * Text is rewritten by getProgressFactor each time the mastery bar is refreshed.
     */
    private Label MasteryAmountLabel;
        
    // Sounds
    private Music spinMusic;
    /**
     * Stays null when both load attempts in setupSounds fail, so every use checks for null first.
     */
    private Sound winSound;
    
    // State variables
    private boolean isSpinning = false;
    /**
     * While true, update and render hand off to miniGameScreen and uiGroup is off the stage.
     */
    private boolean inMiniGame = false;
    /**
     * Set by determineWin when a line shows three or more bonus symbols; cleared only by
     * startMiniGame.
     */
    private boolean needMiniGame = false;
    /**
     * Set once the last free spin has been scored, so the mini game can wait until the scatter
     * dialog is gone.
     */
    private boolean isLastSpin = false;
    
    // Regular slot states
    private int totalStandardSymbols = 9;
    private int scatterSymbolIndex = totalStandardSymbols;
    private int bonusSymbolIndex = totalStandardSymbols+1;
    private int wildSymbolIndex = totalStandardSymbols+2;
    /**
     * While true, render draws winning-line highlights, and renderBettingLines draws only the
     * lines that won.
     */
    private boolean inWinAnimation;
    /**
     * Index into lines of the winning line currently highlighted.
     */
    private int currentWinAnimationLine = 0;
    /**
     * Seconds each winning line stays highlighted; replaced from config in the constructor.
     */
    private float winFrameTime = 2;
    
    // Free spin mode
    private int freeSpinsLeft = 0;
    /**
     * Stays true from the first scatter award until a spin completes with no free spins left.
     */
    private boolean inFreeSpinMode;
    /**
     * Lines in the current spin holding three or more bonus symbols; reset in startSpin and used
     * to pick the mini-game multiplier.
     */
    private int bonusLinesFound;
    /**
     * Money gathered across one run of free spins; shown in the Scatter dialog at the end.
     */
    private float freeSpinMoneyWon;
    
    // Menu
    private Group uiGroup;
    /**
     * All seven bet buttons are locked and unlocked together by setAllButtonUntouchable and
     * setAllButtonTouchable.
     */
    private Button spinButton;
    private AtlasAnimator hotSpinButton;    
    private Button maxLinesButton;
    private Button payTableButton;
    private Button betDownButton;
    private Button betUpButton;
    private Button linesDownButton;
    private Button linesUpButton;
    
    private Label winLabel;
    private Label totalBetLabel;
    private Label linesLabelLabel;
    private Label betLabelLabel;

    private String winString;
    private String totalBetString;

    private Image betLabelBox;
    private Label betAmountLabel;
    private Image linesLabelBox;  
    private Label linesAmountLabel;
    
    /**
     * Line meshes are drawn only while true; cleared when a spin starts and set again on a win or
     * a lines change.
     */
    private boolean showLines = true;
    /**
     * Count of active pay lines; only lines[0..numLines-1] are scored and drawn, and
     * changeNumLines keeps it between 1 and getMaxBetLines().
     */
    private int numLines;
    private BettingLine[] lines;
    /**
     * Nine x stops for the line meshes: two on the left side, five reel centres and two on the
     * right side.
     */
    private float[] lineSide;
    /**
     * One prebuilt mesh per pay line, filled by constructLineMeshes.
     */
    private Mesh[] lineMeshes;
    private short[] lineMeshIndices;
    /**
     * Seconds that update waits after the last free spin's reels stop before scoring it; reset to
     * 2 after each run of free spins.
     */
    private float ScatterPopupWait=2;
    /**
     * Pay line count from config; setupTournamentMode narrows it to the tournament limit and
     * resetEnrolledTournament restores lines.length.
     */
    private int maxLines = 10;
    /**
     * Entry i is the 1-based line number whose badge sits in row i of the left column; the right
     * array does the same for the right column.
     */
    private int[] leftLineSymbolOrder = new int[] { 4, 9, 2, 6, 1, 7, 3, 8, 5 };
    private int[] rightLineSymbolOrder = new int[] { 4, 8, 2, 6, 1, 7, 3, 9, 5 };

    // Reels
    private int slotWheels = 5;
    private SlotWheel[] wheel;
    private Symbol[] symbols;
    /**
     * Seconds left before each reel is told to stop; sorted ascending at spin start so the reels
     * stop from left to right.
     */
    private float[] counter;    
    /**
     * Free spins awarded for 3, 4 and 5 scatters, indexed by scatter count minus 3.
     */
    private int[] freeSpins = { 1, 2, 3 };
    /**
     * Mini-game multipliers indexed by bonus line count minus 1; entry 0 is never overwritten from
     * config.
     */
    private int[] bonusMultipliers = { 1, 4, 6 };
    /**
     * Free spins started in the current run, reported in the Scatter dialog.
     */
    private int scattersPlayed = 0;
    /**
     * Countdown before the next free spin starts; set to totalFreeSpinWait on an award and to 1
     * after each free spin starts.
     */
    private float freeSpinWait = 0;
    /**
     * Total free spins awarded in the current run, logged when the run ends.
     */
    private int scatterSpinCount=0;
    /**
     * Built on first use and kept, so its callback is attached only once.
     */
    private ModalDialog payTable;
    /**
     * Non-null once shown, so the tournament intro appears at most once for this screen.
     */
    private ModalDialog tournamentIntroDialog;
	/**
	 * Makes sure the hot-machine-finished dialog appears only once until the hot timer restarts.
	 */
	private boolean shownCoolpopup = false;
	/**
	 * Menu entry whose machineName matches this screen; render and the spin-end logging check it
	 * for null, while updateMastery and the free-spin branches of onSpinComplete read its fields
	 * directly.
	 */
	private SlotMenuEntity slotEntity = null;
	private boolean hotUIInitialized = false;
	private boolean tournamentPopupShown = false;
	/**
	 * When non-null, its maxBet and maxLines limit the bet and lines, and spin results feed its
	 * rank.
	 */
	private Tournament enrolledLiveTournament = null;
	private MiniGameScreen miniGameScreen;
	
	// Mastery state
	private String MachineMasteryKey;
    /**
     * Point thresholds for one, two and three stars; replaced from config in the constructor.
     */
    private int[] MachineMasteryValues = { 100, 5000, 10000 };
    private MasteryProgressBar MasteryBar;
    
    /**
     * The order of setup matters: symbol indices come before configureSymbols, the wheel array
     * before configureSymbols reads wheel.length, pay lines before their meshes, and numLines and
     * betAmount before createUI builds labels from them.
     */
    @SuppressWarnings("deprecation")
	public SlotGameScreen (SlotsApplication app, String machineName) {
        this.app = app;
        this.name = machineName;
        lowerName = name.toLowerCase();
                
        // Read configuration parameters
        totalFreeSpinWait = app.config.getFloatConfig("FreeSpinModeDelaySeconds");        
        symbolHeight = app.config.getIntConfig("SymbolHeight") + app.config.getIntConfig("SymbolMargin");
        baseSpinTime = app.config.getFloatConfig("BaseSpinSeconds");
        spinTimeSpacing = app.config.getFloatConfig("SpinSecondsSpacing");
        spinTimeRandomness = app.config.getFloatConfig("SpinSecondsRandomness");        
        menuPackName = "menu-" + machineName.toLowerCase() + ".txt";
        xpPerBet = app.config.getIntConfig("XpPerBetCoin");
        // A value of "0.5 1 2 5" yields {0.5, 1, 2, 5}.
        betIncrements = parseSpacedFloatList(app.config.getConfig("BetIncrements"));
        lastBetDirection = 0;
        anchorBet = 0;
        
        // Symbol config        
        totalStandardSymbols = app.config.getMachineInt(machineName, "StandardSymbolTotal");
        scatterSymbolIndex = totalStandardSymbols;
        bonusSymbolIndex = totalStandardSymbols + 1;
        wildSymbolIndex = totalStandardSymbols + 2;
            
        // Load texture packs
        texturePackName = app.config.getMachineParameter(machineName, "PackName");       
        // The pack must be added before its regions are looked up on the following lines.
        app.getResourceManager().addTexturePack(texturePackName);     
        String machine = machineName.toLowerCase();
        stdSymbolRegions        = app.getResourceManager().getPackRegions(machine + "symbol");
        scatterSymbolRegions    = app.getResourceManager().getPackRegions("scattersymbol" + machine);
        bonusSymbolRegions      = app.getResourceManager().getPackRegions("bonussymbol" + machine);
        wildSymbolRegions       = app.getResourceManager().getPackRegions("wildsymbol" + machine);
             
        // Config individual textures
        bgTexture           = configTexture("BackgroundTexture");
        shadeTexture        = configTexture("SlotShadeTexture");
        highlightTexture    = configTexture("HighlightTexture");        
        // Called only so these textures are loaded; the returned textures are not kept.
        configTexture("ArrowButtonTexture");
        configTexture("BoxTexture");
        Texture lineTexture       = configTexture("LineTexture");
        
        winFrameTime = app.config.getFloatConfig("WinHighlightFrameTime");
        // The first highlight switch comes after a fifth of the normal frame time.
        currentWinFrameTime = winFrameTime/5;
        highlightWidth = app.config.getIntConfig("WinHighlightWidth");
        highlightHeight = app.config.getFloatConfig("WinHighlightHeight");
        freeSpins[0]  = configInt("ThreeComboSpinsGiven");
        freeSpins[1]  = configInt("FourComboSpinsGiven");
        freeSpins[2]  = configInt("FiveComboSpinsGiven");
        // Only the two- and three-line multipliers come from config; the one-line entry stays 1.
        bonusMultipliers[1]  = app.config.getMachineInt(machineName, "BonusLines2Multiply");
        bonusMultipliers[2]  = app.config.getMachineInt(machineName, "BonusLines3Multiply");
        lineThickness = app.config.getIntConfig("BettingLineThickness");
        
        // Line symbol textures
        lineSymbolRegions = app.getResourceManager().getPackRegions("sideline");
        lineSymbolRegionsGrey = app.getResourceManager().getPackRegions("sideline-d");
        lineRegions = new TextureRegion[16];
        // Integer division picks the grid row: i = 5 gives v = (5/4)*0.25 = 0.25 and u =
        // (5%4)*0.25 = 0.25, a quarter-size cell from 0.25 to 0.5 on both axes.
        for (int i=0; i<16; i++) {
            float v = (i/4)*0.25f;
            float u = (i%4)*0.25f;
            lineRegions[i] = new TextureRegion(lineTexture, u, v, u + 0.25f, v + 0.25f);            
        }
        
        // Sets up the 800x480 virtual space with depth 0 to 1000 that all screen drawing uses.
        viewMatrix.setToOrtho2D( 0, 0, 800, 480, 0, 1000 );
        spriteBatch = new SpriteBatch();
        
        wheel = new SlotWheel[slotWheels];
        configureSymbols();
        configureBettingLines();
        
        // Shadows the field: SlotWheel gets the raw height and the margin separately, while the
        // field holds their sum.
        int symbolHeight = app.config.getIntConfig("SymbolHeight");
        int symbolMargin = app.config.getIntConfig("SymbolMargin");           
        
        for (int i=0; i<slotWheels; i++) {
            float[] reelStrip = app.config.getReelStrip(name, i);           
            wheel[i] = new SlotWheel(app, symbols, reelStrip, symbolHeight, symbolMargin);           
        }
        
        counter = new float[slotWheels];        
        
        // Tournament
        enrolledLiveTournament = TournamentManager.getEnrolledLiveTournamentForMachine(name);
        
        // Machine Mastery Configuration
      	MachineMasteryKey = name.toLowerCase()+"MasteryPts";
      	// Seeding "0" here is what lets updateMastery call Integer.parseInt on this preference
      	// without a default.
      	String MachineMastery = User.getPreference(MachineMasteryKey);
        if((MachineMastery == null )|| (MachineMastery.trim().equals("")) ){
        	User.setPreference(MachineMasteryKey,"0");
        }
        MachineMasteryValues[0] = app.config.getMachineInt(name, "1starMasteryPoints");
        MachineMasteryValues[1] = app.config.getMachineInt(name, "2starMasteryPoints");
        MachineMasteryValues[2] = app.config.getMachineInt(name, "3starMasteryPoints");
        
        // Betting state
        numLines = getMaxBetLines();
        
        updateBetAmountandIndex();
        app.playerData.lastBet = 0.5f;
        
        createUI();
        miniGameScreen =  new MiniGameScreen(app, machineName);
        
        setupSounds();
        // A later entry with the same machine name replaces an earlier one.
        for(SlotMenuEntity entity : app.config.getSlotMenuEntities()){
        	if(entity.machineName.equals(name)){
        		slotEntity = entity;
        	}
        }
        if(enrolledLiveTournament != null){
        	// Applies the tournament limits without the start popup.
        	setupTournamentMode(false);
        }
    }
    
    /**
     * The machine parameter names the texture file, which the resource manager loads and returns.
     */
    private Texture configTexture(String key) {
        String textureName = app.config.getMachineParameter(name, key);
        return app.getResourceManager().addTexture(textureName);
    }
    
    /**
     * Integer.parseInt throws NumberFormatException if the parameter is not a plain integer.
     */
    private int configInt(String key) {
        return Integer.parseInt(app.config.getMachineParameter(name, key));
    }

    /**
     * Starts at the smaller of the player's max bet and the top increment (or the tournament max),
     * finds its index by exact float match, then steps down while the total bet is at least half
     * the player's money. With increments {1,2,5}, maxBet 5, 10 lines and 60 coins: 50 >= 30 drops
     * to 2, then 20 < 30 stops. If no increment equals the start amount, betIndex keeps its old
     * value. Index 0 ends the loop even when the bet is still too large.
     */
    private void updateBetAmountandIndex(){
    	int max_index = betIncrements.length;
        betAmount = Math.min(app.playerData.maxBet, betIncrements[max_index-1]);
        if(enrolledLiveTournament != null){
        	betAmount = enrolledLiveTournament.maxBet;
        }
        for(int i=0;i<betIncrements.length;i++){
        	if(betAmount == betIncrements[i]){
        		betIndex =i;
        	}
        }
        while(numLines*betAmount >= app.playerData.getMoney()/2)
        {   
            System.out.println("Bet Amount: "+betAmount+" index: "+betIndex);
            
            if(betIndex == 0){
            	break;
            }else{
	            betAmount = betIncrements[--betIndex];
            }
        }
        
    	System.out.println("Bet Amount: "+betAmount+" index: "+betIndex);
            
        
    }
    
    /**
     * Splits on single spaces, so a doubled space yields an empty token and Float.parseFloat
     * throws.
     */
    private float[] parseSpacedFloatList(String spacedFloatList) {
        String[] floatStrings = spacedFloatList.split(" ");
        float[] floats = new float[floatStrings.length];
        for (int i=0; i<floats.length; i++) {
            floats[i] = Float.parseFloat(floatStrings[i]);
        }
        return floats;
    }

    /**
     * Loads only what is still missing, so calling it again does not reload. A failed sound load
     * is retried once and then leaves winSound null.
     */
    public void setupSounds() {
        if (winSound == null) {
            String soundPath = app.config.getMachineParameter(name, "WinSound");
            try {
                winSound = Gdx.audio.newSound(app.openExternal(soundPath, true));
            }catch(Exception e){
          	  Gdx.app.log("Sound Load Error","Failed to load sounds, trying again!");
          	  try{
          		winSound = Gdx.audio.newSound(app.openExternal(soundPath, true));
          	  }catch(Exception e1){
          		  Gdx.app.log("Sound Load Error","Failed to load sounds, ignoring error");
          	  }
            }
        }
        if (spinMusic == null) {
            spinMusic = app.config.configMusic("BackgroundMusic", name);
        }
        // Passes the music setting on to the mini game only while it is running.
        if(inMiniGame){
        	miniGameScreen.setMusicOn(app.playerData.getConfigFlag("Music"));
        }
    }
    
    /**
     * Configure the Symbols
     */
    private void configureSymbols() {
        // Sized n+3 to match the index layout; the wheel array exists but holds no wheels yet, so
        // only its length is used.
        symbols = new Symbol[totalStandardSymbols+3];
        for (int i=0; i<totalStandardSymbols; i++) {
            symbols[i] = new Symbol(Symbol.Type.Standard, stdSymbolRegions, false, i, wheel.length);
        }    
        symbols[totalStandardSymbols] = new Symbol(Symbol.Type.Scatter, scatterSymbolRegions, true, 0, wheel.length);
        symbols[totalStandardSymbols + 1] = new Symbol(Symbol.Type.Bonus, bonusSymbolRegions, true, 0, wheel.length);
        symbols[totalStandardSymbols + 2] = new Symbol(Symbol.Type.Wild, wildSymbolRegions, true, 0, wheel.length);
    }
    
    /**
     * Each PayLine key holds space-separated integers whose first seven go to BettingLine.
     * lineSide is filled here because constructLineMeshes reads it. With 704/5 = 140 (integer
     * division) and a half width of 70, lineSide becomes {24, 48, 118, 258, 398, 538, 678, 752,
     * 776}.
     */
    private void configureBettingLines() {
        maxLines = app.config.getMachineInt(name, "PayLineCount", 10);
        lines = new BettingLine[maxLines];        
        for (int i=0; i<maxLines; i++) {
            String lineText = app.config.getMachineParameter(name, "PayLine" + (i+1));            
            int[] n = parseLineText(lineText);
            lines[i] = new BettingLine(
                    n[0], n[1], n[2], n[3], n[4], n[5], n[6]);
        }
        lineSide = new float[9];
        final float wheelWidth = WHEEL_AREA_WIDTH/slotWheels;
        final float halfWheelWidth = wheelWidth/2;
        final float sideOffset = WHEEL_AREA_MARGIN_LEFT;
        lineSide[0] = sideOffset/2;
        lineSide[1] = sideOffset;
        for (int i=0; i<5; i++) {
            lineSide[i+2] = sideOffset + halfWheelWidth + i*wheelWidth;
        }
        lineSide[7] = 800 - sideOffset;
        lineSide[8] = 800 - sideOffset/2;
        constructLineMeshes();
    }
    
    /**
     * Same single-space parsing as parseSpacedFloatList; a non-integer token throws.
     */
    private int[] parseLineText(String lineText) {
        String[] spots = lineText.split(" ");
        int[] numbers = new int[spots.length];
        for (int i=0; i<numbers.length; i++) {
            numbers[i] = Integer.parseInt(spots[i]);
        }
        return numbers;
    }
    
    /**
     * Runs when a spin sequence ends outside free spins, when the no-coin dialog closes, and at
     * the end of createUI.
     */
    private void setAllButtonTouchable(){
    	System.out.println("Enabling all bet buttons");
    	spinButton.setChecked(false);
    	spinButton.touchable = true;
    	payTableButton.setChecked(false);
    	payTableButton.touchable = true;
    	maxLinesButton.setChecked(false);
    	maxLinesButton.touchable = true;
    	betDownButton.setChecked(false);
    	betDownButton.touchable = true;
    	betUpButton.setChecked(false);
    	betUpButton.touchable = true;
    	linesDownButton.setChecked(false);
    	linesDownButton.touchable = true;
    	linesUpButton.setChecked(false);
    	linesUpButton.touchable = true;
    }
    
    /**
     * Used by the spin and max-lines clicks before startSpin, so no bet change can land mid-spin.
     */
    private void setAllButtonUntouchable(){
    	System.out.println("Disabling all bet buttons");
    	spinButton.touchable = false;
    	spinButton.setChecked(true);
    	payTableButton.setChecked(true);
    	payTableButton.touchable = false;
    	maxLinesButton.setChecked(true);
    	maxLinesButton.touchable = false;
    	betDownButton.setChecked(true);
    	betDownButton.touchable = false;
    	betUpButton.setChecked(true);
    	betUpButton.touchable = false;
    	linesDownButton.setChecked(true);
    	linesDownButton.touchable = false;
    	linesUpButton.setChecked(true);
    	linesUpButton.touchable = false;
    }
    /**
     * Builds the footer group. Actors are added in draw order, so later ones sit on top. The hold
     * buttons are created here but added only by startSpin.
     */
    private void createUI() {
    	if(enrolledLiveTournament != null) {
    		app.commonHeader.enterTournamentMode();
    	}
    	uiGroup = new Group("SlotGameScreen");
        Image background = app.config.configPackImage("FooterBackground");         
        uiGroup.addActor(background);

        Image winBackground = app.config.configPackImage("WinBackground");            
        uiGroup.addActor(winBackground);      
        // Turns the literal backslash-n in the config text into real line breaks.
        winString = app.config.getConfig("WinText").replace("\\n", "\n");
        winLabel = app.config.configLabel("Win", app.tinyWhiteLabelStyle);            
        winLabel.setAlignment(1, 1);            
        winLabel.setText(winString + "0");            
        uiGroup.addActor(winLabel);
        
        
        // Each hold button's click sets its reel's HoldFlag, which update consumes to stop that
        // reel at once; isStopped is reported in the spin log. The final copy of num lets the
        // listener know its reel.
        for(int num = 0; num < 5 ; num++){
        	String buttonName = "HoldButton"+num;
        	System.out.println("Button name: "+buttonName);
        	holdbutton[num] = app.config.configHoldButton(buttonName);
        	final int position = num;
        	holdbutton[position].setClickListener(new ClickListener() {    			
    			@Override
    			public void click(Actor actor, float x, float y) {
    				System.out.println("click->Hold");    				
    				isStopped = true;
    				app.playUISound("Click");
    				HoldFlag[position] = true;      
    				uiGroup.removeActor(holdbutton[position]);
    			}
    		});			
        }        
                       
        // The initial text is replaced as soon as getProgressFactor runs from the setProgress call
        // below.
        MasteryAmountLabel = app.createLabel(String.valueOf(numLines) + "/100");
        app.config.configActor(MasteryAmountLabel, "MasteryLabel");          
        MasteryAmountLabel.setAlignment(1, 1);
        MasteryAmountLabel.setStyle(app.tinyWhiteLabelStyle);
        
         MasteryBar = new MasteryProgressBar(app, 50, 73, 100, 100, 2, 1, uiGroup);
       MasteryBar.setProgress(getProgressFactor(Integer.parseInt(User.getPreference(MachineMasteryKey,"0"))));
        spinButton = app.config.configBetButton("SpinButton");
        uiGroup.addActor(spinButton);
        spinButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				System.out.println("click->spin");
				setAllButtonUntouchable();
				app.playUISound("Click");
				startSpin();
			}
        });        
        
        // Added to uiGroup only by render, once the machine is marked hot.
        hotSpinButton = new AtlasAnimator(app, app.config.getConfig("HotSlotPackName"),app.config.getConfig("HotEffectImage"));
        hotSpinButton.init(645, 7, 25, 160);
        
        Image totalBetBackground = app.config.configPackImage("TotalBetBackground");            
        uiGroup.addActor(totalBetBackground);
        totalBetString = app.config.getConfig("TotalBetText").replace("\\n", "\n");
        totalBetLabel = app.config.configLabel("TotalBet", app.tinyWhiteLabelStyle);
        totalBetLabel.setAlignment(1, 1);
        uiGroup.addActor(totalBetLabel);
        
        maxLinesButton = app.config.configBetButton("MaxLinesButton");
        uiGroup.addActor(maxLinesButton);
        // Raises lines to the current maximum and spins at once with that setting.
        maxLinesButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				setAllButtonUntouchable();
				app.playUISound("Click");
				numLines = getMaxBetLines();
				linesAmountLabel.setText(String.valueOf(numLines));
				updateTotalBetLabel();	
				startSpin();
			}
		});
        
        
        payTableButton = app.config.configBetButton("PayTableButton");
        // The button locks itself; only the pay table's close callback unlocks it. During a spin
        // the table is not shown and the button stays locked until the buttons are unlocked again.
        // The menu pack is loaded before the first build.
        payTableButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				System.out.println("click->paytalebutton touchable ="+payTableButton.touchable);
				payTableButton.touchable = false;
				if(!isSpinning){
					app.playUISound("Click");
					if(payTable == null){
						app.getResourceManager().addTexturePack(menuPackName);
						payTable = makePayTable(); 
						payTable.setCallback(new DialogCallbackHandler(){

							@Override
							public void onDialogFinished() {
								payTableButton.touchable = true;							
							}                            
							
						});
					}
					payTable.show();
				} 
	    		// Cleared whether or not the table was shown, so the button never stays pressed.
	    		payTableButton.setChecked(false);
			}
        });    
        
        linesAmountLabel = app.createLabel(String.valueOf(numLines));        
        app.config.configActor(linesAmountLabel, "LinesAmount");          
        linesAmountLabel.setAlignment(1, 1);        
        linesAmountLabel.setStyle(app.whiteLabelStyle);
        linesLabelBox = app.config.configPackImage("LinesCounterBackground");            
        linesLabelLabel = app.config.configLabel("LinesLabel", app.labelStyle);
        linesLabelLabel.setAlignment(1, 1);

        betLabelBox = app.config.configPackImage("BetCounterBackground");            
        betAmountLabel = app.createLabel(formatMoney(betAmount));            
        app.config.configActor(betAmountLabel, "BetAmount");          
        betAmountLabel.setAlignment(1, 1);
        betAmountLabel.setStyle(app.whiteLabelStyle);
        betLabelLabel = app.config.configLabel("BetLabel", app.labelStyle);
        betLabelLabel.setAlignment(1, 1);
        
        betDownButton = app.config.configBetButton("BetDownButton");
        // The bet and lines buttons ignore clicks while spinning and stay pressed until
        // setAllButtonTouchable clears them.
        betDownButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if(!isSpinning){
					app.playUISound("Click");
					changeBet(-1);		
					betDownButton.setChecked(false);
				}
				else{
					betDownButton.setChecked(true);
				}
			}
        });
        
        betUpButton = app.config.configBetButton("BetUpButton");
        betUpButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {
				if(!isSpinning){
					app.playUISound("Click");
					changeBet(1);
					betUpButton.setChecked(false);
				}
				else{
					betUpButton.setChecked(true);
				}				
			}
		});
        
        linesDownButton = app.config.configBetButton("LinesDownButton");
        linesDownButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {				
				if(!isSpinning){
					app.playUISound("Click");
					changeNumLines(-1);
					// Makes the new line set visible straight away.
					showLines = true;
					linesDownButton.setChecked(false);
				}
				else{
					linesDownButton.setChecked(true);
				}			
			}
		});
        
        linesUpButton = app.config.configBetButton("LinesUpButton");
        linesUpButton.setClickListener(new ClickListener() {
			@Override
			public void click(Actor actor, float x, float y) {			
				if(!isSpinning){
					app.playUISound("Click");
					changeNumLines(1);
					showLines = true;
					linesUpButton.setChecked(false);
				}
				else{
					linesUpButton.setChecked(true);
				}			
			}
		});
        
        updateTotalBetLabel();
        setAllButtonTouchable();
        uiGroup.addActor(payTableButton);
        uiGroup.addActor(linesLabelBox);
        uiGroup.addActor(linesAmountLabel); 
        uiGroup.addActor(linesLabelLabel);
        uiGroup.addActor(betLabelBox);    
        uiGroup.addActor(betAmountLabel); 
        uiGroup.addActor(betLabelLabel);           
        uiGroup.addActor(linesDownButton);
        uiGroup.addActor(linesUpButton);
        uiGroup.addActor(betDownButton);
        uiGroup.addActor(betUpButton);
        uiGroup.addActor(MasteryAmountLabel);        
        
        // startMiniGame takes this group off the stage and endMiniGame puts it back.
        app.stage.addActor(uiGroup);
    }

	/**
	 * The pay line count, capped by the player's line limit, or by the tournament's limit while
	 * enrolled.
	 */
	protected int getMaxBetLines() {
		int maxLine = Math.min(maxLines, app.playerData.maxLines);
		if (enrolledLiveTournament != null){
			maxLine = Math.min(maxLines, enrolledLiveTournament.maxLines);
		}
		return maxLine;
	}

    /**
     * Fills nine standard-symbol slots, each with region name "<machine>symbol.<i>" and matching
     * payout type and amount columns from getPayoutTypes and getPayoutText.
     */
    protected ModalDialog makePayTable() {
        Properties properties = new Properties();
        properties.setProperty("payLines", app.config.getMachineParameter(name, "PayoutLinesTexture"));
        for (int i=1; i<=9; i++) {
            properties.setProperty("symbol" + i, lowerName + "symbol." + i);
            properties.setProperty("paytype" + i, getPayoutTypes(i - 1));   
            properties.setProperty("payinfo" + i, getPayoutText(i-1));         
        }
        properties.setProperty("wildsymbol", "wildsymbol" + lowerName);
        properties.setProperty("bonussymbol", "bonussymbol" + lowerName);
        properties.setProperty("scattersymbol", "scattersymbol" + lowerName);
        return app.config.makeDialog(PAY_TABLE_NAME, properties);
    }

    /**
     * Clamps to [1, getMaxBetLines()]; an amount of 0 just re-clamps and refreshes the labels,
     * which is how changeBet uses it. Any running win animation stops.
     */
    private void changeNumLines(int amt) {
        inWinAnimation = false;
        numLines += amt;
        if (numLines < 1) {
            numLines = 1;
        }
        int maxLines = getMaxBetLines();
        if (numLines > maxLines) {
            numLines = maxLines;
        }
        linesAmountLabel.setText(String.valueOf(numLines));            
        updateTotalBetLabel();        
    }
    
    /**
     * Moves the index one step, clamps it to the array, then caps the amount at the max bet,
     * stepping the index back. With {1,2,5,10}, maxBet 5 and index 2, raising gives index 3 and
     * 10, capped to 5 at index 2. The money check compares the per-line amount, not
     * betAmount*numLines.
     */
    private void changeBet(int direction) {
        int oldIndex = betIndex; float oldAmount = betAmount;
        betIndex+=direction;
        if(betIndex<=-1){
            betIndex = 0;
        }
        if(betIndex>=betIncrements.length){
            betIndex = betIncrements.length-1;
        }
        betAmount = betIncrements[betIndex];
        int maxBet = app.playerData.maxBet;
        if (enrolledLiveTournament != null) {
            maxBet = enrolledLiveTournament.maxBet;
        }
        if (betAmount > maxBet) {
            betAmount = maxBet;
            betIndex--;
        }
        // Raising past the player's money opens the no-coin dialog and the bet stays what it was.
        // Lowering never triggers it.
        if (direction >= 0 && betAmount > app.playerData.getMoney()) {                
            betIndex = oldIndex; betAmount = oldAmount;
            showNoCoinDialog();
        } else {
            changeNumLines(0);
            betAmountLabel.setText(formatMoney(betAmount));            
            updateTotalBetLabel();    	        
        }
    }

    /**
     * Shows the per-line bet times the active lines, e.g. 2 * 10 = 20.
     */
    private void updateTotalBetLabel() {
        totalBetLabel.setText(totalBetString + formatMoney(betAmount*numLines));
    }

    /**
     * The bonus line count is capped at the multiplier array length, so four lines use the
     * three-line multiplier. With a single bonus line no multiplier is assigned and the mini game
     * keeps its current value.
     */
    private void startMiniGame() {
        needMiniGame = false;
        app.stage.removeActor(uiGroup);
        app.commonHeader.enterMiniGame();          
        inMiniGame = true;
                        
        if (bonusLinesFound > 1) {
            if (bonusLinesFound > bonusMultipliers.length) {
                bonusLinesFound = bonusMultipliers.length;
            }
            miniGameScreen.bonusMultiplier = bonusMultipliers[bonusLinesFound - 1];            
        }
        miniGameScreen.bonusLinesFound = bonusLinesFound;
        miniGameScreen.start();
    }

    /**
     * The level-up check that onSpinComplete skipped while a mini game was pending runs here.
     */
    private void endMiniGame() {                        
        inMiniGame = false;
        miniGameScreen.end();
        
        app.commonHeader.leaveMiniGame();
        
        app.stage.addActor(uiGroup);
        checkForLevelUp();
    }

    /**
     * Per-line bet and its position in betIncrements; changeBet can leave the amount at a capped
     * max bet that is not in the array.
     */
    private float betAmount;
    private int betIndex;
    
    /**
     * Does nothing while spinning. A paid spin checks and deducts the total bet first; if money is
     * short it shows the no-coin dialog and returns, and that dialog's callback unlocks the
     * buttons. Free spins skip the charge because update decrements freeSpinsLeft only after
     * calling this. The tournament header is left here and entered again in onSpinComplete.
     */
    private void startSpin() {
        if (!isSpinning) {
        	if(enrolledLiveTournament != null && freeSpinsLeft <= 0){
       			app.commonHeader.leaveTournamentMode();
       		}
            isSpinning = true;
            showLines = false;
            inWinAnimation = false;
            bonusLinesFound = 0;
            app.playerData.lastBet = betAmount;
            anchorBet = betAmount;
            lastBetDirection = 0;
            float bet = betAmount * numLines;
            if (freeSpinsLeft <= 0) {                
                if (bet > app.playerData.getMoney()) {
                    showNoCoinDialog();
                    isSpinning = false;
                    return;
                }
                app.playerData.addMoney(-bet);
            }            
            for (int i=0; i<slotWheels; i++) {
            	uiGroup.addActor(holdbutton[i]);
            	buttonRemoved[i] = false;
                wheel[i].start();                
                // Reel i gets base + i*spacing + random*randomness seconds.
                counter[i] = baseSpinTime + i*spinTimeSpacing + SlotsApplication.RNG.nextFloat()*spinTimeRandomness;
            }
            // The random parts can make the raw times overlap; sorting keeps the stop order left
            // to right.
            Arrays.sort(counter);
            for (int i=0; i< lines.length; i++) {
                lines[i].reset();
            }
            for (int i=0; i<symbols.length; i++) {
                symbols[i].reset();
            }
            // Experience is based on the full line bet even when the spin is free.
            app.playerData.addExperience(xpPerBet * bet);
            app.commonHeader.refreshPlayerData();
            
            if (spinMusic != null) {
                app.playMusic(spinMusic);
            }
        }
    }

    /**
     * The buttons come back only when this dialog is closed.
     */
    private void showNoCoinDialog() {
        ModalDialog dialog = app.config.makeDialog("NoCoins", null);                
        dialog.setCallback(new DialogCallbackHandler() {
            @Override
            public void onDialogFinished() {     
            	setAllButtonTouchable();
            }
        });
        dialog.show();
    }
    
    /**
     * The bonus is the config factor times the new level, e.g. a factor of 100 at level 4 gives
     * 400. After a level-up the bet and lines are recomputed, since the player's limits may have
     * changed.
     */
    private void checkForLevelUp() {
        if (app.playerData.checkForLevelUp()) {            
            int bonusMoney = app.config.getIntConfig("LevelUpBonusMoneyFactor") * app.playerData.level; 
            Properties properties = new Properties();
            properties.setProperty("level", String.valueOf(app.playerData.level));
            properties.setProperty("levelBonus", String.valueOf(bonusMoney));
            properties.setProperty("maxBet", String.valueOf(app.playerData.maxBet));
            ModalDialog dialog = app.config.makeDialog("LevelUp", properties);
            String tournamentStr = User.userPreferences.getString(TOURNAMENT,"none");
            
            // Reaching level 2 with no tournament preference stored turns on the tournament intro,
            // which update shows once.
            if(app.playerData.level == 2 && "none".equals(tournamentStr)){    
                    dialog.setCallback(new DialogCallbackHandler() {
                            @Override
                            public void onDialogFinished() {       
                            	app.tournamentFUEActive = true;
                            }
                        });     
            }
            app.playerData.addMoney(bonusMoney);
            dialog.show();
            app.playerData.checkForUnlockedMachine();
            numLines = getMaxBetLines();
            updateBetAmountandIndex();
            refreshBetLabels();
            
            // The external level notification fires only when the new level equals the configured
            // level.
            if (app.playerData.level == app.config.getIntConfig("tapjoy_ppa_level")) {
            	SlotsApplication.tapjoyInstance.notifyOnLevelChange(app.playerData.level);
            }
            if (SlotsApplication.analyticsTracker != null) {
            	SlotsApplication.analyticsTracker.trackLevelUpgrade(app.playerData.level);
            }
            SlotsEventManager.logMoneyUpdateLevelEvent(User.getLevelForXP(),bonusMoney,0, name);
            SlotsEventManager.logNotifyAdNetworkEvent(User.getLevelForXP(), User.userPreferences);
            app.processXPromoCampaign(app.playerData.level);
        }
    }
    
    /**
     * Lists payouts for 5 down to 2 matches and skips zeros; payouts 100, 20, 5 and 0 give
     * "-100\n-20\n-5\n".
     */
    private String getPayoutText(int symbolIndex) {
        String text = "";
        for (int i = 5; i >= 2; i--) {
            int payout = app.config.getPayoutFromTable(name, i, symbolIndex);
            if (payout > 0) {
                text += "-"+String.valueOf(payout) + "\n";
            }
        }
        return text;
    }
    

    /**
     * Builds the match-count column in the same order with the same zero skips, so its rows line
     * up with getPayoutText, e.g. "5\n4\n3\n".
     */
    private String getPayoutTypes(int symbolIndex) {
        String text = "";
        for (int i = 5; i >= 2; i--) {
            int payout = app.config.getPayoutFromTable(name, i, symbolIndex);
            if (payout > 0) {
                text +=  String.valueOf(i) + "\n";
            }
        }
        return text;
    }
    /**
     * Runs once per stopped spin, after update has cleared isSpinning. It scores lines, handles
     * scatters and the end of free spins, updates mastery, logs and pays out. spinId is bumped
     * last because the logs read it.
     */
    private void onSpinComplete(){
    	if (spinMusic != null) {
         		spinMusic.stop();              
    	}
    	System.out.println("Spin complete");
        float totalWon = 0;        
        
        for(int num = 0; num < 5 ; num++){	        	
        	uiGroup.removeActor(holdbutton[num]);      
        	HoldFlag[num] = false;                
        }
        
        // Only the active lines are scored; each reads, for every reel, the symbol in the row that
        // line passes through.
        for (int i=0; i<numLines; i++) {
            BettingLine line = lines[i];
            line.reset();
            for (int j=0; j<slotWheels; j++) {
                line.symbols[j] = wheel[j].getSymbolIdxForRow(line.rows[j]);
            }
            System.out.println("Line " + i + " symbols " + line.symbols[0] + "-" + line.symbols[1] + "-" + line.symbols[2] + "-" + line.symbols[3] + "-" + line.symbols[4]);
            determineWin(line);
            if (line.won) {
                // A zero table payout cancels the win, so the line is neither paid nor
                // highlighted. A per-line bet of 2 with payout 20 wins 40.
                int payout = app.config.getPayoutFromTable(name, line.numMatched, line.winSymbolIdx);
                if (payout > 0) {
                    float winAmount = betAmount * payout;
                    totalWon += winAmount;
                    System.out.println("Won " + winAmount);
                    // Marks each matched symbol to animate on the reel where it matched.
                    for (int j=line.matchStart; j<line.matchStart+line.numMatched; j++) {
                        symbols[line.symbols[j]].wheelsToAnimateOn[j] = true;
                    }                    
                } else {
                    line.won = false;
                }
            }
        }
        // Found some win
        if (totalWon > 0) {
            inWinAnimation = true;        
            if (winSound != null) {
            	app.playSound(winSound);
            }
            app.playEffect("WinningLine"); 
            // Moves the highlight to the next winning line after the current one.
            findNextLineToAnimate();
            showLines = true;
        } else {
            showLines = false;
        }
        
        // Look for scatters
        int scattersFound = 0;
        // Scatters count on rows 1 to 3 of every reel, whether or not a pay line passes there.
        for (int i=0; i<slotWheels; i++) {
            for (int j=1; j<=3; j++) {
                if (wheel[i].getSymbolIdxForRow(j) == scatterSymbolIndex) {
                    scattersFound++;                    
                }
            }
        }        

        // Three to five scatters map to entries 0 to 2 of freeSpins; six or more count as five.
        if (scattersFound >= 3) {
            if (scattersFound > 5) {
                scattersFound = 5;
            }
            int freeSpinsFound = freeSpins[scattersFound - 3];            
            if (freeSpinsFound > 0) {
            	app.playUISound("Cheer");
                for (int j=0; j<slotWheels; j++) {
                    symbols[scatterSymbolIndex].wheelsToAnimateOn[j] = true;
                }
                // Only the first award of a run resets its counters and changes the header; later
                // awards just add spins.
                if (!inFreeSpinMode) {
                    inFreeSpinMode = true;
                    scatterSpinCount=0;
                    app.commonHeader.enterScatterMode(!slotEntity.hot);                    
                    freeSpinMoneyWon = 0;
                    scattersPlayed = 0; 
                }
                inWinAnimation = true;             
                freeSpinWait = totalFreeSpinWait;
                scatterSpinCount += freeSpinsFound;
            }

            freeSpinsLeft += freeSpinsFound;
            app.commonHeader.updateScatter(freeSpinsLeft);
        }
        
        // The last free spin's win is added here, because the run ends on this path and the later
        // freeSpinMoneyWon addition is skipped.
        if (freeSpinsLeft == 0 && inFreeSpinMode) {
            freeSpinMoneyWon += totalWon;
            Properties properties = new Properties();      
            String scattersString = String.valueOf(scattersPlayed);
            if(slotEntity.hot){
            	app.commonHeader.enterHotMode(false);          
            }
            else{
            	app.commonHeader.leaveScatterMode();                
            }
            if (freeSpinMoneyWon > 0) {
                properties.setProperty("scatters", scattersString);                
                // Formats with grouping and two decimals, e.g. 1234.5 becomes "$1,234.50".
                properties.setProperty("winAmount", String.format("$%,.2f",freeSpinMoneyWon));        
                properties.put("scattersymbol", "scattersymbol" + lowerName + ".1");
                ModalDialog dialog = app.config.makeDialog("Scatter", properties);
                dialog.show();
            }    
            SlotsEventManager.logScatterSpinsEvent(User.getLevelForXP(),app.playerData.spinId,freeSpinMoneyWon,betAmount,scatterSpinCount, name);            
            inFreeSpinMode = false;
            ScatterPopupWait = 2f;
        }
               
        updateMastery(totalWon);
        
        
        // Runs only when a paid spin or a whole run of free spins has ended: it unlocks the
        // buttons, logs the spin, and in a tournament adds the win and requests a new rank.
        if (freeSpinsLeft == 0 && !inFreeSpinMode) {     
                
        	setAllButtonTouchable();
        	boolean isHot = false;
        	boolean isTournament = false;
        	boolean isFree = false;
        	int mastery_level = 0;
        	if(slotEntity != null){
        		mastery_level = slotEntity.masteryLevel;
        		isFree = slotEntity.isFree;
        	} 
        	SlotsApplication.lastSpinMachine = name;
        	if(app.playerData.isNewUser){
        		SlotsEventManager.logNewEngagedEvent(User.userPreferences,User.getLevelForXP(),"spin", name);          
        	}
        	SlotsEventManager.logUserEngagedEvent(User.getLevelForXP(),"spin", name);
        	if(enrolledLiveTournament != null){
	    		setupTournamentMode(true);
	    		SlotsApplication.lastSpinMachine += "_t";
	    		isTournament = true;
	    		app.commonHeader.enterTournamentMode();
	    		if(totalWon > 0){
	            	enrolledLiveTournament.winAmount += totalWon;
	            	enrolledLiveTournament.requestRank(app.playerData.spinId,enrolledLiveTournament.winAmount);                
	            }
	    	}
        	if(slotEntity != null && slotEntity.hot){
        		isHot = true;
        		SlotsApplication.lastSpinMachine += "_h";
        	}	
        	SlotsEventManager.logSpinEvent(User.userPreferences, User.getLevelForXP(),app.playerData.spinId,totalWon,betAmount*numLines,numLines,betAmount, name, isHot, isTournament, isStopped,mastery_level, isFree);        	
        	isStopped = false;
        }
        // The payout is credited on every spin. During free spins it also builds the run total,
        // and the level check waits while a mini game is pending, since endMiniGame runs it later.
        app.playerData.addMoney(totalWon);
        if (inFreeSpinMode) {
            freeSpinMoneyWon += totalWon;
        } else if (!needMiniGame) {
            checkForLevelUp();
        }
        
        app.commonHeader.refreshPlayerData();   
        
        winLabel.setText(winString + formatMoney(totalWon));
        app.playerData.spinId++;
    }

    /**
     * Hold state shared between the click listeners and update. HoldFlag is set on click and
     * consumed once; buttonRemoved records that a reel's hold button has left the group; isStopped
     * records any hold in this spin and is cleared after the spin log.
     */
    boolean[] HoldFlag = {false,false,false,false,false};
    boolean[] buttonRemoved = {false,false,false,false,false};
    private Button[] holdbutton = new Button[5];
    boolean isStopped = false;
    
    /**
     * Adds the win, truncated to int, to the stored points. On first reaching a tier the points
     * are capped at that tier's threshold and the bonus grows by that tier's increment plus those
     * of any skipped tiers. With thresholds 100/5000/10000 at level 0, 90 points plus a win of 30
     * become 100, with diff 4900 and the one-star increment (default 5).
     */
    public void updateMastery(float totalWon){
     
 		int masteryPoints = Integer.parseInt(User.getPreference(MachineMasteryKey));            	
  	    masteryPoints = (int) (masteryPoints+totalWon);
  	    
     	// Seeds the collect bonus from config when it is empty, so the parse below has a value.
     	String DailybonusAmount = User.getPreference("CollectBonusAmount");
     	if((DailybonusAmount == null ) || (DailybonusAmount.trim().equals("")) ){
     			User.setPreference("CollectBonusAmount",app.config.getIntConfig("SpecialBonusMoney"));
     	}
     	int bonusMoney = Integer.parseInt(User.getPreference("CollectBonusAmount",""+app.config.getIntConfig("SpecialBonusMoney")));
     	
     	int masteryLevel = slotEntity.masteryLevel;
     	
     	if(masteryPoints >= MachineMasteryValues[0] && masteryPoints < MachineMasteryValues[1]){    		
     		if(masteryLevel == 0){
     			masteryPoints = MachineMasteryValues[0]; // Cap it to the minimum amount
     			int diff = (MachineMasteryValues[1]-MachineMasteryValues[0]);
     			bonusMoney += app.config.getMachineInt(slotEntity.machineName, "1StarMasteryBonusMoneyIncrement", 5);
     			showMasteryLevelUpPopup(1,diff,bonusMoney);
     		}
     		slotEntity.masteryLevel = 1;
     		
     	}else if(masteryPoints >= MachineMasteryValues[1] && masteryPoints < MachineMasteryValues[2]){
     		
     		if(masteryLevel <= 1){
     			masteryPoints = MachineMasteryValues[1];
     			int diff = (MachineMasteryValues[2]-MachineMasteryValues[1]);     	    		
     			bonusMoney += app.config.getMachineInt(slotEntity.machineName, "2StarMasteryBonusMoneyIncrement", 5);
     			if(masteryLevel == 0){
     				bonusMoney += app.config.getMachineInt(slotEntity.machineName, "1StarMasteryBonusMoneyIncrement", 5);
     			}
     			showMasteryLevelUpPopup(2,diff,bonusMoney);
     			
     		}
     		
     		slotEntity.masteryLevel = 2;
     		
     	}else if(masteryPoints >= MachineMasteryValues[2]){
     		
     		// The top tier does not cap points; a jump from level 0 adds all three increments.
     		if(masteryLevel <= 2){
     			int diff = 0;
     			bonusMoney += app.config.getMachineInt(slotEntity.machineName, "3StarMasteryBonusMoneyIncrement", 5);
     			if(masteryLevel <= 1){
     				bonusMoney += app.config.getMachineInt(slotEntity.machineName, "2StarMasteryBonusMoneyIncrement", 5);
     			}
     			if(masteryLevel == 0){
     				bonusMoney += app.config.getMachineInt(slotEntity.machineName, "1StarMasteryBonusMoneyIncrement", 5);
     			}
     			showMasteryLevelUpPopup(3,diff,bonusMoney);    			
     		}
     		
     		slotEntity.masteryLevel = 3;
     		
     	}
     	User.setPreference(MachineMasteryKey,masteryPoints);
		System.out.println("Mastery Points: " + masteryPoints);
        MasteryBar.setProgress(getProgressFactor(masteryPoints));
     	User.setPreference("CollectBonusAmount",bonusMoney);     
    }
    
    /**
     * Returns the fraction of the current tier reached and writes the same "done/needed" text to
     * the label. With 100/5000/10000 and 2500 points the label reads "2400/4900" and the fraction
     * is about 0.49; past the top threshold the label is cleared.
     */
    public float getProgressFactor(int masteryPoints){
    	
    	float f;
        
        if(masteryPoints < MachineMasteryValues[0]){
       	 MasteryAmountLabel.setText(masteryPoints+"/"+MachineMasteryValues[0]);
       	 f = ((float)masteryPoints)/((float)MachineMasteryValues[0]);
        }else if(masteryPoints >= MachineMasteryValues[0] && masteryPoints < MachineMasteryValues[1]){
       	MasteryAmountLabel.setText((masteryPoints-MachineMasteryValues[0])+"/"+(MachineMasteryValues[1]-MachineMasteryValues[0]));
       	f = (((float)masteryPoints-MachineMasteryValues[0])/((float)(MachineMasteryValues[1]-MachineMasteryValues[0])));
        }else if(masteryPoints >= MachineMasteryValues[1]){
       	 if(masteryPoints <= MachineMasteryValues[2]){
       		 MasteryAmountLabel.setText((masteryPoints-MachineMasteryValues[1])+"/"+(MachineMasteryValues[2]-MachineMasteryValues[1])); 
       	 }
       	 else{
       		 MasteryAmountLabel.setText("");
       	 }
       	 
       	f = (((float)masteryPoints-MachineMasteryValues[1])/((float)(MachineMasteryValues[2]-MachineMasteryValues[1])));
       	 
        }
        else{
       	 f = 1f;
        }
        

        
        return f;
	
    }
    
    /**
     * The star image names follow the level; the "win needed" line is left out at level 3, the top
     * tier.
     */
    public void showMasteryLevelUpPopup(int level, int diff, int bonusMoney){
        Properties properties = new Properties();        
        properties.setProperty("startMasteryImage", "masterystars"+level);
        properties.setProperty("nextstartMasteryImage", "masterystars"+(level+1));
        properties.setProperty("bonusamount", ""+bonusMoney);
        if(level != 3){
        	properties.setProperty("winneeded", "Win "+diff+" coins more \nto acheive"); 
        }
        ModalDialog dialog = app.config.makeDialog("MasteryLevelUp", properties);                
        dialog.show();        
    }
    
    /**
     * In a locale using comma grouping, 99.5 shows as "99.50" and 1500 as "1,500".
     */
    private String formatMoney(float money) {
        if (money >= 100) {
            return largeBetFormatter.format(money);
        } else {
            return smallBetFormatter.format(money);
        }
    }
    
    /**
     * Matches from reel 0 rightward and stops at the first mismatch. A line that starts with
     * scatter or bonus never matches. A leading wild takes the next symbol as the target:
     * wild,3,3,5 matches 3 of symbol 3, and five wilds match 5 of the wild. Bonus symbols are
     * counted anywhere on the line. Two or more matches only mark a candidate; the payout table
     * decides in onSpinComplete.
     */
    private void determineWin(BettingLine line) {
       
        int toMatch = line.symbols[0];
        int matched = 1;
        int bonusesFound = 0;
        boolean skipMatch = toMatch == scatterSymbolIndex || toMatch == bonusSymbolIndex;
        
        if (!skipMatch) {
        	for (int i=1; i<slotWheels; i++) {
        		int code = line.symbols[i];
        		if (toMatch == wildSymbolIndex) {
        			toMatch = code;
        		}
        		if (code == toMatch || code == wildSymbolIndex) {
        			matched++;
        		} else {
        			break;
        		}
        	}
        }
        
        for (int i=0; i<slotWheels; i++) {
            if (line.symbols[i] == bonusSymbolIndex) {
                bonusesFound++;
            }
        }         
        if (bonusesFound >= 3) {
            needMiniGame = true;            
            bonusLinesFound++;
        }

        if (matched >= 2)   {
            line.won = true;
            line.numMatched = matched;
            line.matchStart = 0;
            line.winSymbolIdx = toMatch;
        }
    }    
    /**
     * Forces the first three reels to the given symbol through SlotWheel's cheat field.
     */
    private void activateCheatSymbol(int symbolIndex) {
        for (int i=0; i<3; i++) {
            wheel[i].cheatSymbol = symbolIndex;
        }
    }
    /**
     * Everything after the mini-game branch runs only outside the mini game: the tournament intro,
     * automatic free spins, reel stops, animation updates and spin completion, in that order.
     */
    @Override
    public void update() {
        // Debug cheats that force a symbol onto the first reels
        if (app.pollAndClearDebugFlag(SlotsApplication.DebugFlag.MiniGame)) {
            activateCheatSymbol(bonusSymbolIndex); 
        }
        if (app.pollAndClearDebugFlag(SlotsApplication.DebugFlag.Scatter)) {
            activateCheatSymbol(scatterSymbolIndex);
        }
        if (app.pollAndClearDebugFlag(SlotsApplication.DebugFlag.Wild)) {
            activateCheatSymbol(wildSymbolIndex);
        }
        if (inMiniGame){
        	if(miniGameScreen.finished){
        		endMiniGame();
        		// Refreshes the mastery bar and applies any tier crossing after the mini game,
        		// with no extra points.
        		updateMastery(0);		
        		}else{
        			miniGameScreen.update();
        		}
        }else{        
	        if(app.tournamentFUEActive && tournamentIntroDialog == null){
	        	Properties properties = new Properties();
	        	properties.setProperty("introtext", app.config.getConfig("TournamentIntro").replace("\\n", "\n"));
	        	properties.setProperty("introtitle", "TOURNAMENT SLOTS!!");
	        	tournamentIntroDialog = app.config.makeDialog("Intro", properties);
	        	tournamentIntroDialog.show();
	        }
	        
	        // Tournament stats in the header refresh only when idle outside free spins.
	        if(!isSpinning && freeSpinsLeft <= 0 && enrolledLiveTournament != null){
		        String tournamentStat = enrolledLiveTournament.getTournamenTimetStats();
		        app.commonHeader.updateTournamentStats(tournamentStat,enrolledLiveTournament.winAmount, enrolledLiveTournament.formatRank());
	        }
        
        // Free spins start on their own once no dialog is open and the wait has run out. startSpin
        // is called before the decrement so it still sees spins left and takes no money. The
        // header shows the count including the spin just started.
        if (!isSpinning && freeSpinsLeft > 0 && !inMiniGame && app.getCurrentDialog() == null) {                    
            if (freeSpinWait <= 0) {
                startSpin();
                freeSpinsLeft--;
                inWinAnimation = false;                                
                app.commonHeader.updateScatter(freeSpinsLeft + 1);
                scattersPlayed++;
                freeSpinWait = 1;
            } else {
                freeSpinWait -= Gdx.graphics.getDeltaTime();
            }
        }
        
        // A hold stops its reel at once through stopOnHold; otherwise stop() is sent once when the
        // counter reaches zero. A reel's hold button is removed as soon as that reel reports
        // Stopped.
        boolean stillSpinning = false;
        for (int i=0; i<slotWheels; i++) {
            wheel[i].update(Gdx.app.getGraphics().getDeltaTime());
            if (wheel[i].state != SlotWheel.State.Stopped) {
                stillSpinning = true;
            }
            if(!buttonRemoved[i] && wheel[i].state == SlotWheel.State.Stopped){
            	uiGroup.removeActor(holdbutton[i]);       
            	buttonRemoved[i] = true;
            }
            
            if (counter[i] > 0) {
                counter[i] -= Gdx.app.getGraphics().getDeltaTime();                
                if (HoldFlag[i]){
                	counter[i] = 0;   
                	HoldFlag[i] = false;
                	wheel[i].stopOnHold();
                }
                else if (counter[i] <= 0 && wheel[i].state != SlotWheel.State.Stopping && wheel[i].state != SlotWheel.State.Stopped) {
                        wheel[i].stop();                    
                }
            }
        }  

        // Only active lines animate, but every symbol does.
        for (int i=0; i< numLines; i++) {
            lines[i].update(Gdx.app.getGraphics().getDeltaTime());
        }
        for (int i=0; i< symbols.length; i++) {
            symbols[i].update(Gdx.app.getGraphics().getDeltaTime());
        }
       
        
                
        // The last free spin of a run waits ScatterPopupWait seconds after the reels stop before
        // it is scored. Its mini game is held through isLastSpin until the scatter dialog closes;
        // any other spin starts a pending mini game at once.
        if (isSpinning && !stillSpinning) {    
        	if (freeSpinsLeft == 0 && inFreeSpinMode) {
	        	app.commonHeader.updateScatter(freeSpinsLeft);
	        	if(ScatterPopupWait <= 0)
	        	{
	        		isSpinning = false;
	        		onSpinComplete();
	        		isLastSpin = true;
	        	}
	        	else{
	        		ScatterPopupWait -= Gdx.graphics.getDeltaTime();
	        	}
        	}else{
        		isSpinning = false;
	        	onSpinComplete();
	        	if (needMiniGame) {
	        		startMiniGame();
	        	}
        	}
        }
        if(isLastSpin && needMiniGame && app.getCurrentDialog() == null){
        	isLastSpin = false;
        	startMiniGame();
        }
      }
    }

    /**
     * The screen never finishes by itself.
     */
    @Override
    public boolean isDone() {
        return false;
    }

    /**
     * Releases this machine's texture packs, sounds, sprite batch and line meshes, and takes the
     * header out of tournament and hot mode.
     */
    @Override
    public void dispose() {
    	System.out.println("Game screen dispose");
        if (!"".equals(texturePackName)) {
        	app.getResourceManager().disposeTexturePack(texturePackName);
        }
        if(enrolledLiveTournament != null){
        	app.commonHeader.leaveTournamentMode();
        }
        app.commonHeader.leaveHotMode();
        app.getResourceManager().disposeTexturePack("masterybar.txt");
        uiGroup.remove();        
        if (spinMusic != null) {
            spinMusic.stop();
            spinMusic.dispose();
        }
        if (winSound != null) {
            winSound.stop();
            winSound.dispose();
        }
        spriteBatch.dispose();
        for (Mesh mesh : lineMeshes) {
            mesh.dispose();
        }
    }
    
    @Override
    public void render() {
        // The hot-machine block after this branch runs whether or not the mini game is showing.
        if(inMiniGame){
            miniGameScreen.render();
        }
        else{    
	        final GL10 gl = Gdx.app.getGraphics().getGL10();
	        gl.glClearColor(1, 1, 1, 1);
	        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);      
	        
	        // On a 960-pixel-high viewport the box starts at 65/480*960 = 130 and is 355/480*960 =
	        // 710 pixels tall.
	        final int vpHeight = Gdx.app.getGraphics().getHeight();
	        final int vpWidth = Gdx.app.getGraphics().getWidth();        
	        // The scissor box is in real pixels, scaled from the 480-unit virtual height. Everything
	        // drawn before the test is disabled is clipped to this band.
	        gl.glScissor(0, (int)(WHEEL_AREA_MARGIN_BOTTOM/480f*vpHeight), vpWidth, (int)(WHEEL_AREA_HEIGHT/480f*vpHeight));
	        gl.glEnable(GL10.GL_SCISSOR_TEST);
	        
	        spriteBatch.setProjectionMatrix(viewMatrix);
	        spriteBatch.begin();    
	        
	        spriteBatch.setBlendFunction (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	        spriteBatch.setColor(Color.WHITE);         
	        
	        // The background is drawn opaque with blending off; blending is turned back on for the
	        // reels and shade.
	        spriteBatch.disableBlending();
	        spriteBatch.draw(bgTexture, 0, WHEEL_AREA_MARGIN_BOTTOM, 800, WHEEL_AREA_HEIGHT);        
	        spriteBatch.enableBlending();
	    
	        final float wheelWidth = WHEEL_AREA_WIDTH/slotWheels;
	        final float halfWheelWidth = wheelWidth/2;
	        final float sideOffset = WHEEL_AREA_MARGIN_LEFT;
	        
	        for (int i=0; i<slotWheels; i++) {                    
	            // Each reel is centred at x = 48 + 70 + i*140 and y = 240.
	            wheel[i].render(i, spriteBatch, sideOffset + halfWheelWidth + i*wheelWidth, 240, 
	                wheelWidth, WHEEL_AREA_HEIGHT);            	            
	        }
	          
	        spriteBatch.draw(shadeTexture, 0, WHEEL_AREA_MARGIN_BOTTOM, 800, WHEEL_AREA_HEIGHT);          
	                 
	        // The line meshes use raw GL calls, so the batch is ended around them and begun again.
	        if (showLines) {                 
	            spriteBatch.end();
	            renderBettingLines();
	            spriteBatch.begin();
	        }
	        
	        renderLineSymbols();
	        
	        spriteBatch.end();
	        // Scissoring is turned off before the win highlights, so they are not clipped to the
	        // reel window.
	        gl.glDisable(GL10.GL_SCISSOR_TEST);          
	        spriteBatch.begin(); 
	        if (inWinAnimation) {
	        	  renderWinAnimation();
	        }                 
	        
	        spriteBatch.end();
	    }
        
        if(slotEntity != null){
        	// Time left on the hot-machine timer: its start plus its duration minus the server's
        	// current time.
        	long timeLeft = User.getHotmachineStartTime() + User.getHotmachineDuration() - User.getCurrentEpochTimeOnServer();
        	//hot machine set
        	if(slotEntity.hot){
        		// On the first hot frame the hot spin button is added and the header enters hot
        		// mode once.
        		if(!hotUIInitialized){        			
        			uiGroup.addActor(hotSpinButton);
        			app.commonHeader.enterHotMode(!inFreeSpinMode);
        			hotUIInitialized = true;
        		}        		
        		if(!inFreeSpinMode){
        			
        			app.commonHeader.updateHotStat("Hot for : "+Utility.convertSecondsToString(timeLeft,false));
        		}
        		else{
        			app.commonHeader.updateScatter(freeSpinsLeft);
        		}
        		// When this hot machine's timer runs out: one dialog, the machine stops being hot,
        		// the reel strips are reloaded from config, and the hot UI is removed.
        		if(!shownCoolpopup && (name.equals(User.getHotslotmachineName()))  && timeLeft <= 0 ){
        			shownCoolpopup = true;
        			slotEntity.hot = false;              			                			    		
					ModalDialog dialog = app.config.makeDialog("HotSlotFinish", null);
				    dialog.show();
				    for (int i=0; i<slotWheels; i++) {
				        float[] reelStrip = app.config.getReelStrip(name, i);           
				        wheel[i].setchanes(reelStrip);
				    }
	                app.hotslotInit();
					hotUIInitialized = false;
					hotSpinButton.remove();
        			if(!inFreeSpinMode){
        				app.commonHeader.leaveHotMode();
        			}
	                
        		}  
        	}
        	else{
        		// hotslotInit runs on every frame in which the machine is not hot and its timer
        		// has run out.
        		if(timeLeft <= 0){
        			System.out.println("At: "+User.getCurrentEpochTimeOnServer()+"Entity Name: "+name);
        			app.hotslotInit();        			
        		}
        	}
        	// At the exact hot start time the strips are reloaded and the finish popup is armed
        	// again.
        	if(slotEntity.hot && User.getCurrentEpochTimeOnServer() == User.getHotmachineStartTime()){
				for (int i=0; i<slotWheels; i++) {
			        float[] reelStrip = app.config.getReelStrip(name, i);
			        wheel[i].setchanes(reelStrip);
			    } 
				shownCoolpopup = false;
			}        	
          }
   }

    /**
     * Searches in a circle from the line after the current one. With 10 lines, current 8 and wins
     * on 2 and 9, it picks 9, then 2 on the next call. If no line has won the index stays the
     * same.
     */
    private void findNextLineToAnimate() {
        int checkIndex = currentWinAnimationLine;
        for (int i=0; i<lines.length; i++) {
            checkIndex++;
            if (checkIndex >= lines.length) {
                checkIndex = 0;
            }
            if (lines[checkIndex].won) {
                currentWinAnimationLine = checkIndex;
                break;
            }
        }
    }
    
    /**
     * The outside of free spins, the highlight moves to the next winning line each time its frame
     * time runs out. Rows 1 and 3 are swapped because y grows upward: with a row pitch of 100, row
     * 1 is drawn at y 300 and row 3 at y 100.
     */
    private void renderWinAnimation() {
        BettingLine line = lines[currentWinAnimationLine];    
        currentWinFrameTime -= Gdx.graphics.getDeltaTime();
        if (inFreeSpinMode) {
            renderFreeSpinModeWinAnimation();
        } else {            
            if (currentWinFrameTime <= 0) {
                findNextLineToAnimate();
                line = lines[currentWinAnimationLine];
                currentWinFrameTime = winFrameTime;
            }
            for (int i=0; i<line.numMatched; i++) {
                float x= lineSide[i+2] - highlightWidth/2;
                int renderRow = line.rows[line.matchStart+i];
                if (renderRow == 1) {
                    renderRow = 3;
                } else if (renderRow == 3) {
                    renderRow = 1;
                }
                float y = renderRow * symbolHeight;
                spriteBatch.draw(highlightTexture, x, y, highlightWidth, highlightHeight);            
            }
        }
    }
    
    private void renderFreeSpinModeWinAnimation() {
        // Maps the wait progress to 0..10 and folds 5..9 back onto 0..4, so the highlight sweeps
        // the reels twice. With total 2 and 0.7 left: (1-0.35)*10 = 6.5, giving 6 and then reel 1.
        int currentReel = (int)Math.floor((1.0-(freeSpinWait/totalFreeSpinWait))*10.0);
        if (currentReel>=slotWheels) {
            currentReel = currentReel - slotWheels;
        }
        if (currentReel >= slotWheels) {
            currentReel = slotWheels-1;
        }
        // Only scatter symbols on the chosen reel are highlighted.
        for (int i=1; i<=3; i++) {
            if (wheel[currentReel].getSymbolIdxForRow(i) == scatterSymbolIndex) {
                float x= lineSide[currentReel+2] - highlightWidth/2;
                int renderRow = i;
                if (renderRow == 1) {
                    renderRow = 3;
                } else if (renderRow == 3) {
                    renderRow = 1;
                }
                float y = renderRow * symbolHeight;
                spriteBatch.draw(highlightTexture, x, y, highlightWidth, highlightHeight);
            }
        }
    }
    
    /**
     * Draws nine badges per side, lit when the badge's line number is at most numLines and grey
     * otherwise. The pay line count picks which block of regions each side uses: above 9 the right
     * side starts at 9, above 18 the left starts at 18, and from 27 the right uses 27 for numbers
     * 1 to 3 and 9 for the rest. Row i spans y from 416-(i+1)*38 up 38 pixels.
     */
    private void renderLineSymbols() {    
        float symbolSize = LINE_SYMBOL_SIZE;
        float leftMargin = LINE_SYMBOL_LEFT_MARGIN;
        float rightMargin = LINE_SYMBOL_RIGHT_MARGIN;
        float topMargin = LINE_SYMBOL_TOP_MARGIN;
        TextureRegion region;
        int regionIdx;
        int leftLineRegionStart=0;
        int rightLineRegionStart=0;
        for (int i=0; i<9; i++) {
            regionIdx = leftLineSymbolOrder[i]-1;
            if(maxLines > 9){
            	rightLineRegionStart = 9;
            }if(maxLines > 18){
            	leftLineRegionStart = 18;
            }if(maxLines >= 27){
            	if(regionIdx<=2){
                	rightLineRegionStart = 27;
                }else{
                	rightLineRegionStart = 9;
                }
            }
            
            if (numLines >= regionIdx + 1){
               region = lineSymbolRegions[regionIdx+leftLineRegionStart];
            }else{
               region = lineSymbolRegionsGrey[regionIdx+leftLineRegionStart];   
            }
            spriteBatch.draw(region, leftMargin, 420-topMargin-(i+1)*symbolSize, symbolSize, symbolSize);
            regionIdx = rightLineSymbolOrder[i]-1;
            if (numLines >= regionIdx + 1){
                region = lineSymbolRegions[regionIdx+rightLineRegionStart];
            }else{
                region = lineSymbolRegionsGrey[regionIdx+rightLineRegionStart];   
            }
            spriteBatch.draw(region, 800-rightMargin-symbolSize, 420-topMargin-(i+1)*symbolSize, symbolSize, symbolSize);
        }
    }

    /**
     * Finds the row that holds the 1-based line number in the chosen column; position 2 gives 420
     * - 4 - 76 - 19 = 321.
     */
    private float getLineSymbolCenterY(int symbolNumber, boolean left) {
        int position = 0;
        for (int i=0; i<9; i++) {
            if (left && leftLineSymbolOrder[i] == symbolNumber) {
                position = i;
                break;
            } else if (!left && rightLineSymbolOrder[i] == symbolNumber) {
                position = i;
                break;
            }
        }
        // Centre of a side badge, matching renderLineSymbols. Position 0 (the top badge) gives
        // 397. A number absent from the order array falls back to the top badge.
        return 420 - LINE_SYMBOL_TOP_MARGIN - position*LINE_SYMBOL_SIZE - LINE_SYMBOL_SIZE/2;
    }

    /**
     * Each pay line becomes 8 quads joining the nine lineSide stops, with 4 vertices of x, y, z,
     * u, v per quad, so 20 floats per segment. One scratch array is refilled for each line before
     * it is handed to that line's mesh.
     */
    private void constructLineMeshes() {
        float left = 24f;
        float right = 800 - left;
        // Vertical centre of reel row 2; rows map to y = 240 - (row-2)*103, so row 1 is at 343 and
        // row 3 at 137.
        float centerY = 116 + 124f; // screen midpoint from game area
        float symbolHeight = 103f;
        // Integer division: a thickness of 5 gives 2.
        float halfLineThickness = lineThickness/2;
        int verts = 8*4;
        int indicies = 8*6;
        lineMeshIndices = new short[indicies];
        // Quad i uses vertices (4i, 4i+1, 4i+2) and (4i, 4i+2, 4i+3); quad 1 gives 4,5,6 and
        // 4,6,7.
        for (short i=0; i< 8; i++) {
            lineMeshIndices[i*6] = (short)(i*4);
            lineMeshIndices[i*6+1] = (short)(i*4+1);
            lineMeshIndices[i*6+2] = (short)(i*4+2);
            lineMeshIndices[i*6+3] = (short)(i*4);
            lineMeshIndices[i*6+4] = (short)(i*4+2);
            lineMeshIndices[i*6+5] = (short)(i*4+3);
        }
        lineMeshes = new Mesh[maxLines];
        float[] lineMeshVerts = new float[8*4*5];
        for (int i=0; i<maxLines; i++) {
            // Attribute usages: 0 = position, 3 = texture coordinates
            lineMeshes[i] =  new Mesh(false, verts, indicies, new VertexAttribute(0, 3, "a_position"), new VertexAttribute(3, 2, "a_texCoords"));            
            BettingLine line = lines[i];
            float startY = getLineSymbolCenterY(line.startSymbol, true);            
            float endY = getLineSymbolCenterY(line.endSymbol, false);            
            TextureRegion tr = lineRegions[i%16];
            for (int segment=0; segment<8; segment++) {
                float leftX = lineSide[segment];
                float rightX = lineSide[segment + 1];
                float leftY;
                float rightY;
                // Segment 0 is flat at the left badge height, 1 rises to reel 0's row, 2 to 5 join
                // neighbouring reel rows, 6 runs from the last reel to the right badge, and 7 is
                // flat at the right badge.
                if (segment == 0) {
                    leftY = startY;
                    rightY = startY;
                } else if (segment == 1)  {
                    leftY = startY;
                    rightY = centerY - (line.rows[0]-2)*symbolHeight;
                } else if (segment == 7) {
                    leftY = endY;
                    rightY = endY;
                } else if (segment >= 6) {
                    leftY = centerY - (line.rows[slotWheels-1]-2)*symbolHeight;
                    rightY = endY;
                } else {
                    leftY = centerY - (line.rows[segment-2]-2)*symbolHeight;
                    rightY = centerY - (line.rows[segment-1]-2)*symbolHeight;
                }
                
                // Vertices go top-left, bottom-left, bottom-right, top-right, with the cell's UVs
                // on the matching corners.
                lineMeshVerts[segment*20+0]  = leftX;
                lineMeshVerts[segment*20+1]  = leftY + halfLineThickness;
                lineMeshVerts[segment*20+2]  = 0;
                lineMeshVerts[segment*20+3]  = tr.getU();
                lineMeshVerts[segment*20+4]  = tr.getV();

                lineMeshVerts[segment*20+5]  = leftX;
                lineMeshVerts[segment*20+6]  = leftY - halfLineThickness;
                lineMeshVerts[segment*20+7]  = 0;
                lineMeshVerts[segment*20+8]  = tr.getU();
                lineMeshVerts[segment*20+9]  = tr.getV2();
                
                lineMeshVerts[segment*20+10] = rightX;
                lineMeshVerts[segment*20+11] = rightY - halfLineThickness;
                lineMeshVerts[segment*20+12] = 0;
                lineMeshVerts[segment*20+13] = tr.getU2();
                lineMeshVerts[segment*20+14] = tr.getV2();
                
                lineMeshVerts[segment*20+15] = rightX;
                lineMeshVerts[segment*20+16] = rightY + halfLineThickness;
                lineMeshVerts[segment*20+17] = 0;
                lineMeshVerts[segment*20+18] = tr.getU2();
                lineMeshVerts[segment*20+19] = tr.getV();
            }            
            lineMeshes[i].setIndices(lineMeshIndices);
            lineMeshes[i].setVertices(lineMeshVerts);
        }
    }

    /**
     * During a win animation only winning lines are drawn, tinted and blended by their
     * winAnimation value; colour and blending are reset after each one.
     */
    private void renderBettingLines() {
        for (int i=0; i<numLines; i++) {
            final BettingLine line = lines[i];
            if (inWinAnimation  && !line.won) {
            	continue;
            }
            app.getResourceManager().getTexture("lines.png").bind();
            Gdx.gl10.glEnable(GL10.GL_TEXTURE_2D);
            Gdx.gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            Gdx.gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
            Gdx.gl10.glFrontFace(GL10.GL_CCW);
            if (inWinAnimation && line.won) {
                float color = line.winAnimation;
                Gdx.gl10.glEnable(GL10.GL_BLEND);
                Gdx.gl10.glColor4f(color, color, color, color);                
            }
            lineMeshes[i].render(GL10.GL_TRIANGLES);
            if (inWinAnimation && line.won) {
                Gdx.gl10.glColor4f(1, 1, 1, 1);
                Gdx.gl10.glDisable(GL10.GL_BLEND);                
            }
        }
    }

    /**
     * Returns in out the point where the line through the first pair meets the line through the
     * second pair. For (0,0)-(1,1) and (0,2)-(2,0): t = -4/-4 = 1, giving (1,1). Parallel inputs
     * divide by zero, giving infinite or NaN floats.
     */
    private void intersectRays(float r1x1, float r1y1, float r1x2, float r1y2, float r2x1, float r2y1, float r2x2, float r2y2, float[] out) {
        float r1bx = r1x2 - r1x1;
        float r1by = r1y2 - r1y1;
        float r2bx = r2x2 - r2x1;
        float r2by = r2y2 - r2y1;
        float cx = r2x1 - r1x1;
        float cy = r2y1 - r1y1;
        float t = (cx*r2by - cy*r2bx) / (r1bx*r2by - r1by*r2bx);
        out[0] = t*r1bx + r1x1;
        out[1] = t*r1by + r1y1;
    }

    /**
     * True only outside free spins and the mini game, and only when no dialog is open or the
     * current one reports isShown.
     */
    public boolean canSwitchToMainMenu() {        
        ModalDialog dialog = app.getCurrentDialog();
        if (!inFreeSpinMode && (dialog == null || dialog.isShown) && !inMiniGame ) {
            if (dialog != null) {
            	System.out.println("Can Swith to main menu now with Dialog " + dialog.getName() + " isshown " + dialog.isShown);
            }       
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The start popup appears only when asked for and not shown before; the flag is set either
     * way, so one quiet call suppresses later popups. Bet and lines are then clamped to the
     * tournament limits.
     */
    private void setupTournamentMode(boolean showPopup){
    	if(showPopup && !tournamentPopupShown){
    		Properties properties = new Properties();
    		properties.setProperty("alertTitle", "Its time!!");         
    		properties.setProperty("alertText", "Tournament has\nstarted\nKeep Spinning");              
    		ModalDialog dialog = app.config.makeDialog("GenericAlert", properties);  
    		dialog.show();
    	}
    	tournamentPopupShown = true;
    	maxLines = getMaxBetLines();
    	if(betAmount > enrolledLiveTournament.maxBet){
    		betAmount = enrolledLiveTournament.maxBet;
    	}
    	if(numLines > enrolledLiveTournament.maxLines){
    		numLines = enrolledLiveTournament.maxLines;
    	}
    	refreshBetLabels();
    }
	private void refreshBetLabels() {
		betAmountLabel.setText(formatMoney(betAmount));            
        linesAmountLabel.setText(String.valueOf(numLines));            
        updateTotalBetLabel();
	}
	/**
	 * Tournaments for other machines are ignored. If the screen is busy the limits are applied
	 * when the next spin sequence ends, where onSpinComplete calls setupTournamentMode.
	 */
	public void setEnrolledTournament(Tournament liveTournament) {
		if(liveTournament != null && name.equals(liveTournament.machineName)){
			enrolledLiveTournament = liveTournament;
			if(!isSpinning && freeSpinsLeft == 0 && !inFreeSpinMode && !inMiniGame){
				setupTournamentMode(true);
			} 
		}
	}
	/**
	 * Restores the full pay line count but leaves the current bet, lines and header as they are.
	 */
	public void resetEnrolledTournament() {
		enrolledLiveTournament = null;
		maxLines = lines.length;
	}
	/**
	 * Leaves the tournament header only when no free spins are in play.
	 */
	public void checkAndLeaveTournamentMode() {
		if (freeSpinsLeft == 0 && !inFreeSpinMode) {
			app.commonHeader.leaveTournamentMode();
        }
	}
}

/*
 * Holds the game's global name/value settings and one SlotMachineConfig per menu machine, and
 * turns config keys into positioned scene2d actors, textures, sounds, music and dialogs. One
 * shared instance comes from getInstance. The constructor builds the menu, popup and hot-machine
 * configs, and init must run afterwards to fill configMap, register each menu machine and copy the
 * wheel speed settings into SlotWheel's static fields. Most builders read keys made of a base name
 * plus a suffix such as "X", "Y", "Width", "Height", "Texture", "Text", "Style" or "Align".
 * Machine lookups read that machine's parameterMap, while a null or empty machine name falls back
 * to the global map.
 */
package com.bradetro.slots.configs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.model.PopupEntity;
import com.bradetro.slots.model.SlotMenuEntity;
import com.bradetro.slots.model.SlotWheel;
import com.bradetro.slots.screens.ModalDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Scanner;

public class GeneralConfig {
	
	/**
	 * Shared instance created lazily by getInstance; disposeOnFinish sets it back to null so the
	 * next getInstance call builds a fresh one.
	 */
	public static GeneralConfig generalConfig = null;

	/**
	 * Keyed by machine name and filled by init and addEntity; the machine accessors below use the
	 * looked-up config directly, so callers must pass a registered name.
	 */
	private HashMap<String, SlotMachineConfig> machineConfigMap = new HashMap<String, SlotMachineConfig>();
	public TournamentManager tournamentManager = null;
	public HotSlotMachineConfig hotmachineConfig = null;

	private SlotsApplication app;
	public FileHandle externalImageDir ;   
    public FileHandle imageDir ;
    /**
     * Global settings from Config.csv: column 0 maps to column 1, and both are kept as raw strings
     * that the typed getters parse on each call.
     */
    private HashMap<String,String> configMap;
    private SlotMenuConfig slotMenuConfig;	
    private PopupConfig popupConfig;

    /**
     * configMap stays empty here until init runs, so no getter returns configured values before
     * then.
     */
    public GeneralConfig(SlotsApplication app){
    	this.app = app;
    	externalImageDir = app.openExternal(".", false);   
        imageDir = Gdx.files.internal("assets/");
    	configMap = new HashMap<String,String>();
    	slotMenuConfig = new SlotMenuConfig(app);
    	popupConfig = new PopupConfig(app);
    	hotmachineConfig = new HotSlotMachineConfig("HotSlots",app);	
    }
    
    /**
     * The app argument is only used on the first call; later calls return the existing instance
     * unchanged.
     */
    public static GeneralConfig getInstance(SlotsApplication app){
    	if(generalConfig == null){
    		generalConfig = new GeneralConfig(app);
    	}
    	return generalConfig;
    }
    
	/**
	 * Load errors are printed and swallowed, so init continues with whatever rows were read before
	 * the failure.
	 */
	public void init()
	{

		try {
			String csvFilename = "configs/Config.csv";	
			loadConfigFromCSV(csvFilename); 
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}

		// A machine name that appears twice among the menu items keeps only the last config built
		// for it.
		for (SlotMenuEntity entity: slotMenuConfig.slotMenuItems ){
			machineConfigMap.put( entity.machineName,  new SlotMachineConfig( entity.machineName, app ) );
		}
		// getFloatConfig has no fallback, so all four wheel keys must be present in Config.csv or
		// init throws here.
		SlotWheel.maxVelocity = getFloatConfig("WheelMaxVelocity");
		SlotWheel.acceleration= getFloatConfig("WheelAcceleration");
		SlotWheel.deceleration= getFloatConfig("WheelDeceleration");
		SlotWheel.stopSpeed= getFloatConfig("WheelStopSpeed");
	}
	
	public boolean isMachineInitialized(String machineName) {
		return machineConfigMap.containsKey(machineName);
	}	
	
	public void initTournamentManager() {
		tournamentManager = new TournamentManager(app);
	}	


	/**
	 * Each line must split into exactly two fields; a blank line, a value containing a comma, or
	 * "key," (the trailing empty field is dropped, leaving one) aborts the load, though rows read
	 * before it stay in configMap. A repeated key keeps the later value.
	 */
	public void loadConfigFromCSV(String csvFilename) throws Exception, IOException {
		System.out.println("Loading from csv file: " + csvFilename);
		FileHandle file = app.openExternal(csvFilename, true);
		
		String content = file.readString();
		Scanner sc = new Scanner(content);
		while (sc.hasNextLine()){

			String row = sc.nextLine();
			String[] columns = row.split(",");
			    	
			if (columns.length !=2 )
			{
				throw new Exception("expected 2 columns: name and value in Config sheet");
			}else{
				configMap.put(columns[0], columns[1] );
			}
		     
		} 
	}

	public String getConfig(String key)
	{
		// note, this can return null if you do not read something in the sheet.
		return configMap.get(key);
	}
	
	/**
	 * A missing key also ends up as 0, because Integer.parseInt(null) throws
	 * NumberFormatException, which the catch absorbs.
	 */
	public int getIntConfig(String key)
	{	
		int value = 0;
		try{value = Integer.parseInt( configMap.get(key) );}catch(NumberFormatException nfe){}
		return value;
		
	}
	
	/**
	 * Same parsing as above, except that a missing or non-numeric value returns valueIfFailed,
	 * e.g. "abc" with valueIfFailed 7 gives 7.
	 */
	public int getIntConfig(String key, int valueIfFailed) {
		int value = 0;
		try{value = Integer.parseInt( configMap.get(key) );}catch(NumberFormatException nfe){value=valueIfFailed;}
		return value;
	}	
	
	/**
	 * No fallback: a missing key or malformed text throws to the caller.
	 */
	public float getFloatConfig(String key)
	{
		return Float.parseFloat( configMap.get(key));
	}	
	
	public long getLongConfig(String key)
	{
		return Long.parseLong( configMap.get(key));
	}	
	
	public ArrayList<SlotMenuEntity> getSlotMenuEntities()
	{
		return slotMenuConfig.slotMenuItems;
	} 
	
	public void addEntity(SlotMenuEntity entity) {
		machineConfigMap.put(entity.machineName, new SlotMachineConfig( entity.machineName, app ) );
		slotMenuConfig.checkAndAddMenuItem(entity);
	}	
	
	public int getPayoutFromTable(String name,  int numMatched, int winSymbolIdx)
	{
		SlotMachineConfig config = machineConfigMap.get(name);
		return config.getPayout(numMatched, winSymbolIdx );
	}	
	
	/**
	 * A menu entry marked hot takes its strip from the shared HotSlots config, which holds five
	 * reels (index 0 to 4). Every other machine reads its own config, so the name must be
	 * registered.
	 */
	public float[] getReelStrip(String name, int index) {
		ArrayList<SlotMenuEntity> list = getSlotMenuEntities();
		float[] reelStrip;
		for (SlotMenuEntity entity : list) {
			if (entity.machineName.equals(name)) {
				if(entity.hot){ 
					reelStrip = hotmachineConfig.reelStrips[index];
					return reelStrip;
				}
			}
		}

		reelStrip  = machineConfigMap.get(name).reelStrips[index]; 
		 
		return reelStrip;	
	}
	
	public float getMiniGamePickChance(String name, int index) {
		
		return machineConfigMap.get(name).miniGameMoveFailChances[index];
	}	
	
	
	public int getMachineSymbolTotal(String name)
	{
		SlotMachineConfig config = machineConfigMap.get(name);
		return  config.getSymbolTotal();
	}

	
	/**
	 * A null or empty machine name reads the global map; otherwise the machine must be registered,
	 * and the result is null if the key is absent.
	 */
	public String getMachineParameter(String machineName, String key)
	{
		SlotMachineConfig config;
		String parameter;
		if (machineName!=null&&!machineName.isEmpty()){ 
			config = machineConfigMap.get(machineName);
			parameter = config.parameterMap.get(key);
		}else{
			parameter = getConfig(key);
		}
		return parameter;
	}
	
	/**
	 * Throws if the key is absent or not an integer, since parseInt gets the raw map value.
	 */
	public int getMachineInt(String machineName, String key)
	{
		System.out.println("getMachineInt:"+machineName +", key:"+key);
		SlotMachineConfig config = machineConfigMap.get(machineName);
		if(!config.parameterMap.containsKey(key)){
			System.out.print("");
		}
		return Integer.parseInt(config.parameterMap.get(key));
	}	
	
	/**
	 * Only an absent key falls back to valueIfFailed; a present but non-numeric value still throws
	 * NumberFormatException.
	 */
	public int getMachineInt(String machineName, String key, int valueIfFailed) {
		SlotMachineConfig config = machineConfigMap.get(machineName);
		String intString = config.parameterMap.get(key); 
		return (intString!=null) ? Integer.parseInt(intString):valueIfFailed;
	}

	
	public Texture configTexture(String key) {
		return app.getResourceManager().addTexture(getConfig( key ));
	}
	
	public Texture configMachineTexture(String machineName, String key) {
		String textureName = app.config.getMachineParameter(machineName, key);
		return app.getResourceManager().addTexture(textureName);
	}
	
	/**
	 * Any missing key leaves that field at 0. For example, with no "btnSpinWidth" the width is 0,
	 * and for pack textures adjustPackActor later replaces a size that has no key.
	 */
	public void configActor(Actor actor, String key){
		actor.x = getIntConfig( key+"X" );
		actor.y = getIntConfig( key+"Y" );
		actor.width = getIntConfig( key+"Width" );
		actor.height = getIntConfig( key+"Height" );
	}
	
	public void configActor(Actor actor, String machine,  String key){
		actor.x = getMachineInt(machine,  key+"X" , 0);
		actor.y = getMachineInt(machine,  key+"Y", 0 );
		actor.width = getMachineInt(machine, key+"Width" , 0 );
		actor.height = getMachineInt(machine, key+"Height", 0 );
	}	

	/**
	 * Walks the menu in order and returns the first machine whose UnlockLevel equals level; a
	 * machine at UnlockLevel 1 is never returned. Every menu machine needs an UnlockLevel, because
	 * this overload of getMachineInt has no fallback.
	 */
	public String getUnlockedMachine( int level){
		
		for(SlotMenuEntity machine :slotMenuConfig.slotMenuItems){
			int machineLevel = app.config.getMachineInt(machine.machineName,  "UnlockLevel");
			if((machineLevel != 1) && machineLevel==level){
				return machine.machineName;
			}
		}
		return null;
	}
	/**
	 * Returns the first machine in menu order with UnlockLevel above level, not the one with the
	 * lowest such level. For example, with menu levels 10 then 5 and level 3, it returns the
	 * level-10 machine.
	 */
	public String getNextUnlockedMachine( int level){
		
		for(SlotMenuEntity machine :slotMenuConfig.slotMenuItems){
			int machineLevel = app.config.getMachineInt(machine.machineName,  "UnlockLevel");
			if((machineLevel != 1) && machineLevel >level){
				return machine.machineName;
			}
		}
		return null;
	}	
	
	
	
	/**
	 * A configured "<base>Style" replaces the style passed in; the passed style is used only when
	 * no such key exists.
	 */
	public Label configLabel(String baseName, Label.LabelStyle style) {
		String styleConfig = getConfig( baseName+"Style" );
		if(styleConfig!=null){
			style = app.getStyle(styleConfig);
		}
		Label newLabel = new Label( getConfig( baseName+"Text" ), style );	
		configActor( newLabel, baseName );
	
		return newLabel;	
	}

	public Button configButton(String baseName) {
		String regionName = getConfig( baseName+"Texture" );
      
		// The region named by "<base>Texture" is the normal state, and a region with the same name
		// plus "-h" becomes the pressed state if the pack has one.
		TextureAtlas.AtlasRegion normalRegion = app.getResourceManager().getPackRegion(regionName);
		TextureAtlas.AtlasRegion pressedRegion = app.getResourceManager().getPackRegion(regionName+"-h");
		Button newButton;

		if( pressedRegion != null)
		{
			newButton = new Button( normalRegion, pressedRegion) ;
		} 
		else
		{
			newButton = new Button( normalRegion ) ;
		}
		
		arrangeButton(newButton,baseName);
		
		return newButton;
	}
	public Button configHoldButton(String baseName) {
		String regionName = getConfig( baseName+"Texture" );
      
		TextureAtlas.AtlasRegion normalRegion = app.getResourceManager().getPackRegion(regionName);
		Button newButton = new Button( normalRegion ) ;	
		arrangeButton(newButton,baseName);
		
		return newButton;
	}
	public Button configBetButton(String baseName) {
		String regionName = getConfig( baseName+"Texture" );
		
		TextureAtlas.AtlasRegion normalRegion = app.getResourceManager().getPackRegion(regionName);
		TextureAtlas.AtlasRegion pressedRegion = app.getResourceManager().getPackRegion(regionName+"-h");
		// The "-d" region is used as the checked state only when a "-h" region also exists.
		TextureAtlas.AtlasRegion checkedRegion = app.getResourceManager().getPackRegion(regionName+"-d");
		Button newButton;

		if( pressedRegion != null )
		{
			if( checkedRegion != null ){
				newButton = new Button(normalRegion, pressedRegion, checkedRegion) ;
			}else{
				newButton = new Button( normalRegion, pressedRegion ) ;
			}
		}
		else
		{
			newButton = new Button( normalRegion ) ;
		}
		
		arrangeButton(newButton, baseName);	
		
		return newButton;
	}
	

	/**
	 * Configured position comes first and pack trim offsets are then added to it. Literal
	 * backslash-n sequences in the text become line breaks. The label is sized to the button so
	 * that its alignment is measured within the button.
	 */
	public void arrangeButton(Button newButton, String baseName) {

		configActor( newButton, baseName );
		adjustPackActor( newButton, baseName );
		
		String text = getConfig( baseName+"Text" );
		if(text != null) {
			String replaced = text.replace("\\n", "\n");
			Label label = new Label( replaced, configStyle(baseName) );
			label.width=newButton.width;
			label.height=newButton.height;		
				
			String align = getConfig( baseName+"Align" );
			if(align != null && align.equalsIgnoreCase("bottom")) {
				// Raises bottom-aligned text 5 units above the button's lower edge.
				label.y+= 5;
				label.setAlignment(4, 4);	// bottom
			}else{
				label.setAlignment(1, 1);	// center
			}
			newButton.addActor(label);
		}
	}

	private Label.LabelStyle configStyle(String baseName) {
		Label.LabelStyle style;
		String styleKey = baseName+"Style";
		if ( configMap.containsKey(styleKey) ){
			style =  app.getStyle(configMap.get(styleKey)); 				
		}else{
			style = app.labelStyle;
		}
		return style;
	}

	/**
	 * Offsets are added to the current position, so a second call on the same actor shifts it
	 * again. Explicit Width or Height keys win over the packed size.
	 */
	public void adjustPackActor(Actor actor, String configName) {
		
		TextureAtlas.AtlasRegion region = app.getResourceManager().getPackRegion (getConfig( configName+"Texture" ));
		
		if (region != null ) {
			actor.x += region.offsetX;	//position of non-transparent pixels measured from left
			actor.y += region.offsetY;	//position of non-transparent pixels measured from bottom
			if( !configMap.containsKey(configName+"Width")){
				actor.width = region.packedWidth;
			}
			if( !configMap.containsKey(configName+"Height")){ 
				actor.height = region.packedHeight;
			}
		}

	}	
	
	/**
	 * Unlike the key-based overload, this one always replaces the size with the packed size.
	 */
	public void adjustPackActor(Actor actor,   TextureAtlas.AtlasRegion region) {
		
		if (region != null ) {
			actor.x += region.offsetX;	//position of non-transparent pixels measured from left
			actor.y += region.offsetY;	//position of non-transparent pixels measured from bottom
			actor.width = region.packedWidth;
			actor.height = region.packedHeight;
		}
	}	
	

	public Image configPackImage(String baseName) {
		TextureAtlas.AtlasRegion region = app.getResourceManager().getPackRegion (getConfig( baseName+"Texture" ));
		Image newImage = new Image( region );	
		
		configActor( newImage, baseName );
		
		adjustPackActor( newImage, baseName );
		return newImage;	
	}
	
	/**
	 * The region must exist, since its offsets and packed size are read directly. Missing size
	 * keys default to the packed size, and missing positions default to 0 plus the trim offset.
	 */
	public Image configPackImage(String baseName, String machineName) {
 
		TextureAtlas.AtlasRegion region =  app.getResourceManager().getPackRegion(  getMachineParameter(  machineName, baseName + "Texture" ));
		Image newImage = new Image( region );
		newImage.x = getMachineInt(  machineName, baseName+"X" , 0) + region.offsetX ;	
		newImage.y = getMachineInt( machineName,  baseName+"Y", 0 ) + region.offsetY;
		newImage.width = getMachineInt( machineName, baseName+"Width" , region.packedWidth );
		newImage.height = getMachineInt(  machineName, baseName+"Height", region.packedHeight );
		return newImage;
		
	}


	public Image configImage(String baseName) {
		Texture texture = configTexture(  baseName + "Texture" );
		Image newImage = new Image( texture );	
		configActor( newImage, baseName );
		return newImage;
	}
	
	public Image configImage(String baseName, String machineName) {
		Texture texture = configMachineTexture(  machineName,  baseName + "Texture" );
		Image newImage = new Image( texture );	
		configActor( newImage, machineName, baseName );
		return newImage;
	}
	/**
	 * Tries the load twice and returns null if both attempts fail, so callers must allow a null
	 * Sound.
	 */
	public Sound configSound(String configName, String machineName) {
		String soundPath = app.config.getMachineParameter(machineName, configName);
		Sound sound = null;
		try {	  
			sound = Gdx.audio.newSound(app.openExternal(soundPath, true));
		}catch( Exception e ) {		// failed to load sound, retry once		
			Gdx.app.log("Sound Load Error", "Failed to load sounds, trying again!");
			try {
				sound = Gdx.audio.newSound(app.openExternal(soundPath, true));
			}catch (Exception e1 ) {
				Gdx.app.log("Sound Load Error", "Failed to load sounds, ignoring error");				
			}
		}
		return sound;
	}
	

	/**
	 * Same two-attempt load as configSound; returns null if both attempts fail.
	 */
	public Music configMusic(String configName, String machineName) {
		String musicPath = app.config.getMachineParameter(machineName, configName);
		Music music = null;
		try{	  
			music = Gdx.audio.newMusic(app.openExternal(musicPath, true));
		}catch( Exception e ){		// failed to load music, retry once
			Gdx.app.log("Music Load Error", "Failed to load music, trying again!");
			try {
				music = Gdx.audio.newMusic(app.openExternal(musicPath, true));
			}catch (Exception e1 ) {
				Gdx.app.log("Music Load Error", "Failed to load music, ignoring error");				
			}
		}
		return music;
		
	}	
	
	
	public ModalDialog makeDialog( String dialogName,  Properties properties ) {
		return popupConfig.makeDialog(dialogName, properties);
	}
	
	public void addPopupEntity(String dialogName,  PopupEntity entity ) {
		popupConfig.addPopupEntityInDialog(dialogName, entity);
	}
	
 
	/**
	 * The first line gives the header names. Each later line becomes a Properties of header to
	 * cell, stored under an autoboxed Integer row index starting at 1, so lookups must use Integer
	 * keys. A row with fewer cells than headers throws ArrayIndexOutOfBoundsException.
	 */
	public Properties csvToProperties( String csvFilename) {
		Properties rows = new Properties();
		FileHandle file = app.openExternal(csvFilename, true);		
		int rowNumber = 1;
		String[] columns;
		String[] headers = null;
		Properties columnProperties;
		String content = file.readString();
		Scanner sc = new Scanner(content);
		
		while (sc.hasNextLine()){

			String row = sc.nextLine();
			if( rowNumber ==1 ){
				headers = row.split(",");
			}else{ 
				columnProperties = new Properties();
				columns = row.split(",");
				
				for(int headerIndex =0; headerIndex<headers.length; headerIndex++){
					columnProperties.setProperty(headers[headerIndex], columns[headerIndex]);		     
				}
				rows.put ( rowNumber-1, columnProperties);				
			}				
			rowNumber++; 
		}		
		return rows;
	}	

	public static void disposeOnFinish(){
		generalConfig = null;
	}


	/**
	 * Needs the TournamentRules key; its escaped "\n" sequences become real line breaks in line5,
	 * and the four earlier lines stay blank.
	 */
	public ModalDialog makeTournamentRulesDialog() {
		Properties properties = new Properties();
		properties.put("infotitle", "TOURNAMENT RULES!!");	
		properties.put("line1", "");	
		properties.put("line2", "");	
		properties.put("line3", "");	
		properties.put("line4", "");	
		properties.put("line5", getConfig("TournamentRules").replace("\\n","\n"));
		properties.put("btnaction","ShowTournamentDialog");
		return popupConfig.makeDialog( "Info", properties );	
	}
	
	public void removeEntity(SlotMenuEntity entity) {
		slotMenuConfig.removeMenuItem(entity);
	}

	/**
	 * Both sale flags on app are set before the dialog is built. The exclusive machine name is
	 * lowercased and prefixed, e.g. "Jungle" becomes "btnjungle".
	 */
	public ModalDialog makeBundleSaleDialog() {
		app.isBundleSalePopupDisplayed = true;
		app.isBundleSaleOn = true;
		Properties properties = new Properties();
		properties.put("saleBubbleText",  app.config.getConfig("BundleBubbleText"));	
		properties.put("bundleCoins",  app.config.getConfig("BundlePlanCoins"));	
		properties.put("bundlePrice","= "+ app.config.getConfig("BundlePlanPrice"));
		properties.put("bundleMachine","btn"+app.config.getConfig("BundleExclusiveMachineName").toLowerCase());
		properties.put("plusSign","+");
		return popupConfig.makeDialog( "BundlePopup", properties );	
	}	
	
}

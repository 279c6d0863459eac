/*
 * Parses Popups.csv into one DialogEntity per dialog name and builds ModalDialogs from them on
 * request. Rows are grouped by runs of the same name in column 0. The first row of a run creates
 * the dialog, with its large flag taken from column 1, and each following row of that run adds a
 * PopupEntity built from its columns. Load errors are printed and swallowed, so the map may be
 * empty or partial.
 */
package com.bradetro.slots.configs;

import com.badlogic.gdx.files.FileHandle;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.model.DialogEntity;
import com.bradetro.slots.model.PopupEntity;
import com.bradetro.slots.screens.ModalDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Scanner;

public class PopupConfig {
	
	private HashMap<String, DialogEntity> dialogMap;
	private SlotsApplication app;
	public PopupConfig(SlotsApplication app){
    	this.app = app;
    	dialogMap = new HashMap<String,DialogEntity>();	
    	try {
			String csvFilename = "configs/Popups.csv";	
			loadConfigFromCSV(csvFilename);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	public void loadConfigFromCSV(String csvFilename) throws Exception, IOException {
		FileHandle file = app.openExternal(csvFilename, true);
		DialogEntity dialog = null;		

		// Starting at -1 makes the first two lines rows 0 and 1, which are both skipped; dialog
		// data starts on the third line.
		int rowNumber = -1;
		String lastDialogName="";
		String dialogName;		
		String[] columns;
		
		String content = file.readString();
		Scanner sc = new Scanner(content);
		while (sc.hasNextLine()){

			String row = sc.nextLine();
			rowNumber++;
			
			if( rowNumber>=2 ){
				
				columns = row.split(",");
				dialogName = columns[0];
				// A name that returns after a different dialog starts a new DialogEntity that
				// replaces the earlier one in the map.
				if( !(dialogName.contentEquals(lastDialogName))){	
					lastDialogName = dialogName;	

					dialog  = new DialogEntity();
			    	dialog.large = columns[1].equalsIgnoreCase("y");
			    	dialogMap.put(columns[0], dialog);
				}else{
					PopupEntity entity = new PopupEntity(); 
			    	entity.init(columns);	
					dialog.addEntity(entity);					
				}
				
			}
		     
		}
	}
	
	
	/**
	 * The name must already be in dialogMap. "TournamentDialog" is built by its own method and
	 * ignores properties.
	 */
	public ModalDialog makeDialog( String dialogName, Properties properties ) {
		ModalDialog dialog;
		if("TournamentDialog".equals(dialogName)){
			dialog = (dialogMap.get(dialogName)).makeTrounamentDialog( app );			
		}else{
			dialog = (dialogMap.get( dialogName )).make( app, properties );
		}
		dialog.setName(dialogName);
		return dialog;
	}
	
	/**
	 * Unknown dialog names are ignored, so nothing is added.
	 */
	public void addPopupEntityInDialog(String dialogName,  PopupEntity entity ) {
		DialogEntity dialog = dialogMap.get(dialogName);
		if(dialog != null) {
			dialog.addEntity(entity);
		}
	}			

}

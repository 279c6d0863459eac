/*
 * Loads the reel strips for hot machines from configs/<name>.csv. The first row is a header, and
 * rows 2 to 6 fill reelStrips[0] to reelStrips[4], each dropping its first column. Load errors are
 * printed and swallowed, leaving the strips null or only partly filled.
 */
package com.bradetro.slots.configs;

import com.badlogic.gdx.files.FileHandle;
import com.bradetro.slots.SlotsApplication;

import java.io.IOException;
import java.util.Scanner;

public class HotSlotMachineConfig {
	SlotsApplication app;
	public int[][] payoutTable = null;  
	public float[][] reelStrips = null; 

	public HotSlotMachineConfig(String name, SlotsApplication app ) {
		this.app = app;
		String csvFilename = "configs/" + name + ".csv" ;	
		try {
			System.out.println("loading "+name);
			loadConfigFromCSV( csvFilename );
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
 

	public void loadConfigFromCSV(String csvFilename) throws Exception, IOException {
		FileHandle file = app.openExternal(csvFilename, true);
		
		int rowNumber = 0; 
		reelStrips = new float[5][];
		String content = file.readString();
		Scanner sc = new Scanner(content);
		while (sc.hasNextLine()){
			
			String row = sc.nextLine();
			rowNumber++;
			if ( rowNumber == 1)
			{ 
				continue;	//we skip the header row.
			}
		    String[] columns = row.split(",");
		    // Rows after the sixth are ignored. For example, row 2 "Reel1,3,5,7" gives
		    // reelStrips[0] = {3, 5, 7}.
		    if( rowNumber <= 6 ){
		    	int stripLength = columns.length-1;
		    	reelStrips[ rowNumber-2 ] = new float[ stripLength ];
		  		for ( int j=0;   j< stripLength; j++)
		   		{
		  			
		  			reelStrips[rowNumber-2][j]=  Float.parseFloat(columns[j+1]);
		   		}
		    }
		}
	}
	
}

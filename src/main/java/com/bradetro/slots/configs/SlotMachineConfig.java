package com.bradetro.slots.configs;

import com.badlogic.gdx.files.FileHandle;
import com.bradetro.slots.SlotsApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Scanner;

/**
 * One machine's settings from configs/<machine>.csv. After a header row each row is name,value,
 * except Reel1-Reel5 (symbol chances per reel), Pays2-Pays5 (payout per symbol for that many
 * matched) and MiniGameFailChances (fail chance per bonus game move), which list one value per
 * column.
 */
public class SlotMachineConfig {
	SlotsApplication app;
	public HashMap<String, String> parameterMap = new HashMap<String, String>();
	public float[][] reelStrips = new float[5][];
	public int[][] payoutTable = new int[6][];
	public float[] miniGameMoveFailChances = new float[0];

	public SlotMachineConfig(String machineName, SlotsApplication app) {
		this.app = app;
		String csvFilename = "configs/" + machineName + ".csv";
		try {
			System.out.println("loading " + machineName);
			loadConfigFromCSV(csvFilename);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadConfigFromCSV(String csvFilename) throws Exception, IOException {
		FileHandle file = app.openExternal(csvFilename, true);

		int rowNumber = 0;
		String content = file.readString();
		Scanner sc = new Scanner(content);
		while (sc.hasNextLine()) {
			String row = sc.nextLine();
			rowNumber++;
			if (rowNumber == 1 || row.trim().length() == 0) {
				continue;	//we skip the header row.
			}
			String[] columns = row.split(",");
			String key = columns[0];
			if (key.matches("Reel[1-5]")) {
				reelStrips[Integer.parseInt(key.substring(4)) - 1] = parseFloats(columns);
			} else if (key.matches("Pays[2-5]")) {
				int[] pays = new int[columns.length - 1];
				for (int j = 0; j < pays.length; j++) {
					pays[j] = Integer.parseInt(columns[j + 1]);
				}
				payoutTable[Integer.parseInt(key.substring(4))] = pays;
			} else if (key.equals("MiniGameFailChances")) {
				miniGameMoveFailChances = parseFloats(columns);
			} else {
				parameterMap.put(key, columns[1]);
			}
		}
	}

	private float[] parseFloats(String[] columns) {
		float[] values = new float[columns.length - 1];
		for (int j = 0; j < values.length; j++) {
			values[j] = Float.parseFloat(columns[j + 1]);
		}
		return values;
	}

	/**
	 * Counts or symbols the table does not list pay 0.
	 */
	public int getPayout(int numMatched, int symbolIdx) {
		if (numMatched < 0 || numMatched >= payoutTable.length || payoutTable[numMatched] == null
				|| symbolIdx < 0 || symbolIdx >= payoutTable[numMatched].length) {
			return 0;
		}
		return payoutTable[numMatched][symbolIdx];
	}

	/**
	 * Standard symbols plus scatter, bonus and wild: the length of a reel strip.
	 */
	public int getSymbolTotal() {
		return reelStrips[0] == null ? 0 : reelStrips[0].length;
	}
}

package com.bradetro.slots.configs;

import com.badlogic.gdx.files.FileHandle;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.model.SlotMenuEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The machine menu from configs/SlotMenu.csv: a header row, then one machine name per row in menu
 * order. Each name needs its configs/<name>.csv.
 */
public class SlotMenuConfig {
	SlotsApplication app;
	public ArrayList<SlotMenuEntity> slotMenuItems = new ArrayList<SlotMenuEntity>();

	public SlotMenuConfig(SlotsApplication app) {
		this.app = app;
		try {
			loadConfigFromCSV("configs/SlotMenu.csv");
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
			checkAndAddMenuItem(new SlotMenuEntity(app, 0, 0, row.split(",")[0].trim()));
		}
	}

	/**
	 * A machine already on the menu is not added twice.
	 */
	public void checkAndAddMenuItem(SlotMenuEntity entity) {
		for (SlotMenuEntity item : slotMenuItems) {
			if (item.machineName.equals(entity.machineName)) {
				return;
			}
		}
		slotMenuItems.add(entity);
	}

	public void removeMenuItem(SlotMenuEntity entity) {
		slotMenuItems.remove(entity);
	}
}

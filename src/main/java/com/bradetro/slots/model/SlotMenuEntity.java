/*
 * Holds the menu state of one slot machine button: position, textures, and whether it is
 * purchased, free or starred by mastery. The constructor only sets defaults. init() must run
 * before the textures are used, because it loads the machine's menu texture pack through the
 * resource manager and reads the user's preferences. dispose() releases that pack and makes the
 * entry untappable.
 */
package com.bradetro.slots.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.user.User;

public class SlotMenuEntity {
    public String machineName;
    public int x, y;
    public boolean touched;
    public boolean tappable;
    public boolean enabled;
    public boolean isPurchased;
    public boolean hot;
    public boolean isFree;
    public int level;
    public TextureAtlas.AtlasRegion normalTexture, pressedTexture, disabledTexture;

    public String texturePackName;
    public int masteryLevel;

    private SlotsApplication app;

    // constructor
    public SlotMenuEntity(SlotsApplication app_in,
                          int x_in,
                          int y_in,
                          String name_in) {
        super();
        x = x_in;
        y = y_in;
        app = app_in;
        machineName = name_in;
        touched = false;
        enabled = false;
        level = 100;
        tappable = true;
        isPurchased = false;
        hot = false;
        masteryLevel = 0;
        isFree = false;
    }

    public void init() throws Exception {
        String lowerName = machineName.toLowerCase();
        // The pack named by the machine's MenuPackName setting must be loaded before its regions
        // can be fetched below.
        texturePackName = app.config.getMachineParameter(machineName, "MenuPackName");
        app.getResourceManager().addMachineTexturePack(texturePackName);
        final String prefix = "btn";
        // Region names are "btn" plus the lower-case name, e.g. "Gold" gives "btngold",
        // "btngold-h" (pressed) and "btngold-d" (disabled).
        normalTexture = app.getResourceManager().getPackRegion(prefix + lowerName);
        pressedTexture = app.getResourceManager().getPackRegion(prefix + lowerName + "-h");
        disabledTexture = app.getResourceManager().getPackRegion(prefix + lowerName + "-d");
        touched = false;
        tappable = true;
        String machinesList = User.getPreference("UnlockedMachines");
        System.out.println("Unlocked Machines = " + machinesList);
        // A case-insensitive substring test against the whole stored string; the list is not
        // split.
        if (machinesList != null && machinesList.toLowerCase().contains(machineName.toLowerCase())) {
            System.out.println(machineName + "is Purchased");
            isPurchased = true;
        }

        updateMastery();

        // Free only while the app's free-machine switch is on and the configured FreeMachineName
        // equals this machine, ignoring case.
        if (app.isFreeMachineOn && app.config.getConfig("FreeMachineName").equalsIgnoreCase(machineName))
            isFree = true;

        System.out.println("SlotMenuEntity: init " + texturePackName);
    }

    public void updateMastery()
    {
        // The key is the lower-case name plus "MasteryPts", e.g. "goldMasteryPts"; a missing or
        // blank value is stored as "0" and masteryLevel is left as it was.
        String MachineMasteryKey = machineName.toLowerCase() + "MasteryPts";
        String MachineMastery = User.getPreference(MachineMasteryKey);
        if(MachineMastery == null || MachineMastery.trim().equals("")) {

            User.setPreference(MachineMasteryKey, "0");
        } else {
            int MachineMasteryValues1 = app.config.getMachineInt(machineName, "1starMasteryPoints");
            int MachineMasteryValues2 = app.config.getMachineInt(machineName, "2starMasteryPoints");
            int MachineMasteryValues3 = app.config.getMachineInt(machineName, "3starMasteryPoints");
            // A stored value that is not an integer throws NumberFormatException.
            int masteryPoints = Integer.parseInt(User.getPreference(MachineMasteryKey));
            System.out.println("Mastery Points: " + masteryPoints);

            // With thresholds 100, 250 and 500, 300 points gives level 2; below the first
            // threshold the level is not changed.
            if (masteryPoints >= MachineMasteryValues1 && masteryPoints < MachineMasteryValues2) {
                masteryLevel = 1;
            } else if (masteryPoints >= MachineMasteryValues2 && masteryPoints < MachineMasteryValues3) {
                masteryLevel = 2;
            } else if (masteryPoints >= MachineMasteryValues3) {
                masteryLevel = 3;
            }
        }

    }

    public void dispose() {
        app.getResourceManager().disposeTexturePack(
                texturePackName);
        tappable = false;
    }
}

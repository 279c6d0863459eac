/*
 * Collects popup entities and turns them into a modal dialog, where each entity builds an actor
 * that is placed on its own page. The tournament variant hands the same list to
 * TournamentDialog.getInstance instead of building actors here.
 */
package com.bradetro.slots.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.screens.ModalDialog;
import com.bradetro.slots.screens.TournamentDialog;

import java.util.ArrayList;
import java.util.Properties;

public class DialogEntity {

    private ArrayList<PopupEntity> entityList = new ArrayList<PopupEntity>();

    public boolean large;
    public int x, y;

    public void addEntity(PopupEntity e) {
        entityList.add(e);
    }

    public ModalDialog make(SlotsApplication app, Properties properties) {
        ModalDialog d = new ModalDialog(app, large,properties);
        for (PopupEntity pe : entityList) {
            // Entities that return null produce nothing and are skipped.
            Actor a = pe.make(app, d);
            if (a != null)
                d.addActorToPage(a, pe.getPage());
        }

        // Opening on page 0 only after every actor is placed makes the first page show its full
        // content.
        d.turnPage(0);
        return d;
    }
    
    public ModalDialog makeTrounamentDialog(SlotsApplication app){
    	TournamentDialog d = TournamentDialog.getInstance(app,entityList);
    	d.turnPage(0);
    	return d;
    }

    public ArrayList<PopupEntity> getEntityList() {
        return entityList;
    }

}

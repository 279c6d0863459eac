package com.bradetro.slots.screens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.configs.TournamentManager;
import com.bradetro.slots.model.PopupEntity;
import com.bradetro.slots.model.Tournament;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * One page per tournament, soonest start first, from the TournamentDialog rows of Popups.csv:
 * page 0 rows (frame, title, arrows, close) are made once, the rows of a later page are the
 * template each Tournament binds to its own page. One instance lives until disposeOnFinish and is
 * refreshed each time it is opened; while drawn it keeps the countdowns and Enrolled buttons
 * current.
 */
public class TournamentDialog extends ModalDialog {

	public static TournamentDialog tournamentDialog = null;
	public static HashMap<PopupEntity, Actor> entityActorMap = new HashMap<PopupEntity, Actor>();

	private ArrayList<Tournament> tournaments = new ArrayList<Tournament>();
	private HashMap<Tournament, PopupEntity> enterEntities = new HashMap<Tournament, PopupEntity>();
	private HashMap<Tournament, PopupEntity> confirmLabels = new HashMap<Tournament, PopupEntity>();
	private HashSet<Tournament> shownEnrolled = new HashSet<Tournament>();

	private TournamentDialog(SlotsApplication app, ArrayList<PopupEntity> entities) {
		super(app, true, null);
		setName("TournamentDialog");
		ArrayList<PopupEntity> template = new ArrayList<PopupEntity>();
		for (PopupEntity e : entities) {
			if (e.getPage() == 0) {
				Actor a = e.make(app, this);
				if (a != null)
					addActorToPage(a, 0);
			} else {
				template.add(e);
			}
		}
		tournaments.addAll(TournamentManager.tournamentMap.values());
		tournaments.addAll(TournamentManager.inElgibletournamentMap.values());
		Collections.sort(tournaments, new Comparator<Tournament>() {
			@Override
			public int compare(Tournament a, Tournament b) {
				if (a.startServerEpochTime != b.startServerEpochTime)
					return a.startServerEpochTime < b.startServerEpochTime ? -1 : 1;
				return a.machineName.compareTo(b.machineName);
			}
		});
		for (int i = 0; i < tournaments.size(); i++) {
			Tournament t = tournaments.get(i);
			t.setParentDialog(this);
			loadIconPack(t);
			for (PopupEntity e : t.getTournamnetSpecificEntities(i, template, this)) {
				e.page = i + 1;
				if (e.type == PopupEntity.Type.Button && "JOIN".equals(e.action))
					enterEntities.put(t, e);
				if ("CONFIRM".equals(e.assetName))
					confirmLabels.put(t, e);
				Actor a = e.make(app, this);
				if (a != null) {
					addActorToPage(a, e.page);
					entityActorMap.put(e, a);
				}
			}
			t.checkAndSetEligiblity();
		}
		refresh();
	}

	public static TournamentDialog getInstance(SlotsApplication app, ArrayList<PopupEntity> entities) {
		if (tournamentDialog == null) {
			tournamentDialog = new TournamentDialog(app, entities);
		} else {
			tournamentDialog.reopen();
		}
		return tournamentDialog;
	}

	/**
	 * Icons come back (their menu pack may have been freed), a confirm step left open is backed
	 * out of, and the first page shows.
	 */
	private void reopen() {
		for (Tournament t : tournaments) {
			loadIconPack(t);
			t.reloadIconImage(this);
			Actor enter = entityActorMap.get(enterEntities.get(t));
			if (!t.isEnrolled() && enter != null && enter.parent == null)
				t.reloadEnterButton(this);
		}
		refresh();
		turnToFirstPage();
	}

	private void loadIconPack(Tournament t) {
		if (app.config.isMachineInitialized(t.machineName)
				&& app.getResourceManager().getPackRegion("btn" + t.machineName.toLowerCase()) == null)
			app.getResourceManager().addTexturePack(app.config.getMachineParameter(t.machineName, "MenuPackName"));
	}

	/**
	 * A newly enrolled tournament gets its Enrolled button; one that was reset for its next run
	 * loses it (Tournament.reset has already put Enter back).
	 */
	private void refresh() {
		for (Tournament t : tournaments) {
			if (t.isEnrolled() && shownEnrolled.add(t)) {
				t.enterEnrolledMode();
			} else if (!t.isEnrolled() && shownEnrolled.remove(t)) {
				Iterator<Map.Entry<PopupEntity, Actor>> it = entityActorMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<PopupEntity, Actor> entry = it.next();
					if (t.machineName.equals(entry.getKey().buttonName) && "none".equals(entry.getKey().action)) {
						entry.getValue().remove();
						it.remove();
					}
				}
				setConfirmText(t, "");
			}
			t.refreshDetailLabel();
		}
	}

	private void setConfirmText(Tournament t, String text) {
		Actor a = entityActorMap.get(confirmLabels.get(t));
		if (a instanceof Label)
			((Label) a).setText(text);
	}

	/**
	 * The machine was unlocked while this dialog exists: its Enter button works again.
	 */
	public void addElgibleTournamentForMachine(String machineName, Tournament tournament) {
		Actor a = entityActorMap.get(enterEntities.get(tournament));
		if (a instanceof Button && !tournament.isEnrolled()) {
			((Button) a).isPressed = false;
			a.touchable = true;
			setConfirmText(tournament, "");
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		refresh();
		super.draw(batch, parentAlpha);
	}

	public static void disposeOnFinish() {
		tournamentDialog = null;
		entityActorMap.clear();
	}
}

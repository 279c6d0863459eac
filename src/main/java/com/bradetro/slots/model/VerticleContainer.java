/*
 * Acts as a scene2d drop-down menu group placed at (0, 419). Each added button is wrapped in a
 * child Group named by its 1-based index. rollDown and rollUp animate those children with MoveTo
 * to offsets built from their summed heights. Each finished move calls completed, which flips the
 * header menu button. While the tournament first-use flow is active, completed also highlights the
 * tournament item and makes the others untouchable until disableFUEMode.
 */
package com.bradetro.slots.model;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.bradetro.slots.SlotsApplication;

public class VerticleContainer extends Group implements OnActionCompleted{

	private MoveTo rollAnim;
	
	private SlotsApplication app = null;
	private int numItems = 0;
	/**
	 * 1-based index of the tournament item; 0 means no item was marked.
	 */
	private int tournamentButtonEntityId = 0;
	private int topY = 419;
	private int topX = 0;
	
	private boolean rolledDown = false;
	
	public VerticleContainer(SlotsApplication _app){
		super("DropDown");
		app = _app;
		x =  topX;
		y =  topY;
	}
	

	public void addSubMenu(Button button, boolean isTournamentButton) {
		addSubMenu(button);
		/*
		 * Remember which item holds the tournament button
		 */
		if (isTournamentButton) {
			// addSubMenu has already incremented numItems, so it equals this button's index.
			tournamentButtonEntityId = numItems;
		}
	}
	
	public void addSubMenu(Button button) {
		button.setBackground(null);
		
		numItems++; 
		button.y = 6;
		button.x = 4;
		
		// Naming by index lets the roll and completion code find items with findActor; the names
		// stay unique because numItems only grows.
		Group buttonEntity = new Group("" + numItems);
		buttonEntity.addActor(button);
		buttonEntity.height = button.height;
		buttonEntity.width = button.width;
		addActor(buttonEntity);

		// Height grows by each item, while width is taken from the last item added.
		height += buttonEntity.height;
		width = buttonEntity.width;
	}
	
	public void rollDown() {
		/*
		 * if menu is already rolled down , do nothing
		 */
		if (!rolledDown)  {
			rolledDown = true;
			float nextY = 0;
			
			for (int i = 1 ; i <= numItems ; i++) {
				Actor buttonEntity = findActor("" + i);
				if (buttonEntity instanceof Group) {
					// Items stack downward: with 40-pixel items the targets are -42, -82 and so
					// on.
					nextY = nextY - buttonEntity.height;
					rollAnim = MoveTo.$(buttonEntity.x, nextY -2 , 0.5f);
					rollAnim.setCompletionListener(this);
					buttonEntity.action(rollAnim);
					
				}
			}
		}
	}
	
	/*
	 * Move all items back to the top
	 */
	public void rollUp(boolean smoothly) {
		/*
		 * if menu is already rolled up , do nothing
		 */
		if (rolledDown) {
			rolledDown = false;
			float totalDuration = 0f;
			if (smoothly)
				totalDuration = 0.5f;
			
			float nextY = 0;
			
			for (int i = 1 ; i <= numItems ; i++) {
				
				Actor buttonEntity = findActor("" + i);
				if (buttonEntity instanceof Group) {
				
					nextY = nextY + buttonEntity.height;
					// Upward targets are +42, +82 for 40-pixel items. With smoothly false the
					// duration is 0 and no listener is set, so completed is not called and the
					// header button is not flipped.
					rollAnim = MoveTo.$(buttonEntity.x, nextY +2, totalDuration);
					
					if (smoothly) {
						rollAnim.setCompletionListener(this);
					}
					buttonEntity.action(rollAnim);
				}
			}
		}
	}
	
	public void roll() {
		if (rolledDown) {
			rollUp(true);
		} else {
			rollDown();
		}
	}
	

	@Override
	public void completed(Action action) {
		// Runs once per item animation, since each MoveTo carries this listener; rolledDown was
		// already changed before the animations started.
		app.commonHeader.flipMenuButton(rolledDown);
		
		/*
		 * While the tournament FUE is active, highlight the tournament button and disable the others
		 */
		if (app.tournamentFUEActive)  {
			for(int i = 1; i <= numItems; i++) {
				Actor tActor = this.findActor("" + i);
				if (tActor instanceof Group) {
					if (i == tournamentButtonEntityId) {
						app.commonHeader.highlightedButton.init(tActor.x , tActor.y + 2, tActor.height + 6 , tActor.width+7);
						addActor(app.commonHeader.highlightedButton);
					} else {
						tActor.touchable = false;
					}
				}
			}
	    }
	}
	
	/*
	 * Make all menu items touchable again
	 */
	public void disableFUEMode() {
		Actor tActor;
		for(int i = 1; i <= numItems; i++) {
			tActor = this.findActor("" + i);
			if (tActor instanceof Group) {
				tActor.touchable = true;
			}
		}
	}
}

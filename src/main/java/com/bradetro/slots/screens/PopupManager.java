/*
 * Holds a single lazily created FIFO queue of dialogs waiting for the current one to close.
 * ModalDialog.show adds to it and the completion of hide pops the head. disposeOnFinish empties it
 * and drops the instance.
 */
package com.bradetro.slots.screens;

import java.util.LinkedList;
import java.util.Queue;

public class PopupManager {
	
	private static PopupManager instance = null;
	
	private Queue<ModalDialog> popupQueue = new LinkedList<ModalDialog>();
	
	private PopupManager() {}
	
	public static PopupManager getInstance() {
		
		if (instance == null) 
			instance = new PopupManager();
		
		return instance;
		
	}
	
	public void addPopuptoQueue(ModalDialog popup) {
		popupQueue.add(popup);
		printQueue();
	}
	
	public void removeFromQueue() {
		popupQueue.remove();
	}
	
	public boolean isQueueEmpty() {
		return popupQueue.isEmpty();
	}
	
	public ModalDialog getNextPopup() {
		// Queue.remove throws on an empty queue, so callers check isQueueEmpty first, as hide
		// does.
		return popupQueue.remove();
	}
	
	public void clearQueue() {
		System.out.println("Clearing Pop Up Queue");
		popupQueue.clear();
	}

	public void printQueue() {
		for(ModalDialog dialog : popupQueue){
			System.out.println("in Queue : "+dialog.getName());
		}
	}
	
	public static void disposeOnFinish()
	{
		if(instance != null)
		{
			instance.clearQueue();
		}
		instance = null;
		
	}
	
}

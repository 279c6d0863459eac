// Stand-in for libGDX's old (0.9.x) API: touches from the view's MotionEvents, handed out at the start of each frame.
package com.badlogic.gdx.backends.android;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;
import java.util.List;

public class AndroidInput implements Input, View.OnTouchListener {
	private static final int DOWN = 0, UP = 1, DRAGGED = 2, MAX_POINTERS = 20;

	private final List<int[]> queue = new ArrayList<int[]>();
	private final boolean[] touched = new boolean[MAX_POINTERS];
	private final int[] touchX = new int[MAX_POINTERS], touchY = new int[MAX_POINTERS];
	private InputProcessor processor;

	public AndroidInput(AndroidApplication app, View view, AndroidApplicationConfiguration config) {
		view.setOnTouchListener(this);
	}

	/** Queues the event's touches in view pixels (y down); processEvents hands them out. */
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getActionMasked(), index = event.getActionIndex();
		synchronized (queue) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				add(DOWN, event, index);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				add(UP, event, index);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++)
					add(DRAGGED, event, i);
				break;
			}
		}
		return true;
	}

	private void add(int type, MotionEvent event, int index) {
		int pointer = event.getPointerId(index);
		if (pointer < MAX_POINTERS)
			queue.add(new int[] { type, (int) event.getX(index), (int) event.getY(index), pointer });
	}

	/**
	 * Called by the backend before each render(). A touch-up that follows a touch-down of the same
	 * pointer waits for the next frame, so every tap is seen as touched for at least one frame.
	 */
	void processEvents() {
		List<int[]> events;
		synchronized (queue) {
			events = new ArrayList<int[]>(queue);
			queue.clear();
		}
		boolean[] downNow = new boolean[MAX_POINTERS];
		for (int i = 0; i < events.size(); i++) {
			int[] e = events.get(i);
			int type = e[0], x = e[1], y = e[2], pointer = e[3];
			if (type == UP && downNow[pointer]) {
				synchronized (queue) {
					queue.addAll(0, events.subList(i, events.size()));
				}
				return;
			}
			touchX[pointer] = x;
			touchY[pointer] = y;
			if (type == DOWN) {
				touched[pointer] = true;
				downNow[pointer] = true;
				if (processor != null)
					processor.touchDown(x, y, pointer, 0);
			} else if (type == UP) {
				touched[pointer] = false;
				if (processor != null)
					processor.touchUp(x, y, pointer, 0);
			} else if (processor != null) {
				processor.touchDragged(x, y, pointer);
			}
		}
	}

	public boolean isTouched() {
		for (boolean t : touched)
			if (t)
				return true;
		return false;
	}

	public int getX() {
		return touchX[0];
	}

	public int getY() {
		return touchY[0];
	}

	public void setInputProcessor(InputProcessor processor) {
		this.processor = processor;
	}

}

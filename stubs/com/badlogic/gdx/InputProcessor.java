// Stand-in for libGDX's old (0.9.x) API: receives touch events in screen pixels (y down).
package com.badlogic.gdx;

public interface InputProcessor {
	public boolean touchDown(int x, int y, int pointer, int button);

	public boolean touchUp(int x, int y, int pointer, int button);

	public boolean touchDragged(int x, int y, int pointer);
}

// Stand-in for libGDX's old (0.9.x) API: told when a Button is clicked (x, y in the button's coordinates).
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface ClickListener {
	public void click(Actor actor, float x, float y);
}

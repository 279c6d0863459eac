// Stand-in for libGDX's old (0.9.x) API: maps an action's time fraction (0..1) to its progress.
package com.badlogic.gdx.scenes.scene2d;

public interface Interpolator {
	public float getInterpolation(float input);
}

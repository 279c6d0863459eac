// Stand-in for libGDX's old (0.9.x) API: slow start and end (Android's AccelerateDecelerateInterpolator formula).
package com.badlogic.gdx.scenes.scene2d.interpolators;

import com.badlogic.gdx.scenes.scene2d.Interpolator;

public class AccelerateDecelerateInterpolator implements Interpolator {
	public static AccelerateDecelerateInterpolator $() {
		return new AccelerateDecelerateInterpolator();
	}

	public float getInterpolation(float input) {
		return (float) (Math.cos((input + 1) * Math.PI) / 2) + 0.5f;
	}
}

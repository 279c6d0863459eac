// Stand-in for libGDX's old (0.9.x) API: goes past the end, then settles (Android's OvershootInterpolator formula).
package com.badlogic.gdx.scenes.scene2d.interpolators;

import com.badlogic.gdx.scenes.scene2d.Interpolator;

public class OvershootInterpolator implements Interpolator {
	private float tension;

	public static OvershootInterpolator $(float tension) {
		OvershootInterpolator interpolator = new OvershootInterpolator();
		interpolator.tension = tension;
		return interpolator;
	}

	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * ((tension + 1) * t + tension) + 1.0f;
	}
}

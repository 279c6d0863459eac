// Stand-in for libGDX's old (0.9.x) API: backs up before moving (Android's AnticipateInterpolator formula).
package com.badlogic.gdx.scenes.scene2d.interpolators;

import com.badlogic.gdx.scenes.scene2d.Interpolator;

public class AnticipateInterpolator implements Interpolator {
	private float tension;

	public static AnticipateInterpolator $(float tension) {
		AnticipateInterpolator interpolator = new AnticipateInterpolator();
		interpolator.tension = tension;
		return interpolator;
	}

	public float getInterpolation(float t) {
		return t * t * ((tension + 1) * t - tension);
	}
}

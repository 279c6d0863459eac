// Stand-in for libGDX's old (0.9.x) API: key frames shown for frameDuration seconds each.
package com.badlogic.gdx.graphics.g2d;

public class Animation {
	final TextureRegion[] keyFrames;
	public float frameDuration;

	public Animation(float frameDuration, TextureRegion... keyFrames) {
		this.frameDuration = frameDuration;
		this.keyFrames = keyFrames;
	}

	public TextureRegion getKeyFrame(float stateTime, boolean looping) {
		int frame = frameDuration > 0 ? (int) (stateTime / frameDuration) : 0;
		if (looping)
			frame = frame % keyFrames.length;
		else
			frame = Math.min(keyFrames.length - 1, frame);
		return keyFrames[Math.max(frame, 0)];
	}

}

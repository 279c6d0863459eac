// Stand-in for libGDX's old (0.9.x) API: a short sound effect.
package com.badlogic.gdx.audio;

public interface Sound {
	public long play();

	public long loop();

	public void stop();

	public void setVolume(long soundId, float volume);

	public void dispose();
}

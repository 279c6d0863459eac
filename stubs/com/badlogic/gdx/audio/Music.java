// Stand-in for libGDX's old (0.9.x) API: a streamed music track.
package com.badlogic.gdx.audio;

public interface Music {
	public void play();

	public void stop();

	public boolean isPlaying();

	public void setLooping(boolean isLooping);

	public boolean isLooping();

	public void setVolume(float volume);

	public void dispose();
}

// Stand-in for libGDX's old (0.9.x) API: Android audio; its sounds and music are silent players that keep their state.
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

public class AndroidAudio implements Audio {
	public AndroidAudio(AndroidApplication activity) {
	}

	private static String check(FileHandle file) {
		if (file == null || !file.exists())
			throw new RuntimeException("Couldn't load sound or music: " + file);
		return file.name();
	}

	/** Throws when the file is missing, like the real one. */
	public Sound newSound(FileHandle file) {
		return new SilentSound(check(file));
	}

	public Music newMusic(FileHandle file) {
		return new SilentMusic(check(file));
	}

	/**
	 * These players make no sound: play and loop only return increasing ids, and music only
	 * records its state, unlike libGDX, which plays through Android's audio.
	 */
	static class SilentSound implements Sound {
		private final String name;
		private long lastId;
		boolean looping;
		float volume = 1;

		SilentSound(String name) {
			this.name = name;
		}

		public long play() {
			return ++lastId;
		}

		public long loop() {
			looping = true;
			return ++lastId;
		}

		public void stop() {
			looping = false;
		}

		public void setVolume(long soundId, float volume) {
			this.volume = volume;
		}

		public void dispose() {
			looping = false;
		}

		public String toString() {
			return name;
		}
	}

	static class SilentMusic implements Music {
		private final String name;
		private boolean playing, looping;
		private float volume = 1;

		SilentMusic(String name) {
			this.name = name;
		}

		public void play() {
			playing = true;
		}

		public void stop() {
			playing = false;
		}

		public boolean isPlaying() {
			return playing;
		}

		public void setLooping(boolean isLooping) {
			looping = isLooping;
		}

		public boolean isLooping() {
			return looping;
		}

		public void setVolume(float volume) {
			this.volume = volume;
		}

		public void dispose() {
			playing = false;
		}

		public String toString() {
			return name;
		}
	}
}

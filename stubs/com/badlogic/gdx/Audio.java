// Stand-in for libGDX's old (0.9.x) API: creates sounds and music from files.
package com.badlogic.gdx;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

public interface Audio {
	public Sound newSound(FileHandle file);

	public Music newMusic(FileHandle file);
}

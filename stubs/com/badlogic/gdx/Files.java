// Stand-in for libGDX's old (0.9.x) API: file handles by storage type.
package com.badlogic.gdx;

import com.badlogic.gdx.files.FileHandle;

public interface Files {
	public enum FileType {
		Internal, External, Absolute, Local
	}

	public FileHandle internal(String path);

	public FileHandle external(String path);

	public FileHandle absolute(String path);

	public FileHandle local(String path);

	public String getLocalStoragePath();
}

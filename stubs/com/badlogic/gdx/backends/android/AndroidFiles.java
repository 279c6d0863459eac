// Stand-in for libGDX's old (0.9.x) API: file handles on Android (internal = assets, local = the app's files dir, external = Environment's storage).
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;
import android.os.Environment;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public class AndroidFiles implements Files {
	/** The app's files dir; AndroidApplication.onCreate sets it. */
	static String localPath = "";

	final AssetManager assets;

	public AndroidFiles(AssetManager assets) {
		this.assets = assets;
	}

	private FileHandle handle(String path, FileType type) {
		return new AndroidFileHandle(this, new File(path), type);
	}

	public FileHandle internal(String path) {
		return handle(path, FileType.Internal);
	}

	public FileHandle external(String path) {
		return handle(path, FileType.External);
	}

	public FileHandle absolute(String path) {
		return handle(path, FileType.Absolute);
	}

	public FileHandle local(String path) {
		return handle(path, FileType.Local);
	}

	String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public String getLocalStoragePath() {
		return localPath;
	}
}

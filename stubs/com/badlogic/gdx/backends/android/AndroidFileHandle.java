// Stand-in for libGDX's old (0.9.x) API: Android file handles (internal = the app's assets).
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading a missing asset throws a plain RuntimeException in this stub, where libGDX throws its
 * GdxRuntimeException, a RuntimeException subclass.
 */
public class AndroidFileHandle extends FileHandle {
	private final AndroidFiles files;

	AndroidFileHandle(AndroidFiles files, File file, FileType type) {
		super(file, type);
		this.files = files;
	}

	private String assetPath() {
		String path = path();
		while (path.startsWith("./"))
			path = path.substring(2);
		while (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path.equals(".") ? "" : path;
	}

	public File file() {
		if (type == FileType.Local)
			return new File(files.getLocalStoragePath(), file.getPath());
		if (type == FileType.External)
			return new File(files.getExternalStoragePath(), file.getPath());
		return file;
	}

	public InputStream read() {
		if (type != FileType.Internal)
			return super.read();
		try {
			return files.assets.open(assetPath());
		} catch (IOException e) {
			throw new RuntimeException("Error reading file: " + file + " (Internal)", e);
		}
	}

	public boolean exists() {
		if (type != FileType.Internal)
			return super.exists();
		try {
			files.assets.open(assetPath()).close();
			return true;
		} catch (IOException e) {
			try {
				return files.assets.list(assetPath()).length > 0;
			} catch (IOException e2) {
				return false;
			}
		}
	}

	public FileHandle child(String name) {
		return new AndroidFileHandle(files, file.getPath().length() == 0 ? new File(name) : new File(file, name), type);
	}

	public FileHandle parent() {
		File parent = file.getParentFile();
		return new AndroidFileHandle(files, parent != null ? parent : new File(type == FileType.Absolute ? "/" : ""), type);
	}
}

// Stand-in for libGDX's old (0.9.x) API: a file on disk (the Android backend adds asset-backed internal files).
package com.badlogic.gdx.files;

import com.badlogic.gdx.Files.FileType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandle {
	protected File file;
	protected FileType type;

	protected FileHandle(File file, FileType type) {
		this.file = file;
		this.type = type;
	}

	public String path() {
		return file.getPath().replace('\\', '/');
	}

	public String name() {
		return file.getName();
	}

	/** The real file: local and external paths are resolved against their storage roots. */
	public File file() {
		// Returns the stored File unchanged; libGDX instead resolves an external file against the
		// external storage path.
		return file;
	}

	public InputStream read() {
		try {
			return new FileInputStream(file());
		} catch (IOException e) {
			throw new RuntimeException("Error reading file: " + file + " (" + type + ")", e);
		}
	}

	public byte[] readBytes() {
		InputStream in = read();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Error reading file: " + this, e);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public String readString() {
		try {
			// Always decodes as UTF-8, while libGDX's readString() uses the platform's default
			// charset.
			return new String(readBytes(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("Error reading file: " + this, e);
		}
	}

	public FileHandle child(String name) {
		return new FileHandle(file.getPath().length() == 0 ? new File(name) : new File(file, name), type);
	}

	public FileHandle parent() {
		File parent = file.getParentFile();
		return new FileHandle(parent != null ? parent : new File(type == FileType.Absolute ? "/" : ""), type);
	}

	public boolean exists() {
		return file().exists();
	}

	/** Writes this file's bytes to dest (not an internal file), making its folders. */
	public void copyTo(FileHandle dest) {
		if (dest.type == FileType.Internal)
			throw new RuntimeException("Cannot write to an internal file: " + dest);
		byte[] bytes = readBytes();
		File to = dest.file();
		if (to.getParentFile() != null)
			to.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Error writing file: " + dest, e);
		}
	}

	public String toString() {
		return path();
	}
}

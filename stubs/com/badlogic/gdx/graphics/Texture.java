// Stand-in for libGDX's old (0.9.x) API: an image file; only its size is read (from the PNG header).
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.files.FileHandle;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Texture {
	private static final List<Texture> managedTextures = new ArrayList<Texture>();

	private final String name;
	private final int width, height;

	public Texture(FileHandle file) {
		name = file.name();
		InputStream in = file.read();
		try {
			DataInputStream data = new DataInputStream(in);
			byte[] header = new byte[16];
			data.readFully(header);
			if ((header[1] & 0xff) != 'P' || header[2] != 'N' || header[3] != 'G')
				throw new RuntimeException("Not a PNG file: " + file);
			width = data.readInt();
			height = data.readInt();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load texture: " + file, e);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		synchronized (managedTextures) {
			managedTextures.add(this);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void bind() {
	}

	public void dispose() {
		synchronized (managedTextures) {
			managedTextures.remove(this);
		}
	}

	/** Forgets every texture (the real backend drops them when the GL context is lost). */
	public static void clearAllTextures(Application app) {
		synchronized (managedTextures) {
			managedTextures.clear();
		}
	}

	/** The file name; SpriteBatch's draw list uses it. */
	public String toString() {
		return name;
	}
}

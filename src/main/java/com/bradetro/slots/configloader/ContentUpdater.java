package com.bradetro.slots.configloader;

import com.badlogic.gdx.Gdx;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.user.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Brings content files (configs, packs, ...) newer than the game holds from the asset server into
 * the download folder, which SlotsApplication.openExternal reads before the built-in assets.
 * The server lists one "relative path,version" line per file at ASSET_SERVER_URL + "list" and
 * serves each at ASSET_SERVER_URL + "files/" + path. The version held of a downloaded file is kept
 * in the preference "content_version:" + path; a built-in file counts as version 0.
 */
public class ContentUpdater {

	private static final int TIMEOUT_MS = 10000;
	private static final String VERSION_KEY = "content_version:";

	/** Files to download: path and version. */
	private ArrayList<String[]> pending = null;

	/** The folder is SlotsApplication.storagePath (Config.APP_DOWNLOAD_DIR), read at download time. */
	public ContentUpdater(SlotsApplication app) {
	}

	/** Asks the server for its list; true when some file is newer than the one the game holds. */
	public boolean needsUpdates() throws IOException {
		pending = new ArrayList<String[]>();
		Scanner sc = new Scanner(new String(fetch(Config.ASSET_SERVER_URL + "list"), "UTF-8"));
		while (sc.hasNextLine()) {
			String[] columns = sc.nextLine().trim().split(",");
			if (columns.length != 2)
				continue;
			String path = columns[0].trim();
			long version = Long.parseLong(columns[1].trim());
			if (version > heldVersion(path))
				pending.add(new String[] { path, "" + version });
		}
		System.out.println("ContentUpdater: " + pending.size() + " content file(s) to download");
		return !pending.isEmpty();
	}

	/**
	 * Downloads the files needsUpdates found (asking for the list first if it was not asked). A file
	 * that fails keeps its old version and is tried again on the next start.
	 */
	public void downloadAnyUpdates() throws IOException {
		if (pending == null)
			needsUpdates();
		String folder = SlotsApplication.storagePath;
		for (String[] file : pending) {
			try {
				byte[] data = fetch(Config.ASSET_SERVER_URL + "files/" + file[0]);
				write(target(folder + file[0]), data);
				User.setPreference(VERSION_KEY + file[0], file[1]);
				System.out.println("ContentUpdater: downloaded " + file[0] + " version " + file[1]);
			} catch (IOException e) {
				System.out.println("ContentUpdater: unable to download " + file[0] + ": " + e);
			}
		}
		pending.clear();
	}

	/** 0 unless the file was downloaded and is still there. */
	private long heldVersion(String path) {
		if (!target(SlotsApplication.storagePath + path).exists())
			return 0L;
		return Long.parseLong(User.getPreference(VERSION_KEY + path, "0"));
	}

	/** An absolute folder as it is; a relative one under the game's local storage. */
	private File target(String fileName) {
		File file = new File(fileName);
		if (file.isAbsolute())
			return file;
		return new File(Gdx.files.getLocalStoragePath(), fileName);
	}

	private void write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private byte[] fetch(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		try {
			if (con.getResponseCode() != 200)
				throw new IOException("HTTP " + con.getResponseCode() + " from " + url);
			InputStream in = con.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			con.disconnect();
		}
	}
}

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
import java.net.URLEncoder;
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
		if (Config.ASSET_SERVER_URL == null || Config.ASSET_SERVER_URL.equals(""))
			return false;
		Scanner sc = new Scanner(new String(fetch(Config.ASSET_SERVER_URL + "list"), "UTF-8"));
		while (sc.hasNextLine()) {
			String[] columns = sc.nextLine().trim().split(",");
			if (columns.length != 2 || !isSafePath(columns[0].trim()))
				continue;
			String path = columns[0].trim();
			long version;
			try {
				version = Long.parseLong(columns[1].trim());
			} catch (NumberFormatException e) {
				continue;
			}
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
		if (folder == null || folder.equals("")) {
			System.out.println("ContentUpdater: no download folder");
			return;
		}
		for (String[] file : pending) {
			try {
				byte[] data = fetch(Config.ASSET_SERVER_URL + "files/" + encodePath(file[0]));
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
		String folder = SlotsApplication.storagePath;
		if (folder == null || folder.equals("") || !target(folder + path).exists())
			return 0L;
		try {
			return Long.parseLong(User.getPreference(VERSION_KEY + path, "0"));
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** An absolute folder as it is; a relative one under the game's local storage. */
	private File target(String fileName) {
		File file = new File(fileName);
		if (file.isAbsolute())
			return file;
		return new File(Gdx.files.getLocalStoragePath(), fileName);
	}

	private boolean isSafePath(String path) {
		return !path.equals("") && !path.startsWith("/") && !path.contains("..") && !path.contains("\\");
	}

	private String encodePath(String path) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String part : path.split("/")) {
			if (sb.length() > 0)
				sb.append('/');
			sb.append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
		}
		return sb.toString();
	}

	/** Writes through a temporary file, so a broken download never replaces a good file. */
	private void write(File file, byte[] data) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		File tmp = new File(file.getPath() + ".part");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("cannot write " + file);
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

// Stand-in for the maker's client-library storage checks (com.kiwi.services.CommonStorageManager): real
// free-space checks on external storage and on internal memory.
package com.kiwi.services;

import android.os.Environment;

import java.io.File;

public class CommonStorageManager {
	/** The game needs this much free space for its downloads. */
	static final long MIN_FREE_BYTES = 20L * 1024 * 1024;

	public static boolean isSpaceAvailableOnMedia() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& hasSpace(Environment.getExternalStorageDirectory());
	}

	public static boolean isSpaceAvailableOnMemory() {
		return hasSpace(Environment.getDataDirectory());
	}

	private static boolean hasSpace(File dir) {
		return dir != null && dir.exists() && dir.getUsableSpace() >= MIN_FREE_BYTES;
	}
}

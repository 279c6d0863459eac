// Stand-in for the maker's client-library Android server queue (com.kiwi.backend.AndroidServerSyncManager):
// answers are handed to the game on the main thread, where the game renders.
package com.kiwi.backend;

import android.content.Context;
import android.os.Handler;

public class AndroidServerSyncManager extends ServerSyncManager {
	private final Handler handler;

	public AndroidServerSyncManager(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	@Override
	protected void deliver(Runnable r) {
		handler.post(r);
	}
}

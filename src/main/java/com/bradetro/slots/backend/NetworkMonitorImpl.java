package com.bradetro.slots.backend;

import com.kiwi.backend.ConnectionErrorType;
import com.kiwi.backend.NetworkMonitor;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.configs.Config;
import com.bradetro.slots.model.PlayerData;
import com.bradetro.slots.screens.ModalDialog;
import com.bradetro.slots.user.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the game's connection error state in SlotsApplication.connectionErrorType. The render
 * loop (SlotsApplication.checkForNetworkError) shows the NoConnection dialog while there is an
 * error and removes it once the error is cleared.
 */
public class NetworkMonitorImpl implements NetworkMonitor {

	private static final int RETRY_MILLIS = 3000;

	private SlotsApplication app;
	private boolean retrying = false;

	public NetworkMonitorImpl(SlotsApplication app) {
		this.app = app;
	}

	@Override
	public boolean isConnectionError() {
		return SlotsApplication.connectionErrorType != ConnectionErrorType.NO_ERROR;
	}

	/**
	 * NO_CONNECTION or SERVER_IMPROPER_RESPONSE blocks the game on the error dialog; NO_ERROR (a
	 * later request got through) lifts a lost connection. A failure while the server cannot be
	 * reached at all counts as a lost connection. A server error holds until the game is started
	 * again, as its dialog says (SlotsApplication.dispose clears it).
	 */
	@Override
	public void blockOnConnectionError(ConnectionErrorType type) {
		if (type == null || SlotsApplication.connectionErrorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE)
			return;
		if (type == ConnectionErrorType.SERVER_IMPROPER_RESPONSE && !isServerReachable())
			type = ConnectionErrorType.NO_CONNECTION;
		if (type != SlotsApplication.connectionErrorType)
			System.out.println("NetworkMonitor: connection state " + SlotsApplication.connectionErrorType + " -> " + type);
		SlotsApplication.connectionErrorType = type;
		// without a user id there is no /diff answer either
		if (type == ConnectionErrorType.NO_CONNECTION && User.userDataWrapper == null)
			startRetryingStartupCalls();
	}

	/**
	 * Takes the error dialog off the stage (pause, resume). The error stays, so the render loop
	 * builds the dialog again unless a request gets through first.
	 */
	@Override
	public void hideConnectionErrorPopup() {
		ModalDialog dialog = app.connectionErrorDialog;
		if (dialog != null) {
			// setCurrentDialog deletes the current dialog and frees the slot for the next one
			if (app.getCurrentDialog() == dialog)
				app.setCurrentDialog(null);
			else
				dialog.delete();
			app.connectionErrorDialog = null;
		}
	}

	/** Any HTTP answer from the game server, even an error status. */
	private boolean isServerReachable() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(Config.SERVER_BASE_URL).openConnection();
			con.setConnectTimeout(RETRY_MILLIS);
			con.setReadTimeout(RETRY_MILLIS);
			try {
				con.getResponseCode();
				return true;
			} finally {
				con.disconnect();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The start-up calls (user id, /diff) are not queued requests that the server queue sends
	 * again, so they are retried here until they get through; then the error is lifted.
	 */
	private synchronized void startRetryingStartupCalls() {
		if (retrying)
			return;
		retrying = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				retryStartupCalls();
			}
		}, "Connection-Retry");
		thread.setDaemon(true);
		thread.start();
	}

	private void retryStartupCalls() {
		try {
			while (SlotsApplication.networkMonitor == this
					&& SlotsApplication.connectionErrorType == ConnectionErrorType.NO_CONNECTION) {
				Thread.sleep(RETRY_MILLIS);
				if (User.getUserId() == null)
					continue;
				// a first run that started without an id keeps its player data from now on
				if (PlayerData.playerData != null && PlayerData.playerData.userId == null)
					PlayerData.playerData.createOrLoad();
				if (User.userDataWrapper == null) {
					app.updateMarket();
					if (User.userDataWrapper == null)
						continue;
				}
				System.out.println("NetworkMonitor: start-up calls got through");
				blockOnConnectionError(ConnectionErrorType.NO_ERROR);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			synchronized (this) {
				retrying = false;
			}
		}
	}
}

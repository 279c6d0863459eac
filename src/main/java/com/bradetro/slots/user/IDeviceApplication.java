package com.bradetro.slots.user;

import com.j256.ormlite.support.ConnectionSource;
import com.kiwi.crashreport.ICustomLogger;

import java.sql.SQLException;

/**
 * What the game asks of the device it runs on (SlotsActivity on Android).
 */
public interface IDeviceApplication {

	/** Sets up preferences, storage, notifications and server access; called from init1. */
	public boolean initializeGame();

	public void initializeTapjoy();

	public void initDb() throws SQLException;

	/** Milliseconds on a clock that the device's date settings do not change. */
	public long getElapsedTime();

	/** Device work once the game has started (the purchase client). */
	public void afterInitialize();

	public boolean isNetworkConnected();

	public boolean retryNetworkConnection();

	public void onHomePressed();

	public void onPowerButtonPressed();

	public void initializeAssetsFolder();

	public void downloadAssets(int downloadId, String subFolder, String finalFileName, String urlTail, int priority);

	public boolean isFirstTimePlay();

	public Object getContextObject();

	public Object getHandlerObject();

	public String getDatabaseName();

	public String getDatabasePath();

	public int getNotificationIcon();

	public String getAppVersionName();

	public ConnectionSource getConnectionSource();

	public ICustomLogger getCustomLogger();

	/** Ends the game. */
	public void exit();
}

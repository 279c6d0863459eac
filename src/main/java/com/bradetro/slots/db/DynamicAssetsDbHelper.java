package com.bradetro.slots.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.kiwi.db.PersistentUserPreference;

import java.sql.SQLException;

/**
 * The database of older versions of the game, KiwiGame.db, whose PersistentUserPreference rows
 * SlotsActivity copies into the preferences before deleting the file.
 */
public class DynamicAssetsDbHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "KiwiGame.db";
	private static final int DATABASE_VERSION = 1;

	private static DynamicAssetsDbHelper helper = null;

	private DynamicAssetsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** One helper while it is open and its database file exists; a new one after either ended. */
	public static synchronized DynamicAssetsDbHelper getHelper(Context context) {
		if (helper != null && (!helper.isOpen() || !context.getDatabasePath(DATABASE_NAME).exists())) {
			helper.close();
			helper = null;
		}
		if (helper == null)
			helper = new DynamicAssetsDbHelper(context.getApplicationContext());
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, PersistentUserPreference.class);
		} catch (SQLException e) {
			Log.e("DynamicAssetsDbHelper", "Unable to create the preference table", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		onCreate(database, connectionSource);
	}
}

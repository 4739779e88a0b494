/*
 * Opens the app's ORMLite SQLite database, creates the two push-message tables on first open, and
 * hands out DAOs for entity classes. GeTuiCacheDBUtils and GetTuiInfoNumUtils build a new helper
 * for each operation and close it afterwards.
 */
package com.lanravel.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanravel.android.MyApplication;
import com.lanravel.android.bean.GeTuiDbCacheBean;
import com.lanravel.android.bean.GetTuiInfoNumBean;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;

public class DatabaseHelperOrmlite extends OrmLiteSqliteOpenHelper {
	/**
	 * The path lies inside the application cache directory and is computed when the class loads,
	 * so MyApplication.getInstance() must already return the application by then.
	 */
	public static final String DATABASE_NAME = MyApplication.getInstance()
			.getCacheDir().getAbsolutePath()
			+ File.separator
			+ "youzi"
			+ ".db3";

	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "DatabaseHelperOrmlite";

	/**
	 * This and the next two constructors ignore databaseName and databaseVersion and always open
	 * DATABASE_NAME at DATABASE_VERSION.
	 */
	public DatabaseHelperOrmlite(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	public DatabaseHelperOrmlite(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion, int configFileId) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION, configFileId);
	}

	public DatabaseHelperOrmlite(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion, File configFile) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION, configFile);
	}

	/**
	 * Unlike the three constructors above, this one passes the given name and version through.
	 */
	public DatabaseHelperOrmlite(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion, InputStream configStream) {
		super(context, databaseName, factory, databaseVersion, configStream);
	}

	public DatabaseHelperOrmlite(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * A failed table creation is rethrown, so the open that triggered it fails rather than leaving
	 * a database without its tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {

			TableUtils.createTable(connectionSource, GeTuiDbCacheBean.class);
			TableUtils.createTable(connectionSource, GetTuiInfoNumBean.class);
		} catch (SQLException e) {
			Log.e(TAG, "创建表失败");
			throw new RuntimeException("数据库创建失败", e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs,
			int oldVersion, int newVersion) {
		// Only an upgrade from a version below 1 creates the tables; errors here are printed and
		// the upgrade carries on.
		if (oldVersion < 1) {
			try {
				TableUtils.createTable(cs, GeTuiDbCacheBean.class);
				TableUtils.createTable(cs, GetTuiInfoNumBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns null when getDao throws, so callers must check the result.
	 */
	public <T> Dao<T, Integer> getDbBaseDao(Class<T> clazz) {

		Dao<T, Integer> dao = null;
		try {
			dao = getDao(clazz);
		} catch (SQLException e) {
		}
		return dao;
	}


}

/*
 * Opens the SQLite file named from DatabaseConfig.dbName followed by a fixed suffix, at schema
 * version 1. When the file is first created, it builds one table for each class in
 * DatabaseConfig.classes.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	public DatabaseHelper(Context context) {
		super(context, DatabaseConfig.dbName + "evdavan_sdk_1.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> clazz : DatabaseConfig.classes)
				TableUtils.createTable(connectionSource, clazz);
		} catch (SQLException e) {
			// A failed table creation surfaces as an unchecked exception, because onCreate cannot
			// throw SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
	}
}

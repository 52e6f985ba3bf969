/*
 * Holds the table classes that DatabaseHelper creates and the database name prefix, which
 * setDbName must set before the helper is first built.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.UserToken;

public final class DatabaseConfig extends OrmLiteConfigUtil {

	public static void setDbName(String dbName) {
		DatabaseConfig.dbName = dbName;
	}
	
	public static Class<?> classes[] = new Class[] { Account.class, UserToken.class };
	public static String dbName;
}

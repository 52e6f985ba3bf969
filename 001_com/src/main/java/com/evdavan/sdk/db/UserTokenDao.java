/*
 * Stores login tokens keyed by the pair of userId and appId, in the table that DatabaseManager
 * writes alongside Account rows. getToken and updateToken look up the app id from EvdavanSdkCore
 * on each call, while deleteByUserAndApp takes it as an argument. When called from
 * DatabaseManager, all three act on the current app's token.
 */
package com.evdavan.sdk.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.bean.UserToken;

import java.sql.SQLException;

public final class UserTokenDao {
	private RuntimeExceptionDao<UserToken, Integer> dao;
	private DatabaseHelper helper;

	public UserTokenDao(DatabaseHelper helper) {
		this.helper = helper;
		if (dao == null) {
			dao = this.helper.getRuntimeExceptionDao(UserToken.class);
		}
	}

	public final int deleteByUserAndApp(int userId, int appId) throws SQLException {
		DeleteBuilder<UserToken, Integer> db = dao.deleteBuilder();
		db.where().eq("userId", Integer.valueOf(userId)).and().eq("appId", Integer.valueOf(appId));
		return db.delete();
	}

	public final UserToken getToken(Context context, int userId) throws SQLException {
		QueryBuilder<UserToken, Integer> qb = dao.queryBuilder();
		qb.where().eq("userId", Integer.valueOf(userId)).and().eq("appId", Integer.valueOf(EvdavanSdkCore.getInstance().getAppId(context)));
		return qb.queryForFirst();
	}

	/**
	 * Returns the number of rows created; a database failure comes back as an unchecked exception
	 * from the RuntimeExceptionDao.
	 */
	public final int insert(UserToken userToken) {
		return dao.create(userToken);
	}

	public final int updateToken(Context context, int userId, String token) throws SQLException {
		UpdateBuilder<UserToken, Integer> ub = dao.updateBuilder();
		ub.updateColumnValue("token", token).where().eq("userId", Integer.valueOf(userId)).and().eq("appId", Integer.valueOf(EvdavanSdkCore.getInstance().getAppId(context)));
		return ub.update();
	}
}

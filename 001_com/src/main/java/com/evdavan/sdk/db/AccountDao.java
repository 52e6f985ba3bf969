/*
 * Reads and writes rows of the Account table through an ORMLite DAO taken from the shared
 * DatabaseHelper. Each method builds one query, delete or update, filtered by userId or by the
 * short flags isCurrentLoginAccount and isLastLoginAccount, which hold 1 or 0. Queries return
 * rows, and deletes and updates return the count of rows affected. Rows whose platform is -1 are
 * the set the temporary-account queries return; the list and last-login queries hide them unless
 * the is_temp_account_show setting is true. DatabaseManager calls these methods, several of them
 * inside its own transactions.
 */
package com.evdavan.sdk.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.bean.Account;

import java.sql.SQLException;
import java.util.List;

public final class AccountDao {
	private RuntimeExceptionDao<Account, Integer> dao;
	private DatabaseHelper helper;

	/**
	 * Wraps the helper's DAO for Account; its create call reports failures as unchecked
	 * exceptions, while the builder calls below still throw SQLException.
	 */
	public AccountDao(DatabaseHelper helper) {
		this.helper = helper;
		if (this.dao == null) {
			this.dao = this.helper.getRuntimeExceptionDao(Account.class);
		}
	}

	/**
	 * Sets isCurrentLoginAccount to 0 on every other row that still has it at 1, leaving the given
	 * user's row untouched, and returns how many rows changed. With users 3, 5 and 8 all flagged
	 * and account 5 passed, rows 3 and 8 change and the result is 2.
	 */
	public final int clearCurrentLogin(Account account) throws SQLException {
		UpdateBuilder<Account, Integer> ub = dao.updateBuilder();
		ub.updateColumnValue("isCurrentLoginAccount", Short.valueOf((short) 0))
				.where().ne("userId", Integer.valueOf(account.getUserId()))
				.and().eq("isCurrentLoginAccount", Short.valueOf((short) 1));
		return ub.update();
	}

	public final int deleteByUserId(int userId) throws SQLException {
		DeleteBuilder<Account, Integer> db = dao.deleteBuilder();
		db.where().eq("userId", Integer.valueOf(userId));
		return db.delete();
	}

	public final Account getCurrentLoginAccount() throws SQLException {
		QueryBuilder<Account, Integer> qb = dao.queryBuilder();
		qb.where().eq("isCurrentLoginAccount", Short.valueOf((short) 1));
		return qb.queryForFirst();
	}

	/**
	 * Picks the first row that is the last login but not the current login; the platform filter is
	 * added only when temporary accounts are hidden.
	 */
	public final Account getLastLoginAccount(Context context) throws SQLException {
		QueryBuilder<Account, Integer> qb = dao.queryBuilder();
		Where<Account, Integer> where = qb.where();
		where.eq("isCurrentLoginAccount", Short.valueOf((short) 0)).and().eq("isLastLoginAccount", Short.valueOf((short) 1));
		
		boolean show = LocalDataManager.getInstance().getBoolean(context, "is_temp_account_show");
		if(!show) {
			where.and().ne("platform", Short.valueOf((short) -1));
		}
		
		return qb.queryForFirst();
	}

	public final List<Account> getAccountList(Context context) throws SQLException {
		QueryBuilder<Account, Integer> qb = dao.queryBuilder();
		boolean show = LocalDataManager.getInstance().getBoolean(context, "is_temp_account_show");
		if(!show) {
			qb.where().ne("platform", Short.valueOf((short) -1));
		}
		// false means descending, so the highest id comes first.
		qb.orderBy("id", false);
		return qb.query();
	}

	/**
	 * Returns every row with platform -1 except the given user's, so the caller can delete the
	 * other temporary accounts.
	 */
	public final List<Account> getTempAccountsExcept(int userId) throws SQLException {
		QueryBuilder<Account, Integer> qb = dao.queryBuilder();
		qb.where().ne("userId", Integer.valueOf(userId)).and().eq("platform", Short.valueOf((short) -1));
		return qb.query();
	}
	
	public final Account getTempAccount() throws SQLException{
		QueryBuilder<Account, Integer> qb = dao.queryBuilder();
		qb.where().eq("platform", Short.valueOf((short) -1));
		return qb.queryForFirst();
	}

	public final int insert(Account account) {
		return dao.create(account);
	}
	
	/**
	 * Flags the given user as last login, then clears the flag on every other user, so at most
	 * that user keeps it. The result counts only the first update: with users 5, 7 and 9 and user
	 * 7 flagged before, passing 5 returns 1 and leaves 7 and 9 at 0.
	 */
	public final int setLastLogin(Account account) throws SQLException{
		UpdateBuilder<Account, Integer> ub = dao.updateBuilder();
		ub.updateColumnValue("isLastLoginAccount", Short.valueOf((short) 1)).where().eq("userId", Integer.valueOf(account.getUserId()));
		int result = ub.update();
		UpdateBuilder<Account, Integer> ub2 = dao.updateBuilder();
		ub2.updateColumnValue("isLastLoginAccount", Short.valueOf((short) 0)).where().ne("userId", Integer.valueOf(account.getUserId()));
		ub2.update();
		return result;
	}

	/**
	 * Clears only the given user's current-login flag and returns the rows changed, which is 0
	 * when that user has no row.
	 */
	public final int setLogout(Account account) throws SQLException {
		UpdateBuilder<Account, Integer> ub = dao.updateBuilder();
		ub.updateColumnValue("isCurrentLoginAccount", Short.valueOf((short) 0)).where().eq("userId", Integer.valueOf(account.getUserId()));
		return ub.update();
	}

	/**
	 * This and the update methods below match on userId, change one column and return the count, 0
	 * if no row matches.
	 */
	public final int updateAvatar(int userId, String avatar) throws SQLException {
		UpdateBuilder<Account, Integer> ub = dao.updateBuilder();
		ub.updateColumnValue("avatar", avatar).where().eq("userId", Integer.valueOf(userId));
		return ub.update();
	}

	public final int updateEmail(Account account) throws SQLException {
		UpdateBuilder<Account, Integer> ub = dao.updateBuilder();
		ub.updateColumnValue("email", account.getEmail()).where().eq("userId", Integer.valueOf(account.getUserId()));
		return ub.update();
	}

	public final int updateNick(int userId, String nick) throws SQLException {
		UpdateBuilder<Account, Integer> ub = dao.updateBuilder();
		ub.updateColumnValue("nick", nick).where().eq("userId", Integer.valueOf(userId));
		return ub.update();
	}

	public final int updatePhone(Account account) throws SQLException {
		UpdateBuilder<Account, Integer> ub = dao.updateBuilder();
		ub.updateColumnValue("phone", account.getPhone()).where().eq("userId", Integer.valueOf(account.getUserId()));
		return ub.update();
	}

}

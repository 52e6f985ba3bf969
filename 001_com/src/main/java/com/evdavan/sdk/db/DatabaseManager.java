/*
 * Single shared entry point for the SDK's account storage, combining AccountDao and UserTokenDao
 * so each account row travels with its login token for the current app. Each public method opens
 * the helper through acquireHelper, runs one or more DAO calls, several of them inside a SQLite
 * transaction, and releases the helper in finally. A SQLException is logged and turned into false
 * or null. The helper, database and both DAOs are shared fields, rebuilt whenever the open count
 * rises from zero.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.UserToken;

import java.sql.SQLException;
import java.util.List;

public final class DatabaseManager {

	private static DatabaseManager instance;
	private static Context context;
	private AccountDao accountDao;
	private SQLiteDatabase database;
	private DatabaseHelper helper;
	/**
	 * Number of outstanding acquireHelper calls; a nested call such as updateAccount calling
	 * deleteAccount takes it from 1 to 2 and back, so the helper stays open for the outer call.
	 */
	private int openCount;
	private UserTokenDao tokenDao;

	// Reference-counted: the helper is opened on first use and released when the count drops to zero.
	private synchronized void acquireHelper() throws SQLException {
		openCount++;
		if (helper == null) {
			helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
			database = helper.getWritableDatabase();
			accountDao = new AccountDao(helper);
			tokenDao = new UserTokenDao(helper);
		}
	}

	public static synchronized DatabaseManager getInstance(Context ctx) {
		// Keeps the application context rather than the caller's, and replaces the static field on
		// every call.
		context = ctx.getApplicationContext();
		if (instance == null)
			instance = new DatabaseManager();
		return instance;
	}

	private synchronized void releaseHelper() {
		// Releases the helper only when the last holder leaves; endTransaction must run before
		// this, because the release sets database to null.
		openCount--;
		if ((openCount <= 0) && (helper != null)) {
			OpenHelperManager.releaseHelper();
			helper = null;
			database = null;
		}
	}

	private boolean updateAccount(Account account, UserToken token) {
		try {
			acquireHelper();
			// Deletes any existing row and token for this user first, so the inserts do not add a
			// second copy; this runs in its own transaction, which is committed before the one
			// below begins.
			deleteAccount(account.getUserId());
			database.beginTransaction();
			int i = accountDao.insert(account) > 0 ? 1 : 0;
			// k is 1 only when both inserts created a row. If the account is inserted but the
			// token is not, i is 1 and k is 0, and the transaction ends without success, so both
			// inserts roll back.
			int k = (tokenDao.insert(token) > 0 ? 1 : 0) & i;
			if (k != 0) {
				// Once this commits, only the newly saved user can still hold the current-login
				// flag.
				accountDao.clearCurrentLogin(account);
				database.setTransactionSuccessful();
				return true;
			}
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updateAccount : " + e.getMessage());
			return false;
		} finally {
			// endTransaction commits if setTransactionSuccessful ran and rolls back otherwise, so
			// every early return above is covered.
			if (database != null)
				database.endTransaction();
			releaseHelper();
		}
		return false;
	}

	public final synchronized Account getCurrentLoginAccount() {
		Account account = null;
		try {
			acquireHelper();
			database.beginTransaction();
			account = accountDao.getCurrentLoginAccount();
			// If there is no current account, or no token for this app, the method returns null;
			// the early return still ends the transaction in finally.
			if (account == null)
				return null;
			UserToken token = tokenDao.getToken(context, account.getUserId());
			if (token == null)
				return null;
			account.setToken(token.getToken());
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getCurrentLoginAccount : " + e.getMessage());
			return null;
		} finally {
			if (database != null)
				database.endTransaction();
			releaseHelper();
		}
		return account;
	}

	public final boolean deleteAccount(int userId) {
		try {
			acquireHelper();
			database.beginTransaction();
			int i = accountDao.deleteByUserId(userId);
			// The token for the current app is deleted only when an account row was removed;
			// otherwise the method returns false with nothing changed.
			if (i > 0) {
				tokenDao.deleteByUserAndApp(userId, EvdavanSdkCore.getInstance().getAppId(context));
				database.setTransactionSuccessful();
				return true;
			}
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when deleteAccount : " + e.getMessage());
			return false;
		} finally {
			if (database != null)
				database.endTransaction();
			releaseHelper();
		}
		return false;
	}

	public final boolean updateNickName(int userId, String nick) {
		try {
			acquireHelper();
			int i = accountDao.updateNick(userId, nick);
			return i > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updateNickName : " + e.getMessage());
			return false;
		} finally {
			releaseHelper();
		}
	}

	public final boolean setTokenError(Account account) {
		try {
			acquireHelper();
			// Overwrites the token stored for this user and the current app, and returns true only
			// if such a token row existed.
			int i = tokenDao.updateToken(context, account.getUserId(), "");
			return i > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when setTokenError : " + e.getMessage());
			return false;
		} finally {
			releaseHelper();
		}
	}

	public final synchronized List<Account> getAccountList() {
		try {
			acquireHelper();
			return accountDao.getAccountList(context);
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getAccountList : " + e.getMessage());
			return null;
		} finally {
			releaseHelper();
		}
	}

	public final boolean deleteTempAccount(int userId) {
		try {
			acquireHelper();
			// Each removal runs in deleteAccount's own transaction, so a failure partway through
			// leaves the earlier deletions in place.
			for (Account account : accountDao.getTempAccountsExcept(userId))
				deleteAccount(account.getUserId());
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when deleteTempAccount : " + e.getMessage());
			return false;
		} finally {
			releaseHelper();
		}
		return false;
	}

	public final boolean updateAvatar(int userId, String avatar) {
		try {
			acquireHelper();
			int i = accountDao.updateAvatar(userId, avatar);
			return i > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updateAvatar : " + e.getMessage());
			return false;
		} finally {
			releaseHelper();
		}
	}

	public final boolean saveAccount(Account account) {
		// Builds the token row from the account's own token, its userId and the current app id,
		// then writes both rows together.
		UserToken userToken = new UserToken();
		userToken.setAppId(EvdavanSdkCore.getInstance().getAppId(context));
		userToken.setToken(account.getToken());
		userToken.setUserId(account.getUserId());
		return updateAccount(account, userToken);
	}

	public final Account getTempAccount() {
		try {
			acquireHelper();
			return accountDao.getTempAccount();
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getTempAccount : " + e.getMessage());
			return null;
		} finally {
			releaseHelper();
		}
	}

	public final String getToken(int userId) {
		try {
			acquireHelper();
			UserToken token = tokenDao.getToken(context, userId);
			if (token == null)
				return null;
			return token.getToken();
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getToken : " + e.getMessage());
			return null;
		} finally {
			releaseHelper();
		}
	}

	public final boolean setAccountLogout(Account account) {
		boolean flag = false;
		boolean flag2 = false;
		// A null account returns false without opening the database.
		if (account != null) {
			try {
				acquireHelper();
				database.beginTransaction();
				int i = accountDao.setLogout(account);
				if (i > 0)
					flag = true;
				else
					flag = false;
				// The last-login flag moves to this user only when a current-login flag was
				// actually cleared, and both updates commit together.
				if(flag) {
					accountDao.setLastLogin(account);
				}
				database.setTransactionSuccessful();
				return flag;
			} catch (SQLException e) {
				Log.e("DatabaseManager", "error when setAccountLogout : "
						+ e.getMessage());
				return flag2;
			} finally {
				if (database != null)
					database.endTransaction();
				releaseHelper();
			}
		}
		return flag2;
	}

	public final Account getLastLoginAccount() {
		Account account = null;
		try {
			acquireHelper();
			database.beginTransaction();
			// Follows the same steps as getCurrentLoginAccount but reads the last-login row.
			account = accountDao.getLastLoginAccount(context);
			if (account == null)
				return null;
			UserToken token = tokenDao.getToken(context, account.getUserId());
			if (token == null)
				return null;
			account.setToken(token.getToken());
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getLastLoginAccount : " + e.getMessage());
			return null;
		} finally {
			if (database != null)
				database.endTransaction();
			releaseHelper();
		}
		return account;
	}

	public final boolean updatePhone(Account account) {
		try {
			acquireHelper();
			int i = accountDao.updatePhone(account);
			return i > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updatePhone : " + e.getMessage());
			return false;
		} finally {
			releaseHelper();
		}
	}

	public final boolean updateEmail(Account account) {
		try {
			acquireHelper();
			int i = accountDao.updateEmail(account);
			return i > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updateEmail : " + e.getMessage());
			return false;
		}  finally {
			releaseHelper();
		}
	}
}

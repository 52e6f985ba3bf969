/*
 * Maps one row of the ORMLite table "usertoken", pairing an app id and a user id with a token
 * string. The id column is generated by the database on insert. appId and userId start at -1 until
 * a caller sets them, so -1 stands for an id not yet assigned. The string constants repeat the
 * column names for use in queries.
 */
package com.evdavan.sdk.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "usertoken")
public class UserToken {
    /**
     * Assigned by the database when the row is inserted; 0 on an object that has not been stored.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "appId")
    private int appId=-1;

    @DatabaseField(columnName = "userId")
    private int userId=-1;

    @DatabaseField(columnName = "token")
    private String token;
    /**
     * Column names as plain strings, matching the columnName values above, so queries can refer to
     * them without literals.
     */
    public static final String TOKEN = "token";
    public static final String APP_ID = "appId";
    public static final String USER_ID = "userId";

    public UserToken() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UserToken{" + "id=" + id + ", appId=" + appId + ", userId=" + userId +
                ", token='" + token + '\'' + '}';
    }
}

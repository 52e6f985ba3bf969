/*
 * ORMLite entity for a platform account, stored one row per saved account. The annotated fields
 * are persisted, while token and bindInfo live only on the object. newAccount copies every field,
 * including the row id and those two in-memory ones. getGameList parses the stored games text on
 * each call, and isHasBindEmailOrPhone treats null and empty strings alike.
 */
package com.evdavan.sdk.bean;

import com.evdavan.sdk.api.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * 平台账号，ORMLite保存在"account"表；列名即字段名，AccountDao按这些名称查询。
 * token不入此表，保存在usertoken表中按appId区分。
 */
@DatabaseTable(tableName = "account")
public class Account {

    /**
     * generatedId lets the database assign this on insert; it stays 0 on an Account that has not
     * been saved.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * -1 表示没有用户。
     */
    @DatabaseField
    private int userId = -1;

    @DatabaseField
    private String nick;

    /**
     * 登录账号名
     */
    @DatabaseField
    private String userName;

    @DatabaseField
    private String avatar;

    @DatabaseField
    private String email;

    @DatabaseField
    private String phone;

    /**
     * -1 游客，0 平台账号，1 QQ，2 新浪微博，3 pwrd
     */
    @DatabaseField
    private short platform;

    @DatabaseField
    private short isCurrentLoginAccount;

    @DatabaseField
    private short isLastLoginAccount;

    @DatabaseField
    private int credit;

    /**
     * 服务器返回的user_games原文（JSON数组）
     */
    @DatabaseField
    private String games;

    @DatabaseField
    private boolean activeState;

    @DatabaseField
    private boolean hasPwd;

    private String token;

    /**
     * Also not persisted; it exists only on this object and on copies made by newAccount.
     */
    private BindInfo bindInfo;

    /**
     * ORMLite needs a no-argument constructor to build instances when it loads rows.
     */
    public Account() {
    }

    /**
     * 复制一个账号，传入null时返回null。
     */
    public static Account newAccount(Account a) {
        if (a == null) {
            return null;
        }
        Account c = new Account();
        // The row id is copied too, so the copy still points at the same database row.
        c.id = a.id;
        c.userId = a.userId;
        c.nick = a.nick;
        c.userName = a.userName;
        c.avatar = a.avatar;
        c.email = a.email;
        c.phone = a.phone;
        c.platform = a.platform;
        c.isCurrentLoginAccount = a.isCurrentLoginAccount;
        c.isLastLoginAccount = a.isLastLoginAccount;
        c.credit = a.credit;
        c.games = a.games;
        c.activeState = a.activeState;
        c.hasPwd = a.hasPwd;
        c.token = a.token;
        // Copies the reference, so the copy and the source share one BindInfo object.
        c.bindInfo = a.bindInfo;
        return c;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public short getIsCurrentLoginAccount() {
        return isCurrentLoginAccount;
    }

    public void setIsCurrentLoginAccount(short isCurrentLoginAccount) {
        this.isCurrentLoginAccount = isCurrentLoginAccount;
    }

    public short getIsLastLoginAccount() {
        return isLastLoginAccount;
    }

    public void setIsLastLoginAccount(short isLastLoginAccount) {
        this.isLastLoginAccount = isLastLoginAccount;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public String getGames() {
        return games;
    }

    public void setGames(String games) {
        this.games = games;
    }

    /**
     * 解析user_games得到的游戏列表，没有时为null。
     */
    public ArrayList<Game> getGameList() {
        // Parses on every call, so a change made through setGames shows up at once; the list is
        // not cached.
        return JsonParser.parseGameList(games);
    }

    public boolean getActiveState() {
        return activeState;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    public boolean isHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    /**
     * 已绑定邮箱或手机号
     */
    public boolean isHasBindEmailOrPhone() {
        // Either field counts when it is non-null and non-empty, e.g. an email of "" with a null
        // phone gives false.
        return (email != null && email.length() > 0) || (phone != null && phone.length() > 0);
    }

    public BindInfo getBindInfo() {
        return bindInfo;
    }

    public void setBindInfo(BindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }
}

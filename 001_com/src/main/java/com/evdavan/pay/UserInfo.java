/*
 * Mutable pair of user id and token that PayManagerBase.setLoginInfo fills in and reuses.
 * PayManagerBase returns 0 or "" when no instance exists yet. toString prints both values, the
 * token included.
 */
package com.evdavan.pay;

public final class UserInfo  {
    private long userId;
    private String userToken;

    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public final String getUserToken() {
        return userToken;
    }


    @Override
    public final String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", userToken='" + userToken + '\'' +
                '}';
    }
}

/*
 * Gson model for one forum credit entry that maps the JSON keys name and value onto creditName and
 * score; score stays 0 and creditName null when a key is missing.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 论坛积分项。
 */
public class Credit {

    @Expose
    @SerializedName("name")
    private String creditName;

    @Expose
    @SerializedName("value")
    private int score;

    public String getCreditName() {
        return creditName;
    }

    public void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}

/*
 * Plain holder for the four strings a Unicom SMS payment needs, filled and read only through its
 * accessors; each field is null until set, and nothing here checks them.
 */
package com.evdavan.pay.bean;

/**
 * 联通短信支付参数
 */
public class UnicomPayParams {

    private String softCode;
    private String keys;
    private String company;
    private String gameName;

    public String getSoftCode() {
        return softCode;
    }

    public void setSoftCode(String softCode) {
        this.softCode = softCode;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}

/*
 * Holds the fields a game order carries into the pay flow, each read and written through plain
 * accessors with no validation, so callers must fill them before the order is used.
 */
package com.evdavan.pay;

/**
 * 订单基类：游戏订单号、价格（分）、描述、区服和透传参数
 */
public abstract class Order {

    private String orderNo;
    /**
     * An int, so the amount is a whole number of the smallest unit with no fraction; nothing here
     * rejects zero or negative values.
     */
    private int price;
    private String description;
    private int serverId;
    private String ext;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}

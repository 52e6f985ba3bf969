/*
 * Adds the server's order id, held as a long, to the common reply; it stays 0 until set.
 */
package com.evdavan.pay.bean;

/**
 * 下单结果，带服务器订单号
 */
public class OrderResult extends BaseResult<Object> {

    private long orderId;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}

package com.evdavan.pay.bean;

import com.evdavan.pay.Order;

/**
 * 游戏传入的支付订单
 */
public class EvdavanOrder extends Order {

}

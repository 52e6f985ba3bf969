package com.evdavan.pay.bean;

import com.evdavan.pay.PayConfig;

/**
 * 保存sdk配置参数的对象
 * 这里全部设置支付sdk内部的一些配置参数
 */
public class EvdavanPayConfig extends PayConfig{

}

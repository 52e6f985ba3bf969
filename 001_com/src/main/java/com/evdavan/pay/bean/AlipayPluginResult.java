package com.evdavan.pay.bean;

/**
 * 支付宝插件返回结果：code 为 resultStatus，msg 为 memo，result 为 result
 */
public class AlipayPluginResult extends BaseResult<String> {

    public boolean isPluginPaySuccess() {
        // Only resultStatus 9000 counts as a completed payment; every other status is treated as
        // failure.
        return getCode() == 9000;
    }
}

package com.tortatix.sdk.core.cs.bean;

/**
 * Reply to the customer-service config request.
 */
public class CsConfigResp {
}

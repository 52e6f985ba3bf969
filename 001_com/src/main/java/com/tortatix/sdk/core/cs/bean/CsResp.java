package com.tortatix.sdk.core.cs.bean;

/**
 * Reply to a customer-service request.
 */
public class CsResp {
}

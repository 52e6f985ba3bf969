/*
 * Holds the six order fields the game fills in. SDKCoreFacade.doPay copies each into the form,
 * writing price and serverId as decimal strings and unset strings as empty values. Each subclass
 * then adds its own keys through addExtraParams.
 */
package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * The game's order; the channel subclass adds its own request parameters.
 */
public abstract class BaseOrderParams {

	private String	orderNum;
	private int		price;
	private int		serverId;
	private String	productName;
	private String	productDesc;
	private String	ext;

	/**
	 * Receives the form already holding the basic order and account fields, and returns the map to
	 * send; returning the same map is allowed.
	 */
	public abstract HashMap<String, String> addExtraParams(HashMap<String, String> params);

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}

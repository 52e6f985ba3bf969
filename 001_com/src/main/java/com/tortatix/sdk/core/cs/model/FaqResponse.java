package com.tortatix.sdk.core.cs.model;

/**
 * FAQ entries the customer-service server offers.
 */
public class FaqResponse {

	/** One FAQ entry; id -1 stands for asking a human agent. */
	public static class FaqLink {
		/**
		 * Filled by Gson; compare with -1 before treating it as an FAQ request.
		 */
		private int		id;
		private String	title;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}
}

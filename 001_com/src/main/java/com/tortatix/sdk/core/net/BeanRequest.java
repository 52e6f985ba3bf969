/*
 * Adapts Volley to bean-in, bean-out JSON calls. A Builder gathers method, URL, serializer, body,
 * listeners and response class. build passes it whole to the request, which reads it when Volley
 * asks for the body, parses the reply, or delivers the result.
 */
package com.tortatix.sdk.core.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

/**
 * Volley request that posts a bean as JSON (only its @Expose fields) and parses the JSON reply
 * into the response class.
 */
public class BeanRequest<B, R> extends Request<R> {

	private final Builder<B, R>	builder;

	private BeanRequest(Builder<B, R> builder) {
		super(builder.method, builder.url, builder.errorListener);
		this.builder = builder;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		try {
			// gson comes only from prepare(), so prepare must have run. bodyClass picks the fields
			// written; passing CsReq writes appId, channelId and linkId. Volley asks for a body
			// only for methods that send one, such as the POST that post() selects.
			return builder.gson.toJson(builder.body, builder.bodyClass).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Response<R> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset from the reply's Content-Type and falls back to UTF-8. Unlike the
			// body, responses use a plain Gson, so all matching fields are filled.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new Gson().fromJson(json, builder.responseClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any decode or mapping failure is turned into a ParseError, which Volley hands to the
			// error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(R response) {
		builder.listener.onResponse(response);
	}

	public static class Builder<B, R> {
		/**
		 * Defaults to GET, which sends no body, unless post() is called.
		 */
		private int							method	= Method.GET;
		private String						url;
		private Gson						gson;
		private B							body;
		private Class<? extends B>			bodyClass;
		private Response.Listener<R>		listener;
		private Response.ErrorListener		errorListener;
		private Class<R>					responseClass;

		public Builder<B, R> post() {
			method = Method.POST;
			return this;
		}

		public Builder<B, R> url(String url) {
			this.url = url;
			return this;
		}

		/**
		 * Sets up the body serializer; call before build.
		 */
		public Builder<B, R> prepare() {
			gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			return this;
		}

		public Builder<B, R> body(B body) {
			this.body = body;
			return this;
		}

		public Builder<B, R> bodyClass(Class<? extends B> bodyClass) {
			this.bodyClass = bodyClass;
			return this;
		}

		public Builder<B, R> listener(Response.Listener<R> listener) {
			this.listener = listener;
			return this;
		}

		public Builder<B, R> errorListener(Response.ErrorListener errorListener) {
			this.errorListener = errorListener;
			return this;
		}

		public Builder<B, R> responseClass(Class<R> responseClass) {
			this.responseClass = responseClass;
			return this;
		}

		public BeanRequest<B, R> build() {
			return new BeanRequest<B, R>(this);
		}
	}
}

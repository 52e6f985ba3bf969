/*
 * Sends POST requests to customer-service endpoints through one Volley queue owned by the
 * instance. Each request method builds a body stamped with the app id and channel id read from
 * SDKCoreFacade. It wraps that body in a BeanRequest that maps the reply to the given response
 * class, adds it to the queue and starts the queue. Replies arrive through the Volley listener and
 * error listener passed in. stopQueue halts dispatching until the next request call starts the
 * queue again.
 */
package com.tortatix.sdk.core.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.tortatix.sdk.core.bean.CommReq;
import com.tortatix.sdk.core.cs.bean.CsConfigResp;
import com.tortatix.sdk.core.cs.bean.CsReq;
import com.tortatix.sdk.core.cs.bean.CsResp;
import com.tortatix.sdk.core.cs.model.FaqResponse;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.util.LogUtil;

import javax.net.ssl.SSLSocketFactory;

public final class CsDownloader {

	private RequestQueue	requestQueue;
	private Context			appContext;

	public CsDownloader(Context context) {
		appContext = context.getApplicationContext();
		// The queue uses a HurlStack with the platform default SSL socket factory and no URL
		// rewriter.
		requestQueue = Volley.newRequestQueue(context, new HurlStack(null, (SSLSocketFactory) SSLSocketFactory.getDefault()));
	}

	public final void stopQueue() {
		requestQueue.stop();
	}

	public final void loadCsConfig(Response.Listener<CsConfigResp> listener, Response.ErrorListener errorListener) {
		CommReq req = new CommReq();
		req.setAppId(SDKCoreFacade.getInstance().getAppId());
		req.setChannelId(SDKCoreFacade.getInstance().getChannelId());
		BeanRequest<CommReq, CsConfigResp> request = new BeanRequest.Builder<CommReq, CsConfigResp>().post().url(DownloadParams.getCsConfigUrl()).
				prepare().body(req).bodyClass(CommReq.class).listener(listener).errorListener(errorListener).responseClass(CsConfigResp.class).build();
		requestQueue.add(request);
		// start() is called after every add, so requests issued after stopQueue are still
		// dispatched.
		requestQueue.start();
	}

	public final void submitCsRequest(FaqResponse.FaqLink faqLink, Response.Listener<CsResp> listener, Response.ErrorListener errorListener) {
		CsReq csReq = new CsReq();
		csReq.setAppId(SDKCoreFacade.getInstance().getAppId());
		csReq.setChannelId(SDKCoreFacade.getInstance().getChannelId());
		// A null faqLink fails here with a NullPointerException before anything is queued.
		csReq.setLinkId(faqLink.getId());
		BeanRequest<CsReq, CsResp> request = new BeanRequest.Builder<CsReq, CsResp>().post().url(DownloadParams.getCsRequestUrl()).
				prepare().body(csReq).bodyClass(CsReq.class).listener(listener).errorListener(errorListener).responseClass(CsResp.class).build();
		requestQueue.add(request);
		requestQueue.start();
	}

	public final <T> void postRequest(String url, CommReq params, Class<T> resonseClass,
									  Response.Listener<T> listener, Response.ErrorListener errorListener) {
		LogUtil.d("CsDownloader", "POST: " + url);
		// The caller's params object is changed in place: any appId or channelId it already held
		// is overwritten.
		params.setAppId(SDKCoreFacade.getInstance().getAppId());
		params.setChannelId(SDKCoreFacade.getInstance().getChannelId());
		BeanRequest<CommReq, T> request = new BeanRequest.Builder<CommReq, T>()
				.post()
				.url(url)
				.prepare()
				.body(params)
				.bodyClass(params.getClass())
				.listener(listener)
				.errorListener(errorListener)
				.responseClass(resonseClass)
				.build();
		requestQueue.add(request);
		requestQueue.start();
	}
}

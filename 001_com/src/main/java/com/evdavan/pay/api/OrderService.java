/*
 * Sends order requests through an HttpClient and turns the replies into result beans. Every call
 * goes through executeRequest, which wraps the URL and parameters in an HttpRequest with an empty
 * header map and a charset-aware ParamEncoder. fetchOrder uses a URL that OrderApi has already
 * filled and signed. queryPayRecords builds its own parameters and signature, then parses the
 * reply with Gson.
 */
package com.evdavan.pay.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.BaseResult;
import com.evdavan.pay.bean.OrderResult;
import com.evdavan.pay.bean.PayRecord;
import com.evdavan.pay.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class OrderService {
    private Context appContext;
    private HttpClient httpClient;

    public OrderService(Context context) {
        // Only the application context is kept, and it is passed to each HttpRequest for its
        // network lookup.
        this.appContext = context.getApplicationContext();
        this.httpClient = new HttpClient();
    }

    private String executeRequest(String url, HashMap<String, String> nameValuePairs, final String charset, short method) {
        HttpRequest request = new HttpRequest(this.appContext, url, method, nameValuePairs);
        request.setHeaders(new HashMap<String, String>());
        // Uses the same joining rule as the default encoder, but encodes values with the given
        // charset, falling back to UTF-8 when that charset is null or empty. An unsupported
        // charset name yields an empty string.
        request.setEncoder(new HttpRequest.ParamEncoder() {
            public final String encode(Map<String, String> params) {
                String paramsStr;
                try {
                    if(params == null) {
                        paramsStr = null;
                    } else {
                        StringBuilder paramsSb = new StringBuilder();
                        String charsetValue = "UTF-8";
                        if(!TextUtils.isEmpty(charset)) {
                            charsetValue = charset;
                        }

                        Iterator itor = params.keySet().iterator();

                        while(itor.hasNext()) {
                            String name = (String)itor.next();
                            String value = (String)params.get(name);
                            if(!TextUtils.isEmpty(value)) {
                                paramsSb.append(name).append("=").append(URLEncoder.encode(value, charsetValue)).append("&");
                            }
                        }

                        if(paramsSb.length() > 1) {
                            paramsSb.deleteCharAt(paramsSb.length() - 1);
                        }

                        paramsStr = paramsSb.toString();
                    }

                    return paramsStr;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        });
        String result = httpClient.execute(request);
        return result;
    }

    public final OrderResult fetchOrder(int callType) {
        // Passes no params because createCharge has already put every parameter in the URL, so the
        // encoder returns null here.
        return OrderParser.parseOrderResult(executeRequest(OrderApi.createCharge(callType), null, "UTF-8", (short) 0));
    }

    public final  BaseResult<ArrayList<PayRecord>> getPayRecords(int page){
        BaseResult<ArrayList<PayRecord>> ret = queryPayRecords(page);
        return ret;
    }

    public final BaseResult<ArrayList<PayRecord>> queryPayRecords(int page) {
        long timeInSeconds = System.currentTimeMillis() / 1000;
        long userId = PayManager.ensureConfig().getUserId();
        PayManager.ensureConfig();
        int appId= PayManager.ensureConfig().getAppId();
        String accessToken = PayManager.ensureConfig().getUserToken();
        String appKey = PayManager.ensureConfig().getAppKey();
        // This signature covers userId, appId, token, time and app key in that fixed order, not
        // OrderApi's sorted scheme. Example: userId 7, appId 5, token abc, t 100 and key k give
        // md5("75abc100k").
        String signRaw = String.format("%d%d%s%d%s", userId, appId,  accessToken, timeInSeconds, appKey);
        String sign = Md5Util.md5(signRaw);
        HashMap<String, String> params = new HashMap();
        // The t value must be the same timeInSeconds that went into the signature above.
        params.put("t", Long.toString(timeInSeconds));
        params.put("app_id", Integer.toString(PayManager.ensureConfig().getAppId()));
        params.put("channel_id", Integer.toString(PayManager.ensureConfig().getChannelId()));
        params.put("sign", sign);
        params.put("access_token", PayManager.ensureConfig().getUserToken());
        params.put("user_id", Long.toString(PayManager.ensureConfig().getUserId()));
        params.put("page",""+page);
        params.put("page_size","10");
        String response = executeRequest(OrderApi.myOrderByPageUrl, params, "UTF-8", (short) 1);
        // A null or empty reply gives null rather than an empty result.
        if(TextUtils.isEmpty(response)) {
            return null;
        } else {
            TypeToken<BaseResult<ArrayList<PayRecord>>> type = new TypeToken<BaseResult<ArrayList<PayRecord>>>() {
            };
            // With excludeFieldsWithoutExposeAnnotation, only the @Expose fields of BaseResult and
            // PayRecord are filled, and the others stay at their defaults.
            BaseResult<ArrayList<PayRecord>> ret = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create().fromJson(response, type.getType());
            return ret;
        }
    }
}

/*
 * Builds signed request URLs for the payment server from the values in PayManager's config. Each
 * public builder fills a parameter map, signs it with sign, adds any unsigned extras, then joins
 * everything into a query string with buildUrl. Values are appended raw, except ext and desc,
 * which createCharge URL-encodes itself. Whether a parameter is signed depends on whether it
 * enters the map before or after sign is called, so the order of puts in each builder decides what
 * the signature covers.
 */
package com.evdavan.pay.api;

import android.text.TextUtils;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.util.Logger;
import com.evdavan.pay.util.Md5Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class OrderApi {
    /**
     * The derived URLs below are computed once when the class initialises, so reassigning baseUrl
     * afterwards does not change them.
     */
    protected static String baseUrl = "https://user.payservice.example";
    protected static final String myOrderUrl = baseUrl + "/m/api/myOrder";
    protected static final String myOrderByPageUrl = baseUrl + "/m/api/myOrderByPage";
    protected static final String chargeV1Url = baseUrl + "/m/charge/v1";
    protected static final String chargeV2Url = baseUrl + "/m/charge/v2";
    protected static final String directChargeV1Url = baseUrl + "/m/charge/vendor/v1";

    public static String createCharge(int callType) {
        HashMap<String, String> params = new HashMap<>(10);
        params.put("userId", "" + PayManager.ensureConfig().getUserId());
        params.put("appId", "" + PayManager.ensureConfig().getAppId());
        params.put("token", PayManager.ensureConfig().getUserToken());
        // Unix time in whole seconds, e.g. 5999 ms becomes 5.
        params.put("t", "" + System.currentTimeMillis() / 1000L);
        params.put("platform", "2");
        params.put("amount", "" + PayManager.ensureConfig().getPrice());
        params.put("appOrder", "" + PayManager.ensureConfig().getOrderNo());
        params.put("callType", "" + callType);
        int serverId = PayManager.ensureConfig().getServerId();
        // serverId and channelId are sent, and signed, only when non-zero; ext is sent only when
        // non-empty.
        if (serverId != 0) {
            params.put("serverId", "" + serverId);
        }

        int channelId = PayManager.ensureConfig().getChannelId();
        if (0 != channelId) {
            params.put("channelId", "" + channelId);
        }

        String ext = PayManager.ensureConfig().getExt();
        if (!TextUtils.isEmpty(ext)) {
            params.put("ext", ext);
        }

        // The sign is computed over the raw ext; the URL carries it encoded
        String sign = sign(params);
        String ext2 = PayManager.ensureConfig().getExt();
        if (!TextUtils.isEmpty(ext2)) {
            params.put("ext", URLEncoder.encode(ext2));
        }

        // sign and desc are added after signing, so neither is covered by the signature.
        params.put("sign", sign);
        params.put("desc", URLEncoder.encode(PayManager.ensureConfig().getDescription()));
        String url = buildUrl(chargeV1Url, params);
        return url;
    }

    public static String queryOrder(long orderId) {
        HashMap<String, String> params = new HashMap<>(10);
        params.put("userId", "" + PayManager.ensureConfig().getUserId());
        params.put("appId", "" + PayManager.ensureConfig().getAppId());
        params.put("token", PayManager.ensureConfig().getUserToken());
        params.put("orderId", "" + orderId);
        // Here channelId is put after sign, so it travels unsigned, unlike in createDirectCharge,
        // where it is signed.
        params.put("sign", sign(params));
        int channelId = PayManager.ensureConfig().getChannelId();
        if (0 != channelId) {
            params.put("channelId", "" + channelId);
        }
        return buildUrl(chargeV2Url, params);
    }

    /**
     * Appends '?' before the first entry and '&' between the rest, in HashMap iteration order;
     * values are not encoded here. An empty map returns the URL unchanged. Example: {a:1, b:2}
     * gives url?a=1&b=2, or b first.
     */
    private static String buildUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

        if(it.hasNext()) {
            sb.append("?");
            Map.Entry<String, String> item = it.next();
            sb.append(item.getKey()).append("=").append(item.getValue());
            while(it.hasNext()) {
                sb.append("&");
                item = it.next();
                sb.append(item.getKey()).append("=").append(item.getValue());
            }
        }

        return sb.toString();
    }

    /**
     * Sorts entries by key with String.compareTo, so uppercase keys come before lowercase ones. It
     * then concatenates only the values, appends the app key and returns the MD5. Example:
     * {userId:7, appId:5, t:100} sorts to appId, t, userId, giving md5("51007" + appKey).
     */
    private static String sign(HashMap<String, String> params) {
        List<Map.Entry<String, String>> list = new ArrayList<>(params.entrySet());
        Collections.sort(list, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                Map.Entry item1 = (Map.Entry) obj1;
                Map.Entry item2 = (Map.Entry) obj2;

                return item1.getKey().toString().compareTo(item2.getKey().toString());
            }
        });

        StringBuilder signStrings = new StringBuilder("");
        int i = 0;

        for(Map.Entry<String, String> item : list) {
            ++i;
            // Logs the running count and each key in signing order.
            Logger.log("i = " + i);
            Logger.log(item.getKey());
            signStrings.append(item.getValue());
        }

        return Md5Util.md5(signStrings.append(PayManager.ensureConfig().getAppKey()).toString());
    }

    /**
     * Unlike createCharge, this sends no amount, order number, ext or desc. callType carries
     * payType, and channelId is signed when present.
     */
    public static String createDirectCharge(int payType){
        HashMap<String,String> params = new HashMap<String, String>(10);
        params.put("userId", PayManager.ensureConfig().getUserId() + "");
        params.put("appId", PayManager.ensureConfig().getAppId() + "");
        params.put("token", PayManager.ensureConfig().getUserToken());
        params.put("t", System.currentTimeMillis() / 1000 + "");
        params.put("platform", "2");
        params.put("callType", payType+"");
        int channelId = PayManager.ensureConfig().getChannelId();
        if (0 != channelId) {
            params.put("channelId", "" + channelId);
        }
        params.put("sign",sign(params));
        return buildUrl(OrderApi.directChargeV1Url,params);
    }
}

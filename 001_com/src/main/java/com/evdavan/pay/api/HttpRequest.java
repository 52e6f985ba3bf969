/*
 * Holds the settings for one outgoing request: target URL, a short method code, a parameter map,
 * headers, body, timeouts and an optional HTTP proxy. The constructor sets the proxy from
 * NetworkHelper's state. Callers then set headers, a body or a ParamEncoder before handing the
 * object on. encodeParams delegates to whichever encoder is current, which is DEFAULT_ENCODER
 * unless replaced, and the getters expose every setting to the code that performs the request.
 */
package com.evdavan.pay.api;

import android.content.Context;
import android.os.Build;

import com.evdavan.pay.util.NetworkHelper;
import com.evdavan.pay.util.RegexUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HttpRequest {
    private Proxy proxy;
    private HashMap<String, String> headers;
    private String body;
    private String url;
    private short method;
    private Map<String, String> params;
    private String charset = "UTF-8";
    private String response;
    private boolean finished;
    private int connectTimeout = 25000;
    private int readTimeout = 25000;
    private String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
    private String userAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)";
    private ParamEncoder encoder;

    public HttpRequest(Context context, String url, short method, Map<String, String> params) {
        this.body = "";
        // Every request starts with DEFAULT_ENCODER; setEncoder replaces it, and encodeParams
        // always calls whichever encoder is current.
        this.encoder = DEFAULT_ENCODER;
        this.url = url;
        this.method = method;
        this.params = params;
        NetworkHelper network = NetworkHelper.getInstance(context);
        // A proxy is only applied for network type 0 on API level 16 and below
        if (network.getNetworkType() == 0) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                // On API 16 and below a null proxy address leaves the proxy null, the same result
                // as on newer versions or any other network type.
                InetSocketAddress proxyAddr = network.getProxyAddress();
                if (proxyAddr != null) {
                    this.proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
                }
            } else {
                this.proxy = null;
            }
        } else {
            this.proxy = null;
        }

    }

    public final String getResponse() {
        return this.response;
    }

    public final void setEncoder(ParamEncoder encoder) {
        this.encoder = encoder;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public final HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getUrl() {
        return this.url;
    }

    public final short getMethod() {
        return this.method;
    }

    public final Map<String, String> getParams() {
        return this.params;
    }

    public final int getConnectTimeout() {
        return this.connectTimeout;
    }

    public final int getReadTimeout() {
        return this.readTimeout;
    }

    public final Proxy getProxy() {
        return this.proxy;
    }

    public final String getBody() {
        return this.body;
    }

    /**
     * The map is handed to the encoder as is, so with DEFAULT_ENCODER a null params map gives a
     * null string here.
     */
    public final String encodeParams() {
        return this.encoder.encode(this.params);
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public interface ParamEncoder {
        String encode(Map<String, String> map);
    }

    /**
     * Joins non-empty values as key=value pairs separated by '&', URL-encoding the values but not
     * the keys. The single-argument URLEncoder.encode uses the platform default charset, and pair
     * order follows the map's key iteration. Example: {a:"x y", b:""} yields "a=x+y", and b is
     * skipped.
     */
    private static ParamEncoder DEFAULT_ENCODER = new ParamEncoder() {
        public final String encode(Map<String, String> params) {
            String paramsStr = null;
            if(params != null) {
                StringBuilder paramsSb = new StringBuilder();
                Iterator iterator = params.keySet().iterator();

                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    String value = (String)params.get(key);
                    if(!RegexUtils.isEmpty(value)) {
                        paramsSb.append(key).append("=").append(URLEncoder.encode(value)).append("&");
                    }
                }

                // Drops the trailing '&'. A map that is empty or holds only empty values yields an
                // empty string, while a null map yields null.
                if(paramsSb.length() > 1) {
                    paramsSb.deleteCharAt(paramsSb.length() - 1);
                }

                paramsStr = paramsSb.toString();
            }

            return paramsStr;
        }
    };
}

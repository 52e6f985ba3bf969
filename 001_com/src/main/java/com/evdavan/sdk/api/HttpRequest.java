package com.evdavan.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request for HttpClient; the twin of com.evdavan.pay.api.HttpRequest. Method 0 is GET
 * (params go into the query), 1 is POST (params form the body).
 */
public final class HttpRequest {
    private HashMap<String, String> headers;
    private String url;
    /**
     * 0 means GET; HttpClient sends any other value as POST.
     */
    private short method;
    private Map<String, String> params;
    private ParamEncoder encoder;
    private boolean signatureEnabled;
    private String signature;
    private boolean rawResponse;

    public HttpRequest(Context context, String url, short method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public final void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public final HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public final void setParamEncoder(ParamEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * This only marks the request; applySignature must still be called after the params hold
     * "sign".
     */
    public final void enableSignature() {
        this.signatureEnabled = true;
    }

    // The params carry their own "sign"; a signed request also sends it as the "sign" header.
    public final void applySignature() {
        // Without enableSignature, or with null params, the signature stays null and no header is
        // sent.
        if (this.signatureEnabled && this.params != null) {
            this.signature = this.params.get("sign");
        }
    }

    public final String getSignature() {
        return this.signature;
    }

    /**
     * Forces GET whatever method was given to the constructor.
     */
    public final void setMethodGet() {
        this.method = 0;
    }

    // The body is handed back byte for byte instead of being decoded as UTF-8 text.
    public final void setRawResponse() {
        this.rawResponse = true;
    }

    public final boolean isRawResponse() {
        return this.rawResponse;
    }

    public final String getUrl() {
        return this.url;
    }

    public final short getMethod() {
        return this.method;
    }

    public final String encodeParams() {
        // No encoder gives null: GET then adds no query, and POST sends an empty body.
        return this.encoder == null ? null : this.encoder.encode(this.params);
    }

    public interface ParamEncoder {
        String encode(Map<String, String> map);
    }
}

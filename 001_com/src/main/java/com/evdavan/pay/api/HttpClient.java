/*
 * Builds one blocking HttpURLConnection call from an HttpRequest, which supplies the final URL, an
 * optional proxy, both timeouts and any headers. A POST always gets a UTF-8 form Content-Type, set
 * after the request's own headers, so it overrides a header of the same name. The response is read
 * in full and decoded as UTF-8. Errors are logged with the URL, which Logger prints only when
 * debug logging is on, and the connection is disconnected in finally on every path.
 */
package com.evdavan.pay.api;

import com.evdavan.pay.util.Logger;
import com.evdavan.pay.util.StreamUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 执行 HttpRequest：method 0 为 GET（参数拼在 URL 后），1 为 POST（参数作为表单体）。
 * 出错时返回空串，不返回 null。
 */
public final class HttpClient {

    public final String execute(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            String params = request.encodeParams();
            boolean post = request.getMethod() == 1;
            String url = request.getUrl();
            // Uses "&" when the URL already has a query, e.g. "a?x=1" plus "y=2" becomes
            // "a?x=1&y=2".
            if (!post && params != null && params.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + params;
            }
            URL u = new URL(url);
            conn = (HttpURLConnection) (request.getProxy() == null ? u.openConnection() : u.openConnection(request.getProxy()));
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // Falls back to getBody() only when encodeParams() gave null; if both are null,
                // getBytes throws and the call returns "".
                out.write((params != null ? params : request.getBody()).getBytes("UTF-8"));
                out.close();
            }
            // Reading the input stream is what sends a GET, and it throws on error statuses, which
            // the catch turns into "".
            InputStream in = conn.getInputStream();
            try {
                return new String(StreamUtils.toByteArray(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error("HttpClient", request.getUrl() + " : " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

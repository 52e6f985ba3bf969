/*
 * Performs blocking HTTP calls over HttpURLConnection with fixed 25-second connect and read
 * timeouts. send and downloadBytes both go through download, which builds the URL or form body
 * from the request's encoded params, copies the headers and the optional sign header, and hands
 * the connection to read. uploadFile writes a multipart body by hand and uses the same read step.
 * Each IOException is logged with the URL, and each connection is disconnected in finally.
 */
package com.evdavan.sdk.api;

import com.evdavan.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends HttpRequests over HttpURLConnection. Failures and non-2xx answers give "" (text) or null
 * (bytes).
 */
public final class HttpClient {
    private static final String TAG = "HttpClient";
    private static final String BOUNDARY = "----EvdavanSdkBoundary7d93b1";

    public final String send(HttpRequest request) {
        byte[] body = download(request);
        try {
            // Raw responses decode as ISO-8859-1, which maps each byte to one char, so the
            // original bytes can be recovered unchanged; other responses decode as UTF-8.
            return body == null ? "" : new String(body, request.isRawResponse() ? "ISO-8859-1" : "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public final byte[] downloadBytes(HttpRequest request) {
        return download(request);
    }

    public final byte[] download(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            String query = request.encodeParams();
            // Any method other than 0 is sent as POST, not only 1.
            boolean get = request.getMethod() == 0;
            String url = request.getUrl();
            if (get && query != null && query.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            conn = open(url);
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The value comes from HttpRequest.getSignature(), which applySignature fills from the
            // "sign" param only on a request with signing enabled.
            if (request.getSignature() != null) {
                conn.setRequestProperty("sign", request.getSignature());
            }
            if (!get) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // With no encoder, encodeParams returns null and the POST body is empty; the
                // Content-Type above is set after the request headers, so it overrides a header of
                // the same name.
                conn.getOutputStream().write((query == null ? "" : query).getBytes("UTF-8"));
            }
            // read runs inside the try, so a failure while fetching the status or the body also
            // yields null.
            return read(conn);
        } catch (IOException e) {
            Logger.e(TAG, request.getUrl() + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * multipart/form-data POST of the text fields plus, when the file exists, the file under
     * fileField.
     */
    public final String uploadFile(String url, Map<String, String> params, String fileField, String filePath) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // BOUNDARY must not appear in any field value or file content, since the receiver
            // splits the parts on it.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // A null value drops the whole part rather than sending an empty field.
                    if (param.getValue() != null) {
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                                + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                }
            }
            File file = filePath == null ? null : new File(filePath);
            // A null path, a missing file or a directory sends the text fields alone.
            if (file != null && file.isFile()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
                        + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter puts "--" after the boundary; without it the receiver cannot
            // find the end of the multipart body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.flush();
            byte[] body = read(conn);
            return body == null ? "" : new String(body, "UTF-8");
        } catch (IOException e) {
            Logger.e(TAG, url + " " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(25000);
        conn.setReadTimeout(25000);
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request if it has not been sent yet; e.g. 200 and 204 pass,
        // while 304 and 404 return null.
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            Logger.e(TAG, conn.getURL() + " HTTP " + code);
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        copy(in, out);
        in.close();
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        // Loops until read returns -1 and writes only the n bytes filled on each pass, so a short
        // final read copies no stale buffer data.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}

/*
 * Controls WebView navigation: with no network the load is stopped, otherwise the subclass's
 * shouldLoadUrl decides. On API 14 and later the check runs in shouldOverrideUrlLoading and its
 * answer goes back to the WebView; on older versions it runs from onPageStarted, where the answer
 * is ignored.
 */
package com.evdavan.pay.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.pay.util.NetworkHelper;

public abstract class BaseWebViewClient extends WebViewClient {
    
    /**
     * Lets the first page start without a network pass unchecked; the flag is cleared only when
     * that case occurs.
     */
    private boolean firstLoad = true;

    private static boolean isIceCreamSandwichOrLater() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2);
    }
    
    public abstract boolean shouldLoadUrl(WebView view, String url);
    
    /**
     * True means the WebView should not load the URL itself.
     */
    private boolean interceptUrl(WebView view, String url) {
        if (!NetworkHelper.getInstance(view.getContext()).isNetworkAvailable()) {
            view.stopLoading();
            return true;
        }

        return shouldLoadUrl(view, url);
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (firstLoad && !NetworkHelper.getInstance(view.getContext()).isNetworkAvailable()) {
            firstLoad = false;
        } else {
            // Older versions handle the URL here instead of in shouldOverrideUrlLoading
            if (!isIceCreamSandwichOrLater()) {
                interceptUrl(view, url);
            }
        }
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isIceCreamSandwichOrLater()) {
            return interceptUrl(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}

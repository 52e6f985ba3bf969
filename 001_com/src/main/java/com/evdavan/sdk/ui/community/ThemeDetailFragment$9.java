package com.evdavan.sdk.ui.community;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards page start and finish events from the web view to the fragment.
 */
final class ThemeDetailFragment$9 extends WebViewClient {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$9(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        this.this$0.onWebPageFinished();
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        ThemeDetailFragment.onWebPageStarted(this.this$0);
    }
}

package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.ui.view.CustomWebView;

/**
 * Routes the web view's go-back finish callback to the fragment's own back handling.
 */
final class ThemeDetailFragment$10 implements CustomWebView.IGoBackListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$10(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void finish() {
        this.this$0.onBackPressed();
    }
}

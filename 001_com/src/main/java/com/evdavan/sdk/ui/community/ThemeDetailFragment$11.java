package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.ui.view.CustomWebView;

/**
 * Hides the soft keyboard whenever the web view reports a scroll.
 */
final class ThemeDetailFragment$11 implements CustomWebView.IScrollListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$11(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onScroll() {
        this.this$0.hiddenInputKeyboard();
    }
}

package com.evdavan.sdk.ui.community;

import android.view.View;

/**
 * Close button that delegates to the fragment's back handling.
 */
final class ThemeDetailFragment$15 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$15(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.this$0.onBackPressed();
    }
}

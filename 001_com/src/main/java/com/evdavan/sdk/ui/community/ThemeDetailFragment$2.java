package com.evdavan.sdk.ui.community;

import android.view.View;

/**
 * Back button that delegates to the fragment's back handling.
 */
final class ThemeDetailFragment$2 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$2(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.this$0.onBackPressed();
    }
}

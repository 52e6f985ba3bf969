package com.evdavan.sdk.ui.community;

import android.view.View;

/**
 * Click handler that only hides the soft keyboard.
 */
final class ThemeDetailFragment$12 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$12(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.this$0.hiddenInputKeyboard();
    }
}

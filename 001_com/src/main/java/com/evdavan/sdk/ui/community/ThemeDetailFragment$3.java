package com.evdavan.sdk.ui.community;

import android.view.View;

/**
 * Reloads the current theme by starting a new LoadThemeTask.
 */
final class ThemeDetailFragment$3 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$3(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.this$0.new LoadThemeTask(this.this$0.theme).execute();
    }
}

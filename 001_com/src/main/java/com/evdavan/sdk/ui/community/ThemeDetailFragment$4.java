package com.evdavan.sdk.ui.community;

import android.view.View;

/**
 * Opens the menu popup anchored on the menu button.
 */
final class ThemeDetailFragment$4 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$4(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.this$0.showMenuPopUp(this.this$0.menuButton);
    }
}

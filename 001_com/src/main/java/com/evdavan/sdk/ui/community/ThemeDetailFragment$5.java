package com.evdavan.sdk.ui.community;

import android.view.View;

/**
 * Toggles the image panel and redraws it from the new selected state.
 */
final class ThemeDetailFragment$5 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$5(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.this$0.imageButton.setSelected(!this.this$0.imageButton.isSelected());
        ThemeDetailFragment.updateImagePanel(this.this$0);
    }
}

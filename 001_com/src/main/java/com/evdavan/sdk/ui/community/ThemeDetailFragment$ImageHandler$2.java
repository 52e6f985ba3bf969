package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.ui.view.SelectDialog;

/**
 * Runs on the UI thread after a long press on a page picture: offers to save it or cancel.
 */
final class ThemeDetailFragment$ImageHandler$2 implements Runnable {
    final ThemeDetailFragment.ImageHandler this$1;
    final String val$image;

    ThemeDetailFragment$ImageHandler$2(ThemeDetailFragment.ImageHandler handler, String image) {
        this.this$1 = handler;
        this.val$image = image;
    }

    @Override
    public final void run() {
        ThemeDetailFragment fragment = this.this$1.this$0;
        fragment.selectDialog = new SelectDialog(fragment.mContext, new String[]{fragment.getResString("ThemeDetailFragment_11"), fragment.getResString("ThemeDetailFragment_12")});
        fragment.selectDialog.setOnItemSelectedListener(new ThemeDetailFragment$ImageHandler$2$1(this));
        fragment.selectDialog.show();
    }
}

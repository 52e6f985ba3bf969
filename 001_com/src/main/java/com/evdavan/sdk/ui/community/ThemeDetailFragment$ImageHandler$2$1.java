package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.StorageUtils;
import com.evdavan.sdk.api.AvatarLoader;
import com.evdavan.sdk.ui.view.SelectDialog;

/**
 * Handles the long-press image dialog: item 0 saves the image, item 1 closes the dialog.
 */
final class ThemeDetailFragment$ImageHandler$2$1 implements SelectDialog.LibOnItemSelectedListener {
    final ThemeDetailFragment$ImageHandler$2 this$2;

    ThemeDetailFragment$ImageHandler$2$1(ThemeDetailFragment$ImageHandler$2 listener) {
        this.this$2 = listener;
    }

    @Override
    public final void onItemSelected(int position) {
        switch (position) {
            case 0:
                // Saves into a "backup/" folder under the cache directory; the dialog stays open
                // after saving.
                AvatarLoader.getInstance(this.this$2.this$1.this$0.mContext).saveImage(this.this$2.val$image, StorageUtils.getCacheDir(this.this$2.this$1.this$0.mContext) + "backup/");
                return;
            case 1:
                this.this$2.this$1.this$0.selectDialog.dismiss();
                return;
            default:
                return;
        }
    }
}

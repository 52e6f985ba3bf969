package com.evdavan.sdk.ui.setting;

import android.view.View;

/**
 * The confirm button shown after a bind has finished: it closes the bind screens like the back key.
 */
final class ConfirmClickListener implements View.OnClickListener {

    final CancelBindAuthFragment fragment;

    ConfirmClickListener(CancelBindAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Same path as the back key, so the fragment's own back handling runs too.
        this.fragment.onBackPressed();
    }
}

package com.evdavan.sdk.ui.community;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the detail of the tapped theme.
 */
final class TopThemeListFragment$1 implements AdapterView.OnItemClickListener {
    final TopThemeListFragment this$0;

    TopThemeListFragment$1(TopThemeListFragment topThemeListFragment) {
        this.this$0 = topThemeListFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Subtracts 1 because the list's first row is its header, so position 1 maps to theme 0.
        bundle.putParcelable("theme", (Parcelable) this.this$0.themes.get(position - 1));
        this.this$0.switchFragment("THEME_DETAIL_FRAGMENT", bundle);
    }
}

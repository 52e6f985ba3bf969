package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.ui.view.RefreshListView;

/**
 * Refresh restarts from cursor 0; more continues from the stored cursor.
 */
final class TopThemeListFragment$2 implements RefreshListView.RefreshListener {
    final TopThemeListFragment this$0;

    TopThemeListFragment$2(TopThemeListFragment topThemeListFragment) {
        this.this$0 = topThemeListFragment;
    }

    @Override
    public final void more() {
        if (this.this$0.section != null) {
            this.this$0.new ThemeListTask(this.this$0.forumId, this.this$0.lastReplyTime, false).execute();
            return;
        }
        // Without a section nothing is requested, but the loading state is still closed.
        TopThemeListFragment.updateListView(this.this$0, false);
    }

    @Override
    public final void onRefresh() {
        if (this.this$0.section != null) {
            // Resetting the cursor makes the refresh fetch from the first page.
            this.this$0.lastReplyTime = 0;
            this.this$0.new ThemeListTask(this.this$0.forumId, this.this$0.lastReplyTime, true).execute();
            return;
        }
        TopThemeListFragment.updateListView(this.this$0, true);
    }
}

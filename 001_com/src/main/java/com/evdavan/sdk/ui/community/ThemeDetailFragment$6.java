package com.evdavan.sdk.ui.community;

import android.view.View;

import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Sends a reply only when online, the text passes checks and no reply task is running.
 */
final class ThemeDetailFragment$6 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$6(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (NetworkChecker.getInstance(this.this$0.mContext).isConnected()) {
            String content = this.this$0.replyEditText.getText().toString().trim();
            // A task that exists and is not cancelled blocks a second send, so double taps do not
            // post twice.
            if (this.this$0.checkReplyContent(content) && (this.this$0.replyTask == null || this.this$0.replyTask.isCancelled())) {
                // Without any loaded theme there is nothing to reply to, so a toast is shown
                // instead.
                if (this.this$0.themeList == null || this.this$0.themeList.isEmpty()) {
                    ToastUtil.show(this.this$0.mContext, this.this$0.getResString("ThemeDetailFragment_no_themes"));
                    return;
                }
                this.this$0.replyTask = this.this$0.new ReplyTask(content);
                this.this$0.replyTask.execute();
            }
        }
    }
}

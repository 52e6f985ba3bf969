/*
 * State entered when a tap on the docked ball opens the spread menu. Entering it shows the pressed
 * logo, refreshes the new-message dots through handler message 3 and schedules expandRunnable ten
 * seconds later. A tap runs the same steps at once, and a release after a drag schedules another
 * ten-second close. Those steps switch to the docked state, allow dragging again and call
 * expandToSide, which makes FloatView close the spread menu.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.common.ResourceHelper;

/**
 * 悬浮球未被收起到两侧的状态
 */
public final class ExpandedState implements FloatViewListener {
    private Handler handler;
    private FloatView floatView;

    ExpandedState(FloatView floatView) {
        this.floatView = floatView;
        this.handler = this.floatView.getHandler();
    }

    @Override
    public final void onLogoShow() {
        this.floatView.getContainer().setBackgroundResource(ResourceHelper.getResourceId(this.floatView.getContainer().getContext(), "lib_floatview_logo_press","drawable"));
        this.handler.sendMessage(this.handler.obtainMessage(3));
        this.handler.sendMessageDelayed(this.handler.obtainMessage(0, this.expandRunnable), 10000L);
    }

    @Override
    public final void onLogoRelease(boolean tapped) {
        if (tapped) {
            this.handler.sendMessage(this.handler.obtainMessage(3));
            this.handler.removeMessages(0);
            this.floatView.setState(this.floatView.getDockedState());
            this.floatView.setMoveEnabled(true);
            this.floatView.expandToSide();
        } else {
            this.floatView.getHandler().sendMessageDelayed(this.floatView.getHandler().obtainMessage(0, this.expandRunnable), 10000L);
        }
    }

    private Runnable expandRunnable = new Runnable() {
        @Override
        public final void run() {
            ExpandedState.this.floatView.setState(ExpandedState.this.floatView.getDockedState());
            ExpandedState.this.floatView.setMoveEnabled(true);
            ExpandedState.this.floatView.expandToSide();
        }
    };

    @Override
    public final void onLogoHide() {
        // Dragging cancels the pending close, so the menu stays open until the next release
        // schedules it again.
        this.handler.removeMessages(0);
    }
}

/*
 * Docked state of the floating ball. Entering it shows the pressed logo and hands over to the
 * normal state two seconds later. A tap cancels the pending timers and switches to the expanded
 * state with the spread menu opened. A release after a drag slides the ball to the nearer edge.
 * All timing goes through FloatView's shared handler, where message 0 runs the Runnable it carries
 * and message 1 starts the edge slide.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.common.ResourceHelper;

/**
 * 收起的悬浮球－－靠边状态
 */
public final class DockedState implements FloatViewListener {
    private FloatView floatView;
    private Handler handler;

    DockedState(FloatView floatView) {
        this.floatView = floatView;
        this.handler = this.floatView.getHandler();
    }

    /** 两秒后切换回普通状态 */
    @Override
    public final void onLogoShow() {
        if (this.floatView.getContainer() != null) {
            this.floatView.getContainer().setBackgroundResource(ResourceHelper.getResourceId(this.floatView.getContainer().getContext(),"lib_floatview_logo_press","drawable"));
            this.handler.sendMessageDelayed(this.handler.obtainMessage(0, this.hideRunnable), 2000L);
        }
    }

    /** 收起的悬浮球靠边－－释放时 */
    @Override
    public final void onLogoRelease(boolean tapped) {
        if (tapped) {
            this.handler.removeMessages(1);
            // removeMessages drops every queued message with that code on the shared handler,
            // including ones queued by another state.
            this.handler.removeMessages(0);
            this.floatView.setState(this.floatView.getExpandedState());
            this.floatView.setMoveEnabled(false);
            this.floatView.collapseToSide();
        } else {
            this.floatView.getHandler().sendMessageDelayed(this.floatView.getHandler().obtainMessage(1), 100L);
            this.floatView.getHandler().sendMessageDelayed(this.floatView.getHandler().obtainMessage(0, this.hideRunnable), 2000L);
            // Taps stay off until the edge slide started by message 1 reaches the edge and turns
            // them back on.
            this.floatView.setTapEnabled(false);
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            DockedState.this.floatView.setState(DockedState.this.floatView.getNormalState());
        }
    };

    /** 悬浮球－－移动时 */
    @Override
    public final void onLogoHide() {
        this.handler.removeMessages(1);
        // Dragging cancels both the pending slide and the switch to the normal state; the next
        // release schedules them again.
        this.handler.removeMessages(0);
    }
}

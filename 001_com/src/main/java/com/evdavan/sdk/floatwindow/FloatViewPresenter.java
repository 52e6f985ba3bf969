/*
 * Turns logo show, release and hide events into FloatView changes, using the Handler the view
 * returns at construction. Showing enables taps and sets the container background from a drawable
 * looked up by name. For a logged-in user it also replaces any queued message 2 with a fresh one,
 * and nothing happens when the view has no container. A timed-out release and a hide both drop
 * queued message 2 before moving the view to its expanded or docked state.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.common.ResourceHelper;

public final class FloatViewPresenter implements FloatViewListener {
    private Handler handler;
    private FloatView floatView;

    FloatViewPresenter(FloatView floatView) {
        this.floatView = floatView;
        handler = this.floatView.getHandler();
    }

    /*
     * (non-Javadoc)
     * @see com.evdavan.sdk.floatwindow.FloatViewListener#onLogoShow()
     */
    @Override
    public final void onLogoShow() {
        if (floatView.getContainer() != null) {
            floatView.setTapEnabled(true);

            floatView.getContainer().setBackgroundResource(
                    ResourceHelper.getResourceId(floatView.getContainer().getContext(),
                            "lib_floatview_logo_selector", "drawable"));
            if (floatView.isLoggedIn()) {
                handler.removeMessages(2);

                handler.sendMessage(handler.obtainMessage(2));
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evdavan.sdk.floatwindow.FloatViewListener#onLogoRelease(boolean)
     */
    @Override
    public final void onLogoRelease(boolean timedOut) {
        if (timedOut) {
            handler.removeMessages(2);
            floatView.setState(floatView.getExpandedState());
            floatView.setMoveEnabled(false);
            floatView.collapseToSide();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evdavan.sdk.floatwindow.FloatViewListener#onLogoHide()
     */
    @Override
    public final void onLogoHide() {
        handler.removeMessages(2);
        floatView.setState(floatView.getDockedState());
    }
}

/*
 * Controls the floating ball. It turns raw touches into a drag, a tap or a release and forwards
 * each one to the current state object, and the states steer it back through this class's handler,
 * getters and setters. The handler also moves the ball to the nearer screen edge in 20-pixel
 * steps. It then stores the final side and height in FloatWindowManager so a restarted service
 * restores them. moveEnabled and tapEnabled block dragging and taps while the menu is open or a
 * slide runs.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 悬浮球控制类
 */
public final class FloatView implements FloatViewListener {
    private Context context;
    private float downX = 0.0F;
    private float downY = 0.0F;
    /**
     * Top-left position of the ball: the latest touch point minus half the ball's measured size,
     * also stepped by the edge slide.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private boolean moveEnabled;
    private boolean tapEnabled;
    private int touchSlop;
    private int longPressTimeout;

    private float screenWidth;
    private float screenHeight;

    private boolean loggedIn; 

    private Direction direction; 

    private FloatViewListener normalState;
    private FloatViewListener dockedState;
    private FloatViewListener expandedState;
    private FloatViewListener currentState;
    private FloatWindowLayout container;

    /**
     * Message codes: 0 runs the Runnable in obj, 1 slides the ball to the nearest edge, 2 repeats
     * showBackground every minute while logged in, 3 shows or hides the new-message dots based on
     * the login.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    ((Runnable)msg.obj).run();
                    break;
                case 1:
                    // Taps and drags are off during the slide so a touch cannot overwrite offsetX
                    // while it is being stepped.
                    setTapEnabled(false);
                    setMoveEnabled(false);
                    // Picks the nearer edge by x: on a 1080-pixel-wide screen, offsetX 500 slides
                    // left and 600 slides right.
                    if (offsetX <= FloatView.this.screenWidth / 2.0F) {
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (offsetX > 0) {
                                    // From offsetX 500 the ball reaches 0 after 25 steps; from 510
                                    // it stops at -10, because the loop only ends once offsetX is
                                    // no longer positive.
                                    offsetX -= 20;
                                    container.setPosition(offsetX, offsetY);
                                    // This postDelayed belongs to the enclosing FloatView handler,
                                    // so every step after the first runs there, 5 ms apart.
                                    postDelayed(this, 5L);
                                } else {
                                    direction = Direction.LEFT;
                                    setTapEnabled(true);
                                    setMoveEnabled(true);
                                    // Saving the side and the height as a fraction lets a
                                    // restarted service put the ball back; offsetY 480 on a
                                    // 1920-pixel-high screen stores 0.25.
                                    FloatWindowManager.getInstance().setDirection(direction);
                                    FloatWindowManager.getInstance().setYOffset((float)offsetY / FloatView.this.screenHeight);
                                }
                            }
                        }, 10L);
                    } else {
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // Stops at the first 20-pixel step at or past screenWidth:
                                // starting at 610 on a 1080-pixel screen, it ends at 1090 after 24
                                // steps.
                                if (offsetX < screenWidth) {
                                    offsetX += 20;
                                    container.setPosition(offsetX, offsetY);
                                    postDelayed(this, 5L);
                                } else {
                                    direction = Direction.RIGHT;
                                    setTapEnabled(true);
                                    setMoveEnabled(true);
                                    FloatWindowManager.getInstance().setDirection(direction);
                                    FloatWindowManager.getInstance().setYOffset((float)offsetY / FloatView.this.screenHeight);
                                }
                            }
                        }, 10L);
                    }
                    break;
                case 2:
                    if (FloatView.this.isLoggedIn()) {
                        container.showBackground();
                        // Reschedules itself every minute only while logged in, so the loop ends
                        // on its own after logout.
                        sendMessageDelayed(obtainMessage(2), 60000L);
                    }
                    break;
                case 3:
                    if (FloatView.this.isLoggedIn()) {
                        container.showNewMessageDots();
                    } else {
                        container.hideNewMessageDots();
                    }
            }

        }
    };
    
    public FloatView(Context context, Direction direction, float yOffset, FloatMenuListener iItemClick) {
        this.context = context;
        this.direction = direction;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.touchSlop = 5;
        this.longPressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        this.moveEnabled = true;
        this.tapEnabled = true;
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
        this.container = new FloatWindowLayout(context, wm, direction, yOffset, iItemClick);
        this.container.getFloatLayout().setOnTouchListener(this.touchListener);
        // The states are built last and start in the normal state; each one captures this handler,
        // which already exists because field initialisers run before the constructor body.
        this.normalState = new FloatViewPresenter(this);
        this.dockedState = new DockedState(this);
        this.expandedState = new ExpandedState(this);
        this.currentState = this.normalState;
    }

    @Override
    public final void onLogoShow() {
        this.currentState.onLogoShow();
    }

    public final void updateScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Every switch immediately runs the new state's onLogoShow, which starts that state's timers;
     * messages the old state queued stay on the shared handler unless it removed them.
     */
    final synchronized void setState(FloatViewListener state) {
        this.currentState = state;
        this.onLogoShow();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            boolean moved;
            int rawX = (int)event.getRawX();
            int rawY = (int)event.getRawY();
            FloatView.this.offsetX = rawX - FloatView.this.container.getFloatLayout().getMeasuredWidth() / 2;
            FloatView.this.offsetY = rawY - FloatView.this.container.getFloatLayout().getMeasuredHeight() / 2;
            // Either axis passing the slop makes the touch count as a move, so a purely
            // horizontal or purely vertical drag also counts.
            if (Math.abs(rawX - downX) >= touchSlop || Math.abs(rawY - downY) >= touchSlop) {
                moved = true;
            } else {
                moved = false;
            }

            switch(event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The down point is set only here, so on ACTION_DOWN itself the moved flag
                    // compares against the previous gesture and goes unused.
                    FloatView.this.downX = (int)event.getRawX();
                    FloatView.this.downY = (int)event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (FloatView.this.tapEnabled) {
                        float duration = (float)(event.getEventTime() - event.getDownTime());
                        // A tap needs both no movement past the slop and a press shorter than
                        // longPressTimeout; a 3-by-4 pixel wobble counts as still, while a 5-pixel
                        // shift on either axis does not.
                        if (!moved && duration < FloatView.this.longPressTimeout) {
                            onLogoRelease(true);
                            break;
                        }
                        onLogoRelease(false);
                        break;
                    }
                    // While taps are off, for example during an edge slide, every release is
                    // reported as a release after a drag.
                    onLogoRelease(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (FloatView.this.moveEnabled && moved) {
                        container.setPosition(offsetX, offsetY);
                        // Tells the current state that a drag is under way, which cancels its
                        // pending timers.
                        onLogoHide();
                    }
                    break;
            }

            return false;
        }
    };

    @Override
    public final void onLogoRelease(boolean tapped) {
        this.currentState.onLogoRelease(tapped);
    }

    @Override
    public final void onLogoHide() {
        this.currentState.onLogoHide();
    }

    final void setMoveEnabled(boolean enabled) {
        this.moveEnabled = enabled;
    }

    final FloatViewListener getExpandedState() {
        return this.expandedState;
    }

    final void setTapEnabled(boolean enabled) {
        this.tapEnabled = enabled;
    }

    final FloatViewListener getDockedState() {
        return this.dockedState;
    }

    final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    final FloatViewListener getNormalState() {
        return this.normalState;
    }

    final FrameLayout getContainer() {
        return this.container.getFloatLayout();
    }

    final Handler getHandler() {
        return this.handler;
    }

    final boolean isLoggedIn() {
        return this.loggedIn;
    }

    public final void show() {
        this.onLogoShow();
        // onLogoShow runs before the layout is added to the window, so the first state's entry
        // actions happen before the ball appears.
        this.container.addFloatLayout();
    }

    public final void destroy() {
        this.container.removeFloatLayout();
        this.container.removeSpreadViews();
    }

    final void expandToSide() {
        // expandToSide passes the current side to collapseSpread and collapseToSide passes it to
        // expandSpread; DockedState calls collapseToSide on a tap, and ExpandedState calls
        // expandToSide when it closes.
        this.container.collapseSpread(this.direction);
    }

    final void collapseToSide() {
        this.container.expandSpread(this.direction);
    }

    /** 决定悬浮球左右，向哪边展开 */
    public enum Direction {
        LEFT,
        RIGHT
    }
}

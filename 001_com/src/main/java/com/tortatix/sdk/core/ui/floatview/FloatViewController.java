/*
 * Keeps a floating window under the user's finger and slides it to a side edge of the screen. The
 * constructor reads the display size, builds the FloatWindow, attaches the touch listener and
 * hands itself to EdgeSnapper. A drag writes the finger position into posX/posY and moves the
 * window. Message 0 on the handler then steps posX toward x 0 or screenWidth. posX/posY and the
 * screen size are the state shared by the touch path and the snap animation.
 */
package com.tortatix.sdk.core.ui.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tortatix.sdk.core.ui.floatview.snap.EdgeSnapper;

public final class FloatViewController {

    private Context context;
    private FloatWindow floatWindow;
    private int viewType;
    private EdgeSnapper edgeSnapper;
    private int screenWidth;
    private int screenHeight;
    /**
     * Volatile because setDraggable may be called from another thread while touch events read it;
     * when false the window stays put, but the snapper still gets onRelease.
     */
    private volatile boolean draggable = true;
    /**
     * Top-left corner of the window in raw screen pixels, set on every touch event and then
     * changed in place by the snap animation.
     */
    private volatile int posX = 0, posY = 0;
    /**
     * Raw position of the last ACTION_DOWN, the origin for the 100 px drag threshold.
     */
    private float downX = 0, downY = 0;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            // 更新浮动窗口位置参数
            // 将浮动窗口移动到手指中心
            posX = rawX - floatWindow.getViewWidth() / 2;
            posY = rawY - floatWindow.getViewHeight() / 2;
            // Computed before the DOWN case stores the new origin, so it only matters for MOVE;
            // e.g. a down at (500, 800) with the finger now at (560, 905) is 105 px away
            // vertically, so dragging starts.
            boolean isMove = Math.abs(rawX - downX) >= 100 || Math.abs(rawY - downY) >= 100;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMove && draggable) {
                    // 更新浮动窗口位置
                    floatWindow.updatePosition(posX, posY);
                    edgeSnapper.onMove();
                }
                break;
            case MotionEvent.ACTION_UP:
                edgeSnapper.onRelease();
                break;
            }
            // Returning false leaves the event unconsumed, so the view's own handling still runs.
            return false;
        }
    };
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            // Snaps horizontally only and keeps posY; from posX 50 with screenWidth 1080, 50 <=
            // 540, so the window is posted to x 30, 10 and 0 at 5, 10 and 15 ms.
            case 0:
                int delay = 0;
                if (posX <= screenWidth / 2) {
                    while (posX > 0) {
                        posX = Math.max(posX - 20, 0);
                        // Each step captures its own copy because the loop has already driven posX
                        // to its final value before any posted runnable runs.
                        final int stepX = posX;
                        final int stepY = posY;
                        delay += 5;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                floatWindow.updatePosition(stepX, stepY);
                            }
                        }, delay);
                    }
                } else {
                    // From posX 700 this posts 19 steps of 20 px, the last clamped to 1080 at 95
                    // ms.
                    while (posX < screenWidth) {
                        posX = Math.min(posX + 20, screenWidth);
                        final int stepX = posX;
                        final int stepY = posY;
                        delay += 5;
                        // Shadows the field and binds to the looper of the thread running
                        // handleMessage, so the steps run on the same thread as the other branch.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                floatWindow.updatePosition(stepX, stepY);
                            }
                        }, delay);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    public FloatViewController(Context context, int viewType, FloatViewItem[] items) {
        this.context = context;
        this.viewType = viewType;
        // The screen size is read only here and in refreshScreenSize, so after a size change the
        // snap keeps using the old width until that method is called.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        floatWindow = new FloatWindow(context, this.viewType, items);
        floatWindow.setTouchListener(touchListener);
        // Runs last, so the snapper gets a controller whose window, listener and handler already
        // exist.
        edgeSnapper = EdgeSnapper.create(this);
    }

    public final void show() {
        floatWindow.show();
    }

    public final void setAlpha(int alpha) {
        floatWindow.setAlpha(alpha);
    }

    public final void refreshScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    public final void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public final void hide() {
        floatWindow.hide();
    }

    public final void onDragMove() {
        floatWindow.onDragMove();
    }

    public final void onDragEnd() {
        floatWindow.onDragEnd();
    }

    public final void reset() {
        floatWindow.reset();
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Exposes the handler so message 0 can be sent to it to start the edge snap.
     */
    public final Handler getHandler() {
        return handler;
    }

    public final EdgeSnapper getEdgeSnapper() {
        return edgeSnapper;
    }
}

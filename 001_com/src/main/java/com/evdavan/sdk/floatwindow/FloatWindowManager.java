/*
 * Process-wide holder of the floating ball's launch settings. start stores the side, the height
 * fraction and the page URL, then starts FloatService with them as extras. FloatView writes back
 * the side and height after each edge slide, so a later startFloatService reopens the ball where
 * it was left.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;

public final class FloatWindowManager {
    private FloatView.Direction direction;
    private float yOffset;
    private boolean configured;
    private String url;
    private static FloatWindowManager instance;

    private FloatWindowManager() {}

    /**
     * Created on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized FloatWindowManager getInstance() {
        if(null == instance) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public final void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public final void startFloatService(Context context) {
        // Does nothing until start has run, or after stop has cleared the flag.
        if(configured) {
            Intent intent = new Intent(context, FloatService.class);
            intent.putExtra("DIRECTION", this.direction);
            intent.putExtra("DIRECTION_Y", this.yOffset);
            intent.putExtra("URL", this.url);
            context.startService(intent);
        }
    }

    public final void start(Context context, FloatView.Direction direction, float yOffset, String url) {
        this.configured = true;
        this.direction = direction;
        this.yOffset = yOffset;
        this.url = url;
        startFloatService(context);
    }

    public final void stop(Context context, boolean needUpdateConfiguredState) {
        if (this.configured) {
            Intent intent = new Intent(context, FloatService.class);
            context.stopService(intent);
            // configured is true here, so passing true clears it and blocks startFloatService
            // until the next start, while false keeps it so the ball can come back.
            this.configured = needUpdateConfiguredState ? !this.configured : this.configured;
        }
    }

    public final void setDirection(FloatView.Direction direction) {
        this.direction = direction;
    }

    public final boolean isConfigured() {
        return this.configured;
    }
}

/*
 * Callbacks for the logo being shown, released (possibly timed out) or hidden.
 */
package com.evdavan.sdk.floatwindow;

interface FloatViewListener {
    void onLogoShow();

    void onLogoRelease(boolean timedOut);

    void onLogoHide();
}

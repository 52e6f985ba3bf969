/*
 * Receives the integer index of a clicked floating-menu button.
 */
package com.evdavan.sdk.floatwindow;

interface FloatMenuListener {
    void onMenuClick(int menu);
}

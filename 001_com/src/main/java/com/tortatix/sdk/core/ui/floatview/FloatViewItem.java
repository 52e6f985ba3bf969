package com.tortatix.sdk.core.ui.floatview;

/**
 * An entry of the core float view that a channel supplies through getFloatViewItemImpl.
 */
public class FloatViewItem {
}

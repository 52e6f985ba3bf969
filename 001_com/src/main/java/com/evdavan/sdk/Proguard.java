package com.evdavan.sdk;

/**
 * 混淆保留标记：实现此接口的类不被混淆。
 */
public interface Proguard {
}

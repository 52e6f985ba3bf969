package com.tortatix.zhsj.evdavan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

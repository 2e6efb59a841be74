package com.tencent.game.qqrestaurantmini;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

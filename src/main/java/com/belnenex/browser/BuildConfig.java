package com.belnenex.browser;

/** Build flags of a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean isRelease = true;
    public static final boolean isDebug = false;
    public static final boolean LogEnable = false;
    public static final boolean hasX5 = false;
    public static final boolean isMaJia = false;
    public static final boolean isNezha = false;
    public static final boolean isTool = false;
    public static final boolean isYayaMovie = false;
}

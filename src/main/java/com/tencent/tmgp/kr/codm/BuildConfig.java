package com.tencent.tmgp.kr.codm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tencent.tmgp.kr.codm";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 12788;
    public static final String VERSION_NAME = "";
}

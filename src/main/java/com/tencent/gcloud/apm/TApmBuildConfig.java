/*
 * Holds fixed version identifiers for the library as compile-time constants.
 */
package com.tencent.gcloud.apm;

public final class TApmBuildConfig {
    public static final int SUB_VERSION_CODE = 20240923;
    public static final int VERSION_CODE = 831;
    public static final String VERSION_NAME = "8.0.29.2.2.19";
}

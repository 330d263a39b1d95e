/*
 * Compile-time constants: CS app IDs for the default and ARMv7 builds, plus shipping, debug and
 * release flags.
 */
package com.tencent.tmgp.cod;

public class GameDefine {

    public static final String CS_APPID = "YOUR_CS_APPID";
    public static final String CS_APPID_ARMv7 = "YOUR_CS_APPID";
    public static final boolean IsShippingExternal = true;
    public static final boolean IsDebug = false;
    public static final boolean IsRelease = true;

}

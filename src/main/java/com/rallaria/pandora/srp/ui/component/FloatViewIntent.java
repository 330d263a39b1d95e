/*
 * Extends Intent with an int launch mode. The mode starts as LAUNCH_MODE_STANDARD, is set through
 * the three-argument constructor or setLaunchMode, and is read back with getLaunchMode.
 * setLaunchMode stores any int without checking it against the three constants.
 */
package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.content.Intent;

public class FloatViewIntent extends Intent {

    /** 标准启动模式 */
    public static final int LAUNCH_MODE_STANDARD = 1;

    /** 栈顶复用启动模式 */
    public static final int LAUNCH_MODE_SINGLE_TOP = 2;

    /** 栈内唯一启动模式 */
    public static final int LAUNCH_MODE_SINGLE_TASK = 3;

    private int mLaunchMode = LAUNCH_MODE_STANDARD;

    /**
     * Leaves the Intent without a target component.
     */
    public FloatViewIntent(){

    }

    public FloatViewIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    public FloatViewIntent(Context packageContext, Class<?> cls,int launchMode) {
        super(packageContext, cls);
        setLaunchMode(launchMode);
    }

    public int getLaunchMode() {
        return mLaunchMode;
    }

    public void setLaunchMode(int mLaunchMode) {
        this.mLaunchMode = mLaunchMode;
    }
}

/*
 * Configures a floating panel whose window wraps its content instead of covering the screen. The
 * constructor adds FLAG_NOT_TOUCH_MODAL. onContentChange measures the container against the screen
 * size, then sets the window to WRAP_CONTENT on both axes.
 */
package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 非全屏的 Float 控件
 */
public class NotFullScreenFloatPanel extends FloatPanel {

    public NotFullScreenFloatPanel(Context context) {
        super(context);
        WindowManager.LayoutParams params = getAttributes();
        if (null != params) {
            // 窗口外的触摸事件交给下层窗口处理
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
    }

    protected void onContentChange() {
        // Each axis is measured AT_MOST the screen size unless the content view asks for
        // MATCH_PARENT on it, in which case it is measured EXACTLY at the screen size. With no
        // child or no layout params, both axes stay AT_MOST.
        int widthMode = View.MeasureSpec.AT_MOST;
        int heightMode = View.MeasureSpec.AT_MOST;
        View child = mViewContainer.getWrappedChild();
        ViewGroup.LayoutParams params = null;

        if (child != null) {
            params = child.getLayoutParams();
        }
        if (params != null) {
            if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMode = View.MeasureSpec.EXACTLY;
            }
            if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMode = View.MeasureSpec.EXACTLY;
            }
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mScreenWidth, widthMode);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(mScreenHeight, heightMode);
        mViewContainer.measure(widthSpec, heightSpec);
        // Only the window's size mode is set here; this method does not pass lp to the
        // WindowManager.
        WindowManager.LayoutParams lp = getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

}

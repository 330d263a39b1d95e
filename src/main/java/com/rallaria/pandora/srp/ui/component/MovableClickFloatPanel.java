/*
 * Makes a floating panel draggable and reports taps. onTouchEvent records the raw touch point and
 * the window position on down. Once the finger passes 8 pixels on either axis, the window moves by
 * the raw offset. On up or cancel, onPanelClick runs only if no drag happened, and touches outside
 * the window call onPanelOutSideClick. setPosition places the panel from screen fractions on the
 * UI thread and makes it invisible when a fraction leaves 0 to 1. lockMove keeps the window still
 * while drags still suppress clicks. All touch handling is off while isNeedPermissionPhone is set.
 */
package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * 可移动，有自定义的点击行为
 */
public class MovableClickFloatPanel extends MarkableFloatPanel {

    private float mTouchStartX;
    private float mTouchStartY;
    private float mLastRawX;
    private float mLastRawY;

    /**
     * Cleared by the first move beyond TOUCH_SLOP and reset on the next up or cancel, so the
     * release that ends a drag is not reported as a click.
     */
    private boolean mClickable = true;  //是否通知点击事件
    private static final int TOUCH_SLOP = 8;    //表示需要通知移动的像素差
    protected IRecorderProtocol mRecordMgr;
    private boolean isLockMove = false;// 增加锁定此窗口的移动，只点击不移动

    public MovableClickFloatPanel(Context context) {
        super(context);
        unFocusWindow(); //设置窗口不获取焦点
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isNeedPermissionPhone) { // 此时不进行拖动事件处理
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offsets are measured in raw screen coordinates against the window position at
                // touch down, so the window follows the finger's total travel rather than adding
                // up per-event deltas.
                WindowManager.LayoutParams params = getAttributes();
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                mTouchStartX = params.x;
                mTouchStartY = params.y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mLastRawX;
                float dy = event.getRawY() - mLastRawY;
                //若移动的像素小于TOUCH_SLOP,表示可以认为是一次点击事件
                if (Math.abs(dx) >= TOUCH_SLOP || Math.abs(dy) >= TOUCH_SLOP) {
                    mClickable = false;
                    float x = mTouchStartX + dx;
                    float y = mTouchStartY + dy;
                    if (!isLockMove) {
                        updateViewPosition(x, y);
                    }
                }
                // MOVE returns false even while dragging.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release after a drag returns true without calling onPanelClick.
                if (!mClickable) {
                    mClickable = true;
                    return true;
                }
                onPanelClick();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                onPanelOutSideClick();
                break;
        }
        return false;
    }

    /**
     * 设置 panel 的位置
     * <p>
     * 位置坐标 范围 0 <= x,y <= 1，超出范围时隐藏
     *
     * @param xPercent
     * @param yPercent
     */
    public void setPosition(final float xPercent, final float yPercent) {
        try {
            // Positioning runs through runOnUIThread, and errors inside the runnable or while
            // posting it are logged, not thrown.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Visibility is updated before the attach check, so even a detached panel
                        // has its container shown or hidden.
                        hideOutOfScreen(xPercent, yPercent);
                        if (!mAttached) {
                            return;
                        }
                        WindowManager.LayoutParams params = getAttributes();
                        Point point = getInScreenPosition(xPercent, yPercent);
                        params.x = point.x;
                        params.y = point.y;
                        getWindowManager().updateViewLayout(getViewContainer(), params);
                    } catch (Exception e) {
                        LogUtil.e("MovableClickFloatPanel", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e("MovableClickFloatPanel[setPosition]", e.getMessage(), e);
        }
    }

    /**
     * 获取操作栏显示在屏幕中的位置（负坐标归正为0）
     *
     * @param xPercent
     * @param yPercent
     */
    private Point getInScreenPosition(float xPercent, float yPercent) {
        // Maps fractions like initPosition, except that below 0 gives 0 on both axes and above 1
        // gives the full screen width or height, which sets the panel's corner at the right or
        // bottom edge. Example: yPercent 0.25 on a 1920-high screen with a 100-high panel gives
        // 430.
        int inWindowX = 0;
        int inWindowY = 0;

        if (xPercent < 0) {
            inWindowX = 0;
        } else if (xPercent <= 1) {
            inWindowX = (int) (xPercent * getScreenWidth() - getViewContainer().getMeasuredWidth()
                    / 2);
            if (inWindowX < 0) {
                inWindowX = 0;
            }
        } else {
            inWindowX = getScreenWidth();
        }
        if (yPercent < 0) {
            inWindowY = 0;
        } else if (yPercent <= 1) {
            inWindowY = (int) (yPercent * getScreenHeight() - getViewContainer().getMeasuredHeight()
                    / 2);
            if (inWindowY < 0) {
                inWindowY = 0;
            }
        } else {
            inWindowY = getScreenHeight();
        }

        return new Point(inWindowX, inWindowY);
    }

    /**
     * 当超出屏幕时，隐藏浮动控件
     * <p>
     * 位置坐标 范围 0 <= x,y <= 1
     *
     * @param xPercent
     * @param yPercent
     */
    private void hideOutOfScreen(float xPercent, float yPercent) {
        // A GONE container keeps its visibility and only has its position saved. Otherwise the
        // panel switches between VISIBLE and INVISIBLE, and INVISIBLE keeps it in layout.
        if (getViewContainer().getVisibility() == View.GONE) {
            LogUtil.i("MovableClickFloatPanel", "visible is gone!");
            saveMarkPosition();
            return;
        }
        if (xPercent < 0 || yPercent < 0 || xPercent > 1 || yPercent > 1) {
            getViewContainer().setVisibility(View.INVISIBLE);
        } else {
            getViewContainer().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clamps the target so the whole panel stays on screen. Example: on a 1080 screen with a
     * 200-wide panel, x 950 becomes 880. The WindowManager is updated only when the integer
     * position actually changed.
     */
    private void updateViewPosition(float x, float y) {
        WindowManager.LayoutParams params = getAttributes();
        int lastX = params.x;
        int lastY = params.y;
        int paramWidth = getViewContainer().getMeasuredWidth();
        int paramHeight = getViewContainer().getMeasuredHeight();
        if (x < 0) {
            params.x = 0;
        } else if (x > getScreenWidth() - paramWidth) {
            params.x = getScreenWidth() - paramWidth;
        } else {
            params.x = (int) x;
        }
        if (y < 0) {
            params.y = 0;
        } else if (y > getScreenHeight() - paramHeight) {
            params.y = getScreenHeight() - paramHeight;
        } else {
            params.y = (int) y;
        }
        if (params.x != lastX || params.y != lastY) {
            try {
                getWindowManager().updateViewLayout(getViewContainer(), params);
            } catch (Exception e) {
                LogUtil.e("MovableClickFloatPanel[updateViewPosition]", e.getMessage(), e);
            }
        }
    }

    /**
     * 锁定移动
     */
    public void lockMove() {
        // Only sets the flag; a drag in progress stops moving the window at its next MOVE.
        if (isLockMove) {
            return;
        }
        isLockMove = true;
    }

    /**
     * 解锁移动
     */
    public void unLockMove() {
        if (!isLockMove) {
            return;
        }
        isLockMove = false;
    }

    /**
     * Empty hooks for subclasses: onPanelClick runs from onTouchEvent on a release without a drag,
     * and onPanelOutSideClick runs on ACTION_OUTSIDE.
     */
    protected void onPanelClick() {
    }

    protected void onPanelOutSideClick() {
    }

    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    public void setRecordManager(IRecorderProtocol mgr) {
        mRecordMgr = mgr;
    }
}

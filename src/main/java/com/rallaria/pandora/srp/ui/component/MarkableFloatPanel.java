/*
 * Keeps a floating panel's window position between showings. The window's x and y are written to a
 * shared preferences store whenever the panel stops, hides or is destroyed, and they are read back
 * on start. Stored values default to -1, which means no position was saved. onStart pulls a saved
 * position that hangs partly off an edge back onto the screen. initPosition places the panel at
 * the saved point or, when there is none, from fractions or pixel values of the screen size. Two
 * flags let subclasses turn restoring and saving off separately.
 */
package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.WindowManager;

import com.rallaria.pandora.srp.util.PreferenceUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * <p> 能记录自己的位置，方便下次显示的位置就是上次关闭/隐藏的位置，不用显示在一个默认的位置</p>
 *
 */
public class MarkableFloatPanel extends NotFullScreenFloatPanel {

    private String TAG = "PSR MarkableFloatPanel";
    private boolean isRevertMark = true;// 是否回显位置
    private boolean isSaveMark = true;// 是否保存位置
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private static final String KEY_RECORD_ICON_POSITION_X = "record_icon_position_x";
    private static final String KEY_RECORD_ICON_POSITION_Y = "record_icon_position_y";

    public MarkableFloatPanel(Context context) {
        super(context);
        this.mContext = context;
        // The preferences store is fetched once here, and every read and write in this class goes
        // through it.
        mSharedPreferences = PreferenceUtil.getGlobalCachePreference(mContext);
    }

    protected void onStart() {
        super.onStart();
        if (isRevertMark) {
            WindowManager.LayoutParams params = getAttributes();
            // A result of (-1, -1) means nothing was saved, and params keep the position they
            // already hold.
            Point sp = getRecordIconPositionByPreF();
            if (!sp.equals(-1, -1)) {
                int state = 0;// 0 默认； 1 越过左/上边界； 2 越过右/下边界
                // 控制左右偏移越界的处理
                int upp = sp.x + getViewContainer().getMeasuredWidth();
                if (upp > 0 && upp < getViewContainer().getMeasuredWidth()) {
                    params.x = 0;
                    state = 1;// 太左
                } else if (upp > getScreenWidth()
                        && upp < getScreenWidth() + getViewContainer().getMeasuredWidth()) {
                    params.x = getScreenWidth() - getViewContainer().getMeasuredWidth();
                    state = 2;// 太右
                } else {
                    params.x = sp.x;
                }
                LogUtil.i(TAG, "onStart setPositionX : " + params.x + ";state:"
                        + state);
                // The same clamp runs for y using the bottom edge. state changes only when y is
                // clamped, so the second log line shows the last clamp on either axis.
                upp = sp.y + getViewContainer().getMeasuredHeight();
                if (upp > 0 && upp < getViewContainer().getMeasuredHeight()) {
                    params.y = 0;
                    state = 1;// 太上
                } else if (upp > getScreenHeight()
                        && upp < getScreenHeight() + getViewContainer().getMeasuredHeight()) {
                    params.y = getScreenHeight() - getViewContainer().getMeasuredHeight();
                    state = 2;// 太下
                } else {
                    params.y = sp.y;
                }
                LogUtil.i(TAG, "onStart setPositionY : " + params.y + ";state:"
                        + state);
            }
            // Only in this mode is the position applied here, through setGravity with top-left
            // gravity; otherwise only the params fields change.
            if (isNeedPermissionPhone) {
                setGravity(Gravity.LEFT | Gravity.TOP, params.x, params.y);
            }
        }
    }

    /**
     * A saved position is used as is when both coordinates are set. Without one, each fraction
     * picks a case: below 0 pins x to the left edge and y to the bottom edge; 0 to 1 centers the
     * panel on that fraction of the screen, clamped at 0; above 1 is taken as a pixel coordinate.
     * Example: xPercent 0.5 on a 1080 screen with a 200-wide panel gives x 440.
     */
    protected void initPosition(float xPercent, float yPercent) {
        WindowManager.LayoutParams params = getAttributes();
        Point sp = getRecordIconPositionByPreF();
        if (sp.x != -1 && sp.y != -1) {
            if (sp.equals(0, 0)) {
                params.x = 0;
                params.y = 0;

            } else {
                // TODO 很容易出现越界问题，应该做处理
                params.x = sp.x;
                params.y = sp.y;
            }
        } else {
            if (xPercent < 0) {
                params.x = 0;
            } else if (xPercent <= 1) {
                params.x = (int) (xPercent * getScreenWidth() - getViewContainer()
                        .getMeasuredWidth() / 2);
                if (params.x < 0) {
                    params.x = 0;
                }
            } else {
                params.x = (int) xPercent;
            }
            // y
            if (yPercent < 0) {
                params.y = getScreenHeight() - getViewContainer().getMeasuredHeight();
            } else if (yPercent <= 1) {
                params.y = (int) (yPercent * getScreenHeight() - getViewContainer()
                        .getMeasuredHeight() / 2);
                if (params.y < 0) {
                    params.y = 0;
                }
            } else {
                params.y = (int) yPercent;
            }
        }
    }

    /**
     * 获取当前浮窗中心位置
     */
    public Point getCurCenterPosition() {
        WindowManager.LayoutParams params = getAttributes();

        // Integer division halves the measured size, so an odd size rounds the center down.
        int x = params.x + getViewContainer().getMeasuredWidth() / 2;
        int y = params.y + getViewContainer().getMeasuredHeight() / 2;
        return new Point(x, y);
    }

    /**
     * 获取浮窗的位置信息（以屏幕长宽为参考，返回xy坐标分别占屏幕长宽比例的百分比）
     */
    public PointF getCurCenterPositionPercent() {
        int width = getScreenWidth();
        int height = getScreenHeight();
        Point point = getCurCenterPosition();
        float px;
        float py;
        // A zero screen dimension yields 0 instead of dividing by zero.
        px = width != 0 ? (point.x / (float) width) : 0;
        py = height != 0 ? (point.y / (float) height) : 0;
        return new PointF(px, py);
    }

    protected void setRecordIconPositionToPreF(int x, int y) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_RECORD_ICON_POSITION_X, x);
        editor.putInt(KEY_RECORD_ICON_POSITION_Y, y);
        // commit writes synchronously and returns only after the values are stored.
        editor.commit();
    }

    protected Point getRecordIconPositionByPreF() {
        int x = mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_X, -1);
        int y = mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_Y, -1);
        return new Point(x, y);
    }

    /**
     * Records the window's top-left corner, not its center, and does nothing when saving was
     * turned off through setSaveMark.
     */
    protected void saveMarkPosition() {
        if (isSaveMark) {
            WindowManager.LayoutParams params = getAttributes();
            int x = params.x;
            int y = params.y;
            LogUtil.i(TAG, "saveMarkPosition x,y:" + x + ":" + y);
            setRecordIconPositionToPreF(x, y);
        }
    }

    protected void onStop() {
        super.onStop();
        saveMarkPosition();
    }

    public void hide() {
        super.hide();
        saveMarkPosition();
    }

    protected void onDestroy() {
        super.onDestroy();
        saveMarkPosition();
    }

    protected void setRevertMark(boolean isRevertMark) {
        this.isRevertMark = isRevertMark;
    }

    protected void setSaveMark(boolean isSaveMark) {
        this.isSaveMark = isSaveMark;
    }
}

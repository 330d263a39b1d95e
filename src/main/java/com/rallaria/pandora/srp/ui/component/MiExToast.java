/*
 * Shows a Toast's view through show and hide methods found by reflection on the object held in the
 * Toast's private mTN field, so this class controls how long the view stays up. The constructor
 * reads that object and its mParams layout params, sets them to fill the screen, and looks up the
 * two methods. show fills the next-view field and invokes show. For a positive duration it then
 * posts a runnable that calls hide after that many seconds. isShow turns repeated show or hide
 * calls into no-ops, and reflection failures are only printed.
 */
package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过反射控制 Toast 的显示与隐藏，可自定义显示时长
 */
public class MiExToast {
    private static final String TAG = "PSR ExToast";
    /**
     * Durations are in seconds; 0 or any value below it schedules no hide, so hide must be called
     * explicitly.
     */
    public static final int LENGTH_ALWAYS = 0; // 不自动隐藏

    public static final int LENGTH_SHORT = 2; // 2秒

    public static final int LENGTH_LONG = 4;// 4秒

    private Object mTN;

    private int mDuration = LENGTH_SHORT;

    private Context mContext;

    private LayoutInflater inflate;
    private Toast toast;

    private Method hide;
    private Method show;

    private int animations = -1;

    private boolean isShow = false;

    public WindowManager.LayoutParams params;

    /**
     * Created on the constructing thread, so that thread needs a Looper, and the timed hide runs
     * there.
     */
    private Handler handler = new Handler();

    public MiExToast(Context ctx) {
        this.mContext = ctx;
        if (toast == null) {
            toast = new Toast(mContext);
        }
        inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initTN();

    }

    public void setView(int view) {
        View v = inflate.inflate(view, null);
        if (v != null) {
            toast.setView(v);
        }
    }
    
    public void setView(View view) {
        toast.setView(view);
    }

    public View getView() {
        return toast.getView();
    }

    public void show() {
        // This guard stops show from being invoked twice or a second hide runnable from being
        // posted.
        if (isShow) {
            return;
        }
        // Copies the current view into the reflected mNextView field before each show.
        initNextViewField();
        try {
            show.invoke(mTN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isShow is set even when invoke throws, so a failed show still needs hide before another
        // show can run.
        isShow = true;
        if (mDuration > 0) {
            // Example: LENGTH_LONG, which is 4, posts the hide 4000 ms later.
            handler.postDelayed(hideRunnable, mDuration * 1000);
        }
    }

    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    public void hide() {
        if (!isShow) {
            return;
        }

        // Removing the pending runnable first means a later show is not cut short by the earlier
        // timer.
        handler.removeCallbacks(hideRunnable);
        try {
            hide.invoke(mTN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShow = false;
    }

    private void initTN() {
        try {
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            mTN = tnField.get(toast);

            Field paramsField = mTN.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            params = (android.view.WindowManager.LayoutParams) paramsField.get(mTN);
            // Assigning flags replaces every flag already on the params with FLAG_LAYOUT_IN_SCREEN
            // alone.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (animations != -1) {
                params.windowAnimations = animations;
            }

            show = mTN.getClass().getMethod("show");
            hide = mTN.getClass().getMethod("hide");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when reflection failed, centering the toast with no offset.
        setGravity(Gravity.CENTER, 0, 0);
    }

    private void initNextViewField() {
        try {

            toast.setView(getView());
            Field nextViewField = mTN.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);
            nextViewField.set(mTN, toast.getView());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
    }

    public float getHorizontalMargin() {
        return toast.getHorizontalMargin();
    }

    public float getVerticalMargin() {
        return toast.getVerticalMargin();
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public int getGravity() {
        return toast.getGravity();
    }

    public int getXOffset() {
        return toast.getXOffset();
    }

    public int getYOffset() {
        return toast.getYOffset();
    }

    public int getAnimations() {
        return animations;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setAnimations(int animations) {
        this.animations = animations;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }
}

/*
 * Shows a content view over the game in a FloatViewContainer. It uses a window added through a
 * WindowManager, or a MiExToast when FloatPanelUtil reports that case. The constructor picks the
 * game activity's window manager when SRCommon returns an activity (application window), else the
 * system window service (toast-type window). Public show, hide and finish route Runnables to the
 * main thread, which run the onCreate, onStart, onStop and onDestroy hooks; each hook must call
 * super, which sets mCalled, checked right after. One LayoutParams object holds the window
 * attributes, which focus changes edit and refreshWindowAttributes pushes to the window manager.
 * Managed dialogs are kept per id.
 */
package com.rallaria.pandora.srp.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rallaria.pandora.srp.ui.dialog.SupportDialog;
import com.rallaria.pandora.srp.util.FloatPanelUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * The FloatViewContainer reports outside touches and configuration changes here, and
 * KeyEvent.dispatch calls back into the KeyEvent.Callback methods below.
 */
public class FloatPanel implements KeyEvent.Callback, FloatViewContainer.FloatContainerListener {

    /**
     * Installed with setOnKeyListener; dispatchKeyEvent asks it first and stops dispatch when it
     * returns true.
     */
    public interface OnKeyListener {
        /**
         * Called when a key was pressed or released.
         * 
         * @param keyCode The value in event.getKeyCode().
         * @param event Description of the key event.
         * @return If you handled the event, return true. If you want to allow
         *         the event to be handled by the next receiver, return false.
         */
        boolean onKey(int keyCode, KeyEvent event);
    }

    private static final String TAG = "PSR FloatPanel";

    public static final int RESULT_CANCELED = 0;

    /**
     * Milliseconds showInner waits before giving focus back to a window that lost it in a
     * non-manual hide.
     */
    protected static final int DELAY_DEFAULT = 500;

    WindowManager mWindowManager;

    /**
     * Screen size ordered by orientation in setOrientation, not the raw display metrics.
     */
    int mScreenHeight;

    int mScreenWidth;

    /**
     * Only computed when no game activity window manager was found. When true, show, hide, finish,
     * setGravity and the attribute accessors all go through miToast instead of mWindowAttributes.
     */
    public boolean isNeedPermissionPhone = false;

    /**
     * Flag whether this window is attached to the window token or not.
     */
    protected boolean mAttached;

    private Context mContext;

    FloatViewContainer mViewContainer;

    /**
     * The same instance is passed to addView and updateViewLayout; setAttributes copies into it
     * rather than replacing it, so the final reference stays the live one.
     */
    private final WindowManager.LayoutParams mWindowAttributes = new WindowManager.LayoutParams();

    /**
     * True when the game activity's window manager is used; selects TYPE_APPLICATION,
     * FLAG_FULLSCREEN and the system UI flags in initFloatViewContainer.
     */
    private boolean mActivityDialogMode;

    /**
     * Set only after onCreate has run and passed the super check, so the hook runs once per panel.
     */
    private boolean mCreated;

    /**
     * Once true, finishInner, finishMiInner and refreshWindowAttributes do nothing.
     */
    private boolean mFinished;

    private boolean mShowing;

    /**
     * Written only under synchronized(this) by the setResult overloads.
     */
    private Intent mResultData;

    private int mResultCode = RESULT_CANCELED;

    /**
     * Cleared before each lifecycle hook and set by the base hook; checkSuperMethodCalled throws
     * if it is still false afterwards.
     */
    private volatile boolean mCalled;

    private LayoutInflater mLayoutInflater;

    private DisplayMetrics mDisplayMetrics;

    /**
     * Read in onTouchOutside; setFinishOnTouchOutside keeps it in step with
     * FLAG_WATCH_OUTSIDE_TOUCH.
     */
    private volatile boolean mFinishOnTouchOutside;

    private FloatViewIntent mIntent;

    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler mUIHandler;

    private OnKeyListener mOnKeyListener;

    private MiExToast miToast;

    public FloatPanel(Context ctx) {
        init(ctx);
    }

    /**
     * Order matters: the window manager must be chosen before display metrics are read, and
     * activity dialog mode must be known before isNeedPermissionPhone is checked, because that
     * flag decides whether the toast or the window attributes are set up.
     */
    private void init(Context context) {
        this.mContext = context;
        mUIHandler = new Handler(Looper.getMainLooper());

        // Registering this panel as listener lets onTouchOutside and onConfigurationChanged reach
        // it.
        mViewContainer = new FloatViewContainer(context);
        mViewContainer.setFloatContainerListener(this);

        Activity gameActivity = SRCommon.getGameActivity();
        mWindowManager = gameActivity == null ? null : gameActivity.getWindowManager();
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            // The game activity's window manager is available, so the panel
            // is attached as an application window.
            mActivityDialogMode = true;
        }

        mDisplayMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, including areas used by system decorations.
        mWindowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        // Null makes setOrientation read the game activity's current configuration.
        setOrientation(null);

        if (!mActivityDialogMode){
            isNeedPermissionPhone = FloatPanelUtil.isNeedPermissionPhone(context);
        }

        // In the toast branch mWindowAttributes keeps its default values; getAttributes then
        // returns the toast's params instead.
        if (isNeedPermissionPhone) {
            initMiExToast(context);
        } else {
            LogUtil.i(TAG, "initFloatViewContainer is called!");
            initFloatViewContainer(context);
        }
    }

    /**
     * Orders the real display size by orientation. For metrics of 1080 by 2340, landscape gives
     * width 2340 and height 1080, portrait gives width 1080 and height 2340; other values use the
     * metrics as reported. With a null config and no game activity it logs and leaves both sizes
     * as they were (zero on the first call).
     */
    protected void setOrientation(Configuration newConfig) {
        if (newConfig == null) {
            Activity activity = SRCommon.getGameActivity();
            if (activity == null) {
                LogUtil.e(TAG, "please invoke ScreenRecordAssistant#initScreenRecord first");
                return;
            }
            newConfig = activity.getResources().getConfiguration();
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                mScreenWidth = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                mScreenHeight = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                mScreenWidth = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                mScreenHeight = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

                break;
            default:
                mScreenWidth = mDisplayMetrics.widthPixels;
                mScreenHeight = mDisplayMetrics.heightPixels;
        }
    }

    /**
     * Fills mWindowAttributes for a window covering the whole screen from the top-left origin.
     */
    private void initFloatViewContainer(Context context) {
        mWindowAttributes.x = 0;
        mWindowAttributes.y = 0;
        mWindowAttributes.format = PixelFormat.RGBA_8888;
        mWindowAttributes.gravity = Gravity.LEFT | Gravity.TOP;
        if (mActivityDialogMode) {
            mWindowAttributes.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        else {
            mWindowAttributes.type = WindowManager.LayoutParams.TYPE_TOAST;                   
        }
        
        if (mActivityDialogMode) {
            int systemUiVisibility = FloatPanelUtil.getUnityPlayerSystemUiVisibility();
            LogUtil.i(TAG, "systemUiVisibility:" + systemUiVisibility);
            // When the helper returns -1, the immersive default defined below is used instead.
            if (systemUiVisibility == -1) {
                systemUiVisibility = mDefaultSystemUiVisibility;
                LogUtil.i(TAG, "systemUiVisibility original:" + mDefaultSystemUiVisibility);
            }

            mWindowAttributes.systemUiVisibility = systemUiVisibility;
        }

        // A plain assignment, so it replaces any earlier flags; FLAG_KEEP_SCREEN_ON is then added
        // in both modes.
        mWindowAttributes.flags = mActivityDialogMode ? WindowManager.LayoutParams.FLAG_FULLSCREEN :
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowAttributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

        mWindowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowAttributes.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Lays content out behind the status and navigation bars, hides both, and keeps them hidden in
     * sticky immersive mode.
     */
    private static final int mDefaultSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Only edits the stored attributes; the window sees the change at the next addView or
     * refreshWindowAttributes.
     */
    public void setDefaultSystemUiVisibility() {
        mWindowAttributes.systemUiVisibility = mDefaultSystemUiVisibility;
    }

    /**
     * Edits the flags only; refreshWindowAttributes must follow for an attached window to change.
     */
    protected void focusWindow() {
        // {@link WindowManager.LayoutParams#FLAG_NOT_FOCUSABLE} is cleared
        mWindowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        LogUtil.i(TAG, getClass().getSimpleName() + " focusWindow is called! ");
    }

    protected void unFocusWindow() {
        // {@link WindowManager.LayoutParams#FLAG_NOT_FOCUSABLE} is set
        mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        LogUtil.i(TAG, getClass().getSimpleName() + " unFocusWindow is called! ");
    }

    private final int FOCUS = 1;

    /**
     * windowFocusableCache holds FOCUS, NOT_FOCUS or -1 for nothing saved; hideInner saves it on a
     * non-manual hide and showInner restores focus when it is FOCUS.
     */
    private final int NOT_FOCUS = 0;

    private int windowFocusableCache = -1;

    /**
     * locate focusable by flag {@link WindowManager.LayoutParams#FLAG_NOT_FOCUSABLE}
     *
     * @return focus 1 , or 0
     */
    private int getWindowFocusStatus() {
        if (mWindowAttributes == null) {
            return -1;
        } else if ((mWindowAttributes.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) {
            return NOT_FOCUS;
        }
        return FOCUS;
    }

    /**
     * Applies mWindowAttributes to the attached window. updateViewLayout throws
     * IllegalArgumentException when the view is not attached to this window manager; that case is
     * logged and ignored.
     */
    private void refreshWindowAttributes() {
        if (mWindowAttributes != null && !mFinished && mAttached) {
            try {
                mWindowManager.updateViewLayout(mViewContainer, mWindowAttributes);
                LogUtil.i(TAG, "refreshWindowAttributes is called! isfocusable:" + getWindowFocusStatus());
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "refreshWindowAttributes fail because: " + e.getMessage());
            }
        }
    }

    /**
     * On API 28 and above, lets the window extend into display cutouts on the short edges. It
     * edits whatever getAttributes returns, so in toast mode the toast's params, and takes effect
     * at the next addView or refresh.
     */
    protected void fixAndroidPDisplayCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getAttributes();
            if (params != null) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    /**
     * Builds the toast that shows the container when the normal window path is not used.
     */
    private void initMiExToast(Context context) {
        LogUtil.d(TAG, "initMiExToast");
        miToast = new MiExToast(context);
        miToast.setDuration(0);
    }

    /**
     * Forwards to miToast, which is created only when isNeedPermissionPhone is true.
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        miToast.setGravity(gravity, xOffset, yOffset);
    }

    /**
     * runOnUIThread runs the action inline when already on the main thread, so onCreate may finish
     * before this returns.
     */
    void dispatchOnCreate() {
        if (!mCreated) {
            runOnUIThread(mCreateAction);
        }
    }

    void dispatchOnStart() {
        runOnUIThread(mStartAction);
    }

    void dispatchOnStop() {
        runOnUIThread(mStopAction);
    }

    void dispatchOnDestroy() {
        runOnUIThread(mDestroyAction);
    }

    void dispatchOnNewIntent(final FloatViewIntent intent) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onNewIntent(intent);
            }
        });
    }

    /**
     * Delivers a result to {@link #onFloatPanelResult(int, int, Intent)} on the UI thread.
     *
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the result data
     */
    void dispatchPanelResult(final int requestCode, final int resultCode, final Intent data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onFloatPanelResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Hook called after each setContentView overload.
     */
    protected void onContentChange() {
    }


    protected void onNewIntent(FloatViewIntent intent) {
    }

    protected void onFloatPanelResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Subclasses that override any lifecycle hook must call super, or checkSuperMethodCalled
     * throws a RuntimeException naming the hook.
     */
    protected void onCreate() {
        mCalled = true;
    }

    protected void onStart() {
        mCalled = true;
    }

    protected void onStop() {
        mCalled = true;
    }

    /**
     * Dismisses managed dialogs that are still showing and drops the map, so a later showDialog
     * creates new dialogs through onCreateDialog.
     */
    protected void onDestroy() {
        mCalled = true;

        // dismiss any dialogs we are managing.
        if (mManagedDialogs != null) {
            final int dialogs = mManagedDialogs.size();
            for (int i = 0; i < dialogs; i++) {
                ManagedDialog md = mManagedDialogs.valueAt(i);
                if (md.mDialog.isShowing()) {
                    md.mDialog.dismiss();
                }
            }
            mManagedDialogs = null;
        }
    }

    public void show() {
        runOnUIThread(mShowAction);
    }

    public void hide() {
        hide(true);
    }

    /**
     * When already showing, it only makes the container visible. Otherwise the create (once) and
     * start hooks run before the container is handed to the toast. If miToast is null, the hooks
     * have run but mShowing stays false, so the next show runs onStart again.
     */
    private void showMiExToast() {

        if (mViewContainer == null)
            return;

        if (mShowing) {
            mViewContainer.setVisibility(View.VISIBLE);
            return;
        }
        dispatchOnCreate();
        dispatchOnStart();
        if (miToast == null) {
            return;
        }
        miToast.setView(mViewContainer);
        miToast.show();

        mShowing = true;
        mViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * First show: adds the container through the window manager with getAttributes and marks it
     * showing and attached. A later show after a non-manual hide finds the window still attached,
     * so it only marks it showing and restores any saved focus.
     */
    private void showInner() {

        if (mViewContainer == null)
            return;

        if (mShowing) {
            mViewContainer.setVisibility(View.VISIBLE);
            return;
        }
        dispatchOnCreate();
        dispatchOnStart();

        // Checked after the hooks so a panel finished meanwhile is not added to the window
        // manager.
        if (mFinished) {
            finishInner();
            return;
        }

        if (!mAttached) {
            final WindowManager.LayoutParams params = getAttributes();

            try {
                mWindowManager.addView(mViewContainer, params);
                mShowing = true;
                mAttached = true;
            } finally {
                // Runs in finally, so the container is made visible even when addView throws; the
                // exception still propagates.
                mViewContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mShowing = true;
            if (windowFocusableCache == FOCUS) { //recover focusable status
                // Posted after DELAY_DEFAULT ms rather than run at once; the cache is reset to -1
                // only after focus is restored and pushed.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        focusWindow();
                        refreshWindowAttributes();
                        windowFocusableCache = -1;
                    }
                }, DELAY_DEFAULT);
            }
        }
        mViewContainer.setVisibility(View.VISIBLE);
    }

    public void finish() {
        runOnUIThread(mFinishAction);
    }

    /**
     * The onDestroy hook runs before the toast is hidden; mFinished is set only when miToast
     * exists.
     */
    private void finishMiInner() {

        if (mViewContainer == null || mFinished)
            return;

        dispatchOnDestroy();

        if (miToast == null) {
            return;
        }
        miToast.hide();

        mFinished = true;
        mShowing = false;
    }

    /**
     * removeViewImmediate detaches the window synchronously. mFinished is set only if removal
     * succeeds; on an exception it is logged, yet the finally block still runs onDestroy and
     * clears mShowing and mAttached. mDestroyAction runs directly because every caller is already
     * on the main thread.
     */
    private void finishInner() {

        if (mViewContainer == null || mFinished)
            return;

        try {
            if (mAttached) {
                mWindowManager.removeViewImmediate(mViewContainer);
            }

            mFinished = true;
        } catch (Exception e) {
            // we don't need to handle any exception here;
            LogUtil.w(TAG, e.getMessage(), e);
        } finally {
            mDestroyAction.run();

            mShowing = false;
            mAttached = false;
        }
    }

    /**
     * Public hide() passes true; a false value keeps the window on screen and takes away its focus
     * instead of hiding it.
     */
    void hide(final boolean manual) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isNeedPermissionPhone) {
                    hideMiInner(manual);
                } else {
                    hideInner(manual);
                }
            }
        });
    }

    /**
     * The manual flag is ignored here; onStop fires only when the container changes from visible
     * to GONE.
     */
    private void hideMiInner(boolean manual) {
        mShowing = false;
        if (mViewContainer != null) {
            if (mViewContainer.getVisibility() != View.GONE) {
                mViewContainer.setVisibility(View.GONE);
                dispatchOnStop();
            }
        }
    }

    /**
     * A manual hide sets the container GONE. A non-manual hide leaves it visible, saves the focus
     * status and makes the window non-focusable. Both fire onStop only if the container was not
     * already GONE. Example: a focusable window hidden with false stores 1, sets
     * FLAG_NOT_FOCUSABLE and pushes it; showInner restores focus after 500 ms.
     */
    private void hideInner(boolean manual) {
        // A non-manual hide of a panel that is not showing keeps the focus state it saved.
        if (!manual && !mShowing) {
            return;
        }
        mShowing = false;
        if (mViewContainer != null) {
            if (mViewContainer.getVisibility() != View.GONE) {
                if (!manual) {
                    windowFocusableCache = getWindowFocusStatus();
                    if (windowFocusableCache == FOCUS) {
                        unFocusWindow();
                        refreshWindowAttributes();
                    }
                } else {
                    mViewContainer.setVisibility(View.GONE);
                }
                dispatchOnStop();
            }
        }
        Log.i(TAG, "hideInner:" + manual);
    }

    /**
     * Searches the container, which holds whatever setContentView installed.
     */
    public View findViewById(int id) {
        return mViewContainer.findViewById(id);
    }

    /**
     * Inflate a resource layout ID to generate the content UI of panel.
     * 
     * @param layoutResID the layout ID to generate the layout
     * @see #setContentView(View)
     * @see #setContentView(View, ViewGroup.LayoutParams)
     */
    public void setContentView(int layoutResID) {
        mViewContainer.setContentView(layoutResID);
        onContentChange();
    }

    /**
     * Generate the content UI of panel directly.
     * 
     * @param content The desired content to display.
     * @see #setContentView(int)
     * @see #setContentView(View, ViewGroup.LayoutParams)
     */
    public void setContentView(View content) {
        mViewContainer.setContentView(content);
        onContentChange();
    }

    /**
     * Generate the content UI of panel and set the LayoutParams of content.
     * 
     * @param content The desired content to display.
     * @param params Layout parameters for the view.
     * @see #setContentView(View)
     * @see #setContentView(int)
     */
    public void setContentView(View content, ViewGroup.LayoutParams params) {
        mViewContainer.setContentView(content, params);
        onContentChange();
    }

    protected void setBackgroundResource(int resId) {
        mViewContainer.setBackgroundResource(resId);
    }

    protected void setBackground(Drawable background) {
        mViewContainer.setBackgroundDrawable(background);
    }

    /**
     * Tracking the back press is what lets onKeyUp see isTracking and treat the release as a back
     * action; returning true consumes the press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            return true;
        }

        return false;
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back release that was not tracked or was canceled is not treated as a back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    /**
     * The listener gets the first chance. KeyEvent.dispatch then calls onKeyDown, onKeyUp,
     * onKeyLongPress or onKeyMultiple here, using the container's dispatcher state to track
     * presses; without a container it dispatches with no state.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mOnKeyListener != null) {
            if (mOnKeyListener.onKey(event.getKeyCode(), event)) {
                // The event was consumed by the OnKeyListener. Don't
                // dispatch it.
                return true;
            }
        }

        return event.dispatch(this, mViewContainer != null ? mViewContainer.getKeyDispatcherState()
                : null, this);
    }

    /**
     * Goes straight to onTouchEvent, which returns false unless overridden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return onTouchEvent(ev);
    }

    public void setOnKeyListener(OnKeyListener l) {
        mOnKeyListener = l;
    }

    /**
     * The container calls this for touches outside the window, which arrive only while
     * FLAG_WATCH_OUTSIDE_TOUCH is set through setFinishOnTouchOutside.
     */
    @Override
    public void onTouchOutside() {
        if (mFinishOnTouchOutside) {
            finish();
        }
    }

    /**
     * Recomputes the screen sizes from the display metrics read in the constructor; the metrics
     * themselves are not read again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setOrientation(newConfig);
    }

    /**
     * Created lazily from the panel's context and reused afterwards.
     */
    public LayoutInflater getLayoutInflater() {
        if (mLayoutInflater == null)
            mLayoutInflater = LayoutInflater.from(mContext);
        return mLayoutInflater;
    }

    /**
     * In toast mode the toast's params reference is replaced; otherwise the fields are copied into
     * mWindowAttributes. A shown window changes only after refreshWindowAttributes or the next
     * addView.
     */
    public void setAttributes(WindowManager.LayoutParams params) {
        if (isNeedPermissionPhone) {
            miToast.params = params;
        } else {
            mWindowAttributes.copyFrom(params);
        }
    }

    /**
     * Returns the live object, so edits made through it apply at the next addView or refresh.
     */
    public final WindowManager.LayoutParams getAttributes() {
        if (isNeedPermissionPhone) {
            return miToast.params;
        } else {
            return mWindowAttributes;
        }
    }

    /**
     * The flag is changed only when the setting changes, and it goes on whichever attributes
     * getAttributes returns.
     */
    public void setFinishOnTouchOutside(boolean finish) {
        if (finish != mFinishOnTouchOutside) {
            if (finish) {
                getAttributes().flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }
            if (!finish) {
                getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }
            mFinishOnTouchOutside = finish;
        }
    }

    /**
     * Reached from onKeyUp on a tracked back release; by default it finishes the panel.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * The one-argument form also clears any data stored by an earlier call.
     */
    public final void setResult(int resultCode) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = null;
        }
    }

    public final void setResult(int resultCode, Intent data) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    /**
     * Must run right after a hook whose mCalled was reset to false.
     */
    private void checkSuperMethodCalled(String methodName) {
        if (!mCalled) {
            throw new RuntimeException("FloatPanel " + getClass().getName()
                    + " did not call through to super." + methodName);
        }
    }

    /**
     * Callback for creating dialogs that are managed by this panel. The
     * default implementation calls through to {@link #onCreateDialog(int)}.
     * 
     * @param id The id of the dialog.
     * @param args The dialog arguments provided to {@link #showDialog(int, Bundle)}.
     * @return The dialog. If you return null, the dialog will not be created.
     */
    protected SupportDialog onCreateDialog(int id, Bundle args) {
        return onCreateDialog(id);
    }

    /**
     * No-arguments version of {@link #onCreateDialog(int, Bundle)}.
     */
    protected SupportDialog onCreateDialog(int id) {
        return null;
    }

    /**
     * Pairs a dialog with the arguments from the latest showDialog call for its id.
     */
    private static class ManagedDialog {
        SupportDialog mDialog;

        Bundle mArgs;
    }

    /**
     * Created on the first showDialog and set to null in onDestroy.
     */
    private SparseArray<ManagedDialog> mManagedDialogs;

    /**
     * Simple version of {@link #showDialog(int, Bundle)} that does not
     * take any arguments. Simply calls {@link #showDialog(int, Bundle)}
     * with null arguments.
     */
    public final void showDialog(int id) {
        showDialog(id, null);
    }

    /**
     * Show a dialog managed by this panel. A call to {@link #onCreateDialog(int, Bundle)} will be made with the same id
     * the first time this is called for a given id; later calls reuse the created dialog.
     *
     * @param id The id of the dialog.
     * @param args Arguments to pass through to the dialog.
     * @return Returns true if the Dialog was created; false is returned if it is not created.
     * @see #onCreateDialog(int, Bundle)
     * @see #dismissDialog(int)
     * @see #removeDialog(int)
     */
    public final boolean showDialog(int id, Bundle args) {
        if (mManagedDialogs == null) {
            mManagedDialogs = new SparseArray<ManagedDialog>();
        }
        ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            md = new ManagedDialog();
            md.mDialog = createDialog(id, null, args);
            if (md.mDialog == null) {
                return false;
            }
            mManagedDialogs.put(id, md);
        }

        md.mArgs = args;
        md.mDialog.show();
        return true;
    }

    /**
     * Dismiss a dialog that was previously shown via {@link #showDialog(int)}. It just call the dismiss method of {@code SupportDialog}.
     * Does nothing if the id was not previously shown.
     *
     * @param id The id of the managed dialog.
     * @see #showDialog(int)
     * @see #removeDialog(int)
     */
    public final void dismissDialog(int id) {
        if (mManagedDialogs == null) {
            return;
        }

        final ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            return;
        }
        md.mDialog.dismiss();
    }

    /**
     * Creates a dialog by calling {@link #onCreateDialog(int, Bundle)}.
     *
     * @param id
     * @param state
     * @param args
     * @return The newly created Dialog, or
     *         null if a Dialog is not created.
     * @see #onCreateDialog(int, Bundle)
     */
    private SupportDialog createDialog(Integer id, Bundle state, Bundle args) {
        final SupportDialog dialog = onCreateDialog(id, args);

        if (dialog == null) {
            return null;
        }
        return dialog;
    }

    /**
     * Dismiss any dialog we have tracked for the given ID and stop tracking it.
     */
    public final void removeDialog(int id) {

        if (mManagedDialogs != null) {
            final ManagedDialog md = mManagedDialogs.get(id);
            if (md != null) {
                md.mDialog.dismiss();
                mManagedDialogs.remove(id);
            }
        }
    }

    /**
     * Runs the Runnable at once on the main thread, otherwise posts it, so lifecycle work may
     * finish before or after the caller returns depending on its thread. A null Runnable is
     * ignored.
     */
    public void runOnUIThread(Runnable r) {
        if (r == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mUIHandler.post(r);
        }
    }

    /**
     * Always posts, even on the main thread, and so never runs before the delay has passed.
     */
    public void runOnUIThread(Runnable r, long delay) {
        if (r == null) {
            return;
        }
        mUIHandler.postDelayed(r, delay);
    }

    public Context getContext() {
        return mContext;
    }

    public FloatViewIntent getIntent() {
        return mIntent;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    public View getViewContainer() {
        return mViewContainer;
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public boolean isFinishing() {
        return mFinished;
    }

    public boolean isManualManage() {
        return false;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setIntent(FloatViewIntent intent) {
        mIntent = intent;
    }

    // ------------------ Internal API ------------------

    private Runnable mCreateAction = new Runnable() {
        @Override
        public void run() {
            if (!mCreated) {
                // Clearing mCalled first means only a super.onCreate call made during this hook
                // can set it; if the check throws, mCreated stays false and onCreate runs again on
                // the next show.
                mCalled = false;
                onCreate();
                checkSuperMethodCalled("onCreate()");
                mCreated = true;
            }
        }
    };

    private Runnable mStartAction = new Runnable() {
        @Override
        public void run() {
            // Unlike create, start runs on every show that gets past the already-showing check.
            mCalled = false;
            onStart();
            checkSuperMethodCalled("onStart()");
        }
    };

    private Runnable mStopAction = new Runnable() {
        @Override
        public void run() {
            mCalled = false;
            onStop();
            checkSuperMethodCalled("onStop()");
        }
    };

    private Runnable mDestroyAction = new Runnable() {
        @Override
        public void run() {
            mCalled = false;
            onDestroy();
            checkSuperMethodCalled("onDestroy()");
        }
    };

    private Runnable mShowAction = new Runnable() {
        @Override
        public void run() {
            // The same flag that picked the setup in init picks the show path, so the toast and
            // the window paths never mix.
            if (isNeedPermissionPhone) {
                showMiExToast();
            } else {
                showInner();
            }
        }
    };

    private Runnable mFinishAction = new Runnable() {
        @Override
        public void run() {
            // Routes to the path that matches how show attached the container.
            if (isNeedPermissionPhone) {
                finishMiInner();
            } else {
                finishInner();
            }
        }
    };

}

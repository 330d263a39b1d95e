/*
 * Drives the views of a floating record panel through its states: the idle start state, recording
 * with a per-second elapsed-time label and a blinking icon, encoding, and preview. onViewCreated
 * must run first, because it binds the views and sets the flag that setInitRecordView checks; most
 * other update methods use the views without that check. While recording, a one-second clock
 * rebuilds the status text from mStartTime and posts it to the main thread. When a separate
 * warning clock has set mIsWarn, that tick shows the warning message instead. Pause and resume
 * shift mStartTime so that paused time is not counted. Clicks on the record layout are routed by
 * the panel status: init opens the expanded dialog, recording stops, and preview hands the file
 * path to the listener.
 */
package com.rallaria.pandora.srp.ui.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.ui.SrpUIController;
import com.rallaria.pandora.srp.ui.component.ProgressWheel;
import com.rallaria.pandora.srp.ui.component.RoundProgressView;
import com.rallaria.pandora.srp.util.DateUtil;
import com.rallaria.pandora.srp.util.ResUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.clock.Clock;
import com.rallaria.pandora.srp.util.clock.OnClockListener;
import com.rallaria.pandora.srp.util.clock.SimpleClock;

/**
 * 开始录制的Dialog的View控制
 *
 */
public class RecordDialogUI implements View.OnClickListener {

    private String TAG = "PSR RecordDialogUI";

    /**
     * 是否显示警告信息
     */
    private volatile boolean mIsWarn = false;
    private RecordDialog mFloatPanel;
    private Context mContext;

    /**
     * 初始开始录制界面
     */
    private RelativeLayout mRecordLayout;
    private ProgressWheel mProgressWheel;
    private ImageView mStartIcon;
    private RoundProgressView mRoundProgressView;
    private TextView mTxtStatus;
    private SimpleClock mWarnClock;
    /**
     * Counts ticks of the warning clock; updateWarningStatus resets it to 0 so each new warning
     * starts its cycle on a warning tick.
     */
    private int mWarnTimeCount = 0;
    private String mFilePath;
    /**
     * Elapsed recording milliseconds from the last tick that showed the time rather than a
     * warning; getRecordInterval returns it.
     */
    private long mInterval = 0L;
    private long mLastClickTime = -1;
    private boolean mIsInit = false;
    private String mWarnMessage;
    private int mMinDuration = 0;
    private ObjectAnimator mAlphaAnimator;
    /**
     * Makes setStartRecordView apply only once until setInitRecordView clears it again.
     */
    private boolean isStartRecordView = false;
    private SimpleClock mClock;
    /**
     * -1 means not paused; otherwise it holds the wall-clock time in milliseconds at which the
     * pause began.
     */
    private long mPauseTimePoint = -1;
    private RecordStatusDialogListener mListener;
    private static final int DEFAULT_MIN_DURATION = 2 * 1000;
    private ImageView mRedDotIcon;
    /**
     * Wall-clock milliseconds at which recording started, moved later by the length of each pause.
     */
    public long mStartTime;

    /**
     * 浮动窗口点击事件回调监听
     */
    public interface RecordStatusDialogListener {
        /**
         * 预览按钮点击回调
         */
        void onPreviewBtnClick(String filePath);

        /**
         * 停止录制按钮点击回调
         */
        void onStopRecordBtnClick();
    }

    /**
     * 控制浮动窗口
     *
     * @param panel    浮动窗口
     * @param context  context
     * @param listener 回调监听
     */
    public RecordDialogUI(RecordDialog panel, Context context, RecordStatusDialogListener listener) {
        mContext = context;
        mFloatPanel = panel;
        mListener = listener;
        // DEFAULT_MIN_DURATION, 2000 ms, is passed as the fallback for the stored setting.
        mMinDuration = DefaultSettings.getInstance().
                        getFreeRecordMinDuration(DEFAULT_MIN_DURATION);
    }

    public void onViewCreated(View view) {
        initView(view);
    }


    private void initView(View view) {
        // 初始录制
        mRecordLayout = (RelativeLayout) view.findViewById(
                                 ResUtil.getId(mContext, "record_layout"));
        // The record layout is the only view given this listener, and onClick also checks for its
        // id.
        mRecordLayout.setOnClickListener(this);
        mProgressWheel = (ProgressWheel)
                view.findViewById(ResUtil.getId(mContext, "pb_progress"));
        mStartIcon = (ImageView)
                view.findViewById(ResUtil.getId(mContext, "img_record_start"));
        mRedDotIcon = (ImageView)
                view.findViewById(ResUtil.getId(mContext, "red_dot"));
        mRoundProgressView = (RoundProgressView)
                view.findViewById(ResUtil.getId(mContext, "record_encoding_progress_bar"));
        mTxtStatus = (TextView)
                view.findViewById(ResUtil.getId(mContext, "txt_status"));
        // Set only after every view is bound, so setInitRecordView never touches a null view once
        // it passes its check.
        mIsInit = true;
    }

    /**
     * 开始录制Dialog初始View
     */
    public void setInitRecordView() {
        // Before onViewCreated the view fields are null, so the reset is skipped.
        if (!mIsInit) {
            return;
        }
        isStartRecordView = false;
        mRecordLayout.setBackgroundResource(android.R.color.transparent);
        mProgressWheel.setVisibility(View.VISIBLE);
        mStartIcon.setImageResource(
                ResUtil.getDrawableId(mContext, "psr_ic_record_front"));
        mStartIcon.setVisibility(View.VISIBLE);
        mRedDotIcon.setVisibility(View.GONE);
        mRoundProgressView.setVisibility(View.GONE);
        setRecordStatusViewRedDot(false);
        mTxtStatus.setText(ResUtil.getString(mContext, "psr_record_warn_finish"));
        mTxtStatus.setVisibility(View.GONE);
        // Besides stopping the blink, this puts the icon back at full opacity.
        stopAnimation();
    }

    public void setStartRecordView() {
        // Repeated calls while already in the recording look do nothing, so the label text is not
        // wiped on every call.
        if (isStartRecordView) {
            return;
        }
        isStartRecordView = true;
        mRecordLayout.setBackgroundResource(
                ResUtil.getDrawableId(mContext, "psr_recording_background"));
        mProgressWheel.setVisibility(View.GONE);
        mStartIcon.setImageResource(
                ResUtil.getDrawableId(mContext, "psr_ic_recording"));
        mRedDotIcon.setVisibility(View.GONE);
        mRoundProgressView.setVisibility(View.GONE);
        setRecordStatusViewRedDot(true);
        // The label stays empty until the first clock tick fills in the elapsed time.
        mTxtStatus.setText("");
        mTxtStatus.setVisibility(View.VISIBLE);
    }

    private void setRecordStatusViewRedDot(boolean isDrawableLeft) {
        // A resource id of 0 removes the left drawable, so passing false clears the red dot.
        int resId = isDrawableLeft ? ResUtil.getDrawableId(mContext, "psr_reddot_bg") : 0;
        mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void updateProgressWheel(int progress) {
        if (mProgressWheel != null) {
            // A value of 360 or more hides the wheel instead of updating it. For example, 359
            // shows the wheel at 359, while 360 hides it.
            if (progress >= 360) {
                mProgressWheel.setVisibility(View.GONE);
            } else {
                mProgressWheel.setVisibility(View.VISIBLE);
                mProgressWheel.setProgress(progress);
            }
        }
    }

    public void updateRedDot(boolean show) {
        if (mRedDotIcon != null) {
            mRedDotIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void updateInitRecordStatusView(boolean show) {
        if (mTxtStatus != null) {
            mTxtStatus.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void updateStartRecordStatusView(String status, boolean isLeftDot) {
        updateInitRecordStatusView(true);
        // An empty status still makes the label visible, but it keeps the old text and dot.
        if (TextUtils.isEmpty(status)) {
            return;
        }
        mTxtStatus.setText(status);
        setRecordStatusViewRedDot(isLeftDot);

    }

    public void updateRecordingStatus() {
        mRoundProgressView.setVisibility(View.GONE);
        mStartIcon.setVisibility(View.VISIBLE);
        // Cancels any earlier recording clock, so two clocks never write the label at the same
        // time.
        stopTimer();
        mStartTime = System.currentTimeMillis();
        mClock = SimpleClock.set(1000L, 0, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock clock) {
                // Once the panel has left RECORDING, the tick does nothing and returns false.
                if (mFloatPanel.getStatus() != RecordDialog.Status.RECORDING) {
                        return false;
                }
                String time = null;
                // While mIsWarn is set, the warning text replaces the time, and mInterval is not
                // refreshed on that tick.
                if (mIsWarn && null != mWarnMessage) {
                    time = mWarnMessage;
                } else {
                    // Example: recording starts at 0, is paused for 5000 ms (mStartTime becomes
                    // 5000), and the clock ticks at 65000. That gives 60000 ms, so 60 seconds are
                    // formatted.
                    mInterval = System.currentTimeMillis() - mStartTime;
                    time = DateUtil.getVideoRecordDuration((int) (mInterval / 1000));
                }
                final String recordTime = time;
                // The label is changed through SRCommon.runOnMain, and the status is checked again
                // there because it may change between the tick and the posted run.
                SRCommon.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mFloatPanel.getStatus()
                                == RecordDialog.Status.RECORDING) {
                            updateStartRecordStatusView(recordTime, true);
                        }
                    }
                });
                return true;
            }
        });


        startAnimation();
    }

    /**
     * 开启录制图标闪烁动画
     */
    private void startAnimation() {
        // Fades from full opacity to 0.2 over 1200 ms and back again, repeating until
        // stopAnimation.
        mAlphaAnimator = ObjectAnimator
                .ofFloat(mStartIcon, "alpha", 1.0f, 0.2f);
        mAlphaAnimator.setDuration(1200);
        mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAlphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAlphaAnimator.start();
    }

    /**
     * 停止录制图标闪烁动画
     */
    private void stopAnimation() {
        if (mAlphaAnimator != null) {
            // The repeat count is cleared before cancel and end, and alpha is then forced to 1, so
            // the icon never stays half faded.
            mAlphaAnimator.setRepeatCount(0);
            mAlphaAnimator.cancel();
            mAlphaAnimator.end();
            mStartIcon.setAlpha(1f);
        }
    }

    /**
     * 预览初始界面
     */
    public void updatePreviewStatus() {
        stopTimer();
        mRoundProgressView.setVisibility(View.GONE);
        mStartIcon.setVisibility(View.VISIBLE);

        // After 100 ms this simulates a tap on the record layout. If the panel status is PREVIEW
        // at that moment, onClick passes mFilePath to the listener.
        SRCommon.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecordDialogUI.this.onClick(mRecordLayout);
            }
        }, 100);
    }

    /**
     * 编码界面
     */
    public void updateEncodingStatus() {
        stopTimer();

        mRoundProgressView.setVisibility(View.GONE);
        mStartIcon.setVisibility(View.GONE);
        // Both icons are hidden, and the label shows the encoding tip without the red dot.
        updateStartRecordStatusView(ResUtil.getString
                                    (mContext, "psr_encoding_tips"), false);
    }


    public void startPreview(String filePath) {
        // The path is stored before the status change, so a preview click triggered by that change
        // already sees it.
        mFilePath = filePath;
        mFloatPanel.updateStatus(RecordDialog.Status.PREVIEW);
    }


    /**
     * lengthShort is the modulus used on every warning tick, so it must not be 0; with 0 the first
     * tick throws ArithmeticException.
     */
    public void updateWarningStatus(String info, final int lengthShort) {
        mWarnMessage = info;
        mWarnTimeCount = 0;
        mIsWarn = true;
        // Only one warning clock may toggle mIsWarn, so any previous one is cancelled before a new
        // one starts.
        if (null != mWarnClock && !mWarnClock.isCanceled()) {
            mWarnClock.cancel();
        }
        mStartIcon.setImageResource(ResUtil.getDrawableId(mContext,
                                                "psr_ic_recording_no_enough"));
        mWarnClock = SimpleClock.set(1000L, 0, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock clock) {
                // Example with lengthShort 3: counts 0, 1, 2, 3 give true, false, false, true. The
                // warning text shows on one tick in three, and the elapsed time on the other two.
                mIsWarn = (mWarnTimeCount % lengthShort == 0) ? true : false;
                mWarnTimeCount++;
                return true;
            }
        });
    }

    public void updatePauseStatus() {
        // Only the first pause is recorded, so repeated pause calls keep the earliest time point.
        if (mPauseTimePoint == -1) {
            mPauseTimePoint = System.currentTimeMillis();
        }
    }

    public void updateResumeStatus() {
        if (mPauseTimePoint != -1) {
            // Example: paused at 30000 and resumed at 36000, so mStartTime moves 6000 ms later and
            // the elapsed time excludes the pause.
            mStartTime += System.currentTimeMillis() - mPauseTimePoint;
            mPauseTimePoint = -1;
        }
    }

    /**
     * 停止计时器记录录制时间
     */
    private void stopTimer() {
        // mClock is not cleared after cancelling, so later calls may cancel the same clock again.
        if (null != mClock) {
            SimpleClock.cancel(mClock);
        }
    }

    /**
     * 初始化浮动窗口的位置
     *
     * @param rate 屏幕宽高比例位置
     * @param mark 指定的坐标位置
     */
    protected void initPosition(PointF rate, Point mark) {
        float widthRate = rate.x;
        float heightRate = rate.y;
        WindowManager windowManager = (WindowManager) mContext.getApplicationContext().
                                                               getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = mFloatPanel.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // A mark of -1 on either axis means the position comes from rate. Each rate below 0 pins
        // the panel to one edge, a rate from 0 to 1 centres the panel on that fraction of the
        // screen, and a rate above 1 is used as a pixel value.
        if (mark.x == -1 || mark.y == -1) {

            if (widthRate < 0) {
                wmParams.x = 0;
            } else if (widthRate <= 1) {
                // Example: a 1080-pixel-wide screen, rate 0.5 and a container measured at 200 give
                // 540 - 100 = 440. The measured size is read directly, so the container should
                // already be measured.
                wmParams.x = (int) (dm.widthPixels * widthRate
                        - mFloatPanel.getViewContainer().getMeasuredWidth() / 2);
                if (wmParams.x < 0) {
                    wmParams.x = 0;
                }
            } else {
                wmParams.x = (int) widthRate;
            }

            if (heightRate < 0) {
                // A negative height rate places the panel flush with the bottom of the screen.
                wmParams.y = dm.heightPixels
                        - mFloatPanel.getViewContainer().getMeasuredHeight();
            } else if (heightRate <= 1) {
                wmParams.y = (int) (dm.heightPixels * heightRate
                        - mFloatPanel.getViewContainer().getMeasuredHeight() / 2);
                if (wmParams.y < 0) {
                    wmParams.y = 0;
                }
            } else {
                wmParams.y = (int) heightRate;
            }
        } else {
            if (mark.equals(0, 0)) {
                wmParams.x = 0;
                wmParams.y = 0;
            } else {
                // Any mark with neither coordinate equal to -1 is taken as the pixel position.
                wmParams.x = mark.x;
                wmParams.y = mark.y;
            }

        }
    }

    /**
     * 录制界面交互事件点击监听
     *
     * @param v 点击的主体控件
     */
    @Override
    public void onClick(final View v) {
        // The tapped view is disabled for 500 ms, so a quick second tap cannot trigger the status
        // action twice.
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);

        int id = ResUtil.getId(mContext, "record_layout");
        if (v.getId() == id) {
            switch (mFloatPanel.getStatus()) {
            case INIT:
                SrpUIController.getInstance().dismissRecordDialog();
                SrpUIController.getInstance().showExpandDialog(mContext);
                break;
            case RECORDING:
                // The time clock and the blink are stopped before the listener is told, so the
                // label freezes at the last shown value.
                SimpleClock.cancel(mClock);
                stopAnimation();
                if (null != mListener) {
                    mListener.onStopRecordBtnClick();
                }
                break;
            case PREVIEW:
                if (null != mListener) {
                    mListener.onPreviewBtnClick(mFilePath);
                }
                break;
            default:
                break;
            }
        }
    }

    public void onDestroy() {
        // Only the warning clock is cancelled here; the recording clock is cancelled through
        // stopTimer or a recording-state click.
        if (null != mWarnClock) {
            mWarnClock.cancel();
        }
    }

    public long getRecordInterval() {
        return mInterval;
    }

    public TextView getStatusView() {
        return mTxtStatus;
    }
}

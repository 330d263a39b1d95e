/*
 * Tracks the floating button's status and switches its views through RecordDialogUI. Only INIT,
 * RECORDING and ENCODING are set in this class. Most public methods wrap their work in
 * runOnUIThread, so status and view changes happen in call order there. updatePauseStatus and
 * updateResumeStatus instead call the UI directly. In INIT with the count-down on, a SimpleClock
 * ticks every 50 ms and fills the wheel over 3 s; startRecord and onDestroy cancel it.
 */
package com.rallaria.pandora.srp.ui.dialog;

import android.content.Context;

import com.rallaria.pandora.srp.ui.component.MovableClickFloatPanel;
import com.rallaria.pandora.srp.util.ResUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.clock.Clock;
import com.rallaria.pandora.srp.util.clock.OnClockListener;
import com.rallaria.pandora.srp.util.clock.SimpleClock;

/**
 * The floating record button over the game: ready (with an optional 3 s count-down on its wheel),
 * recording (timer, red dot, warning, pause and resume), encoding, and preview. RecordDialogUI
 * binds its views and handles its taps.
 */
public class RecordDialog extends MovableClickFloatPanel {
    public enum Status {
        INIT, RECORDING, ENCODING, PREVIEW
    }

    private static final int COUNT_DOWN_MS = 3000;
    private static final int TICK_MS = 50;
    private final RecordDialogUI mUI;
    /**
     * volatile, so getStatus on another thread sees the latest updateStatus.
     */
    private volatile Status mStatus = Status.INIT;
    /**
     * Set through setShowType and read only when initRecord's work runs, so it should be set
     * before initRecord.
     */
    private boolean mIsCountDown;
    private SimpleClock mCountDown;
    private int mCountDownProgress;

    public RecordDialog(Context context, RecordDialogUI.RecordStatusDialogListener listener) {
        super(context);
        // The UI helper gets this panel and the listener now; its views are bound later, in
        // onCreate.
        mUI = new RecordDialogUI(this, context, listener);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(ResUtil.getLayoutId(getContext(), "psr_record_dialog"));
        mUI.onViewCreated(getViewContainer());
        initPosition(0f, 0.5f);
    }

    public Status getStatus() {
        return mStatus;
    }

    public void updateStatus(Status status) {
        mStatus = status;
    }

    public void setShowType(boolean isCountDown) {
        mIsCountDown = isCountDown;
    }

    public void initRecord() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                updateStatus(Status.INIT);
                mUI.setInitRecordView();
                // Cancels any earlier count-down before a new one may start, so two clocks never
                // drive the wheel at once.
                SimpleClock.cancel(mCountDown);
                if (!mIsCountDown) {
                    // Without a count-down, the wheel is shown full at once.
                    mUI.updateProgressWheel(360);
                    return;
                }
                mCountDownProgress = 0;
                mUI.updateProgressWheel(0);
                mCountDown = SimpleClock.set(TICK_MS, TICK_MS, new OnClockListener() {
                    @Override
                    public boolean onClockArrived(Clock clock) {
                        // Each 50 ms tick adds 360*50/3000 = 6 degrees in integer math, so 60
                        // ticks reach 360 after 3 s.
                        mCountDownProgress += 360 * TICK_MS / COUNT_DOWN_MS;
                        final int progress = mCountDownProgress;
                        // The wheel update is posted to the main thread with a snapshot of the
                        // progress taken at this tick.
                        SRCommon.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                mUI.updateProgressWheel(progress);
                            }
                        });
                        return progress < 360;
                    }
                });
            }
        });
    }

    public void startRecord() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Stops the count-down if recording starts before the 3 s are over.
                SimpleClock.cancel(mCountDown);
                updateStatus(Status.RECORDING);
                mUI.setStartRecordView();
                mUI.updateRecordingStatus();
            }
        });
    }

    public void startEncoding() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                updateStatus(Status.ENCODING);
                mUI.updateEncodingStatus();
            }
        });
    }

    public void startPreview(final String path) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Leaves mStatus unchanged; only the preview views are updated.
                mUI.startPreview(path);
                mUI.updatePreviewStatus();
            }
        });
    }

    public void updateRedDot(final boolean show) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mUI.updateRedDot(show);
            }
        });
    }

    public void updateWarningStatus(final String tip, final int lengthShort) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mUI.updateWarningStatus(tip, lengthShort);
            }
        });
    }

    public void updatePauseStatus() {
        // Calls the UI directly instead of posting, so the update runs on the caller's thread.
        mUI.updatePauseStatus();
    }

    public void updateResumeStatus() {
        mUI.updateResumeStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the count-down so no later tick updates the views after the panel is gone.
        SimpleClock.cancel(mCountDown);
        mUI.onDestroy();
    }
}

/*
 * Keeps one shared controller for the floating recording UI, which holds at most one record dialog
 * and one expand dialog at a time. The show methods create a dialog on demand, or reuse one that
 * is not finishing, and hand it the recorder manager stored through SetRecordManager. Status calls
 * such as red dot, warning, pause, resume, encoding and preview are forwarded only to dialogs that
 * exist. Position and lock calls go to whichever dialogs are still live. Dismissing a dialog
 * finishes it and nulls its field, so the next show builds a new one.
 */
package com.rallaria.pandora.srp.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.ui.dialog.ExpandDialog;
import com.rallaria.pandora.srp.ui.dialog.RecordDialog;
import com.rallaria.pandora.srp.ui.dialog.RecordDialogUI;
import com.rallaria.pandora.srp.util.RecordControllerActivity;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * 自动录制样式更新UI
 */
public class SrpUIController {
    private static final String TAG = "PSR SrpUIManager";
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static volatile SrpUIController sInstance;
    /**
     * Static and shared by all callers; it is passed to a dialog only when that dialog is created,
     * while the stop-button listener reads it at click time.
     */
    private static volatile IRecorderProtocol mRecorderMgr;
    private ExpandDialog mExpandDialog = null;
    private RecordDialog mRecordDialog = null;
    /**
     * Only guards lockManualRecorderDialog against repeated calls; unlock clears it
     * unconditionally.
     */
    private boolean isLockPosition = false;

    /**
     * 单体
     */
    public static SrpUIController getInstance() {
        // Double-checked locking; sInstance is volatile so a second thread never sees a partly
        // built controller.
        if (sInstance == null) {
            synchronized (SrpUIController.class) {
                if (sInstance == null) {
                    sInstance = new SrpUIController();
                }
            }
        }
        return sInstance;
    }

    private SrpUIController() {
    }

    /**
     * 是否展示了
     */
    public boolean isShowed(){
        // True if either dialog exists and is not finishing; the record dialog is checked first.
        if ((mRecordDialog != null) && (!mRecordDialog.isFinishing())){
            return true;
        }else if ((mExpandDialog != null) && (!mExpandDialog.isFinishing())){
            return true;
        }
        return false ;
    }

    /**
     * 展示扩展窗口
     */
    public void showExpandDialog(Context context) {
        // Reuses a live dialog; otherwise a new one is built from the given context and wired to
        // the current manager.
        if (mExpandDialog != null && (!mExpandDialog.isFinishing())) {
            mExpandDialog.show();
        } else {
            mExpandDialog = new ExpandDialog(context);
            mExpandDialog.setRecordManager(mRecorderMgr);
            mExpandDialog.show();
        }
    }

    /**
     * 关闭扩展窗口
     */
    public boolean dismissExpandDialog() {
        // Returns true only if a dialog was present to finish.
        if (mExpandDialog != null) {
            mExpandDialog.finish();
            mExpandDialog = null;
            return true;
        }
        return false;
    }

    private boolean checkRecordDialog(Context ctx) {
        // Creates a dialog only when none is held and ctx is non-null, returning true in that case
        // and false otherwise.
        if ((mRecordDialog == null) && (ctx != null)) {
            mRecordDialog =
                new RecordDialog(
                    ctx,
                    new RecordDialogUI.RecordStatusDialogListener() {
                        @Override
                        public void onStopRecordBtnClick() {
                            // When this user setting is on, stopping goes through
                            // RecordControllerActivity with CODE_STOP; otherwise the manager is
                            // stopped directly. Both paths then switch the dialog to its encoding
                            // state.
                            if (UserSettings.getBoolean(100023, false)) {
                                //使用Control中转
                                RecordControllerActivity.recordHandler(RecordControllerActivity.CODE_STOP, ctx);
                            } else {
                                //使用业务录制
                                mRecorderMgr.stopRecord();
                            }
                            //显示编码状态
                            SrpUIController.getInstance().showRecordDialogForEncoding();
                        }

                        @Override
                        public void onPreviewBtnClick(String filePath) {
                            //重新显示录制窗口
                            showRecordDialog(ctx, false);
                        }
                    });

            mRecordDialog.setRecordManager(mRecorderMgr);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示录制窗口
     */
    public void showRecordDialog(Context ctx, boolean isCountDown) {
        // Passing -1 for both coordinates makes the overload skip positioning.
        showRecordDialog(ctx, isCountDown, -1f, -1f);
    }

    /**
     * 显示录制窗口
     */
    public void showRecordDialog(Context ctx, boolean isCountDown, float percentX, float percentY) {
        // A finishing dialog is dropped, so checkRecordDialog creates a new one.
        if (mRecordDialog == null || mRecordDialog.isFinishing()) {
            mRecordDialog = null;
            checkRecordDialog(ctx);
        }

        //显示窗口
        mRecordDialog.setShowType(isCountDown);
        mRecordDialog.show();
        //显示录制窗口
        mRecordDialog.initRecord();

        // A negative coordinate keeps the dialog's current position; 0 is a valid edge position.
        if (percentX >= 0 && percentY >= 0) {
            mRecordDialog.setPosition(percentX, percentY);
        }
    }

    /**
     * 直接录制ui
     */
    public void showRecordDialogForRecording(Context ctx) {
        // Reuses whatever record dialog is held and creates one only when the field is null, then
        // starts recording immediately with no countdown.
        checkRecordDialog(ctx);
        //显示窗口
        mRecordDialog.show();
        //然后直接走录制
        mRecordDialog.startRecord();
    }

    /**
     * 显示编码窗口
     */
    public void showRecordDialogForEncoding() {
        // These update methods do nothing when no record dialog is held.
        if (mRecordDialog != null) {
            mRecordDialog.startEncoding();
        }
    }

    /**
     * 更新录制红点
     */
    public void updateRecordRedDot(boolean isRecording) {
        if (mRecordDialog != null) {
            mRecordDialog.updateRedDot(isRecording);
        }

        // Both dialogs receive the red dot state, because either one may be on screen.
        if (mExpandDialog != null) {
            mExpandDialog.updateRedDot(isRecording);
        }
    }

    /**
     * 显示预览
     */
    public void showRecordDialogForPreview(String path) {
        if (mRecordDialog != null) {
            mRecordDialog.startPreview(path);
        }
    }

    /**
     * 更新录制警告样式
     */
    public void updateRecordDialogWarn(String tip, int status) {
        if (mRecordDialog != null) {
            mRecordDialog.updateWarningStatus(tip,status);
        }
    }

    /**
     * 更新暂停样式
     */
    public void updateRecordDialogPause() {
        if (mRecordDialog != null) {
            mRecordDialog.updatePauseStatus();
        }
    }

    /**
     * 更新继续样式
     */
    public void updateRecordDialogResume() {
        if (mRecordDialog != null) {
            mRecordDialog.updateResumeStatus();
        }
    }

    /**
     * 关闭录制UI
     */
    public boolean dismissRecordDialog() {
        if (mRecordDialog != null) {
            mRecordDialog.finish();
            mRecordDialog = null;
            return true;
        }

        // Reached only when there is no record dialog, so if both exist a single call closes only
        // the record dialog; it returns true if either was closed.
        return dismissExpandDialog();
    }


    /**
     * 锁定ui位置
     */
    public void lockManualRecorderDialog() {
        // Repeated lock calls return early; only unLockManualRecorderDialog resets the flag.
        if (isLockPosition) {
            return;
        }
        isLockPosition = true;
        if (mRecordDialog != null && (!mRecordDialog.isFinishing())) {
            mRecordDialog.lockMove();
        }

        if (mExpandDialog != null && (!mExpandDialog.isFinishing())) {
            mExpandDialog.lockMove();
        }
    }

    /**
     * 解锁ui位置
     */
    public void unLockManualRecorderDialog() {
        isLockPosition = false;
        if (mRecordDialog != null && (!mRecordDialog.isFinishing())) {
            mRecordDialog.unLockMove();
        }

        if (mExpandDialog != null && (!mExpandDialog.isFinishing())) {
            mExpandDialog.unLockMove();
        }
    }

    /**
     * 设置位置
     *
     * @param x 范围 [0,1]
     * @param y 范围 [0,1]
     * @hide
     *
     */
    public void setRecorderPosition(float x, float y) {
        // Bounds are inclusive; x = 1.2 is logged and ignored, and NaN fails every comparison and
        // is rejected too.
        if (!(x >= 0 && x <= 1 && y >= 0 && y <= 1)) {
            LogUtil.e(TAG, "out of range, x : " + x + ",y : " + y);
            return;
        }

        if (mRecordDialog != null && (!mRecordDialog.isFinishing())) {
            mRecordDialog.setPosition(x, y);
        }

        if (mExpandDialog != null && (!mExpandDialog.isFinishing())) {
            mExpandDialog.setPosition(x, y);
        }
    }

    /**
     * 获取当前位置 没有显示中的窗口时为-1
     *
     * @return 当前位置
     * @hide
     */
    public PointF getRecorderCurPosition() {
        // The record dialog takes priority; the expand dialog's position is used only when no live
        // record dialog exists.
        if (mRecordDialog != null && (!mRecordDialog.isFinishing())) {
            return mRecordDialog.getCurCenterPositionPercent();
        }

        if (mExpandDialog != null && (!mExpandDialog.isFinishing())) {
            return mExpandDialog.getCurCenterPositionPercent();
        }

        // (-1, -1) marks that no dialog is showing.
        return new PointF(-1, -1);
    }

    /**
     * 设置管理器
     */
    public void SetRecordManager(IRecorderProtocol iRecorderProtocol) {
        // Affects only dialogs created after this call; dialogs already held keep the manager they
        // were given.
        mRecorderMgr = iRecorderProtocol;
    }

    /**
     * Get dialog
     */
    public RecordDialog getRecordDialog(){
        // May return null, or a dialog that is already finishing.
        return mRecordDialog;
    }
}

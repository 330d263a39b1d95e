/*
 * Floating panel built from the psr_expand_dialog layout, placed with initPosition(0f, 0.5f) like
 * RecordDialog. Both buttons act through the inherited mRecordMgr and skip their action when it is
 * null. Either way they still close the menu through SrpUIController. updateRedDot does its view
 * work inside runOnUIThread, and the view lookup happens each time it is called.
 */
package com.rallaria.pandora.srp.ui.dialog;

import android.content.Context;
import android.view.View;

import com.rallaria.pandora.srp.RecorderTypeMgr;
import com.rallaria.pandora.srp.ui.SrpUIController;
import com.rallaria.pandora.srp.ui.component.MovableClickFloatPanel;
import com.rallaria.pandora.srp.util.ResUtil;

/**
 * The record button's expanded menu: stop stops the recording; preview asks the game, through the
 * recorder's listener, to show the manual recording (TYPE_MANUAL, 0, "preview"). Either closes
 * the menu. A red dot shows while recording.
 */
public class ExpandDialog extends MovableClickFloatPanel {
    public ExpandDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(ResUtil.getLayoutId(getContext(), "psr_expand_dialog"));
        findViewById(ResUtil.getId(getContext(), "expand_stop")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecordMgr != null) {
                    mRecordMgr.stopRecord();
                }
                // The menu is closed even when there is no manager and nothing was stopped.
                SrpUIController.getInstance().dismissExpandDialog();
            }
        });
        findViewById(ResUtil.getId(getContext(), "expand_preview")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecordMgr != null) {
                    mRecordMgr.dispatchResult(RecorderTypeMgr.TYPE_MANUAL, 0, "preview");
                }
                SrpUIController.getInstance().dismissExpandDialog();
            }
        });
        initPosition(0f, 0.5f);
    }

    public void updateRedDot(final boolean show) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                View dot = findViewById(ResUtil.getId(getContext(), "expand_red_dot"));
                // If the layout has no red-dot view, the call does nothing.
                if (dot != null) {
                    dot.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}

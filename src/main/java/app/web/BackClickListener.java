package app.web;

import android.view.View;

import com.centauri.oversea.business.h5.CTIWebActivity;

/**
 * 返回按钮单击
 */
public final class BackClickListener implements View.OnClickListener {

    public final CTIWebActivity activity;

    public BackClickListener(CTIWebActivity activity) {
        this.activity = activity;
    }

    /**
     * Leaves page navigation to the activity's goBack.
     */
    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}

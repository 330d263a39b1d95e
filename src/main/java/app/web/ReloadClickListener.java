package app.web;

import android.text.TextUtils;
import android.view.View;

import com.centauri.api.StringBuilders;
import com.centauri.comm.CTILog;
import com.centauri.oversea.business.h5.CTIWebActivity;

/**
 * 重新加载按钮单击
 */
public final class ReloadClickListener implements View.OnClickListener {

    public final CTIWebActivity activity;

    public ReloadClickListener(CTIWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.webContainer.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the error view's space in the layout, unlike GONE.
        activity.errorView.setVisibility(View.INVISIBLE);
        // checkUrl decides the source: a non-empty result loads activity.url, and an empty one
        // falls back to payChannel.getUrl(), which requires payChannel to be set.
        if (!TextUtils.isEmpty(CTIWebActivity.checkUrl(activity, activity.url))) {
            CTILog.d("CTIWebActivity", StringBuilders.of("loadUrl url: ").append(activity.url).toString());
            activity.webView.loadUrl(activity.url);
        } else {
            activity.getApplicationContext();
            CTILog.d("CTIWebActivity", StringBuilders.of("loadUrl url: ").append(activity.payChannel.getUrl()).toString());
            activity.getApplicationContext();
            activity.webView.loadUrl(activity.payChannel.getUrl());
        }
    }
}

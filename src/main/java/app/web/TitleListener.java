package app.web;

import android.text.TextUtils;
import android.view.View;

import com.centauri.oversea.business.h5.CTIWebActivity;
import com.centauri.oversea.business.h5.webview.MWebView;

/**
 * 设置标题
 */
public final class TitleListener implements MWebView.OnTitleListener {

    public final CTIWebActivity activity;

    public TitleListener(CTIWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showPageTitle(String title) {
        // Shows the page and hides the error view whenever a title arrives, keeping the current
        // title if the new one is empty.
        activity.webContainer.setVisibility(View.VISIBLE);
        activity.errorView.setVisibility(View.GONE);
        activity.loadingView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(title)) {
            activity.titleView.setText(title);
        }
    }

}

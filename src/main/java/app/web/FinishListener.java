package app.web;

import android.util.Log;

import com.centauri.oversea.business.h5.CTIWebActivity;
import com.centauri.oversea.business.h5.WebResultHandler;
import com.centauri.oversea.business.h5.webview.MWebView;

/**
 * 当结果返回时触发关闭
 */
public final class FinishListener implements MWebView.OnResultListener {

    public final CTIWebActivity activity;

    public FinishListener(CTIWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void finishWithCode(int retCode) {
        Log.d("CTIWebActivity", "retCode: " + retCode);

        // With a pay channel, the channel is reset and the page's code is passed on; without one,
        // -1 is reported instead, so retCode 0 becomes -1.
        if (activity.payChannel != null) {
            WebResultHandler delegate = activity.resultHandler;
            int requestId = activity.requestCode;
            Integer retCodeObj = retCode;
            activity.payChannel.reset();
            delegate.handleResult(requestId, retCodeObj, "");
        } else {
            WebResultHandler delegate = activity.resultHandler;
            int requestId = activity.requestCode;
            Integer retCodeObj = -1;
            delegate.handleResult(requestId, retCodeObj, "");
        }
        activity.finish();
    }
}

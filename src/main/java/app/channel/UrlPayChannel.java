package app.channel;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * URL 计费渠道
 */
public final class UrlPayChannel extends PayChannel {
    public String url;
    public boolean succeeded;

    public UrlPayChannel() {
        super();
        url = "";
        succeeded = false;
    }

    @Override
    public int getCode() {
        return succeeded ? 0 : 9;
    }

    @Override
    public void reset() {

    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void handleResponse(Map<String, String> msgMap) {
        // The cast requires callers to pass a HashMap; any other Map type throws
        // ClassCastException here.
        HashMap<String, String> params = (HashMap<String, String>) msgMap;
        if ("response".equals(params.get("action"))) {
            boolean success = "success".equals(params.get("status"));
            // Once succeeded is true, later failure responses do not clear it.
            if (!succeeded && success) {
                succeeded = true;
            }
        }
    }

    @Override
    public void onMessage(String message) {
        if (!TextUtils.isEmpty(message)) {

        }
    }
}

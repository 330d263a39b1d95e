/*
 * Carries the result of one chain run. isSuccess requires status 200, a non-empty body and no
 * error. RequestChain reads and clears stopChain, and AsyncDispatch sets cancelled.
 */
package app.net;

import android.text.TextUtils;

public final class HttpResponse {

    public HttpRequest request;
    public String body;
    public Exception error = null;

    public int statusCode = -1;

    public boolean stopChain = false;
    public boolean cancelled = false;

    public Object tag;


    public final void setRequest(HttpRequest request) {
        this.request = request;
    }


    public final boolean isSuccess() {
        return statusCode == 200 && !TextUtils.isEmpty(body) && error == null;
    }
}

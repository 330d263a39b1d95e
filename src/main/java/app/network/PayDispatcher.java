/*
 * Dispatcher that hands chain events and completion straight to the HttpRequest itself. A null
 * request is ignored for events.
 */
package app.network;

import app.net.HttpRequest;
import app.net.HttpResponse;

public final class PayDispatcher extends BaseDispatcher {

    /**
     * @param type   事件类型
     * @param result 本次请求返回的结果数据描述
     */
    @Override
    public final void dispatchEvent(final int type, final int progress, final HttpRequest request, final HttpResponse result) {
        if (request == null) {
            return;
        }
        // hand the event to the request itself
        request.onEvent(type, progress, request);
    }


    @Override
    public final void onComplete(HttpRequest request, HttpResponse result) {
        request.getClass();
    }


    @Override
    public final void onFinish(HttpRequest request) {
        // The request owns its own finish handling.
        request.onFinish();
    }

}

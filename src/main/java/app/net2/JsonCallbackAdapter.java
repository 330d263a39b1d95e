/*
 * Converts transport results into the string-and-code calls of an ICTINetCallBack, and labels each
 * call with the tag given at construction. A success whose code is 0 and that carries JSON content
 * is wrapped in a response envelope. Any other success, and every failure, becomes an error call,
 * and a stop becomes a stop call.
 */
package app.net2;

import com.centauri.oversea.api.ICTINetCallBack;

import transport.NetResult;
import transport.ResultListener;
import response.JsonContentResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts ResultListener to ICTINetCallBack.
 */
public final class JsonCallbackAdapter implements ResultListener {
    public final Observable manager;
    public final ICTINetCallBack callback;
    public final String requestTag;

    public JsonCallbackAdapter(Observable manager, ICTINetCallBack callback, String requestTag) {
        this.manager = manager;
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public final void onSuccess(NetResult result) {
        Observable.logResult(manager, result, "Succ");
        // A success with a nonzero code, or one without JSON content, is reported as an error with
        // that code and message.
        if (result.code == 0 && result instanceof JsonContentResult) {
            JSONObject response = new JSONObject();
            // If the content does not parse, the stack trace is printed and the envelope is still
            // sent, holding only ret and err_code.
            try {
                response.put("ret", 0);
                response.put("err_code", "0");
                response.put("msg", new JSONObject(((JsonContentResult) result).content));
            } catch (JSONException error) {
                error.printStackTrace();
            }
            if (callback != null) {
                callback.CentauriNetFinish(requestTag, response.toString());
            }
        } else if (callback != null) {
            callback.CentauriNetError(requestTag, result.code, result.message);
        }
    }

    @Override
    public final void onFailure(NetResult result) {
        Observable.logResult(manager, result, "Fail");
        if (callback != null) {
            callback.CentauriNetError(requestTag, result.code, result.message);
        }
    }

    @Override
    public final void onStop(NetResult result) {
        Observable.logResult(manager, result, "Stop");
        if (callback != null) {
            callback.CentauriNetStop(requestTag);
        }
    }
}

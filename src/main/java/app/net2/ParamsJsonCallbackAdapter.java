/*
 * Converts transport results into ICTINetCallBack calls, accepting any ContentResult and logging
 * with net-prefixed labels. Success reports use the tag given at construction. Failure and stop
 * reports read the tag from the request params carried on the result, so those two paths depend on
 * the result's params and not on this object's field.
 */
package app.net2;

import com.centauri.oversea.api.ICTINetCallBack;

import transport.NetResult;
import transport.ResultListener;
import response.ContentResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts results to ICTINetCallBack; on failure and stop the tag comes from the request params.
 */
public final class ParamsJsonCallbackAdapter implements ResultListener {
    public final Observable manager;
    public final ICTINetCallBack callback;
    public final String requestTag;

    public ParamsJsonCallbackAdapter(Observable manager, ICTINetCallBack callback, String requestTag) {
        this.manager = manager;
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public final void onSuccess(NetResult result) {
        Observable.logResult(manager, result, "netSucc");
        // Code 0 with content yields an envelope of ret 0, err_code "0" and the parsed content
        // under msg, and otherwise the success is reported as an error.
        if (result.code == 0 && result instanceof ContentResult) {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
                response.put("err_code", "0");
                response.put("msg", new JSONObject(((ContentResult) result).content));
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
        Observable.logResult(manager, result, "netFail");
        if (callback != null) {
            // When a callback is set, this cast requires result.params to be a NetRequestParams;
            // any other type throws ClassCastException here, and a null params fails on the field
            // read.
            NetRequestParams params = (NetRequestParams) result.params;
            callback.CentauriNetError(params.requestTag, result.code, result.message);
        }
    }

    @Override
    public final void onStop(NetResult result) {
        Observable.logResult(manager, result, "netStop");
        if (callback != null) {
            NetRequestParams params = (NetRequestParams) result.params;
            callback.CentauriNetStop(params.requestTag);
        }
    }
}

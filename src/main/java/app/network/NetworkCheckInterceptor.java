/*
 * Request interceptor with two modes. Mode 0 runs before a request: when there is no available
 * network, it replaces the response with a synthetic 20006 error flagged stopChain. Any other mode
 * runs after a response: when the JSON body reports a key error, it clears the stored keys for the
 * request's sign and order index and re-sends retryable requests through the PayClient. The client
 * supplies the context, key store and synchronous execute for both paths.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.net.HttpRequest;
import app.net.HttpResponse;
import app.net.RequestExecutor;
import app.net2.RetryableRequest;

import com.centauri.comm.CTILog;
import com.centauri.oversea.newapi.CTIPayNewAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  开始请求拦截器  网络状态检测，未连接网络时返回一个http结果来阻止请求
 *
 *  结束请求拦截器  接口已更换密钥，则自动获取密钥，并重新发起请求
 */
public final class NetworkCheckInterceptor implements RequestExecutor {

    /* type[0-开始，1-结束] */
    public final int mode;
    /**
     * A null client disables both modes, and the response passes through unchanged.
     */
    public PayClient client;

    public NetworkCheckInterceptor(PayClient client, int mode) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final HttpResponse intercept(HttpRequest request, HttpResponse result) {
        // True means no usable network was found.
        boolean intoNext = false;
        if (mode == 0) {
            final PayClient client = this.client;
            if (client != null) {
                final Context context = client.context;
                // Without a context no check is made, so the request proceeds as if connected.
                if (context != null) {
                    final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (manager != null) {
                        final NetworkInfo info = manager.getActiveNetworkInfo();
                        if (info == null || !info.isAvailable()) {
                            intoNext = true;
                        }
                    } else {
                        // A missing ConnectivityManager is treated the same as no network.
                        intoNext = true;
                    }

                    // 如果没网络，直接返回预设的数据
                    if (intoNext) {
                        result = HttpResponseResult.createErrorResponse(20006, "The network is not connected, please check");
                        result.stopChain = true;
                    }
                }
            }
        } else if (request != null && (request instanceof PayRequest)) {
            final PayRequest payRequest = (PayRequest) request;
            // 密钥过期重新获取
            if (result != null && !TextUtils.isEmpty(result.body)) {
                try {
                    // A body that is not a JSON object throws JSONException; it is caught, and the
                    // original response is returned unchanged.
                    final boolean needChangeKey = needsKeyRefresh(result.body);

                    if (needChangeKey) {
                        CTILog.i("APEndGetKeyInterceptor", "NeedChangeKey|" + result.body);

                        final PayClient httpEngine = client;
                        if (httpEngine != null) {
                            final String orderIndex = payRequest.getOrderIndex();
                            final String sign = payRequest.getSign();

                            // Clearing uses the API singleton's application context, not
                            // client.context.
                            httpEngine.cryptoStore.clearKeys(CTIPayNewAPI.singleton().getApplicationContext(), sign, orderIndex);
                        }
                        // Only retryable requests are re-sent, synchronously, through the client,
                        // and their response replaces the original.
                        if (payRequest instanceof RetryableRequest && httpEngine != null) {
                            ((RetryableRequest) payRequest).prepareRetry();
                            result = httpEngine.execute(payRequest);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * body判断
     * @param body
     * @return true 需要刷新key为true
     * @throws JSONException
     */
    public final boolean needsKeyRefresh(String body) throws JSONException {
        // Trace: {"order":{"ret":1094}} returns true, {"info":{"ret":0}} returns false, and a
        // section whose "ret" is absent reads as 0. A listed key whose value is not an object
        // makes getJSONObject throw, and the caller catches that.
        JSONObject jsonObject = new JSONObject(body);
        String[] keys = new String[] {"order", "provide", "get_ip", "get_key", "info"};
        for (int i = 0; i < keys.length; i++) {
            if (jsonObject.has(keys[i])) {
                int ret = jsonObject.getJSONObject(keys[i]).optInt("ret");
                if (ret == 1094 || ret == 1099) {
                    return true;
                }
            }
        }
        return false;
    }
}

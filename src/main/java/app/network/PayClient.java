/*
 * Holds the shared state for payment requests: the context, an HttpConfig whose thread pool runs
 * calls, and a SecureKeyStore for per-order crypto keys. enqueue runs a request asynchronously,
 * and execute runs one synchronously. refreshCryptoKeys makes sure the secret, key and time value
 * for a sign/order index are in memory, restoring them from preferences or clearing them when
 * incomplete.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import app.crypto.CryptoUtil;
import app.net.HttpCall;
import app.net.HttpConfig;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.net.ThreadPoolHolder;
import app.secure.SecureKeyStore;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PayClient {

    public Context context;
    public boolean enabled;

    public final SecureKeyStore cryptoStore;

    public final HttpConfig requestManager;

    public String appId;
    public String channel;
    public PaySession session;
    public PayConfig config;
    /**
     * Starts false and is only initialised here.
     */
    public AtomicBoolean running;

    public PayClient(CryptoUtil cryptoUtil) {
        running = new AtomicBoolean(false);
        enabled = true;
        requestManager = new HttpConfig();
        cryptoStore = new SecureKeyStore();
    }

    /**
     * 异步请求data
     * @param request 请求体
     * @param result 事件监听
     */
    public final void enqueue(PayRequest request, NetResult result) {
        // The request is attached to the result before dispatch, so the listener can tell which
        // request finished.
        result.request = request;
        HttpCall call = new HttpCall(requestManager, request);
        ThreadPoolHolder threadPool = requestManager.threadPool;
        // With no thread pool the call is never run and the listener is never invoked.
        if (threadPool != null) {
            HttpCall.AsyncCall asyncCall = call.new AsyncCall(result, false);
            // Submission is serialised on the pool object, so concurrent enqueue calls hand work
            // to the executor one at a time.
            synchronized (threadPool) {
                threadPool.executor.execute(asyncCall);
            }
        }
    }

    public final HttpResponse execute(PayRequest request) {
        // Blocks the calling thread until the response is available.
        return new HttpCall(requestManager, request).execute(true);
    }

    /**
     *
     * @param httpRequest 请求
     */
    public final void validate(HttpRequest httpRequest) {
        if (httpRequest == null) {
            return;
        }
        if (!(httpRequest instanceof PayRequest)) {
            return;
        }
        PayRequest request = (PayRequest) httpRequest;
    }

    /**
     * Returns true only when the stored key material for this sign/order index was incomplete and
     * has been cleared, meaning keys must be fetched again. Returns false when an input is empty,
     * the in-memory cache is complete, or the values were restored from preferences.
     */
    public final boolean refreshCryptoKeys(Context context, String sign, String orderIndex) {
        String secret = null;
        boolean refresh = false;
        String key = null;
        String value = null;
        String encryKey;

        // Empty sign, empty order index or a null context returns false without touching the
        // store.
        if (!TextUtils.isEmpty(orderIndex) && !TextUtils.isEmpty(sign) && context != null && !TextUtils.isEmpty("4.06.151")) {
            secret = cryptoStore.getSecret(sign, orderIndex);
            key = cryptoStore.getCryptKey(sign, orderIndex);
            value = cryptoStore.getTimeValue(sign, orderIndex);
            // If all three values are already cached in memory, nothing else runs.
            if (TextUtils.isEmpty(secret) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                secret = cryptoStore.loadSecret(context, sign, orderIndex);
                encryKey = "";
                if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(orderIndex) && !TextUtils.isEmpty("4.06.151")) {
                    String loadedSecret = cryptoStore.loadSecret(context, sign, orderIndex);
                    if (!TextUtils.isEmpty(loadedSecret)) {
                        String param = "";
                        try {
                            // For example, orderIndex "3" and sign "ab" read the preference
                            // "4.06.151_3_ab_CryptEncodeKey". Read failures are swallowed and
                            // leave the value empty.
                            param = SecureKeyStore.getPref(context, "4.06.151_" + orderIndex + "_" + sign + "_CryptEncodeKey");
                        } catch (Exception e) {
                        }

                        if (TextUtils.isEmpty(param)) {
                            encryKey = "";
                        } else {
                            // The stored key is kept encrypted and is decrypted with the persisted
                            // secret; an empty result is normalised to "".
                            encryKey = CryptoUtil.decrypt(param, loadedSecret);
                        }

                        if (TextUtils.isEmpty(encryKey)) {
                            encryKey = "";
                        }
                    }
                }

                value = "";
                if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(orderIndex) && !TextUtils.isEmpty("4.06.151")) {
                    try {
                        // The time value uses the same key pattern with the suffix
                        // "_CryptEncodeKeyTime".
                        value = SecureKeyStore.getPref(context, "4.06.151_" + orderIndex + "_" + sign + "_CryptEncodeKeyTime");
                    } catch (Exception e) {
                    }
                }
                // One missing piece invalidates the whole set, so the keys are cleared rather than
                // partly restored.
                if (TextUtils.isEmpty(secret) || TextUtils.isEmpty(encryKey) || TextUtils.isEmpty(value)) {
                    cryptoStore.clearKeys(context, sign, orderIndex);
                    refresh = true;
                }else {
                    // All three values are present, so they are put back into the in-memory cache
                    // for the next lookup.
                    key = encryKey;
                    cryptoStore.putSecret(sign, orderIndex, secret);
                    cryptoStore.putCryptKey(sign, orderIndex, key);
                    cryptoStore.putTimeValue(sign, orderIndex, value);
                }
            }
        }
        return refresh;
    }
}

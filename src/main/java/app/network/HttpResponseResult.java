/*
 * Converts an HttpResponse into a numeric errorCode and a user-facing resultMessage. A successful
 * response has its body parsed as JSON, and the body's "ret" and "msg" are copied; parse problems
 * map to -101, -102 or -103. A failed response that carries an exception gets a 2000x code from
 * the exception type. For HTTPS requests, the cause chain is then walked to refine that code to
 * 20100 (device clock), 20102 (wifi proxy) or 20101, and on slower mobile networks
 * CryptoUtil.handleNetworkError is called. createErrorResponse builds a response whose body has
 * the same ret/msg shape that the success path reads.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.crypto.CryptoUtil;
import app.net.HttpRequest;
import app.net.HttpResponse;

import com.centauri.api.StringBuilderUtil;
import com.centauri.comm.CTILog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateNotYetValidException;

import javax.security.cert.CertificateExpiredException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both public fields are filled only by the constructor, and callers read them afterwards.
 */
public final class HttpResponseResult {

    public String resultMessage;
    public int errorCode;

    public HttpResponseResult(Context context, HttpResponse result) {
        // These defaults survive whenever no branch below overwrites them: a null context, or a
        // non-success response with status 200 and a non-empty body.
        errorCode = -1;
        resultMessage = "default_resultMsg";
        if (result.isSuccess()) {
            // A bare fragment such as "ret":"0","msg":"ok" becomes {"ret":"0","msg":"ok"}. A body
            // with only one of the braces is left as is and will fail to parse. The wrapped text
            // is written back into result.body, so later readers of the response see it too.
            if (!TextUtils.isEmpty(result.body) && !result.body.startsWith("{") && !result.body.endsWith("}"))
                result.body = StringBuilderUtil.newBuilder("{").append(result.body).append("}").toString();
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result.body);
            } catch (JSONException e) {
                e.printStackTrace();
                // Any body that is not a JSON object ends here with -101.
                errorCode = -101;
                resultMessage = "The system is busy, please try again later";
                return;
            }
            // optString gives "" when "ret" is missing, which sends control past this block to the
            // -102 case.
            final String ret = jsonObj.optString("ret");
            if (!TextUtils.isEmpty(ret)) {
                try {
                    // For example, "ret":"0" gives errorCode 0, and "ret":"abc" falls into the
                    // -103 case. Whatever the value, the server's own "msg" becomes the message,
                    // or "" if it is absent.
                    errorCode = Integer.parseInt(ret);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    errorCode = -103;
                    resultMessage = "The system is busy, please try again later";
                    return;
                }
                resultMessage = jsonObj.optString("msg");
                return;
            }
            errorCode = -102;
            resultMessage = "The system is busy, please try again later";
            return;
        } else {
            // Failure path: an exception takes precedence over the status code, and the block
            // always returns.
            if (result.error != null) {
                HttpRequest request = result.request;

                // Returning here leaves errorCode at -1, because no classification runs without a
                // context.
                if (context == null) {
                    CTILog.e("CTIHttpResponse", "http-core, context null!");
                    return;
                }
                // Both timeout types are IOExceptions, so they must be tested before the generic
                // IOException branch, or they would be reported as 20005.
                if (result.error instanceof ConnectTimeoutException) {
                    errorCode = 20001;
                    resultMessage = "Network connection timed out, please check the network";
                } else if (result.error instanceof SocketTimeoutException) {
                    errorCode = 20002;
                    resultMessage = "The network response timed out, please check the network";
                } else if (result.error instanceof IOException) {
                    errorCode = 20005;
                    resultMessage = "The network connection is abnormal, please check the network";
                } else {
                    errorCode = 20000;
                    resultMessage = "Network error, please try again later";
                }

                // Only HTTPS requests get the cause-chain analysis; plain HTTP keeps the 2000x
                // code chosen above.
                if (request != null && request.isHttps()) {//https
                    Throwable throwable = result.error;
                    String errorStr;
                    // Each level of the cause chain, outermost first, can overwrite errorCode. The
                    // value left after the innermost cause is the one callers see.
                    while (throwable != null) {
                        errorStr = throwable.toString();

                        // Certificate validity exceptions are read as a wrong device clock and set
                        // 20100.
                        if (throwable instanceof CertificateExpiredException
                                || throwable instanceof CertificateNotYetValidException) {
                            errorCode = 20100;
                            resultMessage = StringBuilderUtil.newBuilder("Your device system time is incorrect, please change it").append(formatErrorCode(errorCode)).toString();
                        } else if (!TextUtils.isEmpty(errorStr)) {
                            // When no typed exception is found, clock problems are recognised from
                            // the exception text instead.
                            if (errorStr.contains("validation time") && errorStr.contains("current time")
                                    || errorStr.contains("GMT") && errorStr.contains("compared to")) {

                                errorCode = 20100;
                                resultMessage = StringBuilderUtil.newBuilder("Your device system time is incorrect, please change it").append(formatErrorCode(errorCode)).toString();

                            } else if (errorStr.contains("Could not validate certificate")) {
                                // Local time in seconds is compared with a fixed threshold. A
                                // clock earlier than that threshold makes a certificate validation
                                // failure count as a wrong device time; otherwise the code is left
                                // unchanged.
                                long localTime = System.currentTimeMillis() / 1000;
                                if (localTime > 0 && 1451577600 > localTime) {
                                    errorCode = 20100;
                                    resultMessage = StringBuilderUtil.newBuilder("Your device system time is incorrect, please change it").append(formatErrorCode(errorCode)).toString();
                                }
                            }
                        }

                        // A non-empty default proxy host is used further down as the sign that a
                        // proxy is configured.
                        String host = Proxy.getDefaultHost();
                        // Connectivity is queried afresh for every cause in the chain. Each query
                        // swallows its own exceptions, so a failing system service just leaves the
                        // flag false.
                        boolean connected = false;
                        try {
                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                            connected = info != null && info.isConnected();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (connected) {
                            boolean wifi = false;
                            try {
                                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                                // Wifi is recognised by the network type name, compared
                                // case-insensitively.
                                wifi = info != null && info.isConnected() && "WIFI".equalsIgnoreCase(info.getTypeName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (wifi) {
                                // an untrusted certificate behind a wifi proxy points at the proxy
                                if (!TextUtils.isEmpty(host) && throwable.toString().contains("Trust anchor for certification path not found")) {
                                    errorCode = 20102;
                                    resultMessage = StringBuilderUtil.newBuilder("Your wifi has a proxy set up, please change it").append(formatErrorCode(errorCode)).toString();
                                }
                            } else {
                                try {
                                    // 4G and 3G mobile networks are left alone
                                    boolean highSpeedMobile = false;
                                    // LTE counts as fast mobile and skips the network-error
                                    // handler.
                                    try {
                                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                                        if (info != null && info.isConnected() && "MOBILE".equalsIgnoreCase(info.getTypeName())) {
                                            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                                            highSpeedMobile = telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (!highSpeedMobile) {
                                        // The listed 3G types also count as fast. Any other mobile
                                        // type, or a connected non-wifi, non-mobile network, stays
                                        // slow.
                                        try {
                                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                                            if (info != null && info.isConnected() && "MOBILE".equalsIgnoreCase(info.getTypeName())) {
                                                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                                                int networkType = telephonyManager.getNetworkType();
                                                switch (networkType) {
                                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                                        highSpeedMobile = true;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (!highSpeedMobile) {
                                        // It runs once per cause level that reaches this point, so
                                        // a chain with several causes can call it several times.
                                        CryptoUtil.handleNetworkError(context);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Timeouts and unknown hosts keep the code from above. Any other cause
                        // sets 20101, unless a 20100 or 20102 was found in the chain.
                        if (throwable instanceof ConnectTimeoutException
                                || throwable instanceof SocketTimeoutException
                                || throwable instanceof UnknownHostException) {

                        } else if (errorCode != 20100 && errorCode != 20102) {
                            // Trace: an outer SSL exception first gets 20101 here, from the 20005
                            // set above. If its cause is a certificate-expired exception, that
                            // inner level sets 20100, and the check then keeps it. A 20100 found
                            // at an outer level likewise survives all inner levels.
                            errorCode = 20101;
                            resultMessage = StringBuilderUtil.newBuilder("The system is busy, please try again later").append(formatErrorCode(errorCode)).toString();
                        }

                        // A null cause ends the loop.
                        throwable = throwable.getCause();
                    }
                }
                return;
            }
            // No exception: only the status code and body are left to judge. errorCode stays -1 in
            // every branch below.
            if (result.statusCode == 200) {
                if (!TextUtils.isEmpty(result.body))
                    return;
                resultMessage = "Network connection returns empty results, please try again later";
            } else {
                // For example, status 503 gives "Network error (error code503)".
                resultMessage = StringBuilderUtil.newBuilder("Network error (error code").append(result.statusCode).append(")").toString();
            }
        }
    }

    /**
     * For example, (20006, "No net") gives the body {"ret": "20006", "msg":"No net"}, with status
     * 100 and no error. That body parses back to the same code and message in the success path.
     */
    public static HttpResponse createErrorResponse(int errorCode, String errorMsg) {
        final HttpResponse httpResult = new HttpResponse();
        httpResult.error = null;
        httpResult.statusCode = 100;
        httpResult.body = "{\"ret\": \"" + errorCode + "\", \"msg\":\"" + errorMsg + "\"}";
        return httpResult;
    }

    /**
     * For example, 20100 gives "(100-100-20100)", which is appended to messages so the code stays
     * visible to the user.
     */
    public static String formatErrorCode(int moduleCode) {
        final StringBuilder sb = new StringBuilder();
        sb.append("(100-100-");
        sb.append(moduleCode);
        sb.append(")");
        return sb.toString();
    }

}

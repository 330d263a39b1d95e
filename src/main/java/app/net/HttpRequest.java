/*
 * Describes one HTTP request: method, endpoint, headers, query parameters, TLS hooks, timing and
 * retry counters, and a cancel flag. buildUrl joins the endpoint parts and appends
 * buildQueryString's output for GET only. The onProgress and onFinish hooks are empty here and the
 * class is not final, so subclasses can override them.
 */
package app.net;

import android.text.TextUtils;

import app.util.IpValidator;

import com.centauri.comm.CTILog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequest {

    public SSLSocketFactory sslSocketFactory;
    public HostnameVerifier hostnameVerifier;

    public long startTimeMs = 0;
    public long endTimeMs = 0;
    /**
     * The value -1 marks the byte times as not yet recorded, and resetTimes restores it.
     */
    public long firstByteMs = -1;
    public long lastByteMs = -1;

    public int retryCount = 0;
    public boolean finished = false;
    /**
     * Read through isCancelled; AsyncDispatch copies it into the response after the chain has run.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    public String method = "POST";

    public HashMap<String, String> headers = new HashMap<>();
    public HashMap<String, String> params = new HashMap<>();

    public Endpoint endpoint;

    public int connectAttempts = 0;
    public int redirectCount = 0;


    public final boolean isGet() {
        return "GET".equals(method);
    }

    public final boolean isPost() {
        return "POST".equals(method);
    }

    public final boolean isHttps() {
        return endpoint != null && "https".equals(endpoint.scheme);
    }

    public final String getHost() {
        return endpoint != null ? endpoint.host : "";
    }

    public final String getPath() {
        return endpoint != null ? endpoint.path : "";
    }

    public final void setEndpoint(Endpoint inEndpoint) {
        this.endpoint = inEndpoint;
    }

    public final void addHeader(String name, String value) {
        if (!TextUtils.isEmpty(name) && value != null) {
            headers.put(name, value);
        }
    }

    /**
     * Removes the header only when its stored value equals the given value; otherwise the map is
     * left unchanged.
     */
    public final void removeHeader(String name, String value) {
        String header;

        if (TextUtils.isEmpty(name)) {
            return;
        } else if (value == null) {
            return;
        }

        header = headers.get(name);
        if (header == null) {
            return;
        }

        if (value.equals(header)) {
            headers.remove(name);
        }
    }

    /**
     * Null values are stored as given; only an empty name is ignored.
     */
    public final void addParam(String name, String value) {
        if(!TextUtils.isEmpty(name)) {
            params.put(name, value);
        }
    }

    public final boolean hasParams() {
        if (params.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns "" for an empty name or a missing key, but a key stored with a null value returns
     * null.
     */
    public final String getParam(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        } else if (!params.containsKey(name)) {
            return "";
        }
        return params.get(name);
    }

    /**
     * Joins entries as key=value pairs separated by '&', without URL encoding and in HashMap
     * order, so {a=1, b=2} gives "a=1&b=2" or "b=2&a=1".
     */
    public final String buildQueryString() {
        StringBuilder queryString;

        if (params.size() <= 0) {
            return "";
        }

        queryString = new StringBuilder("");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            queryString.append(entry.getKey());
            queryString.append("=");
            queryString.append( entry.getValue());
            queryString.append("&");
        }

        // Drops the trailing '&' that the loop leaves behind.
        if (queryString.length() > 0) {
            queryString.deleteCharAt(queryString.length() - 1);
        }

        String result = queryString.toString();
        // parameter values may carry session tokens, so only the count is logged
        CTILog.d("Request", "constructAllParams, count = " + params.size());
        return result;
    }

    public final String buildUrl() {
        if (this.endpoint == null) {
            return "";
        }

        StringBuilder inUrl = new StringBuilder();
        if ("http".equals(endpoint.scheme)) {
            inUrl.append("http://");
        } else if ("https".equals(endpoint.scheme)) {
            inUrl.append("https://");
        }

        if (!TextUtils.isEmpty(endpoint.host)) {
            // A host such as ::1 becomes [::1] when IpValidator accepts it as IPv6.
            if (IpValidator.isValidIpv6(endpoint.host)) {
               String ipv6 = "[" + endpoint.host + "]";
               inUrl.append(ipv6);
            } else {
                inUrl.append(endpoint.host);
            }
        }

        if (!TextUtils.isEmpty(null)) {
            inUrl.append(":").append((Object) null);
        }

        if (!TextUtils.isEmpty(endpoint.path)) {
            // Strips one leading slash and writes the result back into the endpoint, so later
            // calls see the trimmed path; the slash is then added back once.
            if (endpoint.path.startsWith("/")) {
                endpoint.path = endpoint.path.substring(1, endpoint.path.length());
            }

            inUrl.append("/");
            inUrl.append(endpoint.path);
        }

        String request = inUrl.toString();
        if ("GET".equals(this.method) && this.hasParams()) {
            request = request + "?" + this.buildQueryString();
        }

        return request;
    }

    public final boolean isIpv6Host() {
        if (endpoint == null || TextUtils.isEmpty(endpoint.host)) {
            return false;
        }

        return IpValidator.isValidIpv6(endpoint.host);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public void onProgress(int size, int progress, HttpRequest request) {}

    public void onFinish() {}

    public final void resetTimes() {
        this.firstByteMs = -1;
        this.lastByteMs = -1;
    }

}

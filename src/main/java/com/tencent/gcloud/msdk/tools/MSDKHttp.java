/*
 * Wraps HttpURLConnection for blocking GET and POST calls and a one-off IPv6 reachability probe.
 * HttpGet and HttpPost both build their connection through GetHttpUrlConnection. That method reads
 * timeout and cache options from a JSON param string and request headers from a JSON headers
 * string. The two callers then read the whole body, but only on HTTP 200. MakeResponseResult packs
 * every outcome into a ResponseResult holding a library code (0 when a response arrived, -1 for an
 * empty url, -2 on any exception), the HTTP status, and the body bytes or null.
 */
package com.tencent.gcloud.msdk.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class MSDKHttp {

    // HTTP错误码的定义
    private static final int HTTP_ERROR_CODE_PARAMS     =     -1;
    private static final int HTTP_ERROR_CODE_EXCEPTION  =     -2;

    // Http 方法定义
    private static final String HTTP_METHOD_POST        =     "POST";
    private static final String HTTP_METHOD_GET         =     "GET";

    // Http 超时时间
    private static final String HTTP_KEY_READ_TIMEOUT       =     "left_timeout";
    private static final String MSDK_HTTP_TIMEOUT_KEY       =     HTTP_KEY_READ_TIMEOUT;

    // 是否使用缓存
    private static final String HTTP_KEY_USE_CACHE          =     "useCache";

    // 默认读缓存的大小
    private static final int      HTTP_READ_BUFFER_DEFAULT  =     3 * 1024;

    /**
     * 通过IPV6地址发起HTTPS请求的方式
     */
    public static boolean IpV6Connect(final String domainName, String ipv6) throws Exception {
        MSDKLog.d("android http check ipv6 connection domain: " + domainName + ", ipv6: " + ipv6);

        boolean ret = false;
        // An IPv6 literal must be bracketed inside a URL; the Host header below names the real
        // domain so the server can route the request.
        String httpsUrlStr = "https://[" + ipv6 + "]/common/pingv6";

        HttpsURLConnection https = (HttpsURLConnection)(new URL(httpsUrlStr).openConnection());
        https.setRequestProperty("HOST", domainName);

        // The certificate is checked against domainName instead of the bracketed IP in the URL,
        // which would not match a certificate issued for the domain.
        HostnameVerifier hnVerifier = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                MSDKLog.d("HttpsURLConnection.getDefaultHostnameVerifier");
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(domainName, session);
            }
        };

        https.setHostnameVerifier(hnVerifier);
        https.setConnectTimeout(10 * 1000);
        https.setRequestMethod(HTTP_METHOD_GET);
        https.connect();

        // Any connection or TLS failure propagates to the caller as an exception; only status 200
        // yields true.
        int resCode = https.getResponseCode();
        if (resCode == 200) {
            ret = true;
        }
        return ret;
    }

    /**
     * HttpGet 请求的方法, 返回值:
     * 1. Lib响应码
     * 2. HTTP的响应码
     * 3. 响应数据
     */
    public static ResponseResult HttpGet(final String reqUrl, final String headers, final String param) {
        ResponseResult res = null;

        byte[] resData = null;
        int resStatus = -1;
        InputStream in = null;

        try {
            // An empty url returns (-1, -1, null) before any connection is opened.
            if (reqUrl == null || reqUrl.isEmpty()) {
                MSDKLog.e("[MSDK HTTP] invalid parameter, url is empty");
                return MakeResponseResult(HTTP_ERROR_CODE_PARAMS, HTTP_ERROR_CODE_PARAMS, null);
            }

            // 组装http的连接信息
            HttpURLConnection connection = GetHttpUrlConnection(reqUrl, HTTP_METHOD_GET, headers, param);

            // 开始连接
            connection.connect();

            resStatus = connection.getResponseCode();

            // The body is read only for status 200; any other status, e.g. 404, yields (0, 404,
            // null), so callers must check httpCode and not just libCode.
            if (resStatus == 200) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                in = connection.getInputStream();
                byte[] buf = new byte[HTTP_READ_BUFFER_DEFAULT];
                int len = 0;

                // Reads to end of stream in 3 KB chunks, collecting them in memory, so the whole
                // body is held at once.
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    buffer.write(buf, 0, len);
                }

                resData = buffer.toByteArray();
            }
            res = MakeResponseResult(0, resStatus, resData);

        } catch (Exception ex) {
            MSDKLog.e(ex.getMessage());

            // String.valueOf turns a null exception message into the text "null", so an exception
            // result always carries some bytes for the caller to log.
            res = MakeResponseResult(HTTP_ERROR_CODE_EXCEPTION, HTTP_ERROR_CODE_EXCEPTION, String.valueOf(ex.getMessage()).getBytes());
        } finally {
            // Only the input stream is closed; it stays null when the status was not 200 or the
            // exception came before reading.
            if(in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    MSDKLog.e(ex.getMessage());
                }
            }
        }

        return res;
    }

    /**
     * HttpPost 请求的方法, 返回值:
     * 1. Lib响应码
     * 2. HTTP的响应码
     * 3. 响应数据
     */
    public static ResponseResult HttpPost(final String reqUrl, byte[] postData, final String headers, final String param) {
        ResponseResult res = null;

        byte[] resData = null;
        InputStream in = null;
        int resStatus = -1;

        MSDKLog.d("HttpNetwork, http post with url:"+reqUrl+", post body length: "+postData.length);

        try {
            if (reqUrl == null || reqUrl.isEmpty()) {
                MSDKLog.e("[MSDK HTTP] invalid parameter, url is empty");
                return MakeResponseResult(HTTP_ERROR_CODE_PARAMS, HTTP_ERROR_CODE_PARAMS, null);
            }

            // 组装http的连接信息
            HttpURLConnection connection = GetHttpUrlConnection(reqUrl, HTTP_METHOD_POST, headers, param);

            // 开始连接
            connection.connect();
            // 把要发送的信息写入Outputstream
            DataOutputStream out=new DataOutputStream(connection.getOutputStream());
            // The body must be written before getResponseCode, which sends the request and reads
            // the reply; once the request is committed, no more body can be written.
            out.write(postData);

            resStatus = connection.getResponseCode();

            if (resStatus == 200) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                in = connection.getInputStream();
                byte[] buf = new byte[HTTP_READ_BUFFER_DEFAULT];
                int len = 0;
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    buffer.write(buf, 0, len);
                }
                resData = buffer.toByteArray();
            }

            // Same result rules as HttpGet: library code 0 with the status, body only on 200.
            res = MakeResponseResult(0, resStatus, resData);

        } catch (Exception ex) {
            MSDKLog.e(ex.getMessage());
            res = MakeResponseResult(HTTP_ERROR_CODE_EXCEPTION, HTTP_ERROR_CODE_EXCEPTION, String.valueOf(ex.getMessage()).getBytes());
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    MSDKLog.e(ex.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * 以某种HTTP组装一个HttpUrlConnection
     */
    private static HttpURLConnection GetHttpUrlConnection(final String reqUrl, final String method, final String headers, final String param) throws Exception {
        HttpURLConnection conn = null;

        // Returns null for a missing url or method; both public callers check the url first and
        // pass a fixed method.
        if (reqUrl == null || reqUrl.isEmpty() || method == null || method.isEmpty()) {
            return null;
        }

        // 通过请求的url获取到URL对象
        URL url = new URL(reqUrl);

        // 通过URL组装连接对象, 设置请求信息
        conn = (HttpURLConnection) url.openConnection();

        JSONObject jsonParamInfo = new JSONObject();
        JSONObject headersInfo = new JSONObject();

        // Malformed param or headers JSON is logged and replaced by an empty object, so the
        // defaults below apply and no extra headers are added.
        if (param != null && !param.isEmpty()) {
            try {
                jsonParamInfo = new JSONObject(param);
            } catch (Exception ex) {
                MSDKLog.e("Http request connect info invalid:" + ex.getMessage());
            }
        }

        if (headers != null && !headers.isEmpty()) {
            try {
                headersInfo = new JSONObject(headers);
            } catch (Exception ex) {
                MSDKLog.e("Http request header info invalid:" + ex.getMessage());
            }
        }

        // 连接和读超时设置
        conn.setConnectTimeout(jsonParamInfo.optInt(MSDK_HTTP_TIMEOUT_KEY, 15) * 1000);
        // left_timeout is in seconds with a default of 15, used for both timeouts; e.g.
        // {"left_timeout":5} gives 5000 ms each, and a missing key gives 15000 ms.
        conn.setReadTimeout(jsonParamInfo.optInt(MSDK_HTTP_TIMEOUT_KEY, 15) * 1000);

        //是否使用缓存
        conn.setDefaultUseCaches(jsonParamInfo.optBoolean(HTTP_KEY_USE_CACHE, false));
        // setDefaultUseCaches changes the default for connections created later as well, while
        // setUseCaches applies to this one; both take useCache, default false.
        conn.setUseCaches(jsonParamInfo.optBoolean(HTTP_KEY_USE_CACHE, false));

        // 设置请求方式
        conn.setRequestMethod(method);

        // 根据不同的HttpMethod设置不同的请求参数
        switch (method) {
            // Every method gets Content-Type text/plain; POST also enables output so HttpPost can
            // write a body. Label order in the switch has no effect.
            default:
                conn.setRequestProperty("Content-Type", "text/plain");
                break;

            case HTTP_METHOD_POST:
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain");
                break;
        }

        // 设置HTTP请求头的信息
        for (Iterator iter = headersInfo.keys(); iter.hasNext();) {
            // Headers are applied after Content-Type, so a Content-Type key in the headers JSON
            // replaces text/plain; optString converts non-string values to their string form.
            String headerKey = (String)iter.next();
            String headerVal = headersInfo.optString(headerKey);

            conn.setRequestProperty(headerKey, headerVal);
        }

        return conn;
    }

    /**
     * 创建响应结果对象
     */
    public static ResponseResult MakeResponseResult(int libCode, int httpCode, byte[] data)
    {
        // 创建一个Response的返回对象
        MSDKLog.d("[MSDK HTTP] android native response code: " + httpCode);
        // An empty array is normalised to null, so callers only need a null check on data.
        if (data == null || data.length == 0) {
            MSDKLog.d("[MSDK HTTP] android native response data is null");
            return new ResponseResult(libCode, httpCode, null);
        }

        return new ResponseResult(libCode, httpCode, data);
    }

    /**
     * Holder with public mutable fields: libCode tells whether a response arrived, httpCode is the
     * server status or a negative library code, and data is null when there was no body.
     */
    public static class ResponseResult {
        public int   libCode;
        public int   httpCode;
        public byte[]  data;

        public ResponseResult(int libRet, int httpStatus, byte[] data) {
            this.libCode = libRet;
            this.httpCode = httpStatus;
            this.data = data;
        }
    }
}

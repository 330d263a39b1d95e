/*
 * Sends HTTP requests over HttpURLConnection, retries failed attempts and reports each attempt to
 * a list of interceptors. execute makes one attempt through performRequest, then up to a capped
 * number of retries, stopping at the first response with status 200. Each attempt opens a new
 * connection, applies timeouts, SSL settings and headers, writes a POST body if there is one, and
 * reads the body only when the status is 200. Errors are stored on the response instead of being
 * thrown. The request object carries the retry count, timings and the failed flag across attempts.
 */
package app.net;

import android.text.TextUtils;

import com.centauri.comm.CTILog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;

public final class HttpExecutor implements RequestExecutor {

    /**
     * May be null, in which case both timeouts fall back to 15000 ms and no retries are made.
     */
    public final HttpConfig config;
    /**
     * Order matters: onStart runs in list order and onFinish runs in reverse order, so the first
     * interceptor wraps all the others.
     */
    public final ArrayList<Interceptor> interceptors = new ArrayList<Interceptor>();

    public HttpExecutor(HttpConfig config) {
        this.config = config;
    }


    public final void notifyStart(HttpRequest request) {
        if (interceptors.size() == 0) {
            return;
        }
        for (Interceptor interceptor : interceptors) {
            interceptor.onStart(request);
        }
    }

    public final void notifyFinish(HttpRequest request, HttpResponse response) {
        if (interceptors.size() == 0) {
            return;
        }
        // The iterator starts past the last element, so previous() walks back to the first. With
        // interceptors A then B, onFinish runs on B and then on A, mirroring the onStart order A,
        // B.
        ListIterator<Interceptor> iterator = interceptors.listIterator(interceptors.size());
        while (iterator.hasPrevious()) {
            iterator.previous().onFinish(request, response);
        }
    }

    /**
     * A positive request value wins, otherwise the config value is used, and anything not positive
     * becomes 15000. Example: config connect 0 with request connect 5000 gives 5000; config read
     * -1 with request read 0 stays -1 and is then replaced by 15000.
     */
    public final void applyTimeouts(HttpURLConnection conn, HttpRequest request) {
        int connectTimeout = 15000;
        int readTimeout = 15000;
        if (config != null) {
            connectTimeout = config.connectTimeout;
            readTimeout = config.readTimeout;
        }
        if (request != null && request.connectTimeout > 0) {
            connectTimeout = request.connectTimeout;
        }
        if (request != null && request.readTimeout > 0) {
            readTimeout = request.readTimeout;
        }
        if (readTimeout <= 0) {
            readTimeout = 15000;
        }
        if (connectTimeout <= 0) {
            connectTimeout = 15000;
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
    }

    /**
     * Entries whose name is null or empty are skipped. Values are passed as they are.
     */
    public final void applyHeaders(HttpURLConnection connection, HttpRequest request) {
        if (request == null) {
            return;
        }
        HashMap<String, String> headers = request.headers;
        if (headers == null) {
            return;
        }
        int size = headers.size();
        if (size <= 0) {
            return;
        }
        Set<Map.Entry<String, String>> entries = headers.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(name)) {
                connection.setRequestProperty(name, value);
            }
        }
    }

    /**
     * Acts only when the request reports SSL and the connection really is an HttpsURLConnection. A
     * null verifier or factory leaves the connection's own default in place.
     */
    public static void applySslSettings(HttpURLConnection conn, HttpRequest request) {
        if (request == null) {
            return;
        }
        if (!request.isSsl()) {
            return;
        }
        if (!(conn instanceof HttpsURLConnection)) {
            return;
        }
        HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
        HostnameVerifier hostnameVerifier = request.hostnameVerifier;
        if (hostnameVerifier != null) {
            httpsConnection.setHostnameVerifier(hostnameVerifier);
        }
        SSLSocketFactory sslSocketFactory = request.sslSocketFactory;
        if (sslSocketFactory != null) {
            httpsConnection.setSSLSocketFactory(sslSocketFactory);
        }
    }

    @Override
    public HttpResponse execute(HttpRequest request, HttpResponse response) {
        if (request == null) {
            return response;
        }
        System.currentTimeMillis();
        final int maxRetryCount = getMaxRetryCount();
        HttpResponse attemptResponse = performRequest(request, maxRetryCount <= 0);
        if (attemptResponse.isSuccess()) {
            return attemptResponse;
        }

        for (int retryIndex = 0; retryIndex < maxRetryCount; retryIndex++) {
            int retryCount = retryIndex + 1;
            // The count is stored 1-based on the request, so interceptors and later attempts can
            // see which retry is running.
            request.retryCount = retryCount;
            if (interceptors.size() != 0) {
                for (Interceptor interceptor : interceptors) {
                    interceptor.onRetry(retryCount, maxRetryCount, request, attemptResponse);
                }
            }
            attemptResponse = performRequest(request, retryIndex == maxRetryCount - 1);
            if (attemptResponse.isSuccess()) {
                return attemptResponse;
            }
        }
        return attemptResponse;
    }

    /**
     * Limits config.maxRetries to the range 0..5, so there are at most six attempts. Example: 8
     * becomes 5 and -3 becomes 0.
     */
    private int getMaxRetryCount() {
        int maxRetry = config != null ? config.maxRetries : 0;
        if (maxRetry > 5) {
            maxRetry = 5;
        } else if (maxRetry < 0) {
            maxRetry = 0;
        }
        return maxRetry;
    }

    public final HttpResponse performRequest(HttpRequest request, boolean callFinish) {
        HttpURLConnection urlConnection = null;
        // Created before the null check, so callers always get a non-null response.
        HttpResponse response = new HttpResponse();
        if (request == null) {
            return response;
        }
        response.bindRequest(request);

        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        String url = "";
        String params = "";
        notifyStart(request);
        // Set after notifyStart, so time spent in onStart is not counted in totalTime.
        request.startTime = System.currentTimeMillis();
        try {

            // 请准备请求数据
            request.prepare();
            url = request.getUrl();

            if (!TextUtils.isEmpty(url)) {
                URLConnection clientConnection = new URL(url).openConnection();
                if (clientConnection != null) {
                    if (clientConnection instanceof HttpURLConnection) {
                        urlConnection = (HttpURLConnection) clientConnection;

                        urlConnection.setUseCaches(false);
                        // Redirects are not followed, so a 3xx status reaches the status check and
                        // is treated like any other status that is not 200.
                        urlConnection.setInstanceFollowRedirects(false);

                        // 设置超时时间
                        applyTimeouts(urlConnection, request);
                        // 处理https的问题
                        applySslSettings(urlConnection, request);
                        // 设置请求头信息
                        applyHeaders(urlConnection, request);

                        // 提交数据
                        urlConnection.setDoInput(true);
                        // Read for every method so the finally block can log it, but it is sent as
                        // a body only for POST.
                        params = request.getParams();
                        if (request.isPost()) {
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setDoOutput(true);
                            // Send the body in fixed-length streaming mode
                            if (request.hasBody() && !TextUtils.isEmpty(params)) {
                                // Content-Length comes from the UTF-8 byte count, not the string
                                // length. Example: two characters that each encode to 3 bytes give
                                // 6. Fixed-length mode makes the connection expect exactly that
                                // many bytes.
                                byte[] body = params.getBytes("UTF-8");
                                String contentLength = String.valueOf(body.length);
                                urlConnection.setRequestProperty("Content-Length", contentLength);
                                urlConnection.setFixedLengthStreamingMode(body.length);
                                long startWriteTime = System.currentTimeMillis();
                                // Returning here still runs the finally block, so onFinish and the
                                // timings happen even though no status code was set.
                                if (request.isStopped()) {
                                    return response;
                                }
                                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                                os.write(body);
                                // Measures only the write call; flushing and closing happen after
                                // the time is taken.
                                request.writeTime = System.currentTimeMillis() - startWriteTime;
                                os.flush();
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (request.isGet()) {
                            urlConnection.setRequestMethod("GET");
                        }
                        // For GET, getResponseCode is the call that actually connects, so a stop
                        // here means nothing is sent.
                        if (request.isStopped()) {
                            return response;
                        }
                        int responseCode = urlConnection.getResponseCode();
                        response.statusCode = responseCode;
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // 读取结果数据
                            long startReadTime = System.currentTimeMillis();
                            if (request.isStopped()) {
                                return response;
                            }
                            inputStream = urlConnection.getInputStream();
                            long endReadTime = System.currentTimeMillis();
                            request.readTime = endReadTime - startReadTime;
                            baos = new ByteArrayOutputStream();
                            byte[] bytes = new byte[1024];
                            int readLen;
                            // The loop stops when read returns -1 at end of stream, or 0.
                            while ((readLen = inputStream.read(bytes)) > 0) {
                                baos.write(bytes, 0, readLen);
                            }
                            byte[] dataByte = baos.toByteArray();
                            // The body is always decoded as UTF-8, whatever the response headers
                            // say.
                            String content = new String(dataByte, "UTF-8");
                            response.body = content;
                            return response;
                        }
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            response.exception = e;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.exception = e;
        } catch (IOException e) {
            e.printStackTrace();
            response.exception = e;
        } catch (Exception e) {
            e.printStackTrace();
            response.exception = e;
        } finally {
            // Runs on every exit path, including the early stop returns. Streams are closed and
            // the connection is dropped before totalTime is taken, so totalTime covers the whole
            // attempt.
            closeStreams(inputStream, baos);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            request.totalTime = System.currentTimeMillis() - request.startTime;
            // The failed flag is set only on the final attempt and only when the status is not
            // 200, so requests that are retried later are not marked.
            if (callFinish && response.statusCode != HttpURLConnection.HTTP_OK) {
                request.failed = true;
            }
            notifyFinish(request, response);
            CTILog.d("HTTP", "Network response url = " + url);
            CTILog.d("HTTP", "Network response param = " + params);
            CTILog.d("HTTP", "Network response code = " + response.statusCode);
            CTILog.d("HTTP", "Network response message = " + response.body);
            CTILog.e("HTTP", "Network response exception = " + response.exception + " Is stop = " + request.isStopped());
        }
        return response;
    }

    /**
     * Each stream is closed in its own try block, so an error on the input stream does not stop
     * the output stream from being closed. Null arguments are skipped.
     */
    public final void closeStreams(InputStream inputStream, OutputStream outputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

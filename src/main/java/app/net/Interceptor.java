/*
 * Listener callbacks for a request's start, progress and completion, added through
 * HttpConfig.addListener.
 */
package app.net;

public interface Interceptor {
    void onStart(HttpRequest request);
    void onProgress(int progress, int max, HttpRequest req, HttpResponse res);
    void onComplete(HttpRequest request, HttpResponse response);
}

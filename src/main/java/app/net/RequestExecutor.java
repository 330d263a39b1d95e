/*
 * One chain step: takes the request and the current response, and returns the next response.
 */
package app.net;

public interface RequestExecutor {
    HttpResponse intercept(HttpRequest req, HttpResponse res);
}

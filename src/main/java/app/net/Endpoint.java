/*
 * Holds a URL's scheme, host and path; the constructor leaves path null.
 */
package app.net;

public final class Endpoint {

    public String scheme;
    public String host;
    public String path;

    public Endpoint(String scheme, String host) {
        this.scheme = scheme;
        this.host = host;
    }
}

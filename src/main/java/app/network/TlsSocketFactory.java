/*
 * Decorates another SSLSocketFactory so that each socket it creates passes through enableTls12. An
 * SSL socket is wrapped in TlsSocket and, if TLSv1.2 is supported, has its enabled protocols set
 * to TLSv1.1 and TLSv1.2. Cipher suite queries pass straight to the delegate.
 */
package app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 *  替换默认的SSLSocketFactory，在创建Socket实例时，设置允许的协议
 */
public final class TlsSocketFactory extends SSLSocketFactory {

    /**
     * All socket creation and cipher queries are forwarded to this factory.
     */
    public final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory factory) {
        delegate = factory;
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // Cipher suites are not altered, only protocols.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public static Socket enableTls12(Socket socket) {
        // Non-SSL sockets are returned as they are. Sockets already wrapped are skipped, so a
        // socket is never wrapped twice.
        if (socket instanceof SSLSocket && !(socket instanceof TlsSocket)) {
            final TlsSocket tlsSocket = new TlsSocket((SSLSocket) socket);

            final String[] protocols = tlsSocket.getSupportedProtocols();
            if (protocols != null) {
                boolean contain = false;
                for (int i = 0; i < protocols.length; i++) {
                    final String protocol = protocols[i];
                    if ("TLSv1.2".equals(protocol)) {
                        contain = true;
                    }
                }

                // Without TLSv1.2 support the socket keeps its default protocols but is still
                // returned wrapped.
                if (contain) {
                    // This replaces the whole enabled list, so any other protocol the socket had
                    // enabled is turned off.
                    tlsSocket.setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
                }
            }
            socket = tlsSocket;
        }
        return socket;
    }

}

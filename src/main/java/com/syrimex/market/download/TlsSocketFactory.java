/*
 * Wraps the SSLSocketFactory already set on an HttpsURLConnection. Every createSocket overload
 * delegates to it and then passes the socket through enableTls, which turns on every supported
 * protocol whose name starts with "TLS". Cipher suite queries pass straight through. Build it from
 * the connection before giving that connection this factory, because the constructor reads the
 * connection's current factory.
 */
package com.syrimex.market.download;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory of a download connection that turns on every TLS version the socket supports
 * (older systems leave TLS 1.1 and 1.2 off by default).
 */
final class TlsSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    TlsSocketFactory(HttpsURLConnection connection) {
        // Captured once here, so setting this factory back on the same connection does not make it
        // delegate to itself.
        this.delegate = connection.getSSLSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // A socket that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> enabled = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                // The prefix filter drops SSL versions; for example, [SSLv3, TLSv1, TLSv1.1,
                // TLSv1.2] becomes [TLSv1, TLSv1.1, TLSv1.2].
                if (protocol.startsWith("TLS")) {
                    enabled.add(protocol);
                }
            }
            // If no TLS protocol is supported, the socket keeps its own defaults.
            if (!enabled.isEmpty()) {
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
            }
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket s; autoClose decides whether closing the new socket
        // also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}

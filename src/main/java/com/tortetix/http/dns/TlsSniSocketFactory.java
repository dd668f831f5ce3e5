package com.tortetix.http.dns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets that name the request's "host" header as server (SNI), so a connection made to a
 * resolved IP still presents the original host name.
 */
public class TlsSniSocketFactory extends SSLSocketFactory {

    private final HttpsURLConnection mConnection;
    private final SSLSocketFactory mDelegate = HttpsURLConnection.getDefaultSSLSocketFactory();

    public TlsSniSocketFactory(HttpsURLConnection connection) {
        mConnection = connection;
    }

    private String peerHost(String host) {
        // The header is read when the socket is made, so it must be set on the connection before
        // it connects. Without it, the host given, often an IP, is used.
        String header = mConnection.getRequestProperty("host");
        return header != null ? header : host;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The name passed here is what the TLS handshake sends as SNI.
        return mDelegate.createSocket(s, peerHost(host), port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Opens a plain socket to the address, then layers TLS over it. autoClose true closes the
        // plain socket with the TLS one.
        return createSocket(new Socket(host, port), host, port, true);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(new Socket(host, port, localHost, localPort), host, port, true);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // getHostAddress gives the IP text, which peerHost replaces when a host header is set.
        return createSocket(new Socket(host, port), host.getHostAddress(), port, true);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(new Socket(address, port, localAddress, localPort), address.getHostAddress(), port, true);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are those of the default factory this one wraps.
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }
}

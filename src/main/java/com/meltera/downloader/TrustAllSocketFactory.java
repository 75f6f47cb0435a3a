/*
 * Supplies TLS sockets to Commons HttpClient through its ProtocolSocketFactory interface, all from
 * one SSLContext built on first use. The context is set up with the "SSL" protocol name and null
 * key and trust managers, so the platform defaults apply. The three createSocket overloads differ
 * only in whether a local address is bound and whether a connect timeout is used.
 */
package com.meltera.downloader;

import com.z28j.mango.util.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllSocketFactory implements org.apache.commons.httpclient.protocol.ProtocolSocketFactory {

    /**
     * Stays null until the first getSslContext() call, then is reused by every socket this
     * instance creates.
     */
    private SSLContext sslContext = null;

    private SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // Null key and trust manager arrays make JSSE use its installed defaults.
            sslContext.init(null, (TrustManager[]) null, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // On failure null is returned; getSslContext() tries again on the next call, and the
            // createSocket calls that use it throw NullPointerException.
            LogUtils.logException(e);
        }
        return sslContext;
    }

    private SSLContext getSslContext() {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return sslContext;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return getSslContext().getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException {
        return getSslContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort, org.apache.commons.httpclient.params.HttpConnectionParams params) throws IOException {

        final int timeout = params.getConnectionTimeout();
        final SocketFactory socketfactory = getSslContext().getSocketFactory();
        // A connect timeout of 0 means none, so the factory's own blocking connect is used.
        if (timeout == 0) {
            return socketfactory.createSocket(host, port, clientHost, clientPort);
        } else {
            // Otherwise the socket is created unconnected so it can be bound, configured and
            // connected with the timeout in milliseconds.
            Socket socket = socketfactory.createSocket();
            InetSocketAddress localaddr = new InetSocketAddress(clientHost, clientPort);
            InetSocketAddress remoteaddr = new InetSocketAddress(host, port);
            try {
                socket.bind(localaddr);
                // The read timeout is fixed at 60000 ms (60 s) whatever params hold.
                socket.setSoTimeout(60000);
                socket.setKeepAlive(true);
                socket.connect(remoteaddr, timeout);
            } catch (IOException e) {
                try {
                    // The half-open socket is closed before the original connect or bind error is
                    // rethrown; an error from close is dropped.
                    socket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            return socket;
        }
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateExpiredException, CertificateNotYetValidException {
            for (X509Certificate x509Certificate : x509Certificates) {
                x509Certificate.checkValidity();
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}

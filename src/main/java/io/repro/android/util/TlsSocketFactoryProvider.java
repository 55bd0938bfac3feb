/*
 * Wraps the platform's default SSLSocketFactory so that every socket it creates has SSLv2 and
 * SSLv3 removed from its enabled protocols. Each createSocket override delegates to the wrapped
 * factory and passes the result through enableTls. enableTls filters the enabled list, falls back
 * to the supported list when nothing is left, applies the new list and logs the change. Cipher
 * suite queries go straight to the wrapped factory. create returns null when no default SSL
 * factory exists, and ApiClient then keeps the connection's own factory.
 */
package io.repro.android.util;

import io.repro.android.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactoryProvider extends SSLSocketFactory {

    /**
     * The constructor is private, so create is the only way to get an instance, and it always
     * supplies a non-null delegate.
     */
    public static TlsSocketFactoryProvider create() {
        SSLSocketFactory factory = getDefaultFactory();
        if (factory != null) {
            return new TlsSocketFactoryProvider(factory);
        } else {
            return null;
        }
    }

    private final SSLSocketFactory delegate;

    private TlsSocketFactoryProvider(SSLSocketFactory factory) {
        delegate = factory;
    }

    private static SSLSocketFactory getDefaultFactory() {
        SSLSocketFactory factory = null;
        SocketFactory socketFactory = SSLSocketFactory.getDefault();
        // SSLSocketFactory.getDefault is declared to return SocketFactory, hence the type check
        // before the cast.
        if (socketFactory != null && socketFactory instanceof SSLSocketFactory) {
            factory = (SSLSocketFactory) socketFactory;
        }
        return factory;
    }

    @Override public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Every overload applies the same filtering, so the protocol list does not depend on which
        // overload the caller uses.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override public Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTls(delegate.createSocket(address, port));
    }

    @Override public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localAddress, localPort));
    }

    @Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket socket) {
        // Plain sockets, or a null from the delegate, are returned untouched.
        if (socket != null && socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;

            List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            removeInsecureProtocols(protocols);

            // Example: an enabled list of only SSLv3 becomes empty, so the supported list, such as
            // SSLv3, TLSv1, TLSv1.2, is filtered instead, leaving TLSv1 and TLSv1.2.
            if (protocols.size() == 0) {
                Logger.logWarning("Try to connect by using supported protocols");
                protocols = new ArrayList<>(Arrays.asList(sslSocket.getSupportedProtocols()));
                removeInsecureProtocols(protocols);
            }

            applyProtocols(sslSocket, protocols);
        }
        return socket;
    }

    private void removeInsecureProtocols(List<String> protocols) {
        // List.remove drops one occurrence by exact equality, so only these exact names are
        // removed.
        protocols.remove("SSLv3");
        protocols.remove("SSLv2");
    }

    private void applyProtocols(SSLSocket socket, List<String> protocols) {
        // Captured before the change only so the log line can show before and after, for example
        // [SSLv3, TLSv1] -> [TLSv1].
        String[] originalProtocols = socket.getEnabledProtocols();
        String[] newProtocols = new String[protocols.size()];
        protocols.toArray(newProtocols);
        socket.setEnabledProtocols(newProtocols);
        Logger.logVerbose("Enabled protocols: [" + joinProtocols(originalProtocols) + "] -> [" + joinProtocols(newProtocols) + "]");
    }

    private String joinProtocols(String[] protocols) {
        StringBuilder builder = new StringBuilder();
        for (String protocol : protocols) {
            // The separator is skipped while the builder is still empty, so TLSv1 and TLSv1.2 join
            // to "TLSv1, TLSv1.2".
            builder.append(builder.length() == 0 ? "" : ", ").append(protocol);
        }
        return builder.toString();
    }

    @Override public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}

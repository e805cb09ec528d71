package v3.venus;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets to the broker when mos.is.sec=Y; the JVM's default SSL context does the work, with
 * the trust store set by the javax.net.ssl.* system properties.
 */
public class SSLSocketHandler {
    /**
     * The default SSL context reads the javax.net.ssl trust store properties only once, on first
     * use.
     */
    public SocketFactory getSSLSocket() {
        return SSLSocketFactory.getDefault();
    }
}

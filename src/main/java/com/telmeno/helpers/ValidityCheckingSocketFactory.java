/*
 * Supplies TLS sockets for the Apache HTTP client whose server certificates must pass two checks:
 * the leaf must be inside its validity dates, and the chain must be accepted by the platform trust
 * manager built from the given trust store. The constructor puts that trust manager into its own
 * SSLContext, both createSocket overrides draw sockets from it, and the layered variant also runs
 * the inherited hostname verifier.
 */
package com.telmeno.helpers;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ValidityCheckingSocketFactory extends SSLSocketFactory {
    /**
     * Field initializers run after super returns, so this context exists by the time the
     * constructor body initializes it at the end.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public ValidityCheckingSocketFactory(KeyStore truststore) throws
            NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Trust manager backed by the given trust store (system CAs when null)
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(truststore);
        X509TrustManager platformTrustManager = null;
        // Takes the first X509 trust manager the factory offers; if there is none, construction
        // fails with KeyStoreException.
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                platformTrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        if (platformTrustManager == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        final X509TrustManager defaultTrustManager = platformTrustManager;

        X509TrustManager tm = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws java.security.cert.CertificateException {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws java.security.cert.CertificateException {
                try {
                    // chain[0] is the server's own certificate; checkValidity rejects it outside
                    // its notBefore to notAfter window before the chain reaches the platform
                    // manager. An empty chain fails here by index error, which the catch also
                    // converts.
                    chain[0].checkValidity();
                    defaultTrustManager.checkServerTrusted(chain, authType);
                } catch (Exception e) {
                    // Every failure is rethrown as one CertificateException with a fixed message
                    // and no cause, hiding which check failed.
                    throw new java.security.cert.CertificateException(
                            "Certificate not valid or trusted.");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {

                return null;
            }

        };

        // Null key managers mean no client certificate is offered; null randomness picks the
        // default source.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException,
            UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                port, autoClose);
        // The hostname is checked only after wrapping the existing socket; a mismatch surfaces as
        // an exception from verify.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}

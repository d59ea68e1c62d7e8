/*
 * Checks server certificate chains in two stages. First the platform's default X509 trust manager
 * must accept the chain. Then some certificate in the chain must have a subject DN containing a
 * fixed CN. When one matches, the validity period of the chain's first certificate decides the
 * result. Any other outcome throws CertificateException. Accepted issuers come from the default
 * manager.
 */
package com.pritalia.webservice;

import com.pritalia.helper.Logger;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 *
 * Classe qui n'accepte que le certificat serveur dont le sujet correspond à notre service
 */
public class MyX509TrustManager implements X509TrustManager {

    private static final Logger logger = Logger.getLogger(MyX509TrustManager.class);

    private final X509TrustManager defaultTrustManager;

    public MyX509TrustManager() throws CertificateException {
        defaultTrustManager = findDefaultTrustManager();
    }

    /**
     * Passing a null KeyStore makes the factory use the system trust store; lookup failures are
     * wrapped so callers handle only CertificateException.
     */
    private static X509TrustManager findDefaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String arg1)
            throws CertificateException {
        // If the default checks throw, the subject check never runs.
        defaultTrustManager.checkServerTrusted(certificates, arg1);
        for (X509Certificate certificate : certificates) {
            if (certificate.getSubjectDN() != null) {
                // The first certificate whose DN contains the CN ends the loop, either by
                // returning or by throwing.
                if (certificate.getSubjectDN().getName().contains("CN=api.shopping-center.example")) {
                    logger.i("certificate subject DN -> " + certificate.getSubjectDN().getName() + " : OK");
                    try {
                        // Validity is checked on certificates[0] whatever index matched; any
                        // exception from this check becomes a CertificateException.
                        certificates[0].checkValidity();
                        logger.i("Valide certificate");
                        return;
                    } catch (Exception e) {
                        logger.e("Not a valide certificate");
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }
                // Certificates with a null subject DN are skipped without logging.
                logger.i("certificate subject DN -> " + certificate.getSubjectDN().getName() + " : Not OK");
            }
        }
        // Reached for an empty chain or when no subject DN matches.
        logger.e("Not a certificate for Centrix");
        throw new CertificateException("Not a certificate for Centrix");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}

/*
 * Provides an X509TrustManager that forwards every check to the platform default trust manager,
 * looked up again on each call. createSslSocketFactory builds a socket factory around it.
 * HostFilterVerifier rejects an empty host or one in ignoredHosts and otherwise applies the
 * default hostname verifier.
 */
package com.veltanix.retrofit.ssl;

import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private static String[] ignoredHosts = new String[] {
    };

    /**
     * Initializing with a null KeyStore loads the system default trust store. Setup failures are
     * wrapped in CertificateException, the checked type the interface methods declare.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        platformTrustManager().checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        platformTrustManager().checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            // getAcceptedIssuers cannot throw a checked exception, so a lookup failure yields an
            // empty array.
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return new X509Certificate[0];
        }
    }

    // create SSLSocketFactory instance
    public static SSLSocketFactory createSslSocketFactory() {
        // Any exception during setup is swallowed, so callers receive null and must check for it.
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // A null key manager array means no client certificate is offered during the
            // handshake.
            sslContext.init(null, new TrustManager[] { new TrustAllManager() }, new SecureRandom());
            ssfFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }

    public static class HostFilterVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String host, SSLSession sslSession) {
            // A null or empty host is rejected before any other check.
            if (TextUtils.isEmpty(host)) {
                return false;
            } else {
                // With ignoredHosts empty as declared, contains is always false, so the result
                // equals the default verifier's.
                return !Arrays.asList(ignoredHosts).contains(host)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
            }
        }
    }
}

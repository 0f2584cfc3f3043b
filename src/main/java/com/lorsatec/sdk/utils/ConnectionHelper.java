package com.lorsatec.sdk.utils;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ConnectionHelper {

    /**
     * Joins the entries as key=value pairs separated by '&', with both sides URL-encoded as UTF-8,
     * so {"a": "x y"} gives "a=x+y". Pairs follow the ContentValues iteration order, an empty set
     * gives "", and a null value throws NullPointerException.
     */
    public static String getQuery(ContentValues params) throws UnsupportedEncodingException {
        String encoding = StandardCharsets.UTF_8.name();

        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, Object> entry : params.valueSet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), encoding));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue().toString(), encoding));
        }

        return result.toString();
    }

    /**
     * Replaces the process-wide default socket factory for every HttpsURLConnection created
     * afterwards. Any failure is only printed, and the previous default stays in place.
     */
    public static void trustAllHosts() {

        // Install the trust manager as the default for HTTPS connections
        try {
            final X509TrustManager platformTrustManager = getPlatformTrustManager();

            /*
             * Accepts a server certificate whose chain is accepted by the
             * platform and that is within its validity period.
             */
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return platformTrustManager.getAcceptedIssuers();
                }

                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    // The platform chain check runs first. The leaf validity check then rejects an
                    // expired or not-yet-valid certificate, and that failure is rethrown under one
                    // fixed message.
                    platformTrustManager.checkServerTrusted(chain, authType);
                    try {
                        chain[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }
            }};

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static X509TrustManager getPlatformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The cast selects the KeyStore overload; null loads the system's default trusted
        // certificates.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // The first X509TrustManager found is used; without one, trustAllHosts prints the error
        // and installs nothing.
        throw new GeneralSecurityException("No X509TrustManager available");
    }

}

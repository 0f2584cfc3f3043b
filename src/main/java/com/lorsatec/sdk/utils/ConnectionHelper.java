package com.lorsatec.sdk.utils;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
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
                public X509Certificate[] getAcceptedIssuers() {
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
            sc.init(null, trustManagers, new SecureRandom());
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

    /**
     * The address that a request for url goes to. When the system property "sdk.server.url" names
     * a server (runs and tests on a development machine point it at the local stand-in), that
     * server replaces the scheme, host and port of url, and the path and query stay; otherwise url
     * is returned unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("sdk.server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /** Status code and body of an HTTP answer. */
    public static final class Answer {
        public final int code;
        public final String body;

        Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Sends form URL-encoded as a POST, or a GET when form is null, to serverUrl(url), with
     * 10 s timeouts, and returns the answer whatever its status code. Bearer credentials go along
     * when token is not null.
     */
    public static Answer exchange(String url, ContentValues form, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (form != null) {
                byte[] data = getQuery(form).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            return new Answer(code, new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

}

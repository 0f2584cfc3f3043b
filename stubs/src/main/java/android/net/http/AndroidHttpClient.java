/*
 * Replaces android.net.http.AndroidHttpClient from Android's legacy Apache HTTP library
 * (org.apache.http.legacy), which neither android-all nor a registry package holds. Only the member
 * that the app calls.
 */
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient {

    private AndroidHttpClient() {
    }

    /** The entity's content, ungzipped when its Content-Encoding says gzip; null without one. */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        if (content == null) return null;
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue() != null
                && encoding.getValue().toLowerCase().contains("gzip")) {
            return new GZIPInputStream(content);
        }
        return content;
    }
}

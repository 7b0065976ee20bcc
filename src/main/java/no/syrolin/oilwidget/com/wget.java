/*
 * Performs one blocking GET and returns the whole body decoded as UTF-8, or throws.
 */
package no.syrolin.oilwidget.com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. Any status other than 200 is an IOException, so callers see a failure and never
 * an error page as data.
 */
public class wget {

    /**
     * Applied separately to connecting and to each read; a stalled host ends in
     * SocketTimeoutException, which is an IOException.
     */
    private static final int TIMEOUT = 15000;

    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Reading the status sends the request, so it comes before the body is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs also when the status check throws, so the connection is released on every path.
            connection.disconnect();
        }
    }
}

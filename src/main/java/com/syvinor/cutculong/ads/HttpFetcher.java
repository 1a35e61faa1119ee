/*
 * Makes a GET with 10-second connect and read timeouts and returns the whole body decoded as
 * UTF-8. Any exception, including the IOException that getInputStream throws for an error status,
 * becomes null, so callers cannot tell a network failure from a server error.
 */
package com.syvinor.cutculong.ads;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET, for background threads only.
 */
public class HttpFetcher {
    /**
     * Returns the response body, or null when the request fails.
     */
    public String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            // The body is collected in memory 1024 bytes at a time and decoded once at the end, so
            // a UTF-8 character split across two reads stays whole.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1)
                body.write(buffer, 0, read);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception ex) {
            return null;
        } finally {
            // disconnect runs on success and on failure alike.
            if (connection != null)
                connection.disconnect();
        }
    }
}

/*
 * Small HTTP helpers: fetchVersionInfo GETs an address and parses the body as UTF-8 JSON, using
 * read, which ImageUtils also uses to pull a whole response into memory.
 */
package com.quamelia.zbb.api;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApiClient {

    /** GETs the address and returns its JSON object, or null on any failure. */
    public static JSONObject fetchVersionInfo(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A connection error, an HTTP error status or a body that is not a JSON object all end
            // in the catch and give null.
            return new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to the end of the stream in 1 KB chunks, then closes the stream; the caller still owns
     * the connection and disconnects it.
     */
    public static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}

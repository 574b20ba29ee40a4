/*
 * Downloads a picture, decodes it, scales it to a square thumbnail and compresses it as JPEG,
 * lowering the quality until it fits the size limit; any failure gives null.
 */
package com.quamelia.zbb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quamelia.zbb.api.ApiClient;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageUtils {

    /**
     * Applies to both sides, so a 400×300 picture becomes 120×120 and its aspect ratio is not
     * kept.
     */
    private static final int THUMB_SIZE = 120;
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /** The picture at the address as a thumbnail small enough for WeChat, or null. */
    public static byte[] loadThumbData(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            byte[] data = ApiClient.read(connection.getInputStream());
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Bytes that cannot be decoded as an image give null.
            if (picture == null) {
                return null;
            }
            Bitmap thumb = Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Tries qualities 90, 70, 50 and 30, and the empty-buffer check forces the first pass;
            // for example, 40 KB at 90 then 20 KB at 70 stops at 70, and if 30 is still over 32
            // KB, that last result is returned.
            for (int quality = 90; quality > 10 && (out.size() == 0 || out.size() > MAX_THUMB_BYTES); quality -= 20) {
                out.reset();
                thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

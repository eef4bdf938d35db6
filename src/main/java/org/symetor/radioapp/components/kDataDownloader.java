package org.symetor.radioapp.components;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the body of a URL with a GET request.
 */
public class kDataDownloader {
    private static final int DEFAULT_TIMEOUT = 15000;

    private Integer connectTimeout;
    private Integer readTimeout;
    private String url;

    /**
     * The timeouts are in milliseconds; null takes the default of 15 s.
     */
    public kDataDownloader(Integer connectTimeout, Integer readTimeout, String url) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.url = url;
    }

    /**
     * Returns the body read as UTF-8 (without a leading byte order mark), "" for an empty body, or
     * null when the request fails or answers with a status outside 2xx. With checkConnection set,
     * it also returns null at once when the device has no connected network.
     */
    public String download(boolean checkConnection, Context context) {
        if (checkConnection && !isConnected(context)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout != null ? connectTimeout : DEFAULT_TIMEOUT);
            connection.setReadTimeout(readTimeout != null ? readTimeout : DEFAULT_TIMEOUT);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return Utils.removeUTF8BOM(out.toString("UTF-8"));
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

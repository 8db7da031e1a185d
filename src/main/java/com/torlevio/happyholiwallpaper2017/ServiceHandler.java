package com.torlevio.happyholiwallpaper2017;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes one HTTP call and hands back the response body.
 */
public class ServiceHandler {

    /**
     * method 1 is GET and 2 is POST; params, when given, go in the query string. Returns the
     * response body, or null when the call fails.
     */
    public String makeServiceCall(String url, int method, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    url += (url.contains("?") ? "&" : "?") + URLEncoder.encode(param.getKey(), "UTF-8")
                            + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method == 2 ? "POST" : "GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("ServiceHandler", "Call to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Small blocking HTTP GET helpers. getUrlContent performs the request and joins the body lines.
 * fetchUrlContent runs it on a one-off executor and waits for the result. ignoreMistakeClick
 * fetches a fixed lookup page and checks whether its text contains any of the given
 * comma-separated IPs. Every failure is swallowed and becomes null or false.
 */
package com.obtetro.coloringbynumber.KKMediation.keyevent;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PowerNet {

    /**
     * Blocks the caller until the request ends, with 1-second connect and read timeouts. It
     * returns null on any failure, including interruption. Each call creates its own single-thread
     * executor and shuts it down.
     */
    public static String fetchUrlContent(String url) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        String content = null;
        try {
            Future<String> future = executor.submit(() -> getUrlContent(url));
            // get() has no timeout of its own, so the wait ends only when the request completes or
            // a connection timeout fires.
            content = future.get();
        } catch (Exception e) {
            // failures yield null
        }
        executor.shutdown();
        return content;
    }

    public static boolean ignoreMistakeClick(String ip) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            // The request carries no IP of its own, and the comparison with ip happens on the
            // returned text.
            URL url = new URL("https://ip.cn/api/index?ip=&type=0");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);

            InputStream in = connection.getInputStream();
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so a substring can match across a former
                // line break.
                response.append(line);
            }

            String result = response.toString();
            if (TextUtils.isEmpty(ip)) {
                return false;
            }

            // 检查是否包含逗号，如果有逗号则视为多个ip，否则视为单个ip
            if (ip.contains(",")) {
                // 处理多个ip的情况
                String[] ipList = ip.split(",");
                for (String singleIp : ipList) {
                    if (result.contains(singleIp)) {
                        return true;
                    }
                }
                return false;
            } else {
                // 处理单个ip的情况
                return result.contains(ip);
            }

        } catch (Exception e) {
            // Malformed URL, timeout, and HTTP error statuses, for which getInputStream throws,
            // all end here as false.
            return false;
        } finally {
            // Closing the reader also closes the underlying stream, and disconnect then releases
            // the connection.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /**
     * Same request pattern as ignoreMistakeClick but returns the body. Any exception falls through
     * to the final null.
     */
    private static String getUrlContent(String urlString) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            InputStream in = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            // An empty body yields "", which callers such as KeyEventManager treat like null
            // through TextUtils.isEmpty.
            return response.toString();
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {

            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}

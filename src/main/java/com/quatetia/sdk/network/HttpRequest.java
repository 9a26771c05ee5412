/*
 * Sends one request as a UTF-8 form-encoded POST and parses the answer as JSON. start runs the
 * post on a new thread and hands each stage to the listener through the main-thread helper, while
 * execute blocks the caller and returns the raw text. Both share send, which builds the body from
 * the params map, applies 15 s connect and read timeouts, and treats any status other than 200 as
 * a failure.
 */
package com.quatetia.sdk.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import app.login.Logger;
import app.login.MainThreadHelper;
import app.login.TranslateListener;

/**
 * One form-encoded POST to the SDK server.
 */
public class HttpRequest {
    private final String url;
    private final Map<String, Object> params;
    private TranslateListener listener;

    public HttpRequest(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    public void setListener(TranslateListener listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Posts on a worker thread. onStart, then onResponse or onFailure reach the listener on the
     * main thread, in that order; without a listener the answer is dropped.
     */
    public void start() {
        // The listener is captured once here, so setListener must come before start; a later
        // change does not affect this request.
        final TranslateListener l = listener;
        deliver(l, new Runnable() {
            @Override
            public void run() {
                l.onStart(HttpRequest.this);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Text that is not JSON throws here and is reported through onFailure, the
                    // same way as a network error.
                    final JSONObject json = new JSONObject(send());
                    deliver(l, new Runnable() {
                        @Override
                        public void run() {
                            l.onResponse(HttpRequest.this, json);
                        }
                    });
                } catch (final Exception e) {
                    Logger.log("request " + url + " failed: " + e);
                    deliver(l, new Runnable() {
                        @Override
                        public void run() {
                            l.onFailure(HttpRequest.this, e);
                        }
                    });
                }
            }
        }).start();
    }

    /** Posts on the calling thread and returns the answer's text, or null on failure. */
    public String execute() {
        try {
            return send();
        } catch (Exception e) {
            Logger.log("request " + url + " failed: " + e);
            return null;
        }
    }

    private static void deliver(TranslateListener l, Runnable runnable) {
        if (l != null) {
            MainThreadHelper.post(runnable);
        }
    }

    private String send() throws Exception {
        // For a map that iterates a=1 then b=x y, the body is "a=1&b=x+y"; URLEncoder turns spaces
        // into plus signs, and a null value becomes the text "null".
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, is thrown, so it becomes
            // onFailure or a null return from execute.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream; the loop also stops on 0, which a blocking read
            // into a non-empty buffer does not return.
            while ((n = in.read(buffer)) > 0) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

/*
 * Each call builds a form from params, posts it on a new thread, parses the JSON answer, and posts
 * exactly one callback to the main thread. That callback is onSuccess for any parsable answer,
 * whatever its code, or onError(-1, ...) for any exception. There is no queue, so answers to calls
 * made close together may arrive in any order. serverUrl and debug are read when each request
 * runs.
 */
package com.dornebex.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form to the SDK server off the main thread. The server answers
 * {"code":…,"msg":…,"data":{…}}, which reaches the callback on the main thread.
 */
public class RequestHelper {
    /**
     * Callbacks run through this on the main thread, so they may update views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set by SDKEntry.initSdk: each request and its answer is logged. */
    public static boolean debug = false;

    /**
     * @param timeoutSeconds how long the connection and the answer may take
     */
    public static void doPostAsync(final int timeoutSeconds, final String path, final HashMap<String, String> params, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder form = new StringBuilder();
                    // HashMap order is unspecified, so field order varies. Keys are sent raw.
                    // Values are encoded, with null sent as "": {"uid":"a b"} gives "uid=a+b".
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(entry.getKey()).append('=').append(Utils.toURLEncoded(entry.getValue() == null ? "" : entry.getValue()));
                    }
                    if (debug) {
                        Log.d("SHLog", "POST " + path + " " + form);
                    }
                    // serverUrl ends with "/", so a path like "user/login" is appended directly.
                    HttpURLConnection connection = (HttpURLConnection) new URL(SDKSettings.serverUrl + path).openConnection();
                    connection.setConnectTimeout(timeoutSeconds * 1000);
                    connection.setReadTimeout(timeoutSeconds * 1000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // For HTTP status 400 and above, getInputStream throws, and the request ends
                    // in onError.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    String answer = body.toString("UTF-8");
                    if (debug) {
                        Log.d("SHLog", path + " -> " + answer);
                    }
                    // A non-JSON answer or a missing int code throws here, which also leads to
                    // onError.
                    JSONObject json = new JSONObject(answer);
                    final int code = json.getInt("code");
                    // Example: {"code":0,"data":{"uid":"7"}} gives onSuccess(0,
                    // "{\"uid\":\"7\"}"), and {"code":3,"msg":"bad"} gives onSuccess(3, "bad"). A
                    // data that is not an object throws.
                    final String result = json.has("data") ? json.getJSONObject("data").toString() : json.optString("msg");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(code, result);
                        }
                    });
                } catch (final Exception e) {
                    // Always logged, whatever debug is, named by the callback's tip.
                    Log.w("SHLog", callback.tip + ": " + path + " failed: " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(-1, e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}

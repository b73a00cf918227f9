/*
 * Base class for answers from RequestHelper. Subclasses handle both outcomes, and log() gives a
 * ready-made one for requests whose answer only needs logging.
 */
package com.dornebex.util;

import android.content.Context;
import android.util.Log;

/**
 * Receives a server answer on the main thread. onSuccess gets the answer's code with its data
 * (or its msg when there is no data); onError gets a request that got no answer. tip names the
 * request in the log; the SDK's requests show nothing, so context is not used.
 */
public abstract class ResponseCallback {
    /**
     * Package-private so RequestHelper can put it in the failure log line.
     */
    final String tip;

    public ResponseCallback(Context context, String tip) {
        this.tip = tip;
    }

    public abstract void onSuccess(int code, String result);

    public abstract void onError(int code, String message);

    /** A callback that only logs what the server answered. */
    public static ResponseCallback log(final String tip) {
        return new ResponseCallback(null, tip) {
            @Override
            public void onSuccess(int code, String result) {
                Log.i("SHLog", tip + " code=" + code + " " + result);
            }

            @Override
            public void onError(int code, String message) {
            }
        };
    }
}

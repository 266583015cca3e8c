/*
 * Stand-in for the Android networking library that the app imports (com.androidnetworking), which
 * no registry serves: only the members the app calls. post(url) builds a real form-encoded HTTP
 * POST; see ANRequest.
 */
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private static Handler mainHandler;

    /** Must run before the first request: replies are handed to the listeners on this context's main thread. */
    public static void initialize(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}

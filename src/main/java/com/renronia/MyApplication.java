/*
 * Application subclass that fetches the Firebase Analytics instance at startup. It also offers,
 * through a static getter, one OkHttpClient built on first use, and ApiRequest sends every call
 * through it.
 */
package com.renronia;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    private static OkHttpClient client;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The first call creates the client and later calls reuse it, so all requests share its
     * connection pool.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}

/*
 * Turns ApiRequest callbacks into java.util.Observable updates: fetch starts a GET with itself as
 * the callback, and observers receive either the decoded object or an Exception.
 */
package com.renronia.network;

import android.app.Activity;

import java.util.HashMap;
import java.util.Observable;

public class ApiObservable extends Observable implements ApiCallback {
    Activity activity;


    /**
     * Always sends a GET with params as query parameters.
     */
    public void fetch(Activity activity, HashMap<String, String> postHeader, HashMap<String, String> params, String url, Class responseClass) {
        this.activity = activity;
        new ApiRequest<>(this, HttpMethod.GET, url, params, responseClass, activity);
    }

    @Override
    public void onError(Exception e) {
        notifyObservers(e);
    }

    @Override
    public void onSuccess(Object data) {
        notifyObservers(data);
    }

    @Override
    public void notifyObservers(Object data) {
        // Observable notifies nobody unless the changed flag is set, and each notification clears
        // it again.
        setChanged();
        super.notifyObservers(data);
    }

}

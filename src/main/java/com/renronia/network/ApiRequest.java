/*
 * Runs one HTTP request per instance through the shared OkHttpClient and reports the result to an
 * ApiCallback. The constructor checks connectivity first. When online it dispatches at once;
 * otherwise it shows a no-internet dialog whose retry button checks again and dispatches. OkHttp
 * then calls onFailure or onResponse, and onResponse decodes the JSON body with Gson into
 * responseClass before passing it on.
 */
package com.renronia.network;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.renronia.MyApplication;
import com.renronia.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class ApiRequest<T> implements Callback {

    private ApiCallback callback;
    private Class responseClass;
    /**
     * Holds the raw body text once onResponse has read it, and stays empty until then.
     */
    String responseBody = "";
    Dialog dialog;

    public ApiRequest(final ApiCallback callback, final HttpMethod method, final String url, final HashMap<String, String> params, Class responseClass, final Activity activity) {
        this.callback = callback;
        this.responseClass = responseClass;

        // Built for every request, even when online, so that onResponse can dismiss it if it was
        // shown.
        dialog = new DialogHelper(activity).createNoInternetDialog();

        Button btnRetry = dialog.findViewById(R.id.btnRetry);
        // This replaces the dismiss-only listener set by DialogHelper, so tapping retry leaves the
        // dialog open until a response arrives.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (new NetworkChecker(activity).isOnline()) {
                    dispatch(method, url, params);

                } else {
                    new DialogHelper(activity).showSnackbar("Please turn on your Internet connection to continue!");
                }
            }
        });

        if (new NetworkChecker(activity).isOnline()) {
            dispatch(method, url, params);
        } else
            dialog.show();

    }

    /**
     * HttpMethod has only POST and GET, so each value reaches exactly one sender.
     */
    private void dispatch(HttpMethod method, String url, HashMap<String, String> params) {
        if (method == HttpMethod.POST)
            sendPost(url, params);
        else if (method == HttpMethod.GET)
            sendGet(url, params);
    }

    /**
     * Sends params as a multipart/form-data POST, with one form field per map entry.
     */
    private void sendPost(String url, HashMap<String, String> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);


        if (params != null)
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }

        MultipartBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).build();

        try {
            // enqueue returns at once. The try covers only exceptions thrown while queuing;
            // network failures arrive later in onFailure.
            MyApplication.getClient().newCall(request).enqueue(this);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void sendGet(String url, HashMap<String, String> params) {

        // Each param is added as an encoded query parameter, so a base URL with {page=2} gains
        // ?page=2. With several params, HashMap iteration decides their order.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        if (params != null)
            for (String key : params.keySet()) {
                urlBuilder.addQueryParameter(key, params.get(key));
            }

        String fullUrl = urlBuilder.build().toString();

        Log.d("Url", fullUrl);

        Request request = new Request.Builder().url(fullUrl).build();

        try {
            MyApplication.getClient().newCall(request).enqueue(this);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (callback != null)
            try {
                callback.onError(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (callback != null)
            try {
                responseBody = response.body().string();
                // A non-2xx status such as 404 becomes an IOException with the message HTTP 404,
                // which the catch below sends to onError.
                if (!response.isSuccessful())
                    throw new IOException("HTTP " + response.code());
                Log.d(responseClass.getName() + " Response", responseBody);
                callback.onSuccess(new Gson().fromJson(responseBody, responseClass));
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read, an error status, or an exception thrown by Gson or by onSuccess
                // itself ends up here, so onError can follow an onSuccess call.
                callback.onError(e);
            }
    }
}

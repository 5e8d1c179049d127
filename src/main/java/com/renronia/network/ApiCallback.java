/*
 * Receives one request's outcome: the decoded response object or an exception.
 */
package com.renronia.network;

public interface ApiCallback {
    void onSuccess(Object data);

    void onError(Exception e);
}

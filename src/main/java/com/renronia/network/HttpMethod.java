package com.renronia.network;

/**
 * Request methods that ApiRequest.dispatch can send, each routed to its own sender.
 */
public enum HttpMethod {
    POST,
    GET,
}

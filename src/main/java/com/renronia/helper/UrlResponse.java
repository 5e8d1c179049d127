/*
 * Gson target; an answer without a url field leaves url null.
 */
package com.renronia.helper;

/**
 * The backend's answer to getSingleUrl: url is the video id to play.
 */
public class UrlResponse {
    public boolean success;
    public String url;
}

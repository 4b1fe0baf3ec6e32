/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.legacy.StatusesAPI (Weibo's server can't be had here). A
 * plain stand-in: upload() needs a valid token (else onError), reads the picture file (onIOException when it can't)
 * and answers onComplete, on the calling thread, with a JSON status of what it posted.
 */
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

public class StatusesAPI {
    private static final AtomicLong sNextId = new AtomicLong(1);

    private final Oauth2AccessToken mAccessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * The file is read on the caller's thread; the Weibo SDK instead runs the request on a worker
     * thread.
     */
    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        if (mAccessToken == null || !mAccessToken.isSessionValid()) {
            listener.onError(new WeiboException("invalid access token"));
            return;
        }
        byte[] picture;
        try {
            picture = Files.readAllBytes(new File(file).toPath());
        } catch (IOException | RuntimeException e) {
            listener.onIOException(e instanceof IOException ? (IOException) e : new IOException(e));
            return;
        }
        String response;
        try {
            JSONObject status = new JSONObject();
            status.put("id", sNextId.getAndIncrement());
            status.put("text", content);
            status.put("pic_name", new File(file).getName());
            status.put("pic_size", picture.length);
            status.put("lat", lat);
            status.put("long", lon);
            response = status.toString();
        } catch (JSONException e) {
            listener.onError(new WeiboException(e.toString()));
            return;
        }
        listener.onComplete(response);
    }
}

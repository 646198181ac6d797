/*
 * Runs HTTP requests on a shared cached thread pool and reports results on the main thread.
 * requestPost sends the request object as a JSON body, while requestGet URL-encodes the same JSON
 * into a data query parameter. Both end in request, which treats any status other than 200, or an
 * IOException, as failure. Otherwise it reads the body as UTF-8 and parses it with Gson into the
 * given class.
 */
package com.zensatra.wallpaper.httpmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：请求以JSON发出，在子线程执行，结果解析成给定的类后在主线程回调
 */
public class RequestManager {

    /**
     * onSuccess receives the parsed object, which can be null, along with status 200 and its
     * message. onFailure receives the HTTP status, or -1 for I/O errors, and a message.
     */
    public interface OnResponseListener {
        void onFailure(int error_type, String message);

        void onSuccess(Object data, int errorCode, String message);
    }

    private static RequestManager instance;
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void requestPost(Context context, String url, BaseRequest request, Class<?> clazz, OnResponseListener listener) {
        request(url, gson.toJson(request), clazz, listener);
    }

    public void requestGet(Context context, String url, BaseRequest request, Class<?> clazz, OnResponseListener listener) {
        try {
            // UnsupportedEncodingException from URLEncoder is an IOException. It is reported
            // directly on the calling thread, unlike the failures that request posts to the main
            // thread.
            request(url + "?data=" + URLEncoder.encode(gson.toJson(request), "UTF-8"), null, clazz, listener);
        } catch (IOException e) {
            listener.onFailure(-1, e.getMessage());
        }
    }

    private void request(final String url, final String body, final Class<?> clazz, final OnResponseListener listener) {
        // Bound to the main looper, so every callback lands on the main thread whichever thread
        // made the call.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    // A null body leaves the default GET method; a non-null body switches to POST
                    // and writes the JSON as UTF-8.
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    final int code = conn.getResponseCode();
                    final String message = conn.getResponseMessage();
                    if (code != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        postFailure(handler, listener, code, message);
                        return;
                    }
                    String text = read(conn.getInputStream());
                    conn.disconnect();
                    Object parsed;
                    // A JsonParseException becomes a null result rather than a failure, so
                    // onSuccess handlers must accept null data.
                    try {
                        parsed = gson.fromJson(text, clazz);
                    } catch (JsonParseException e) {
                        parsed = null;
                    }
                    final Object data = parsed;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(data, code, message);
                        }
                    });
                } catch (IOException e) {
                    postFailure(handler, listener, -1, e.toString());
                }
            }
        });
    }

    private static void postFailure(Handler handler, final OnResponseListener listener, final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, message);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int length;
        while ((length = in.read(bytes)) != -1) {
            out.write(bytes, 0, length);
        }
        in.close();
        // Decoding only after all bytes are collected keeps multi-byte characters intact when they
        // are split across 4096-byte reads.
        return out.toString("UTF-8");
    }
}

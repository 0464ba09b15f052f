// Stand-in for OkGo's PostRequest (com.lzy:okgo, not served by any registry): POSTs a JSON body with
// OkHttp 3 and delivers the answer to the callback on the main thread; a non-2xx answer or an IO
// failure goes to onError.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the JSON body as a POST through the shared OkHttp client and posts the outcome to the main
 * thread, where a 2xx answer goes to onSuccess and a bad URL, an IO failure or any other status
 * goes to onError.
 */
public class PostRequest<T> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final String url;
    private Object tag;
    private String json = "";

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).post(RequestBody.create(JSON, json)).build();
        } catch (IllegalArgumentException e) {
            deliver(main, callback, new Response<String>(null, -1, e), false);
            return;
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, new Response<String>(null, -1, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    deliver(main, callback, new Response<String>(null, response.code(), e), false);
                    return;
                } finally {
                    response.close();
                }
                boolean ok = response.isSuccessful();
                Throwable error = ok ? null : new IOException("HTTP " + response.code());
                deliver(main, callback, new Response<String>(body, response.code(), error), ok);
            }
        });
    }

    private static void deliver(Handler main, final StringCallback callback, final Response<String> response,
                                final boolean success) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}

/*
 * Sends the app's requests to its server and loads the child's profile. post turns a string map
 * into JSON, sends it with one shared OkHttpClient, and hands the outcome to an IResponseHandler
 * on the main thread. Network errors arrive as failures with status 0, non-2xx statuses and
 * unreadable bodies as failures, and anything else as the raw body text. okgoPost makes a JSON
 * POST through OkGo and returns OkGo's Response. requestForChildInfo builds on post to refresh the
 * shared ChildInfo in CommonUtils and reports through a MyFinishBlock.
 */
package com.draviria.young.common.myokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draviria.young.app.MyApplication;
import com.draviria.young.bean.ChildInfo;
import com.draviria.young.common.myokhttp.response.IResponseHandler;
import com.draviria.young.common.myokhttp.response.JsonResponseHandler;
import com.draviria.young.common.myokhttp.response.MyFinishBlock;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.DeviceIdUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP client. Every request is a POST of the params as a JSON object to
 * k_URL + "/" + url; the handler is called on the main thread.
 */
public class MyOkHttp {
    //服务器地址（可用系统属性 young.url / young.socket.host / young.socket.port 改）
    public static String k_URL = System.getProperty("young.url", "http://127.0.0.1:8080");
    /**
     * The socket host and port come from system properties in the same way, and the port is kept
     * as a string.
     */
    public static String k_URL_SOC = System.getProperty("young.socket.host", "127.0.0.1");
    public static String k_PORT_SOC = System.getProperty("young.socket.port", "8081");

    /**
     * Every post body is sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static MyOkHttp myOkHttp;
    private OkHttpClient client;
    private Handler mainHandler;

    private MyOkHttp() {
        client = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The lock makes concurrent first calls get one shared instance, so the app uses a single
     * OkHttpClient and its connection pool.
     */
    public static MyOkHttp get() {
        synchronized (MyOkHttp.class) {
            if (myOkHttp == null) {
                myOkHttp = new MyOkHttp();
            }
            return myOkHttp;
        }
    }

    /**
     * The context is not used; this overload only forwards to the three-argument post.
     */
    public void post(Context context, String url, Map<String, String> params, IResponseHandler handler) {
        post(url, params, handler);
    }

    public void post(String url, Map<String, String> params, final IResponseHandler handler) {
        // Gson writes the map as a flat JSON object of strings, e.g. {"childrenId":"7"}.
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(params));
        // url is relative: "restful/rule/list" becomes k_URL + "/restful/rule/list".
        Request request = new Request.Builder().url(k_URL + "/" + url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on its own worker thread, so each outcome is posted to the
                // main thread before the handler runs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 marks a failure with no HTTP answer at all, such as no
                        // connection or a timeout.
                        handler.onFailure(0, e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                final int code = response.code();
                final boolean ok = response.isSuccessful();
                String text;
                // The body is read here, off the main thread. The response is closed in finally,
                // so its connection is released even if reading fails.
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    text = null;
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                final String bodyStr = text;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a 500 with body "err" gives onFailure(500, "fail status=500,
                        // body=err"). A 2xx whose body could not be read also fails, with
                        // body=null.
                        if (!ok || bodyStr == null) {
                            handler.onFailure(code, "fail status=" + code + ", body=" + bodyStr);
                        } else {
                            handler.onResponse(code, bodyStr);
                        }
                    }
                });
            }
        });
    }

    /**
     * POST through OkGo; OkGo calls back on the main thread.
     */
    public void okgoPost(String url, Map<String, Object> params, final OkgoNetBlock block) {
        // tag(this) gives every OkGo request the shared client as its tag, so they can be
        // cancelled together by that tag.
        OkGo.<String>post(k_URL + "/" + url)
                .tag(this)
                .upJson(new Gson().toJson(params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        block.onOkgoSuc(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // super.onError runs first, and then the block gets the same response.
                        block.onOkgoErr(response);
                    }
                });
    }

    /**
     * Loads the child's info into CommonUtils.childInfo(). The server answers a non-zero code
     * (with its msg) when this device's code is not the one last saved for the child.
     */
    public void requestForChildInfo(final MyFinishBlock finishBlock) {
        Map<String, String> params = new HashMap<>();
        // childInfo() must already hold the child's id. code is this device's id from
        // DeviceIdUtil.
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        params.put("code", DeviceIdUtil.getDeviceId(MyApplication.context));
        post("restful/ChildrenPersonalInfo/selectById", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    String code = response.getString("code");
                    String msg = response.optString("msg");
                    // getString also accepts a numeric code. A missing code or data field throws
                    // and ends as a false result carrying the exception message.
                    if (code.equals("0")) {
                        JSONObject data = response.getJSONObject("data");
                        // Fields are set in place on the shared ChildInfo, so every screen that
                        // reads childInfo() afterwards sees them.
                        ChildInfo childInfo = CommonUtils.getInstance().childInfo();
                        childInfo.setName(str(data, "name"));
                        childInfo.setSex(str(data, "sex"));
                        childInfo.setPhone(str(data, "phone"));
                        childInfo.setGrade(str(data, "grade"));
                        childInfo.setBirthday(str(data, "birthday"));
                        childInfo.setHeaderUrl(str(data, "headerUrl"));
                        // finishBlock is called exactly once on each path: success, non-zero code,
                        // JSON error and request failure.
                        finishBlock.finishBlock(true, msg);
                    } else {
                        finishBlock.finishBlock(false, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishBlock.finishBlock(false, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                finishBlock.finishBlock(false, error_msg);
            }
        });
    }

    private static String str(JSONObject obj, String key) {
        // isNull is true for a missing key and for JSON null, which optString would turn into ""
        // and "null". Both become null here: {"phone":null} gives null, not "null".
        return obj.isNull(key) ? null : obj.optString(key);
    }

    /**
     * Callers get OkGo's Response for both outcomes and read the status and body from it
     * themselves.
     */
    public interface OkgoNetBlock {
        void onOkgoSuc(Response<String> response);

        void onOkgoErr(Response<String> response);
    }
}

// Stand-in for the Umeng push SDK's PushAgent (not served by any registry, and its push service
// needs Umeng's servers): register hands back a device token generated once per install and kept in
// SharedPreferences; deliverCustomMessage plays the push service handing a custom message to the
// app's UmengMessageHandler.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

import anet.channel.GlobalAppRuntimeInfo;

public class PushAgent {
    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        GlobalAppRuntimeInfo.setContext(app);
        return instance;
    }

    /** The real SDK reports the app start to Umeng's servers; there are none here, so nothing to send. */
    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        boolean saved = true;
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            saved = sp.edit().putString(KEY_TOKEN, token).commit();
        }
        final String deviceToken = token;
        final boolean ok = saved;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(deviceToken);
                } else {
                    callback.onFailure("-1", "device token could not be saved");
                }
            }
        });
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    /**
     * The push service side: hands a custom message to the handler the app set, on the calling
     * thread (the app's handler moves its work to the main thread itself, as with the real SDK).
     */
    public void deliverCustomMessage(String custom) {
        if (messageHandler != null) {
            messageHandler.dealWithCustomMessage(context, new UMessage(custom));
        }
    }
}

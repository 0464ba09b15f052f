/*
 * Sets up the app process. It saves the application context in a static field, registers for push,
 * passes custom push messages to a change listener on the main thread, and starts listening for
 * call state changes. Two static listeners link it to screens: LockInterface receives the device
 * token and unlock requests, and SendSucInterface is called when a custom push message arrives.
 * requestForUpdateLockStatus reports a lock state to the server and applies it on the device at
 * once, without waiting for the answer.
 */
package com.draviria.young.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.draviria.young.MainActivity;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.common.myokhttp.response.RawResponseHandler;
import com.draviria.young.receiver.MyPhoneStateListener;
import com.draviria.young.util.CommonUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: keeps the app context, starts Umeng and push, listens for calls, and carries
 * the lock / unlock and time-table-change callbacks. Callers use new MyApplication(), so the
 * callbacks are kept in static fields.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate. requestForUpdateLockStatus and MyOkHttp.requestForChildInfo read it, so
     * they rely on onCreate having run first.
     */
    public static Context context;

    /**
     * Only one listener of each kind is held. A later setter call replaces the earlier listener,
     * and null turns it off.
     */
    private static LockInterface lockInterface;
    private static SendSucInterface sendSucInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i("debug", "注册成功：deviceToken：-------->  " + deviceToken);
                // The token is kept in CommonUtils even when no LockInterface is set, so a screen
                // registered later can read it there.
                CommonUtils.getInstance().deviceStr = deviceToken;
                if (lockInterface != null) {
                    lockInterface.deviceStr(deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("debug", "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });
        //自定义消息：时间管理表变化了
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                Log.w("debug", "自定义消息：" + msg.custom);
                // Posting to a main-looper Handler makes sendSuc run on the main thread, whatever
                // thread delivered the message. The message text is only logged, and any custom
                // message triggers sendSuc.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (sendSucInterface != null) {
                            sendSucInterface.sendSuc();
                        }
                    }
                });
            }
        });

        //来电监听
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static void setLockInterface(LockInterface lockInterface) {
        // Replaces any earlier listener. Token and unlock callbacks that arrive while none is set
        // are dropped.
        MyApplication.lockInterface = lockInterface;
    }

    public void setSendSucInterface(SendSucInterface sendSucInterface) {
        MyApplication.sendSucInterface = sendSucInterface;
    }

    /**
     * Saves the lock status on the server, then locks (starts the lock screen) or unlocks (tells
     * the lock screen through LockInterface).
     *
     * @param isLock     true to lock, false to unlock
     * @param lockStatus "2" locked, "1" unlocked
     * @param type       who asks ("1": the socket)
     */
    public void requestForUpdateLockStatus(boolean isLock, String lockStatus, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        params.put("lockStatus", lockStatus);
        // The server call only logs its result. The lock or unlock below happens right away,
        // whether or not the update succeeds.
        MyOkHttp.get().post("restful/ChildrenPersonalInfo/updateLockStatus", params, new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Log.d("debug", statusCode + " updateLockStatus " + response);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("debug", statusCode + " updateLockStatus " + error_msg);
            }
        });

        if (isLock) {
            Intent intent = new Intent(context, MainActivity.class);
            // context is the application context, not an activity, so the new-task flag is needed
            // to start MainActivity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // With no LockInterface set, an unlock request changes nothing on the device.
            if (lockInterface != null) {
                lockInterface.unlock("unlock");
            }
        }
    }

    public interface LockInterface {
        void unlock(String type);

        void deviceStr(String deviceStr);
    }

    public interface SendSucInterface {
        void sendSuc();
    }
}

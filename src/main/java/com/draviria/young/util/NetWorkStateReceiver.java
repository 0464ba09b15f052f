/*
 * Reacts to connectivity broadcasts by calling initUM once it finds a connected network; initUM
 * makes TcpUtils resend its socket packet, then initialises the Umeng SDK and registers the push
 * agent again. From Lollipop on, it walks every network the ConnectivityManager reports and stops
 * at the first connected one. On older versions it reads the Wi-Fi and mobile entries and shows a
 * toast for each of the four on/off combinations, calling initUM for the three that have a link.
 */
package com.draviria.young.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectMgr;
        System.out.println("网络状态发生变化");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            System.out.println("API level 大于23");
            connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectMgr.getAllNetworks();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo networkInfo = connectMgr.getNetworkInfo(networks[i]);
                sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                if (networkInfo.isConnected()) {
                    // Returning right after initUM means one broadcast triggers it at most once,
                    // even when Wi-Fi and mobile are both up.
                    initUM(context);
                    return;
                }
            }
        } else {
            connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A null mobile entry, as on a device without mobile data, counts as disconnected in
            // every branch.
            if (mWifi.isConnected() && (mMobile != null && mMobile.isConnected())) {
                Toast.makeText(context, "WIFI已连接,移动数据已连接", Toast.LENGTH_SHORT).show();
                initUM(context);
            } else if (mWifi.isConnected() && !(mMobile != null && mMobile.isConnected())) {
                Toast.makeText(context, "WIFI已连接,移动数据已断开", Toast.LENGTH_SHORT).show();
                initUM(context);
            } else if (!mWifi.isConnected() && (mMobile != null && mMobile.isConnected())) {
                Toast.makeText(context, "WIFI已断开,移动数据已连接", Toast.LENGTH_SHORT).show();
                initUM(context);
            } else {
                // With neither link up, only the toast is shown, with no resend and no
                // registration.
                Toast.makeText(context, "WIFI已断开,移动数据已断开", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The socket resend comes first and does not wait on the registration outcome. The success
     * callback stores the new device token in CommonUtils.deviceStr, and the failure callback only
     * logs.
     */
    public void initUM(Context context) {
        //发包
        TcpUtils.getInstance().reSend();

        //注册友盟
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY"
                , "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent mPushAgent = PushAgent.getInstance(context);

        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken
                Log.i("debug", "断网重连--注册成功：" + "deviceToken：-------->  " + deviceToken);
                CommonUtils.getInstance().deviceStr = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("debug", "断网重连--注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });
    }
}

package com.draviria.young;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draviria.young.util.Logger;
import com.draviria.young.util.TcpUtils;

/**
 * Registered by KeepAliveService: when the user unlocks the phone, the socket is checked again.
 */
public class ScreenOnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Logger.i("ScreenOnReceiver: 用户解锁");
            TcpUtils.getInstance().reConnectMonitor(false, true);
        }
    }
}

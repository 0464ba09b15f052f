/*
 * Keeps the app's service alive. Creation registers a ScreenOnReceiver for device unlocks. Each
 * start command posts an ongoing notification and asks to be restarted if killed. Destruction
 * requests a fresh start of this same service before unregistering the receiver. Binding is not
 * supported.
 */
package com.draviria.young;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.draviria.young.util.Logger;

public class KeepAliveService extends Service {

    private static final long HEART_BEAT_RATE = 5000;

    ScreenOnReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new ScreenOnReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // ACTION_USER_PRESENT is sent when the user unlocks the device, and Integer.MAX_VALUE is
        // the highest priority a filter can take.
        homeFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(receiver, homeFilter);
        Logger.w("KeepAliveService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.w("KeepAliveService");
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        builder.setContentTitle("kiwi少年派-自律才自信")
                .setTicker("少年派")
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo))
                .setSmallIcon(R.mipmap.logo);
        Notification notification = builder.build();
        // Foreground status with notification id 1 keeps the process from being handled as
        // background work, and START_STICKY asks the system to recreate the service after it is
        // killed.
        startForeground(1, notification);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The restart request is issued first, so a stopped service is started again before its
        // receiver is released.
        startService(new Intent(this,KeepAliveService.class));
        unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.draviria.young.scoket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.draviria.young.util.Logger;
import com.draviria.young.util.TcpUtils;

/**
 * Checks the socket each time it is started and sets an alarm that starts it again every minute.
 */
public class AlarmService extends Service {

    private static final long ALARM_DURATION = 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("AlarmService");
        TcpUtils.getInstance().reConnectMonitor(false, true);

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                new Intent(this, AlarmService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The same PendingIntent replaces the earlier alarm, so repeated starts keep one alarm.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALARM_DURATION, ALARM_DURATION, pendingIntent);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

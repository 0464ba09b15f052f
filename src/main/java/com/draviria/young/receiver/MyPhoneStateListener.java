package com.draviria.young.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Listens to the call state; an incoming call asks the lock screen to unlock so the call can be
 * answered.
 */
public class MyPhoneStateListener extends PhoneStateListener {

    private static AppLockInterface appLockInterface;

    public static void setLockInterface(AppLockInterface lockInterface) {
        appLockInterface = lockInterface;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            Log.d("debug", "来电，解锁");
            if (appLockInterface != null) {
                appLockInterface.unlock("unlock");
            }
        }
    }

    public interface AppLockInterface {
        void unlock(String type);
    }
}

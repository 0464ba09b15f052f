package com.draviria.young.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device code sent with child info and settings: ANDROID_ID, or else a UUID made once and kept
 * in preferences.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String uuid = PreferenceUtil.readString(context, "common", "deviceUuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtil.write(context, "common", "deviceUuid", uuid);
        }
        return uuid;
    }
}

/*
 * Reports whether the app may draw overlays: Settings.canDrawOverlays from Android 6.0 on, and
 * true on older versions.
 */
package com.draviria.young.util.floatUtils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay (floating window) permission check.
 */
public class RomUtils {

    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}

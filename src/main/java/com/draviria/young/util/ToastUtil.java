/*
 * Shows toasts through MyApplication.context. show and showLon build a new toast on each call,
 * while showNoDelay reuses one static toast and only updates its text.
 */
package com.draviria.young.util;

import android.widget.Toast;

import com.draviria.young.app.MyApplication;

public class ToastUtil {

    private static Toast toast;

    public static void show(String message) {
        Toast.makeText(MyApplication.context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLon(String message) {
        Toast.makeText(MyApplication.context, message, Toast.LENGTH_LONG).show();
    }

    public static void showNoDelay(String message) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}

/*
 * Permission checklist with five switches. Four of them mirror a live condition: notification
 * access, overlay permission, the to-back cache flag and battery-optimisation exemption; these are
 * resynced on every resume. Flipping one of them so it disagrees with the real state opens the
 * matching settings screen, and the next resume resets it. Agreeing stores "1" under the auth
 * cache key and closes the screen only when all five switches are on.
 */
package com.draviria.young.activity.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.WindowUtils;
import com.draviria.young.util.floatUtils.RomUtils;

public class SystemAuthorityActivity extends BaseActivity{

    /**
     * The switch fields are first assigned in refreshAuth, so isAllAgree depends on onResume
     * having run before any agree click.
     */
    private Switch pushSwitch;
    private  Switch popSwitch;
    private Switch deviceSwitch ;
    private  Switch tobackSwitch;
    private Switch backrunSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_authority);
        TextView policyText = findViewById(R.id.set_auth_policy_text);
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemAuthorityActivity.this, PolicyActivity.class);
                intent.putExtra("authType", 1);
                startActivity(intent);
            }
        });

        TextView secretText = findViewById(R.id.set_auth_secret_text);
        secretText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemAuthorityActivity.this, PolicyActivity.class);
                intent.putExtra("authType", 2);
                startActivity(intent);
            }
        });
        // This text moves the task to the background instead of finishing the screen.
        TextView thinkText = findViewById(R.id.auth_think_text);
        thinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToBack();
            }
        });
    }

    public void moveToBack() {
        this.moveTaskToBack(true);
    }


    /**
     * Records consent and finishes only when every switch is on; otherwise a toast asks for the
     * permissions and the screen stays.
     */
    public void sureClick(){
        if (isAllAgree()){
            CommonUtils.getInstance().stringCache(CommonUtils.k_IS_AUTH,"1");
            finish();
        }else {
            Toast.makeText(SystemAuthorityActivity.this, "请设置系统权限", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAuth();
    }

    /**
     * Each empty if branch is the in-sync case: its condition is true when the switch and the real
     * state are both on or both off. Only a mismatch calls setChecked. On the first run the
     * listeners are attached after this sync, so it fires nothing. On later resumes the earlier
     * listener fires, but the new value already matches reality, so no settings screen opens.
     */
    public void refreshAuth() {
        pushSwitch = findViewById(R.id.auth_push_switch);
        // Example: the switch is on but notifications are now off. The first clause fails and the
        // second, !(true || false), also fails, so setChecked(false) runs.
        if ((pushSwitch.isChecked() && isNotificationEnabled(this)) ||
                !(pushSwitch.isChecked() || isNotificationEnabled(this))) {
        } else {
            pushSwitch.setChecked(isNotificationEnabled(this));
        }
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Because && binds tighter than ||, this reads (on and not enabled) or (off and
                // enabled), meaning the user's choice differs from the real state.
                if (isChecked && !isNotificationEnabled(SystemAuthorityActivity.this) ||
                        !isChecked && isNotificationEnabled(SystemAuthorityActivity.this)){
                    gotoSetNotification();
                }
            }
        });

        popSwitch = findViewById(R.id.auth_pop_switch);
        if ((popSwitch.isChecked() && isFloatEnabled(this)) ||
                !(popSwitch.isChecked() || isFloatEnabled(this))) {

        } else {
            popSwitch.setChecked(isFloatEnabled(this));
        }
        popSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Log.w("debug","isChecked："+isChecked);
                Log.w("debug","isFloatEnabled："+isFloatEnabled(SystemAuthorityActivity.this));
                if (isChecked && !isFloatEnabled(SystemAuthorityActivity.this) ||
                     !isChecked && isFloatEnabled(SystemAuthorityActivity.this)) {
                    //去设置
                    gotoSetFloat();
                }
            }
        });

        // This switch gets no sync or listener here, yet isAllAgree still requires it to be on.
        deviceSwitch = findViewById(R.id.auth_device_switch);

        tobackSwitch = findViewById(R.id.auth_toback_switch);
        if ((tobackSwitch.isChecked() && isSetToback()) ||
                !(tobackSwitch.isChecked() || isSetToback())) {
        } else {
            tobackSwitch.setChecked(isSetToback());
        }
        tobackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.w("debug","isChecked："+isChecked);
                Log.w("debug","isFloatEnabled："+isSetToback());
                if (isChecked && !isSetToback() ||
                        !isChecked && isSetToback()) {
                    //去设置
                    gotoSetBack();
                }
            }
        });
        backrunSwitch = findViewById(R.id.auth_backrun_switch);
        if ((backrunSwitch.isChecked() && isBackrun()) ||
                !(backrunSwitch.isChecked() || isBackrun())) {
        } else {
            backrunSwitch.setChecked(isBackrun());
        }
        backrunSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.w("debug","isChecked："+isChecked);
                Log.w("debug","isFloatEnabled："+isBackrun());
                if (isChecked && !isBackrun() ||
                        !isChecked && isBackrun()) {
                    //去设置
                    gotoSetBackrun();
                }
            }
        });
    }

    public boolean isAllAgree(){
        return pushSwitch.isChecked() && popSwitch.isChecked() && deviceSwitch.isChecked()
                && tobackSwitch.isChecked() && backrunSwitch.isChecked();

    }


    public void agreeClick(View view) {
        sureClick();
    }

    /**
     * Reads the flag that SetBackActivity writes; getStringCache must return a non-null string for
     * equals to work.
     */
    private boolean isSetToback() {
        return CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_TOBACK).equals("1");
    }

    /**
     * The flag set by SetBackActivity's confirm button is picked up by the next onResume.
     */
    private void gotoSetBack() {
        Intent intent = new Intent(SystemAuthorityActivity.this, SetBackActivity.class);
        startActivity(intent);
    }

    /**
     * From Android 6.0 on, this asks the system to exempt this package from battery optimisation,
     * but only if it is not already exempt. Below 6.0 it does nothing, in line with isBackrun
     * treating older versions as always allowed.
     */
    private void gotoSetBackrun(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)){
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }

    private boolean isBackrun(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        return true;
    }

    /**
     * An exception from the compat query is logged and reported as disabled.
     */
    private boolean isNotificationEnabled(Context context) {
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /**
     * Picks the notification-settings intent by API level. Android 8.0 and later pass the package
     * through the standard extra; 5.0 to 7.x use the app_package and app_uid extras; older
     * releases fall back to the app details page. NEW_TASK is set in all three cases.
     */
    private void gotoSetNotification() {

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.0
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            // android 5.0以下默认到应用信息界面
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Overlay detection is delegated to a new RomUtils instance on each call.
     */
    public static boolean isFloatEnabled(Context context) {
        RomUtils rom = new RomUtils();
        return rom.checkPermission(context);
    }

    /**
     * MIUI devices at any API level go to their own permission page through WindowUtils. Other
     * devices on 6.0 and later open the overlay settings for this package with request code 1.
     * Other devices below 6.0 only log, so flipping the switch there opens nothing.
     */
    private void gotoSetFloat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(WindowUtils.isMIUIRom()){
                Log.w("debug","6是MIUI");
                WindowUtils.openMiuiPermissionActivity(SystemAuthorityActivity.this);
            }else {
                Log.w("debug","6不是MIUI");  // 6.0以上 直接申请
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + this.getPackageName())), 1);
            }
        } else {
            if (WindowUtils.isMIUIRom()) {  //小米手机的6.0以下
                WindowUtils.openMiuiPermissionActivity(SystemAuthorityActivity.this);
                Log.w("debug","小于6是MIUI");
            }else {//其他手机6.0以下
                Log.w("debug","小于6不是MIUI");
            }
        }
    }
}
